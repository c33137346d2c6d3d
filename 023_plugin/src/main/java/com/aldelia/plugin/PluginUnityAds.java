/*
 * Wraps the Unity Ads SDK as an ad unit. configure creates a UnityAdsListener in ad-unit mode,
 * then nativeInit reads the game id and test flag from the JSON config and posts SDK
 * initialization to the main thread with that listener. Play requests go through show, which also
 * runs on the main thread; availability checks go through isReady. Both treat a null or empty
 * placement as the SDK's default placement. GDPR consent and server id are written as SDK
 * metadata, and the lifecycle hooks do nothing.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

public class PluginUnityAds extends AbstractAdUnit implements PluginListener {
    private static final String TAG = "UnityAds";
    /**
     * Cast to Activity for initialize and show, so the constructor context must be an Activity.
     * Otherwise the ClassCastException is caught and only logged.
     */
    private Context mContext;
    private UnityAdsListener mListener;
    /**
     * Both this field and mTest are filled by nativeInit and read later by the posted
     * initialization runnable.
     */
    private String  mGameId;
    private boolean mTest;

    public PluginUnityAds(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    @Override
    public void configure(JSON config) {
        super.configure(config);
        Log.d(TAG, "UnityAds configure");
        // The listener is created and flagged before nativeInit, so initialization receives one
        // that reports through this unit rather than emitting raw events.
        this.mListener = new UnityAdsListener(this);
        this.mListener.isAdUnit = true;
        nativeInit(config);
        this._adunit_config = config;

    }

    private boolean nativeInit(JSON config) {
        final String keyGameId = "gameId";
        final String keyTestMode = "testMode";

        if (null == config) {
            AldeliaLog.e(TAG, "config json is null");
            return false;
        }

        // An empty game id stops here with false, and the SDK is never initialized.
        mGameId = config.get(keyGameId).getStringValue();
        if (0 == mGameId.length()) {
            AldeliaLog.e(TAG, keyGameId + " missing");
            return false;
        }

        mTest = config.get(keyTestMode).getBooleanValue();
        if (null == mListener) {
            mListener = new UnityAdsListener(this);
        }
        // Initialization is only scheduled, so a true result means the call was posted, not that
        // the SDK finished initializing.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Unity Init>>>>>>>>>>>>>>");
                    UnityAds.initialize((Activity) mContext, mGameId, mListener, mTest);
                } catch (Exception e) {
                    AldeliaLog.e(TAG, e.toString());
                }
            }
        });

        return true;
    }

    @Override
    public String sdkVersion() {
        return UnityAds.getVersion();
    }

    public void show(final String placementId) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity act = (Activity) mContext;
                    // An empty string, as sent by play(), selects the SDK's default placement.
                    if (null == placementId || 0 == placementId.length())
                        UnityAds.show(act);
                    else
                        UnityAds.show(act, placementId);
                } catch (Exception e) {
                    AldeliaLog.e(TAG, e.toString());
                }
            }
        });
    }

    public boolean isSupported() {
        return UnityAds.isSupported();
    }

    /**
     * The same null-or-empty rule as show applies, so available("") asks about the default
     * placement.
     */
    public boolean isReady(String placementId) {
        if (null == placementId || 0 == placementId.length())
            return UnityAds.isReady();
        return UnityAds.isReady(placementId);
    }

    public int  getPlacementState(String placementId) {
        UnityAds.PlacementState state;
        if (null == placementId || 0 == placementId.length())
            state = UnityAds.getPlacementState();
        else
            state = UnityAds.getPlacementState(placementId);

        // Returns the position of the state in the SDK enum, so callers get a plain int whose
        // meaning follows the SDK's constant order.
        return state.ordinal();
    }

    public void setGDPR(Boolean enabled) {
        MetaData metaData = new MetaData(mContext);
        // Consent is stored under the "gdpr.consent" key and only takes effect once commit runs.
        metaData.set("gdpr.consent", enabled);
        metaData.commit();
    }

    @Override
    public void setServerId(String sid) {
        PlayerMetaData playerMetaData = new PlayerMetaData(mContext);
        playerMetaData.setServerId(sid);
        playerMetaData.commit();
        Log.d(TAG, "Unity setServerId:" + sid);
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
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean available(String s) {

        // Delegates to isReady, so readiness is polled from the SDK rather than taken from
        // listener callbacks.
        return isReady(s);
    }

    /**
     * The options are ignored. The result is true as soon as the show is posted, even if showing
     * later fails and is only logged.
     */
    @Override
    public boolean play(String zone, JSON options) {
        this.show(zone);
        return true;
    }

    @Override
    public void play() {
        this.show("");
    }

    @Override
    public void hide(String zone) {

    }

    @Override
    public String identify() {
        return "Unit 1.0";
    }

    @Override
    public String getId() {
        return TAG;
    }
}
