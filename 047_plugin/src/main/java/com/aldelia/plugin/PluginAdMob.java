/*
 * Loads and shows ads with the Google Mobile Ads SDK for named entries in a JSON config.
 * nativeInit turns each entry of a supported type into an AdInfo keyed by its config name and,
 * with auto-cache on, calls cache for it. cache builds or reloads the SDK object for that type and
 * stores it in one of four per-type maps, and SDK callbacks copy load state into
 * AdInfo.is_available and forward events to mListener. show, hide and isAvailable look ads up by
 * the same name, so nativeInit must run before them. A failed load adds the name to
 * mFailedAdsArray and schedules cache again on a main-looper Handler, which the lifecycle
 * callbacks cancel and restart.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as a PluginListener in the constructor to receive lifecycle calls, and the
 * Context it is given must be an Activity because getActivity casts it.
 */
public class PluginAdMob implements PluginListener {
    public static final String ADMOB_TAG = "AdMob";
    /**
     * Keys read from the config: kTestEnabled, kTestDevice and kAds sit at the top level, and the
     * others are read from each entry under kAds.
     */
    static final String kAds = "ads";
    static final String kType = "type";
    static final String kId = "id";
    static final String kAlignment = "alignment";
    static final String kWidth = "width";
    static final String kHeight = "height";
    static final String kTestEnabled = "test";
    static final String kTestDevice = "testdevice";

    /**
     * Values of an entry's type key, always compared with equalsIgnoreCase, so "Banner" and
     * "BANNER" both count as a banner.
     */
    static final String kAdTypeBanner = "banner";
    static final String kAdTypeInterstital = "interstitial";
    static final String kAdTypeRewardedVideo = "rewarded_video";
    static final String kAdTypeAppOpen = "app_open";

    private static boolean mDebug = false;
    /**
     * Static, so it is shared by every instance, and it keeps a true value when a later config
     * leaves the key out.
     */
    private static boolean mTestEnabled = false;

    private Context mContext = null;
    private boolean mGDPR = false;
    private Handler mHandler = null;
    /**
     * Set through setAutoCacheDelay. Zero, the default, or a negative value makes cacheDelay
     * record a failed ad without scheduling a retry.
     */
    private int _loadAdDelay = 0; // milliseconds
    /**
     * Read only inside nativeInit, so setAutoCache has to be called before nativeInit to change
     * whether ads start loading there.
     */
    private boolean _autoCache = true;

    /**
     * One configured ad entry. A width or height of zero or less is replaced in calAdSize, and
     * is_available is written by SDK callbacks and is not used for app-open ads.
     */
    private class AdInfo {
        String     name                                 = "";
        String     type                                 = "";
        String     ID                                   = "";
        String     alignment                            = "";
        String     mediationName                        = "";
        int        width                                ;
        int        height                               ;
        boolean    is_available                         = false;
        boolean    is_designed_for_families             = false;
        boolean    tag_for_child_directed_treatment     = false;
    };

    /**
     * Name of the last banner passed to cache, used by the banner size getters when they are given
     * an empty name.
     */
    private String                 mCurrBannerName      = "";
    private PluginAdMobListener    mListener            = null;
    private HashMap<String, AdInfo> mAdInfoMap           = null;
    private String[]               mDeviceIds           = null;

    /**
     * Maps keyed by config name and filled by cache, which picks a map by the entry's type, so a
     * given name lands in at most one of the four.
     */
    private Map<String, AdView>          mBannerMap         = null;
    private Map<String, InterstitialAd>  mInterstitialMap   = null;
    private Map<String, RewardedAd>      mRewardMap   = null;
    /**
     * App-open wrappers are created once per name in cache and reused on every later load.
     */
    private Map<String, AdMobAdAppOpen>  mAppOpenMap  = new HashMap<>();

    // ads whose last load failed and are waiting to be cached again
    CopyOnWriteArrayList<String> mFailedAdsArray = new CopyOnWriteArrayList<>();

    public PluginAdMob(Context ctx) {
        this.mContext           = ctx;
        this.mAdInfoMap         = new HashMap<>();

        this.mBannerMap         = new HashMap<>();
        this.mInterstitialMap   = new HashMap<>();
        this.mRewardMap   = new HashMap<>();

        // Without this registration onPause, onResume and the other lifecycle calls would not
        // reach this instance, so banners would not pause and retries would not be rescheduled.
        AldeLia.addListener(this);

    }

