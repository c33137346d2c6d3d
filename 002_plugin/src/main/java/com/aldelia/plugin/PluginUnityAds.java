/*
 * Adapts the Unity Ads SDK to the plugin's ad-unit interface. configure builds a UnityAdsListener
 * in ad-unit mode. nativeInit then reads the game id, the test flag and the "ads" object into a
 * map from ad name to type and placement id, and starts the SDK on the main thread. Later calls
 * such as show, isReady and available accept either a configured ad name or a raw placement id,
 * which findPlacement resolves. The stored context is cast to Activity throughout, so it must be
 * one.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


/**
 * The lifecycle hooks below do nothing; the SDK is driven only through configure and the play,
 * show and hide calls.
 */
public class PluginUnityAds extends AbstractAdUnit implements PluginListener {
    static private final String TAG = "UnityAds";

    /**
     * One entry of the config's "ads" object, stored in mAdInfoMap under its name.
     */
    private class AdInfo {
        String name = ""; // ad name
        String type = ""; // ad type
        String placement = "";
    }

    private Context mContext;
    private UnityAdsListener mListener;
    private String mGameId;
    private boolean mTest;
    /**
     * Filled by nativeInit; entries are added or overwritten and never removed here, so a second
     * configure keeps names that the new config leaves out.
     */
    private HashMap<String, AdInfo> mAdInfoMap = null;

