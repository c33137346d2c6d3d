/*
 * Base for the HMS plugin modules. Each instance registers itself with AldeLia when constructed
 * and offers empty lifecycle hooks for subclasses to override. Results go to native code by
 * posting NativeBridge.emit onto the GL thread. mHWId is static, so one identity is shared by
 * every subclass instance.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.aldelia.jnibridge.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class HMSBase implements PluginListener {
  protected static AuthHuaweiId mHWId;
  protected Context mCtx;

  public HMSBase(Context ctx) {
    mCtx = ctx;
    AldeLia.addListener(this);
  }

  @Override
  public void init() {
    
  }

  /**
   * Returns the context only when it is an Activity and null otherwise. Callers pass this to
   * startActivityForResult and client factories.
   */
  Activity getActivity() {
    if (null == mCtx)
      return null;

    if (mCtx instanceof Activity) {
      return (Activity)mCtx;
    }

    return null;
  }

  @Override
  public void configure(JSON info) {

  }

  /**
   * Reports a failure through rst: an ApiException puts its status code into rst's value, and any
   * other exception puts 1. The message goes into jsonInfo as {"error": ...} before the result is
   * sent.
   */
  protected void handleException(Exception e, HMSResult rst) {
    JSONObject obj = new JSONObject();
    String errMsg = "";
    if (e instanceof ApiException) {
      ApiException apiException = (ApiException)e;
      errMsg = apiException.getMessage();
      rst.setValue(apiException.getStatusCode());
    }
    else {
      errMsg = "Exception message:" + e.getMessage();
      rst.setValue(1);
    }

    try {
      obj.put("error", errMsg);
    } catch (JSONException e1) {
    }
    rst.jsonInfo = obj.toString();
    sendToNative(rst);
  }

  /**
   * Posts the emit to the GL thread, so native code receives the result on that thread and only
   * after this method returns.
   */
  void sendToNative(final HMSResult rst) {
    AldeLia.runOnGLThread(new Runnable() {
      @Override
      public void run() {
        NativeBridge.emit(rst.event, rst);
      }
    });
  }

  protected void logd(String tag, String fmt, Object ...args) {
    AldeliaLog.d(tag, fmt, args);
  }

  protected void loge(String tag, String fmt, Object ...args) {
    AldeliaLog.e(tag, fmt, args);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public boolean onBackPressed() { return false; }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