    private Activity getActivity() {
        return (Activity)mContext;
    }

    /**
     * Also pushes the listener into app-open wrappers that already exist; cache sets the current
     * listener on wrappers it creates later.
     */
    public void setListener(PluginAdMobListener listener) {
        this.mListener = listener;
        for (AdMobAdAppOpen appOpen : mAppOpenMap.values()) {
            appOpen.setListener(listener);
        }
    }

    /**
     * Returns false for a null config or when no entry has a supported type, and true otherwise.
     * Test devices and the GDPR flag are read before the ads loop, so the requests built by cache
     * include them.
     */
    public boolean nativeInit(JSON config) {
        if (null == config) {
            LogD("config json is null");
            return false;
        }

        if (!config.get(kTestEnabled).isNull()) {
            mTestEnabled = config.get(kTestEnabled).getBooleanValue();
        }

        // With test mode on, this device's generated id becomes the only test device. A non-blank
        // testdevice value then replaces the whole array instead of adding to it.
        if (mTestEnabled) {
            mDeviceIds = new String[1];
            mDeviceIds[0] = this.generateTestDeviceId();
        }

        if (!config.get(kTestDevice).isNull()) {
            this.setTestDevices(config.get(kTestDevice).getStringValue());
        }

        // GDPR
        if (!config.get("gdpr").isNull()) {
            this.mGDPR = config.get("gdpr").getBooleanValue();
        }

        if (!config.get("appid").isNull()) {
            final String appid = config.get("appid").getStringValue();
            AldeliaLog.d(ADMOB_TAG, "AdMob appid=" + appid);
            // A present but empty appid only logs a warning, and a missing key skips
            // initialization without any log.
            if (!appid.equals("")) {
                MobileAds.initialize(mContext, appid);
            } else {
                AldeliaLog.e(ADMOB_TAG, "**WARNING**: set appid with aldelia_config.json");
            }
        }

        // Replaces any listener set earlier with a new PluginAdMobListener, so a caller's own
        // listener has to be set after nativeInit returns.
        this.setListener(new PluginAdMobListener());

        Map<String, JSON> ads = config.get(kAds).getObjectElements();
        for (Map.Entry<String, JSON> entry : ads.entrySet()) {
            String key = entry.getKey();
            JSON value = entry.getValue();

            String _adType = value.get(kType).getStringValue();
            // Entries whose type is none of the four supported values are skipped and never enter
            // mAdInfoMap.
            if (!kAdTypeBanner.equalsIgnoreCase(_adType) 
                && !kAdTypeInterstital.equalsIgnoreCase(_adType) 
                && !kAdTypeRewardedVideo.equalsIgnoreCase(_adType)
                && !kAdTypeAppOpen.equalsIgnoreCase(_adType)) {
                LogD("invalid ad type: " + _adType);
                continue;
            }
            // The type is stored with its original casing, which is harmless because every later
            // check ignores case.
            AdInfo adInfo = new AdInfo();
            adInfo.name = key;
            adInfo.type = value.get(kType).getStringValue();
            adInfo.ID = value.get(kId).getStringValue();
            adInfo.alignment = value.get(kAlignment).getStringValue();
            adInfo.width     = value.get(kWidth).getIntValue();
            adInfo.height    = value.get(kHeight).getIntValue();
            adInfo.tag_for_child_directed_treatment     = value.get("tag_for_child_directed_treatment").getBooleanValue();
            adInfo.is_designed_for_families     = value.get("is_designed_for_families").getBooleanValue();
            adInfo.mediationName     = value.get("mediation").getStringValue();

            this.mAdInfoMap.put(key, adInfo);

            // prepare ads
            if (this._autoCache) {
                // All four branches make the same call; cache does the real dispatch by type.
                if (kAdTypeBanner.equalsIgnoreCase(_adType)) {
                    cache(key);
                } else if (kAdTypeInterstital.equalsIgnoreCase(_adType)) {
                    cache(key);
                } else if (kAdTypeRewardedVideo.equalsIgnoreCase(_adType)) {
                    cache(key);
                } else if (kAdTypeAppOpen.equalsIgnoreCase(_adType)) {
                    cache(key);
                }
            }
        }

        // The message names only banners and interstitials, but the count includes every supported
        // type, so one rewarded or app-open entry is enough to return true.
        if (this.mAdInfoMap.size() <= 0) {
            LogD("both banner id and interstitial id are none, at least provide one");
            return false;
        }

        return true;
    }


