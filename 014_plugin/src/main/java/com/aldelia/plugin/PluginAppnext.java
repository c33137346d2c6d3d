/*
 * Reads an ads map from the plugin configuration into named entries, builds Appnext SDK ad objects
 * for them, and answers availability and play requests from the ad-unit side. configure sets the
 * ad-unit listener and runs nativeInit, which registers every entry of a known type and creates
 * those flagged cache. Each ad type has one shared object field; creating an entry of that type
 * replaces it and wires SDK callbacks that pass the entry's name to mListener. Readiness and show
 * calls resolve a name to its type and then act on that type's field, with show calls posted to
 * the main thread.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.FullscreenConfig;
import com.appnext.ads.fullscreen.RewardedConfig;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.fullscreen.VideoConfig;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.core.Configuration;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnVideoEnded;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges Appnext interstitial, fullscreen and rewarded ads to AldeLia. It keeps one live instance
 * per ad type, so caching a second name of the same type replaces the first.
 */
public class PluginAppnext extends com.aldelia.plugin.AbstractAdUnit implements PluginListener {
    public static final String PLUGIN_TAG = "PluginAppnext";
    private Interstitial mInterstitialAd = null;
    private FullScreenVideo mFullscreenAd = null;
    private RewardedVideo mRewardedAd = null;
    private AldeLiaAppnextListener mListener;
    /**
     * Set from the optional debug key in nativeInit; it gates LogD output only.
     */
    private boolean mDebug = false;
    private Context mContext;
    /**
     * Keys read from each entry of the ads map; values that pick a type or mode are compared
     * ignoring case.
     */
    private static String kId = "id";
    private static String kItemType = "type";
    private static String kItemTypeFullScreen = "fullscreen";
    private static String kItemTypeReward = "reward";
    private static String kItemTypeInterstitial = "interstitial";
    private static String kDefaultAd = "default";
    private static String kButtonText = "button_text";
    private static String kButtonColor = "button_color";
    private static String kCategories = "categories";
    private static String kPostback = "postback";
    private static String kProgressType = "progress_type";
    private static String kProgressColor = "progress_color";
    private static String kCanClose = "can_close";
    private static String kShowClose = "show_close_button";
    private static String kVideoLength = "video_lenght";
    private static String kSkipText = "skip_text";
    private static String kMute = "mute";
    private static String kAutoPlay = "autoplay";
    private static String kCreativeType = "creative_type";
    /**
     * Top-level key whose object maps each ad name to its entry; kId, kItemType and kCache are
     * read inside each entry.
     */
    private static String kItems = "ads";
    private static String kCache = "cache";


    /**
     * The listener created here is replaced in configure.
     */
    public PluginAppnext(Context ctx) {
        super(ctx);
        mContext = ctx;
        this.mListener = new AldeLiaAppnextListener();
    }

    private void LogD(String msg) {
        if (this.mDebug) {
            Log.d(PLUGIN_TAG, msg);
        }
    }

    private enum AppNextItemType {
        INTERSTITIAL,
        FULLSCREEN,
        REWARD
    }

    /**
     * One configured entry: its SDK placement id, whether nativeInit creates it at once, and the
     * whole entry JSON, kept so SDK config objects are rebuilt from it each time the ad is
     * created.
     */
    private class AppnextAdItem {
        public AppNextItemType type;
        public String placementid;
        public boolean cache = false;
        public JSON config;

        public AppnextAdItem(AppNextItemType type, String placementid) {
            this.type = type;
            this.placementid = placementid;
        }

    }

    /**
     * Keyed by the names under kItems; every name-based lookup, readiness check and callback name
     * comes from these keys.
     */
    private Map<String, AppnextAdItem> mAdItems = new HashMap<String, AppnextAdItem>();

