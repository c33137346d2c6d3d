/*
 * Shared base for the HMS feature classes. It keeps the Context they were built with and gives
 * empty configure, init and lifecycle hooks for subclasses to override. It also turns exceptions
 * and results into HMSResult objects with a JSON payload, delivered to native code on the GL
 * thread.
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
    /**
     * Registering with AldeLia lets the lifecycle and activity-result callbacks below reach this
     * instance.
     */
    public HMSBase(Context ctx) {
        mCtx = ctx;
        AldeLia.addListener(this);
    }

    public void configure(JSON json) {

    }

    public void init() {

    }

    /**
     * Returns null for a null context or one that is not an Activity. Subclasses pass the result
     * straight to SDK constructors.
     */
    Activity getActivity() {
        if (null == mCtx) {
            return null;
        }

        if (mCtx instanceof Activity) {
            return (Activity)mCtx;
        }
        return null;
    }

    /**
     * An ApiException supplies its status code and raw message. Any other exception sets value 1
     * and a prefixed message. Either way the JSON holds a single "error" field and the result is
     * sent.
     */
    protected void handleException(Exception e, HMSResult rst) {
        JSONObject obj = new JSONObject();
        String errMsg = "";
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            errMsg = apiException.getMessage();
            rst.setValue(apiException.getStatusCode());
        } else {
            errMsg = "Exception message:" + e.getMessage();
            rst.setValue(1);
        }

        try {
            obj.put("error", errMsg);
        } catch (JSONException jsonException) {
        }

        rst.jsonInfo = obj.toString();
        sendToNative(rst);
    }

    void sendToNative(final HMSResult rst) {
        // Emission is posted to the GL thread, so callers on the main or SDK callback threads
        // never call NativeBridge directly.
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(rst.event, rst);
            }
        });
    }

    protected void logd(String tag, String fmt, Object... args) {
        AldeliaLog.d(tag, fmt, args);
    }

    protected void loge(String tag, String fmt, Object... args) {
        AldeliaLog.e(tag, fmt, args);
    }

    // Lifecycle callbacks
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected Context mCtx;

    /**
     * Static, so a single signed-in id is shared by every HMSBase subclass instance.
     */
    protected static AuthHuaweiId mHWId;
}
