/*
 * Wraps the shared VunglePub singleton as an ad unit. configure reads the app id from the JSON
 * config, swaps in a PluginAdUnitListener, starts Vungle on the main thread, and keeps the config.
 * play(location, options) then looks up that location's settings and turns them into an AdConfig
 * through show. It also records the current placement and ad type. Whether an ad is available is
 * whatever Vungle reports, and resume and pause are passed on to the SDK, so configure must run
 * before play(location, options) reads the stored config.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldelia.reflect.AdType;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import com.vungle.publisher.env.WrapperFramework;
import com.vungle.publisher.inject.Injector;

import java.util.Hashtable;

/**
 * Ad unit backed by the shared VunglePub instance; registers itself as an AldeLia listener on
 * construction.
 */
public class PluginVungle extends AbstractAdUnit
        implements InterfaceAds, PluginListener {

  /**
   * Sent as the incentivized user id on each configured play; stays empty until setUserId is
   * called.
   */
  private String _user = "";

  /**
   * Handed to Vungle in init. The constructor sets a PluginVungleListener, but configure replaces
   * it with a PluginAdUnitListener before calling init.
   */
  private EventListener mListener;

  /**
   * Set by play: REWARDED for an incentivized location, INTERSTITIAL for any other configured one,
   * UNKNOWN when the location has no entry.
   */
  public AdType _currentAdType;

  public String _currentPlace = "";

  private Context mContext;

  protected final VunglePub vungle = VunglePub.getInstance();

  /**
   * Static, so setDebug on any instance turns LogD output on or off for every instance.
   */
  private static boolean mDebug = false;

  static final String TAG = "PluginVungle";
  protected static void LogE(String msg, Exception e) {
    Log.e(TAG, msg, e);
    e.printStackTrace();
  }

  protected static void LogD(String msg) {
    if (mDebug) {
      Log.d(TAG, msg);
    }
  }

  public PluginVungle(Context ctx) {
    super(ctx);
    mContext = ctx;
    mListener = new PluginVungleListener();
    AldeLia.addListener(this);
  }

  /**
   * The cast needs the Context given to the constructor to be an Activity, or init fails with a
   * ClassCastException when its Runnable runs.
   */
  private Activity getActivity() {
    return (Activity) mContext;
  }

  @Override
  public void configure(JSON c) {
    super.configure(c);

    final String appId = c.get("id").getStringValue();
    mListener = new PluginAdUnitListener(this);
    init(appId);
    _adunit_config = c;
  }

  // initialize
  public void init(final String app_id) {
    // Both calls run later through runOnMainThread, so mListener is read when the Runnable runs,
    // not when init is called.
    AldeLia.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        vungle.init(getActivity(), app_id);
        vungle.setEventListeners(new EventListener[]{mListener}); // note this is the version in the vungle package, not ours
      }
    });
  }
  
  /**
   * Reports to Vungle that the plugin is running in the context of the Cocos2d-x framework.
   *
   * @param pluginVersion The version of the Cocos2d-x plugin that the developer is using.
   */
  public void reportToVungle( String pluginVersion ) {
      // A null or empty version returns early and leaves the Injector untouched.
      if ( null == pluginVersion || 0 == pluginVersion.length() )
          return;
  
      // Define the wrapper framework and version
      Injector injector = Injector.getInstance();
      injector.setWrapperFramework(WrapperFramework.cocos2dx);
      injector.setWrapperFrameworkVersion(pluginVersion);
  }

  public void init(Hashtable<String, String> config) {
    // not use this method
  }

  public void show() {
    vungle.playAd();
  }

  /**
   * Any exception while building the AdConfig or playing is logged through LogE and not rethrown.
   */
  public void show(final boolean sound, final boolean back, final boolean incent, final String user, final String place) {
    try {
      boolean soundEnabled = sound;
      boolean backButton = back;
      boolean incentivized = incent;
      String userID = user;
      String placement = place;

      AdConfig config = new AdConfig();
      config.setSoundEnabled(soundEnabled);
      config.setBackButtonImmediatelyEnabled(backButton);
      config.setIncentivized(incentivized);
      config.setIncentivizedUserId(userID);
      config.setPlacement(placement);
      vungle.playAd(config);
    }
    catch (Exception e) {
      LogE("Exception in logEventWithDuration", e);
    }
  }


  public void showAds(Hashtable<String, String> config) {
    // not use this method
  }

  public void hideAds(Hashtable<String, String> config) {
    // not use this method
  }



  public boolean isCacheAvailable() {
    // Reflects Vungle's single cached-ad state, so the answer does not depend on any location.
    return vungle.isAdPlayable();
  }

  @Override
  public boolean available(String location) {
    return isCacheAvailable();
  }

  public void setDebug(boolean debug) {
    mDebug = debug;
  }

  public String getSDKVersion() {
    return "VungleDroid/3.3.4";
  }

  public String getPluginVersion() {
    return "1.0";
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onResume() {
    vungle.onResume();
  }

  public void onPause() {
    vungle.onPause();
  }

  public void onDestroy() {
  }

  public boolean onBackPressed() {
    return false;
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  @Override
  public void setUserId(String user) {
    _user = user;
  }

  @Override
  public boolean play(String location, JSON options) {
    // Example: ads.level_end = {sound:true, backbutton:false, incentivized:true} makes
    // play("level_end", …) show a rewarded ad with placement "level_end" and the user id from
    // setUserId.
    JSON obj = _adunit_config.get("ads").get(location);

    // A location with no entry is detected by identity against JSON.EmptyJSON; nothing is played
    // and false is returned.
    if (obj != JSON.EmptyJSON) {
      boolean sound = obj.get("sound").getBooleanValue();
      boolean back = obj.get("backbutton").getBooleanValue();
      boolean incent = obj.get("incentivized").getBooleanValue();
      _currentPlace = location;
      _currentAdType = incent ? AdType.REWARDED : AdType.INTERSTITIAL ;
      // The location name doubles as the Vungle placement.
      show(sound, back, incent, _user, location);
      return true;
    } else {
      _currentPlace = "";
      _currentAdType = AdType.UNKNOWN;
      return false;
    }
  }

  @Override
  public void play() {
    // Plays with Vungle's default config and leaves _currentPlace and _currentAdType unchanged.
    show();
  }

  @Override
  public String identify() {
    return "VungleDroid/3.3.4";
  }

  @Override
  public String getId() {
    return "Vungle";
  }

}