    /**
     * Only requests built after this call send the "npa" extra, so ads already loaded keep the
     * setting that was in effect when they were requested.
     */
    public void setGDPR(boolean yes) {
        this.mGDPR = yes;
    }
    
    /**
     * isLoading runs on the caller's thread and reports only for banners and interstitials, so
     * rewarded and app-open ads are never skipped here. Names that are not configured match no
     * branch and nothing loads. Exceptions and Errors thrown while loading are logged and
     * swallowed.
     */
    public void cache(final String name) {
        if (this.isLoading(name)) {
            LogD(String.format("cache name=%s isLoading, avoid cache again.", name));
            return;
        }
        AldeLia.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (isValidBannerAd(name)) {
                        // A banner keeps its existing view and only requests new content, while
                        // interstitial and rewarded ads get a new object that replaces the map
                        // entry.
                        AdView mBannerView = createOrGetBannerView(name);
                        mBannerMap.put(name, mBannerView);
                        mCurrBannerName = name;
                        
                    } else if (isValidInterstitialAd(name)) {
                        InterstitialAd mInterstitialView = createInterstitialView(name);
                        mInterstitialMap.put(name, mInterstitialView);

                    } else if (isValidRewardedVideo(name)) {
                        RewardedAd rewardedAd = createAndLoadRewardedAd(name);
                        mRewardMap.put(name, rewardedAd);

                    } else if (isValidAppOpenAd(name)) {
                        // The listener is set again on every load, so a listener swapped in
                        // through setListener also reaches wrappers created earlier.
                        if (!mAppOpenMap.containsKey(name)) {
                            mAppOpenMap.put(name, new AdMobAdAppOpen());
                        }
                        mAppOpenMap.get(name).setListener(mListener);
                        mAppOpenMap.get(name).load(mContext, mAdInfoMap.get(name).ID, name);
                    }
                } catch(Exception e) {
                    LogD(e.toString());
                } catch(Error e) {
                    LogD(e.toString());
                }
            }
        });
    }

    /**
     * Checks interstitials before banners and shows the first available one. HashMap iteration
     * order decides among several of a type, and rewarded and app-open ads are never tried.
     */
    public void showDefault() {
        // show an interstitial first for show default
        for (Map.Entry<String, InterstitialAd> entry : mInterstitialMap.entrySet()) {
            String adName = entry.getKey();
            if (this.isAvailable(adName)) {
                this.show(adName);
                return;
            }
        }

        // otherwise show a banner
        for (Map.Entry<String, AdView> entry : mBannerMap.entrySet()) {
            String adName = entry.getKey();
            if (this.isAvailable(adName)) {
                this.show(adName);
                return;
            }
        }

        LogD("no activity ad");
    }

    /**
     * Runs showImpl through AldeLia.runOnMainThread, and its boolean result is dropped, so callers
     * can't tell whether anything was shown.
     */
    public void show(final String name) {
        AldeLia.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    showImpl(name);
                }
        });
    }

    /**
     * Returns true once a show call has been issued, and false for unavailable or unknown names,
     * for names with no object in any map, or when an exception is thrown.
     */
    public boolean showImpl(final String name) {
        try {
            if (!this.isAvailable(name)) {
                return false;
            }

            // Lookup order is banner, interstitial, rewarded, then app-open. For banners, "show" only
            // makes the existing view visible.
            AdView banner = getAdView(name);
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                return true;
            }

            final InterstitialAd interstitial = getInterstitial(name);
            if (interstitial != null) {
                interstitial.show();
                return true;
            }

            final RewardedAd rewardedAd = getReward(name);
            if (rewardedAd != null && isValidRewardedVideo(name)) {
                // A new callback is built on every show, and each event first refreshes
                // is_available from isLoaded. Nothing here loads a new rewarded ad after it
                // closes, so cache(name) has to be called again before another show.
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    getAdInfo(name).is_available = rewardedAd.isLoaded();
                    mListener.onAdOpened(name);
                }
                
                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    getAdInfo(name).is_available = rewardedAd.isLoaded();
                    mListener.onAdClosed(name);
                }
                
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    
                    getAdInfo(name).is_available = rewardedAd.isLoaded();
                    mListener.onReward(name, reward.getType(), reward.getAmount());
                }
                
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                    getAdInfo(name).is_available = rewardedAd.isLoaded();
                    mListener.onAdFailedToShow(name, errorCode);
                }
                };
                
                rewardedAd.show(getActivity(), adCallback);
                return true;
            }

            // App-open ads are checked last, and their availability and display are handled by the
            // wrapper.
            if (mAppOpenMap.containsKey(name)) {
                mAppOpenMap.get(name).show(getActivity());
                return true;
            }
            return false;

        } catch(Exception e) {
            LogD(e.toString());
        }

        return false;
    }


    /**
     * Only banners can be hidden. The view is set to GONE but stays attached and loaded, so a
     * later show makes it visible again without a reload.
     */
    public void hide(final String name) {
        AldeLia.runOnMainThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        AdView banner = getAdView(name);
                        if (banner != null) {
                            banner.setVisibility(View.GONE);
                        } else {
                            LogD("unsupport to hide "+name);
                        }

                    } catch(Exception e) {
                        LogD(e.toString());
                    }
                }
            });
    }

    /**
     * App-open names ask their wrapper, and every other name uses the AdInfo flag. Unknown names
     * give false after getAdInfo logs an error.
     */
    public boolean isAvailable(String name) {
        if (mAppOpenMap.containsKey(name)) {
            return mAppOpenMap.get(name).isAdAvailable();
        }
        boolean ret = false;
        AdInfo adInfo = getAdInfo(name);
        if (adInfo != null) {
            ret = adInfo.is_available;
        }
        return ret;
    }
    /**
     * Only banners and interstitials can report loading, and every other name, including unknown
     * ones, gives false.
     */
    public boolean isLoading(String name) {
        AdView adView = getAdView(name);
        if (adView != null) {
            return adView.isLoading();
        }
        InterstitialAd interstitialAd = getInterstitial(name);
        if (interstitialAd != null) {
            return interstitialAd.isLoading();
        }
        return false;
    }

    /**
     * A null or blank value is ignored and keeps the previous list. The exact string
     * "kGADSimulatorID" is replaced by a fixed id, and anything else is split on commas without
     * trimming, so "a, b" gives "a" and " b" with its leading space.
     */
    public void setTestDevices(String devices) {
        boolean isEmpty = devices == null || devices.trim().length() == 0;
        if (isEmpty) {
            return;
        }

        if (devices.equals("kGADSimulatorID")) {
            mDeviceIds    = new String[1];
            mDeviceIds[0] = "B3EEABB8EE11C2BE770B684D95219ECB";
        } else {
            mDeviceIds = devices.split(",");
        }

        int size = mDeviceIds.length;
        for (int i = 0; i < size; i++) {
            LogD("device " + i + ": " + mDeviceIds[i]);
        }
    }

    /**
     * Converts the pixel width to dp. An empty name falls back to the last cached banner, and an
     * unknown name returns -1. Only AdInfo is checked, so non-banner entries also return a size.
     */
    public int getBannerWidth(String name) {
        if(name.length() == 0){
            name = this.mCurrBannerName;
        }
        AdInfo adInfo = this.getAdInfo(name);
        if (adInfo != null) {
            return px2dip(mContext, this.getBannerWidthInPixel(name));
        }
        return -1;
    }

    public int getBannerHeight(String name) {
        if(name.length() == 0){
            name = this.mCurrBannerName;
        }
        AdInfo adInfo = this.getAdInfo(name);
        if (adInfo != null) {
            return px2dip(mContext, this.getBannerHeightInPixel(name));
        }
        return -1;
    }

    /**
     * Builds the size with calAdSize from the configured values, the same way the banner view got
     * its size, and measures it against the current activity.
     */
    public int getBannerWidthInPixel(String name) {
        if(name.length() == 0){
            name = this.mCurrBannerName;
        }
        AdInfo adInfo = this.getAdInfo(name);
        if (adInfo != null) {
            AdSize size = calAdSize(adInfo.width, adInfo.height);
            return  size.getWidthInPixels(getActivity());
        }
        return -1;
    }

    public int getBannerHeightInPixel(String name) {
        if(name.length() == 0){
            name = this.mCurrBannerName;
        }
        AdInfo adInfo = this.getAdInfo(name);
        if (adInfo != null) {
            AdSize size = calAdSize(adInfo.width, adInfo.height);
            return  size.getHeightInPixels(getActivity());
        }
        return -1;
    }

    /**
     * Converts seconds to the milliseconds that postDelayed expects, for example 5 becomes 5000.
     */
    public void setAutoCacheDelay(int seconds) {
        this._loadAdDelay = seconds * 1000;
    }
    
    public void setAutoCache(boolean yes) {
        this._autoCache = yes;
    }

    /**
     * Forwards to the SDK's global setting, which is not tied to any one ad.
     */
    public void setAppMuted(boolean muted) {
        MobileAds.setAppMuted(muted);
    }

    public void setAppVolume(float volume) {
        MobileAds.setAppVolume(volume);
    }

    /**
     * Rounds to the nearest dp by adding 0.5 before truncating. For example, 300 px at density
     * 2.625 is 114.29, plus 0.5 is 114.79, which truncates to 114.
     */
    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * Each isValid helper returns true only when the name is configured with that type, ignoring
     * case.
     */
    private boolean isValidRewardedVideo(String name) {
        AdInfo adInfo = this.mAdInfoMap.get(name);
        boolean yes = adInfo != null && (adInfo.type).equalsIgnoreCase(kAdTypeRewardedVideo);
        return yes;
    }

    private boolean isValidBannerAd(String name) {
        AdInfo adInfo = this.mAdInfoMap.get(name);
        boolean yes = adInfo != null && (adInfo.type).equalsIgnoreCase(kAdTypeBanner);
        return yes;
    }

    private boolean isValidAppOpenAd(String name) {
        AdInfo adInfo = this.mAdInfoMap.get(name);
        return adInfo != null && (adInfo.type).equalsIgnoreCase(kAdTypeAppOpen);
    }

    public boolean isValidInterstitialAd(String name) {
        AdInfo adInfo = this.mAdInfoMap.get(name);
        boolean yes = adInfo != null && (adInfo.type).equalsIgnoreCase(kAdTypeInterstital);
        return yes;
    }
    
    /**
     * Returns null for unknown names. The new ad is stored in mRewardMap before it loads,
     * replacing any earlier one at once, and a failed load marks the name unavailable and hands it
     * to cacheDelay.
     */
    private RewardedAd createAndLoadRewardedAd(final String name) {
        AdInfo adInfo = getAdInfo(name);
        if (adInfo == null) {
            return null;
        }

        final String unitID = adInfo.ID;
        final Bundle extras = new Bundle();

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (null != this.mDeviceIds) {
            int size = this.mDeviceIds.length;
            for (int i = 0; i < size; i++) {
                adRequestBuilder.addTestDevice(this.mDeviceIds[i]);
            }
        }

        // Extras go to the adapter class named by the entry's mediation value. If that class can't
        // be found, they go to AdMobAdapter instead.
        Class<? extends MediationAdapter> c = AdMobAdapter.class;
        try
        {
            if (adInfo.mediationName.length() > 0) {
                c = (Class<? extends MediationAdapter>) Class.forName(getClassName(adInfo.mediationName));
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            c = AdMobAdapter.class;
        }

        // Adds the non-personalized-ads extra when GDPR mode is on.
        if (this.mGDPR) {
            extras.putString("npa", "1");
        }
        if (adInfo.is_designed_for_families) {
            extras.putBoolean("is_designed_for_families", true);
        }
        Log.d(ADMOB_TAG, "RewardVideo extras="+this.bundle2string(extras));
        adRequestBuilder.addNetworkExtrasBundle(c, extras);
        
        if (adInfo.tag_for_child_directed_treatment) {
            adRequestBuilder.tagForChildDirectedTreatment(true);
        }

        final RewardedAd rewardedAd = new RewardedAd(getActivity(), unitID);
        mRewardMap.put(name, rewardedAd);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                getAdInfo(name).is_available = rewardedAd.isLoaded();
                mListener.onAdLoaded(name);
            }
            
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                getAdInfo(name).is_available = false;
                mListener.onAdFailedToLoad(name, getErrorMsg(errorCode));
                cacheDelay(name);
            }
        };
        rewardedAd.loadAd(adRequestBuilder.build(), adLoadCallback);
        
        return rewardedAd;
    }

    /**
     * A new InterstitialAd is made on each cache, and every event recomputes is_available from
     * isLoaded. Only a failed load schedules a retry, and nothing reloads the ad after it closes,
     * so it has to be cached again before another show.
     */
    private InterstitialAd createInterstitialView(final String name) {
        final InterstitialAd mInterstitialView = new InterstitialAd(getActivity());
        mInterstitialView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    LogD("Interstitial onAdClosed");
                    getAdInfo(name).is_available = mInterstitialView.isLoaded();
                    mListener.onAdClosed(name);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String msg = getErrorMsg(errorCode);
                    LogD("Interstitial onAdFailedToLoad " + msg);
                    getAdInfo(name).is_available = mInterstitialView.isLoaded();
                    mListener.onAdFailedToLoad(name, msg);
                    cacheDelay(name);
                }

                @Override
                public void onAdLeftApplication() {
                    LogD("Interstitial onAdLeftApplication");
                    getAdInfo(name).is_available = mInterstitialView.isLoaded();
                    mListener.onAdLeftApplication(name);
                }
                @Override
                public void onAdLoaded() {
                    LogD("Interstitial onAdLoaded");
                    getAdInfo(name).is_available = mInterstitialView.isLoaded();
                    mListener.onAdLoaded(name);
                }
                @Override
                public void onAdOpened() {
                    LogD("Interstitial onAdOpened");
                    getAdInfo(name).is_available = mInterstitialView.isLoaded();
                    mListener.onAdOpened(name);
                }
            });

        // adInfo is used without a null check because cache calls this only after
        // isValidInterstitialAd has confirmed the entry exists.
        AdInfo adInfo = this.getAdInfo(name);
        mInterstitialView.setAdUnitId(adInfo.ID);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if(null != this.mDeviceIds) {
            int size = this.mDeviceIds.length;
            for(int i = 0; i < size; i++) {
                adRequestBuilder.addTestDevice(this.mDeviceIds[i]);
            }
        }

        final Bundle extras = new Bundle();
        if (this.mGDPR) {
            extras.putString("npa", "1");
        }
        if (adInfo.is_designed_for_families) {
            extras.putBoolean("is_designed_for_families", true);
        }
        Log.d(ADMOB_TAG, "Interstitial extras="+this.bundle2string(extras));
        // Unlike rewarded ads, interstitials always attach the extras to AdMobAdapter and ignore
        // the mediation setting.
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        
        if (adInfo.tag_for_child_directed_treatment) {
            adRequestBuilder.tagForChildDirectedTreatment(true);
        }

        mInterstitialView.loadAd(adRequestBuilder.build());

        return mInterstitialView;
    }

    /**
     * The view is created once per name, starts hidden and is attached to the activity. Later
     * calls reuse it and only issue a new load request. onAdLoaded sets is_available to true, and
     * none of these banner callbacks set it back to false, not even on a failed load.
     */
    private AdView createOrGetBannerView(final String name) {
        AdView mBannerView = getAdView(name);
        final AdInfo adInfo = this.getAdInfo(name);

        if (null == mBannerView) {
            mBannerView = new AdView(getActivity());
            mBannerView.setVisibility(View.GONE);
            mBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        LogD("onAdClosed");
                        mListener.onAdClosed(name);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String msg = getErrorMsg(errorCode);
                        LogD("onAdFailedToLoad " + msg);
                         mListener.onAdFailedToLoad(name, msg);
                         cacheDelay(name);
                    }
                    @Override
                    public void onAdLeftApplication() {
                        LogD("onAdLeftApplication");
                        mListener.onAdLeftApplication(name);
                    }
                    @Override
                    public void onAdLoaded() {
                        LogD("onAdLoaded");
                        getAdInfo(name).is_available = true;
                        mListener.onAdLoaded(name);
                    }
                    @Override
                    public void onAdOpened() {
                        LogD("onAdOpened");
                        mListener.onAdOpened(name);
                    }
                });
            // Size and unit id are set only when the view is created, so config changes do not
            // reach a view that is reused.
            mBannerView.setAdSize(calAdSize(adInfo.width, adInfo.height));
            mBannerView.setAdUnitId(adInfo.ID);
           
            addToRootView(getActivity(), mBannerView, adInfo.alignment);
        }

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (null != this.mDeviceIds) {
            int size = this.mDeviceIds.length;
            for (int i = 0; i < size; i++) {
                adRequestBuilder.addTestDevice(this.mDeviceIds[i]);
            }
        }
        final Bundle extras = new Bundle();
        if (this.mGDPR) {
            extras.putString("npa", "1");
        }
        if (adInfo.is_designed_for_families) {
            extras.putBoolean("is_designed_for_families", true);
        }
        Log.d(ADMOB_TAG, "Banner extras="+this.bundle2string(extras));
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        if (adInfo.tag_for_child_directed_treatment) {
            adRequestBuilder.tagForChildDirectedTreatment(true);
        }

        mBannerView.loadAd(adRequestBuilder.build());

        return mBannerView;
    }

    /**
     * Maps the four known SDK error codes to their constant names, and any other code gives
     * "UNKNOW ERROR".
     */
    private String getErrorMsg(int errorCode) {
        String msg = "UNKNOW ERROR";
        switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            msg = "ERROR_CODE_INTERNAL_ERROR";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            msg = "ERROR_CODE_INVALID_REQUEST";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            msg = "ERROR_CODE_NETWORK_ERROR";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            msg = "ERROR_CODE_NO_FILL";
            break;
        }
        return msg;
    }

    /**
     * A width of zero or less becomes FULL_WIDTH and a height of zero or less becomes AUTO_HEIGHT.
     * For example, width 320 and height 0 give AdSize(320, AUTO_HEIGHT).
     */
    private AdSize calAdSize(int w, int h) {
        if (w <= 0) {
            w = AdSize.FULL_WIDTH;
        }

        if (h <= 0) {
            h = AdSize.AUTO_HEIGHT;
        }
        AdSize size = new AdSize(w, h);
        return size;
    }

    /**
     * Because both underscores are optional, any product name containing "sdk" matches, for
     * example "sdk_gphone_x86".
     */
    private boolean isAndroidSimulator() {
        String model = Build.PRODUCT;
        if (model.matches(".*_?sdk_?.*")) {
            return true;
        } else
            return false;
    }

    /**
     * An emulator gets a fixed id. A real device uses the uppercase MD5 hex of its ANDROID_ID.
     */
    private String generateTestDeviceId() {
        String deviceId = null;
        if (isAndroidSimulator()) {
            deviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
        } else {
            String id = Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            deviceId = MD5(id).toUpperCase();
        }

        return deviceId;
    }

    /**
     * Each byte is ORed with 0x100 so that toHexString always gives three digits, and the last two
     * keep the leading zero: 0x0A becomes "10a" and then "0a". Returns null when MD5 is not
     * available, and getBytes uses the platform default charset.
     */
    private String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Each call adds a new full-size RelativeLayout over the activity content to hold the banner.
     * Alignment is matched ignoring case, and any unknown value, including an empty one, falls
     * back to top center.
     */
    private static void addToRootView(Activity activity, View bannerAd, String alignment) {
        RelativeLayout layout = new RelativeLayout(activity);
        activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if ("top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("right".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if ("left".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if ("center".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if ("top_left".equalsIgnoreCase(alignment) || "left_top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("top_right".equalsIgnoreCase(alignment) || "right_top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if ("bottom_left".equalsIgnoreCase(alignment) || "left_bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("bottom_right".equalsIgnoreCase(alignment) || "right_bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        layout.addView(bannerAd, params);
        // The overlay layout is made non-focusable, so it does not take focus from the content
        // beneath it.
        layout.setFocusable(false);

    }

    /**
     * Two recognized short names map to fixed adapter class names, and any other value is used as
     * a fully qualified class name.
     */
    private String getClassName(String mediationName) {
        if (mediationName.equalsIgnoreCase("chartboost")) {
            return "com.google.ads.mediation.chartboost.ChartboostAdapter";
        } else if (mediationName.equalsIgnoreCase("adcolony")) {
            return "com.jirbo.adcolony.AdColonyAdapter";
        }
        return mediationName;
    }

    /**
     * Logs an error and returns null for a name that is not in the config. The lookup helpers and
     * the size getters depend on that null to return null, false or -1.
     */
    private AdInfo getAdInfo(String name) {
        AdInfo adInfo = this.mAdInfoMap.get(name);
        if (adInfo == null) {
            AldeliaLog.e(ADMOB_TAG, "%s is not in aldelia_config.json", name);
        }
        return adInfo;
    }

    /**
     * Looks the banner up through AdInfo.name, so only configured names can find a view.
     */
    private AdView getAdView(String name) {
        AdInfo adInfo = this.getAdInfo(name);
        return this.getAdView(adInfo);
    }

    private AdView getAdView(AdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        AdView banner = this.mBannerMap.get(adInfo.name);
        return banner;
    }

    private InterstitialAd getInterstitial(String name) {
        AdInfo  adInfo = this.getAdInfo(name);
        return this.getInterstitial(adInfo);
    }

    private InterstitialAd getInterstitial(AdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        InterstitialAd interstitial = mInterstitialMap.get(adInfo.name);
        return interstitial;
    }
    

    /**
     * Reads the map directly, so an unknown name returns null without the error log that the other
     * getters produce.
     */
    private RewardedAd getReward(String name) {
        return mRewardMap.get(name);
    }

    ///////////////////////////////////////
    private void LogD(String msg) {
        AldeliaLog.d(ADMOB_TAG, msg);
    }

    /**
     * Adds the name to the failed list once, with no duplicates, and then creates the main-looper
     * Handler on first use. With a delay of zero or less the name stays in the list and no retry
     * is posted. Otherwise the posted task removes the name and calls cache, for example 3000 ms
     * after the failure.
     */
    private void cacheDelay(final String name) {
        if (!mFailedAdsArray.contains(name)) {
            mFailedAdsArray.add(name);
        }

        AldeLia.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                LogD(String.format("AdMo cache name=%s after %d seconds.", name, _loadAdDelay));
                if (_loadAdDelay <= 0) {
                    return;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFailedAdsArray.remove(name);
                        cache(name);
                    }
                }, _loadAdDelay);
            }
        });
    }
    
    ///////////////////////////////////////
    // Life cycle
    ///////////////////////////////////////

    @Override
    public void onStart() {
        
    }
    
    /**
     * Cancels every pending retry on the handler. Names stay in mFailedAdsArray, so onResume
     * schedules them again.
     */
    @Override
    public void onStop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resumes every banner, then schedules a retry for each recorded failure. The copy-on-write
     * list allows these retries to remove names while this loop is running.
     */
    @Override
    public void onResume() {
        for (Map.Entry<String, AdView> entry : mBannerMap.entrySet()) {
            entry.getValue().resume();
        }

         // Cache failed ads again
         for (String ad : mFailedAdsArray) {
            cacheDelay(ad);
        }
    }

    /**
     * Pauses banners and cancels pending retries, so no reload starts while the activity is
     * paused.
     */
    @Override
    public void onPause() {
        for (Map.Entry<String, AdView> entry : mBannerMap.entrySet()) {
            entry.getValue().pause();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only banner views are destroyed. The maps keep their entries, and interstitial, rewarded and
     * app-open objects are left as they are.
     */
    @Override
    public void onDestroy() {
        for (Map.Entry<String, AdView> entry : mBannerMap.entrySet()) {
            entry.getValue().destroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }

    /**
     * Used only to build the log lines for request extras. For example, a bundle holding npa=1
     * gives "Bundle{ npa => 1; }Bundle", and null gives "{}".
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }
}