    /**
     * Returns false only for a null config; entries whose type is not interstitial, fullscreen or
     * reward, ignoring case, are skipped without a log.
     */
    public boolean nativeInit(JSON config) {
        if (null == config) {
            AldeliaLog.w(PLUGIN_TAG, "config json is null");
            return false;
        }

        if (!config.get("debug").isNull()) {
            this.mDebug = config.get("debug").getBooleanValue();
        }

        Map<String, JSON> ads = config.get(kItems).getObjectElements();
        for (Map.Entry<String, JSON> entry : ads.entrySet()) {
            String key = entry.getKey();
            JSON itemConfig = entry.getValue();
            String itemType = itemConfig.get(kItemType).getStringValue();
            AppnextAdItem item = null;
            if (itemType.equalsIgnoreCase(kItemTypeInterstitial)) {
                item = new AppnextAdItem(AppNextItemType.INTERSTITIAL, itemConfig.get(kId).getStringValue());
            } else if (itemType.equalsIgnoreCase(kItemTypeFullScreen)) {
                item = new AppnextAdItem(AppNextItemType.FULLSCREEN, itemConfig.get(kId).getStringValue());
            } else if (itemType.equalsIgnoreCase(kItemTypeReward)) {
                item = new AppnextAdItem(AppNextItemType.REWARD, itemConfig.get(kId).getStringValue());
            }

            // The entry's cache flag stays false when its key is absent.
            if (item != null) {
                if (!itemConfig.get(kCache).isNull()) {
                    item.cache = itemConfig.get(kCache).getBooleanValue();
                }
                item.config = itemConfig;
                // The entry is registered before caching because the create methods look it up by
                // name and return with a warning if it is absent.
                mAdItems.put(key, item);
                // Only one object per type exists, so when several entries of one type set cache,
                // each creation replaces the previous one and the last created wins; interstitial
                // creation is posted to the main thread, while videos are created here on the
                // calling thread.
                if (item.cache) {
                    if (item.type == AppNextItemType.INTERSTITIAL) {
                        cacheAd(key);
                    } else {
                        cacheVideo(key);
                    }
                }
            }
        }
        return true;
    }

