/*
 * Wraps the shared Vungle ad SDK behind the plugin's ad and lifecycle interfaces. init(String)
 * must run before anything else: it starts the SDK with the context cast to an Activity, attaches
 * a PluginVungleListener for ad events, and registers with AldeLia. AldeLia then delivers
 * lifecycle calls, and onResume and onPause forward them to the SDK. show plays an ad with default
 * settings, or with settings read from JSON. isCacheAvailable asks the SDK whether an ad can play
 * now.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Hashtable;

import org.json.JSONObject;

public class PluginVungle implements InterfaceAds, PluginListener {

    /**
     * A process-wide singleton, so every PluginVungle instance drives the same SDK state and
     * listener list.
     */
    protected final VunglePub vungle = VunglePub.getInstance();
    private Context mContext = null;

    private PluginVungleListener mListener = null;

    // for debug
    private static boolean mDebug = false;

    public PluginVungle(Context context) {
        mContext = context;
        mListener = new PluginVungleListener();
    }

    private Activity getActivity()
    {
        // The constructor must receive an Activity; any other Context makes this cast throw
        // ClassCastException when init runs.
        return (Activity) mContext;
    }

    public void init(String app_id) {
        vungle.init(getActivity(), app_id);
        vungle.setEventListeners(new EventListener[]{mListener});
        // Registering with AldeLia is what routes the lifecycle calls below, such as onResume and
        // onPause, into this plugin.
        AldeLia.addListener(this);
    }

    /* Call in onResume */
    @Override
    public void onResume() {
        vungle.onResume();
    };

    /* Call in onPause */
    @Override
    public void onPause() {
        vungle.onPause();
    }

    public void show() {
        vungle.playAd();
    }

    public void show(JSONObject params) {
        try {
            // All five keys, Param1 to Param5, are required. A missing key or a wrong type makes
            // getBoolean or getString throw, the catch below logs it, and no ad plays.
            boolean soundEnabled = params.getBoolean("Param1");
            boolean BackButtonImmediatelyEnabled = params.getBoolean("Param2");
            boolean Incentivized = params.getBoolean("Param3");
            String userid = params.getString("Param4");
            String placement = params.getString("Param5");
            AdConfig overrideConfig = new AdConfig();
            overrideConfig.setSoundEnabled(soundEnabled);
            overrideConfig.setBackButtonImmediatelyEnabled(BackButtonImmediatelyEnabled);
            overrideConfig.setIncentivized(Incentivized);
            overrideConfig.setIncentivizedUserId(userid);
            overrideConfig.setPlacement(placement);
            vungle.playAd(overrideConfig);

        }catch (Exception exception) {
            PluginVungle.LogE("Exception in logEventWithDuration", exception);
        }
    }

    @Override
    public void init(Hashtable<String, String> config) {

    }

    @Override
    public void showAds(Hashtable<String, String> config) {

    }

    @Override
    public void hideAds(Hashtable<String, String> config) {

    }

    @Override
    public Boolean isCacheAvailable() {
        // The SDK's boolean is autoboxed into a Boolean.
        return vungle.isAdPlayable();
    }

    @Override
    public void setDebug(boolean debug) {
        // The flag is static, so it turns LogD output on or off for every instance at once.
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "VungleDroid/3.3.1";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    /* Call in onStart */
    @Override
    public void onStart() {

    };

    /* Call in onStop */
    @Override
    public void onStop() {

    };

    /* Call in onDestroy */
    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Log
    protected static void LogE(String msg, Exception e) {
        // Errors are always logged; only LogD is gated by mDebug.
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    static final String TAG = "PluginVungle";
}
