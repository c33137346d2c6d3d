/*
 * Adapts a PluginAdMob instance to the AbstractAdUnit contract, forwarding show, cache and
 * lifecycle calls to it. The ad calls depend on configure, which attaches a listener, pre-caches
 * flagged zones and sets test devices only when nativeInit accepts the JSON.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class AdMobUnit extends AbstractAdUnit {
  public static final String TAG = "AdMobUnit";

  protected static void LogD(String msg) {
    Log.d(TAG, msg);
  }

  private PluginAdMob mAdmob = null;

  public AdMobUnit(Context context) {
    super(context);
    mAdmob = new PluginAdMob(context);
  }

  @Override
  public void configure(JSON json) {
    super.configure(json);
    if (mAdmob.nativeInit(json)) {
      mAdmob.setListener(new PluginAdMobUnitListener(this));
      // Any exception in either step is only logged, and one thrown while caching skips the
      // test-device call.
      try {
        cacheControl(json.get("cache"));
        mAdmob.setTestDevices(json.get("testdevice").getStringValue());
      } catch (Exception e) {
        LogD(e.toString());
      }
    }
  }

  public void play(String zone, JSON options) {
    mAdmob.show(zone);
  }

  public void play() {
    mAdmob.showDefault();
  }

  public String identify() {
    return "1.0.0";
  }

  public String getId() {
    return "AdMob";
  }

  public void cache(String zone) {
    mAdmob.cache(zone);
  }

  /**
   * Caches each key whose value is true, so {"home": true, "menu": false} caches only "home".
   */
  public void cacheControl(JSON jsonCache) {
    Map<String, JSON> obj = jsonCache.getObjectElements();
    for (Map.Entry<String, JSON> entry : obj.entrySet()) {
      String key = entry.getKey();
      boolean b = entry.getValue().getBooleanValue();
      if (b) {
        cache(key);
      }
    }
  }

  public void onResume() {
    mAdmob.onResume();
  }

  public void onPause() {
    mAdmob.onPause();
  }

  public void onDestroy() {
    mAdmob.onDestroy();
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