    // Interstitial inapp
    public void showAd() {
        // Readiness is checked on the caller's thread before the show is posted; it shows
        // whichever interstitial was created last, whatever name it was cached under.
        if (isAdReady()) {
            try {
                AldeLia.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAd.showAd();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the current interstitial object only; nothing happens before cacheAd has created
     * one.
     */
    public void refreshAds() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd();
        }
    }

    /**
     * Creation itself is posted to the main thread, so mInterstitialAd may still hold the old
     * value, or null, when this returns.
     */
    public void cacheAd(final String name) {
        try {
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    createInterstitialAd(name);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdReady() {
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            return true;
        }
        return false;
    }

    // rewarded video
    public void setRewardsTransactionId(String transactionId) {
        // Each rewards setter applies to the current rewarded object and is dropped while none
        // exists, so call them after cacheVideo has created a reward entry.
        if (mRewardedAd != null) {
            mRewardedAd.setRewardsTransactionId(transactionId);
        }
    }

    public void setRewardsUserId(String userId) {
        if (mRewardedAd != null) {
            mRewardedAd.setRewardsUserId(userId);
        }
    }

    public void setRewardsRewardTypeCurrency(String currency) {
        if (mRewardedAd != null) {
            mRewardedAd.setRewardsRewardTypeCurrency(currency);
        }
    }

    public void setRewardsAmountRewarded(String amount) {
        if (mRewardedAd != null) {
            mRewardedAd.setRewardsAmountRewarded(amount);
        }
    }

    public void setRewardsCustomParameter(String parameter) {
        if (mRewardedAd != null) {
            mRewardedAd.setRewardsCustomParameter(parameter);
        }
    }

    /**
     * Reloads the object for the name's type, which may have been created for a different entry of
     * that type.
     */
    public void refreshVideo(String name) {
        if (isFullscreenVideo(name) && mFullscreenAd != null) {
            mFullscreenAd.loadAd();
        } else if (isRewardVideo(name) && mRewardedAd != null) {
            mRewardedAd.loadAd();
        }
    }

    /**
     * Unlike cacheAd, video creation runs directly on the calling thread; unknown and interstitial
     * names do nothing.
     */
    public void cacheVideo(final String name) {
        if (isFullscreenVideo(name)) {
            createFullscreenVideo(name);
        } else if (isRewardVideo(name)) {
            createRewardVideo(name);
        }
    }

    /**
     * Readiness is checked before posting, and the name's type is checked again inside the
     * Runnable to pick the object to show.
     */
    public void showVideo(final String name) {
        if (isVideoReady(name)) {
            AldeLia.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isFullscreenVideo(name)) {
                        mFullscreenAd.showAd();
                    } else if (isRewardVideo(name)) {
                        mRewardedAd.showAd();
                    }
                }
            });
        }
    }

    /**
     * Answers for the type's shared object: with fullscreen entries a and b, once cacheVideo("a")
     * has loaded, isVideoReady("b") is also true. Unknown names return false.
     */
    public boolean isVideoReady(String name) {
        if (isFullscreenVideo(name) && mFullscreenAd != null && mFullscreenAd.isAdLoaded())
            return true;

        if (isRewardVideo(name) && mRewardedAd != null && mRewardedAd.isAdLoaded()) {
            return true;
        }

        return false;
    }

    private boolean isFullscreenVideo(String name) {
        if (mAdItems.containsKey(name) && mAdItems.get(name).type == AppNextItemType.FULLSCREEN)
            return true;
        return false;
    }

    private boolean isRewardVideo(String name) {
        if (mAdItems.containsKey(name) && mAdItems.get(name).type == AppNextItemType.REWARD)
            return true;
        return false;
    }

    /**
     * Unknown names log a warning and leave the current interstitial in place. Otherwise the old
     * object is replaced; the callbacks capture name, so events carry the configuration key rather
     * than the placement id, and all handlers are set before loadAd starts loading.
     */
    private void createInterstitialAd(final String name) {
        if (!mAdItems.containsKey(name)) {
            AldeliaLog.w(PLUGIN_TAG, "can't find ad for " + name);
            return;
        }
        AppnextAdItem item = mAdItems.get(name);

        InterstitialConfig config = new InterstitialConfig();
        updateInterstitialConfig(config, item.config);

        mInterstitialAd = new Interstitial(mContext, item.placementid, config);
        mInterstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                mListener.onAdLoaded(name);
            }
        });

        mInterstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                mListener.onAdClicked(name);
            }
        });
        mInterstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                mListener.onAdClosed(name);
            }
        });
        mInterstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                mListener.onAdError(name, error);
            }
        });
        mInterstitialAd.loadAd();
    }

    /**
     * Same sequence as createInterstitialAd, but events go to the video listener methods and a
     * video-ended callback is added.
     */
    private void createFullscreenVideo(final String name) {
        if (!mAdItems.containsKey(name)) {
            AldeliaLog.w(PLUGIN_TAG, "can't find fullscreen video for " + name);
            return;
        }
        AppnextAdItem item = mAdItems.get(name);

        mFullscreenAd = new FullScreenVideo(mContext, item.placementid, createFullscreenConfig(item.config));
        mFullscreenAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                mListener.onVideoLoaded(name);
            }
        });

        mFullscreenAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                mListener.onVideoClicked(name);
            }
        });
        mFullscreenAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                mListener.onVideoClosed(name);
            }
        });
        mFullscreenAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                mListener.onVideoError(name, error);
            }
        });
        mFullscreenAd.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                mListener.onVideoEnded(name);
            }
        });
        mFullscreenAd.loadAd();
    }

    /**
     * Mirrors createFullscreenVideo for the rewarded object; unlike the other create methods it
     * has package access.
     */
    void createRewardVideo(final String name) {
        if (!mAdItems.containsKey(name)) {
            AldeliaLog.w(PLUGIN_TAG, "can't find fullscreen video for-" + name);
            return;
        }
        AppnextAdItem item = mAdItems.get(name);
        mRewardedAd = new RewardedVideo(mContext, item.placementid, createRewardedConfig(item.config));
        mRewardedAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                mListener.onVideoLoaded(name);
            }
        });
        mRewardedAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                mListener.onVideoClicked(name);
            }
        });
        mRewardedAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                mListener.onVideoClosed(name);
            }
        });
        mRewardedAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                mListener.onVideoError(name, error);
            }
        });
        mRewardedAd.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                mListener.onVideoEnded(name);
            }
        });
        mRewardedAd.loadAd();
    }

    /**
     * Both video builders fill a fresh SDK config through updateVideoConfig; only the config class
     * differs.
     */
    private FullscreenConfig createFullscreenConfig(JSON json) {
        FullscreenConfig config = new FullscreenConfig();
        updateVideoConfig(config, json);
        return config;
    }

    private RewardedConfig createRewardedConfig(JSON json) {
        RewardedConfig config = new RewardedConfig();
        updateVideoConfig(config, json);
        return config;
    }

    /**
     * Applies the keys shared by every ad type; each setter runs only when its key is present, so
     * absent keys leave the SDK's own values.
     */
    private void updateConfig(Configuration config, JSON json) {
        if (!json.get(kButtonText).isNull()) {
            config.setButtonText(json.get(kButtonText).getStringValue());
        }

        if (!json.get(kButtonColor).isNull()) {
            config.setButtonColor(json.get(kButtonColor).getStringValue());
        }

        if (!json.get(kCategories).isNull()) {
            config.setCategories(json.get(kCategories).getStringValue());
        }

        if (!json.get(kPostback).isNull()) {
            config.setPostback(json.get(kPostback).getStringValue());
        }

        // can_close decides whether the back button may close the ad.
        if (!json.get(kCanClose).isNull()) {
            config.setBackButtonCanClose(json.get(kCanClose).getBooleanValue());
        }
    }

    private void updateInterstitialConfig(InterstitialConfig config, JSON json) {
        updateConfig(config, json);

        if (!json.get(kSkipText).isNull()) {
            config.setSkipText(json.get(kSkipText).getStringValue());
        }

        if (!json.get(kMute).isNull()) {
            config.setMute(json.get(kMute).getBooleanValue());
        }

        if (!json.get(kAutoPlay).isNull()) {
            config.setAutoPlay(json.get(kAutoPlay).getBooleanValue());
        }

        // Accepted creative types are managed, video and static, matched ignoring case and passed
        // on in lowercase; any other value is logged at debug level and the SDK value stays.
        if (!json.get(kCreativeType).isNull()) {
            String type = json.get(kCreativeType).getStringValue();
            if (type.equalsIgnoreCase("managed")) {
                config.setCreativeType("managed");
            } else if (type.equalsIgnoreCase("video")) {
                config.setCreativeType("video");
            } else if (type.equalsIgnoreCase("static")) {
                config.setCreativeType("static");
            } else {
                AldeliaLog.d(PLUGIN_TAG, kCreativeType + " :invalid type: " + type);
            }
        }
    }

    private void updateVideoConfig(VideoConfig config, JSON json) {
        updateConfig(config, json);

        // Same pattern for progress type: clock, bar or none; for example "Bar" becomes "bar",
        // while "dots" is logged and ignored.
        if (!json.get(kProgressType).isNull()) {
            String type = json.get(kProgressType).getStringValue();
            if (type.equalsIgnoreCase("clock")) {
                config.setProgressType("clock");
            } else if (type.equalsIgnoreCase("bar")) {
                config.setProgressType("bar");
            } else if (type.equalsIgnoreCase("none")) {
                config.setProgressType("none");
            } else {
                AldeliaLog.d(PLUGIN_TAG, kProgressType + " :invalid value: " + type);
            }
        }

        if (!json.get(kProgressColor).isNull()) {
            config.setProgressColor(json.get(kProgressColor).getStringValue());
        }

        if (!json.get(kShowClose).isNull()) {
            config.setShowClose(json.get(kShowClose).getBooleanValue());
        }

        // Any present value sets a length: "short" gives "15" and "long" gives "30", ignoring
        // case, while anything else, such as "medium", gives "default" rather than being ignored.
        if (!json.get(kVideoLength).isNull()) {
            String value = json.get(kVideoLength).getStringValue();
            if (value.equalsIgnoreCase("short")) {
                config.setVideoLength("15");
            } else if (value.equalsIgnoreCase("long")) {
                config.setVideoLength("30");
            } else {
                config.setVideoLength("default");
            }
        }
    }

    /**
     * The lifecycle hooks do no work, and the two boolean hooks return false.
     */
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

    // functions of AbstractAdUnit
    @Override
    public void configure(JSON config) {
        // Order matters: the ad-unit listener is set before nativeInit, whose caching creates ad
        // objects that report through mListener.
        super.configure(config);
        this.mListener = new PluginAppnextAdUnitListener(this);
        nativeInit(config);
        _adunit_config = config;
    }

    @Override
    public boolean available(String location) {
        // Names of video entries answer from the video object; every other name, unknown ones
        // included, falls back to interstitial readiness.
        if (isRewardVideo(location) || isFullscreenVideo(location)) {
            return isVideoReady(location);
        }
        return isAdReady();
    }

    @Override
    public boolean play(String location, JSON options) {
        if (isRewardVideo(location) || isFullscreenVideo(location)) {
            showVideo(location);
        } else {
            showAd();
        }

        return true;
    }

    @Override
    public void play() {
        // play Appnext interstitial ad by default
        showAd();
    }

    /**
     * Cache control requests are ignored; caching is driven by entries' cache flags and the public
     * cache methods.
     */
    @Override
    public void cacheControl(JSON json) {

    }

    @Override
    public String identify() {
        return "Appnext 1.3";
    }

    @Override
    public String getId() {
        return "Appnext";
    }
}
