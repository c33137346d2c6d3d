/*
 * Wraps the Unity Ads SDK behind the AldeLia ad-unit plugin interface. configure creates a
 * UnityAdsListener, reads gameId and testMode from the JSON config, and queues SDK initialization
 * on the main thread. show is also posted to the main thread. isSupported, isReady,
 * getPlacementState and sdkVersion call the SDK directly on the caller's thread. The stored
 * Context is cast to Activity for both initialize and show.
 */
package com.aldelia.plugin.unityads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldelia.plugin.AbstractAdUnit;
import com.aldelia.plugin.JSON;
import com.aldelia.plugin.PluginListener;
import com.aldelia.plugin.AldeLia;
import com.aldelia.plugin.AldeliaLog;
import com.unity3d.ads.UnityAds;

/**
 * Adapts Unity Ads to the AldeLia ad-unit interface. Only configure, show and the query methods do
 * work; the other overrides are empty stubs.
 */
public class PluginUnityAds extends AbstractAdUnit implements PluginListener {
    private static final String TAG = "UnityAds";
    private String mGameId;
    /**
     * Set only in configure and passed to UnityAds.initialize, so SDK callbacks reach the native
     * side as events.
     */
    private UnityAdsListener mListener;
    private boolean mTest;
    private Context mContext;

    public PluginUnityAds (Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    @Override
    public void configure(JSON json) {
        super.configure(json);
        Log.d(TAG, "UnityAds configure");
        // The listener is assigned before nativeInit because the posted Runnable reads this field
        // when it runs on the main thread.
        mListener = new UnityAdsListener();
        nativeInit(json);
    }

    private boolean nativeInit(JSON json) {
    	if (null == json) {
            AldeliaLog.e(TAG, "config json is null");
    		return false;
    	}
        mGameId = json.get("gameId").getStringValue();
    	// An empty gameId stops here, so testMode is never read and no initialization is queued.
    	if (0 == mGameId.length()) {
            AldeliaLog.e(TAG, "gameId missing");
    		return false;
    	}
		mTest = json.get("testMode").getBooleanValue();
		// Initialization happens later on the main thread, so returning true only means the
		// request was queued. A failed cast to Activity or an SDK exception is only logged.
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "Unity Init>>>>>>>>>>>>>>");
					UnityAds.initialize((Activity)mContext, mGameId, mListener, mTest);
				} catch (Exception e) {
					AldeliaLog.e(TAG, e.toString());
				}
			}
		});
        return true;
    }

    /**
     @brief Get sdk version
     @return version string
     */
    public String sdkVersion() {
        return UnityAds.getVersion();
    }

    /**
     @brief Show a video ad
     */
	public void show(final String placementId) {
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
                    Activity act = (Activity)mContext;
					// A null or empty placementId falls back to the SDK overload without a
					// placement; for example, show("") calls UnityAds.show(act).
					if (!((null == placementId)||(0 == placementId.length()))) {
		                UnityAds.show(act, placementId);
					} else {
		                UnityAds.show(act);
					}
				} catch (Exception e) {
					AldeliaLog.e(TAG, e.toString());
				}
			}
		});

    }

    public boolean isSupported() {
        return UnityAds.isSupported();
    }

    public boolean isReady(String placementId) {
        // Uses the same empty-or-null rule as show: a missing placement asks the SDK about its
        // default readiness.
        if (null != placementId && 0 != placementId.length()) {
            return UnityAds.isReady(placementId);
        } 
        return UnityAds.isReady();
    }

    public int getPlacementState(String placementId) {
        UnityAds.PlacementState result;
        if (null != placementId && 0 != placementId.length()) {
            result = UnityAds.getPlacementState(placementId);
        } else {
            result = UnityAds.getPlacementState();
        }
        // Returned as an ordinal so callers across the bridge get a plain int. Its meaning follows
        // the declaration order of UnityAds.PlacementState.
        return result.ordinal();
    }

    @Override
    public void play(){};
    @Override
    public boolean play(String location, JSON settings){return false;};
    /// @cond HIDDEN
    public boolean available(String location){return false;};
    public void hide(String location){};
    public void onStart(){};
    public void onStop(){};
    public void onResume(){};
    public void onPause(){};
    public void onDestroy(){};
    public boolean onBackPressed(){return false;};
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){return false;};
    public String identify() {
        return "Unit 1.0";
    }
    public String getId() {
        return "UnityAds";
    }
    public boolean isBanner(String location) {return false;};
    @Override
    public String typeForLocation(String location){return "";};
    /// @endcond    
}