    public PluginUnityAds(Context ctx) {
        super(ctx);
        mContext = ctx;
        mAdInfoMap = new HashMap<String, AdInfo>();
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
    public void configure(JSON c) {
        super.configure(c);
        Log.d(TAG, "UnityAds configure");
        // The listener exists before nativeInit runs, so nativeInit's null check finds it and only
        // gives it the context; isAdUnit sends callbacks to the unit's notify methods instead of
        // native events.
        mListener = new UnityAdsListener(this);
        mListener.isAdUnit = true;
        // The boolean result is not read: on a null config or an empty game id the SDK is simply
        // not initialized.
        nativeInit(c);
        // Kept for UnityAdsListener.zone, which maps placement ids from callbacks back to ad
        // names.
        _adunit_config = c;
    }

    /**
     * options is not read; location goes straight to show and the result is always true.
     */
    public boolean play(String location, JSON options) {
        show(location);
        return true;
    }

    @Override
    public void play() {
        // An empty name normally matches no configured ad, so this shows the SDK's default
        // full-screen placement.
        show("");
    }

    @Override
    public String identify() {
        return "Unit 1.0";
    }

    @Override
    public String getId() {
        return "UnityAds";
    }

    @Override
    public boolean available(String l) {
        return isReady(l);
    }

    @Override
    public void hide(String zone) {
        // The zone argument is ignored; the SDK banner is destroyed whatever name is passed.
        UnityBanners.destroy();
    }

    private boolean nativeInit(JSON config) {
        final String keyGameId = "gameId";
        final String keyTestMode = "testMode";
        final String keyADS = "ads";
        final String keyADType = "type";
        final String keyADPlacement = "placement";

        if(null == config) {
            AldeliaLog.e(TAG, "config json is null");
            return false;
        }

        // The config must hold "gameId", "testMode" and "ads", and each ad must hold "type" and
        // "placement"; an empty game id returns before any ad is read.
        mGameId = config.get(keyGameId).getStringValue();
        if(0 == mGameId.length()) {
            AldeliaLog.e(TAG, "gameId missing");
            return false;
        }

        mTest = config.get(keyTestMode).getBooleanValue();

        Map<String, JSON> ads = config.get(keyADS).getObjectElements();
        Iterator<Map.Entry<String, JSON>> it = ads.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, JSON> entry = it.next();
            String key = entry.getKey();
            JSON value = entry.getValue();
            String adType = value.get(keyADType).getStringValue();

            AdInfo adInfo = new AdInfo();
            adInfo.name = key;
            adInfo.type = adType;
            adInfo.placement = value.get(keyADPlacement).getStringValue();

            mAdInfoMap.put(key, adInfo);
        }

        if(null == mListener) {
            mListener = new UnityAdsListener(this);
        }
        mListener.mContext = mContext;

        // Initialization is posted to the main thread and a failure there is only logged, so true
        // means the request was queued, not that the SDK started.
        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    UnityBanners.setBannerListener(mListener);
                    UnityAds.initialize((Activity)mContext, mGameId, mListener, mTest);
                } catch (Exception e) {
                    AldeliaLog.e(TAG, e.toString());
                }}});
        return true;
    }

    public String sdkVersion() {
        return UnityAds.getVersion();
    }

    public void show(final String placementOrName) {
        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    Activity act = (Activity)mContext;
                    // The placement is resolved once. The banner test below uses the original
                    // argument because isBannerAd only matches configured names, so a raw banner
                    // placement id falls through to UnityAds.show.
                    String placement = findPlacement(placementOrName);
                    if (isBannerAd(placementOrName)){
                        // With no placement, the SDK's default banner is loaded.
                        if(null == placement || 0 == placement.length()) {
                            UnityBanners.loadBanner(act);
                        } else {
                            UnityBanners.loadBanner(act, placement);
                        }
                    } else {
                        if(null == placement || 0 == placement.length()) {
                            UnityAds.show(act);
                        } else {
                            UnityAds.show(act, placement);
                        }
                    }
                } catch (Exception e) {
                    AldeliaLog.e(TAG, e.toString());
                }}});
    }

    public boolean isSupported() {
        return UnityAds.isSupported();
    }

    /**
     * An empty argument checks the default placement; otherwise a name such as "reward" mapped to
     * "rewardedVideo" is checked as "rewardedVideo".
     */
    public boolean isReady(String placementOrName) {
        if(null == placementOrName || 0 == placementOrName.length()) {
            return UnityAds.isReady();
        }
        String placement = findPlacement(placementOrName);
        return UnityAds.isReady(placement);
    }

    /**
     * Takes a raw placement id, since it skips findPlacement, and returns the enum's ordinal, so
     * callers depend on the SDK's declaration order.
     */
    public int getPlacementState(String placementId) {
        UnityAds.PlacementState state;

        if(null == placementId || 0 == placementId.length()) {
            state = UnityAds.getPlacementState();
        } else {
            state = UnityAds.getPlacementState(placementId);
        }
        return state.ordinal();
    }

    public void setGDPR(boolean enabled) {
        MetaData gdprMetaData = new MetaData(mContext);
        // Committed as SDK metadata under "gdpr.consent"; each call writes the new value.
        gdprMetaData.set("gdpr.consent", enabled);
        gdprMetaData.commit();

        if(enabled) {
            Log.d(TAG, "setGDPR enabled");
        }
        else {
            Log.d(TAG, "setGDPR disabled");
        }
    }

    public void setServerId(String sid) {
        PlayerMetaData playerMetaData = new PlayerMetaData(mContext);
        playerMetaData.setServerId(sid);
        playerMetaData.commit();
        Log.d(TAG, "Unity setServerId:" + sid);
    }

    public void setBannerPosition(int pos) {
        // Maps the caller's integer to a position, for example 4 gives BOTTOM_CENTER; any value
        // outside 0 to 6 leaves NONE.
        BannerPosition p=BannerPosition.NONE;
        switch(pos) {
            case 0:
                p = BannerPosition.TOP_LEFT;
                break;
            case 1:
                p = BannerPosition.TOP_CENTER;
                break;
            case 2:
                p = BannerPosition.TOP_RIGHT;
                break;
            case 3:
                p = BannerPosition.BOTTOM_LEFT;
                break;
            case 4:
                p = BannerPosition.BOTTOM_CENTER;
                break;
            case 5:
                p = BannerPosition.BOTTOM_RIGHT;
                break;
            case 6:
                p = BannerPosition.CENTER;
                break;
        }

        UnityBanners.setBannerPosition(p);
    }

    /**
     * With "reward" mapped to placement "rewardedVideo", "reward" returns "rewardedVideo", while
     * an unknown string, including a placement id itself, comes back unchanged.
     */
    private String findPlacement(String placementOrName) {
        AdInfo adInfo = mAdInfoMap.get(placementOrName);
        if(null == adInfo) {
            return placementOrName;
        } else {
            return adInfo.placement;
        }
    }

    /**
     * Only configured names can be banners, and the type comparison ignores case, so "Banner" also
     * counts.
     */
    private boolean isBannerAd(String adName) {
        AdInfo adInfo = mAdInfoMap.get(adName);
        if (null == adInfo) {
            return false;
        } else {
            return "banner".equalsIgnoreCase(adInfo.type);
        }
    }
}
