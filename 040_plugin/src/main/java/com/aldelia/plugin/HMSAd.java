/*
 * Manages the HMS ads named in a plugin config, covering banner, interstitial and rewarded-video
 * types. configure fills a name-to-AdInfo table, and later cache, show, hide and isAvailable calls
 * look ads up by that name. cache creates the SDK object for the ad's type on the main thread,
 * keeps it in a per-type map and starts a load. show displays a loaded reward or interstitial;
 * hide detaches a banner. Every SDK callback is turned into an HMSResult carrying an integer event
 * code and a JSON string with the ad name, and is passed to sendToNative.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.RequestOptions;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.ads.reward.RewardVerifyConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad plugin built on HMSBase, which supplies getActivity, logd and sendToNative. The constructor
 * must run first, because it creates the maps and calls HwAds.init before any other method uses
 * them.
 */
class HMSAd extends HMSBase {
    /**
     * Settings for one configured ad, keyed by its config name. configure sets name, type, id and
     * alignment only, so width and height stay 0 unless assigned elsewhere.
     */
    private class AdInfo {
        String name = "";
        String type = "";
        String id = "";
        String alignment = "";
        int width;
        int height;
    }

    private static final String TAG = "HMSAd";

    private static final String kAdTypeBanner = "banner";
    private static final String kAdTypeInterstital = "interstitial";
    private static final String kAdTypeRewardedVideo = "rewarded_video";

    /**
     * Config name to AdInfo, filled by configure. Every public entry point returns early when a
     * name is missing here.
     */
    private Map<String, AdInfo> mAdInfoMap = null;

    /**
     * Live SDK objects per config name. An entry is added when cache first creates the object and
     * removed on hide (banner), on close or show failure (reward), or on close or failure
     * (interstitial).
     */
    private Map<String, BannerView> mBannerMap = null;
    private Map<String, RewardAd> mRewardMap = null;
    private Map<String, InterstitialAd> mInterstitialMap = null;

    /**
     * customData and userId are read only when getReward builds a new RewardAd, so they must be
     * set before cache creates that ad.
     */
    private String customData = "";
    private String userId = "";

    /**
     * These option fields start at -2 or empty, and their setters overwrite them. Only the four
     * RequestOptions setters pass their value on to HwAds.
     */
    private int gender = -2;
    private String adContentClassification = "";
    private int tagForUnderAgeOfPromise = -2;
    private int tagForChildProtection = -2;
    private int nonPersonalizedAd = -2;
    private String appCountry = "";
    private String appLang = "";
    private String belongCountryCode = "";

    public HMSAd(Context ctx) {
        super(ctx);

        mAdInfoMap = new HashMap<>();
        mBannerMap = new HashMap<>();
        mRewardMap = new HashMap<>();
        mInterstitialMap = new HashMap<>();

        HwAds.init(getActivity());
    }

    @Override
    public void configure(final JSON config) {
        if (null == config) {
            logd(TAG, "config is null");
            return;
        }

        // Each child of "ads" is one ad, keyed by its name. A null element map means there is
        // nothing to register.
        Map<String, JSON> ads = config.get("ads").getObjectElements();
        if (null == ads) {
            return;
        }

        for (Map.Entry<String, JSON> entry : ads.entrySet()) {
            String name = entry.getKey();
            JSON val = entry.getValue();
            String id = val.get("id").getStringValue();
            String type = val.get("type").getStringValue();
            String alignment = val.get("alignment").getStringValue();

            // Types are matched case-insensitively, so "Banner" is accepted. Entries with any
            // other type are logged and skipped, and they never reach mAdInfoMap.
            if (!kAdTypeBanner.equalsIgnoreCase(type) &&
                !kAdTypeInterstital.equalsIgnoreCase(type) &&
                !kAdTypeRewardedVideo.equalsIgnoreCase(type)
            ) {
                logd(TAG, "invalid ad type: " + type);
                continue;
            }

            AdInfo adInfo = new AdInfo();
            adInfo.name = name;
            adInfo.id = id;
            adInfo.type = type;
            adInfo.alignment = alignment;

            // put replaces an earlier entry with the same name. Calling configure again adds to
            // the existing table instead of clearing it.
            mAdInfoMap.put(name, adInfo);
        }

        // This only logs. An empty table is kept, and every later lookup then fails.
        if (mAdInfoMap.size() <= 0) {
            logd(TAG, "not find ad item, at least provide one");
        }
    }


    public void setRewardData(final String data) {
        customData = data;
    }

    public void setRewardUserId(final String uid) {
        userId = uid;
    }

    public void setGender(final int value) {
        gender = value;
    }

    /**
     * Fetches the global RequestOptions, or a new one if none is set, and rebuilds it with only
     * this field changed. Options set earlier through the other setters are therefore kept, and
     * the result applies to every request made after this call.
     */
    public void setAdContentClassification(final String classification) {
        adContentClassification = classification;

        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }
        ro = ro.toBuilder().setAdContentClassification(adContentClassification).build();
        HwAds.setRequestOptions(ro);
    }

    /**
     * Same read-rebuild-store sequence as setAdContentClassification, changing only the under-age
     * tag.
     */
    public void setTagForUnderAgeOfPromise(final int value) {
        tagForUnderAgeOfPromise = value;

        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }
        ro = ro.toBuilder().setTagForUnderAgeOfPromise(tagForUnderAgeOfPromise).build();
        HwAds.setRequestOptions(ro);
    }

    /**
     * Same read-rebuild-store sequence, changing only the child-protection tag.
     */
    public void setTagForChildProtection(final int value) {
        tagForChildProtection = value;

        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }
        ro = ro.toBuilder().setTagForChildProtection(tagForChildProtection).build();
        HwAds.setRequestOptions(ro);
    }

    /**
     * Same read-rebuild-store sequence, changing only the non-personalized flag.
     */
    public void setNonPersonalizedAd(final int value) {
        nonPersonalizedAd = value;

        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }
        ro = ro.toBuilder().setNonPersonalizedAd(nonPersonalizedAd).build();
        HwAds.setRequestOptions(ro);
    }

    public void setAppCountry(final String country) {
        appCountry = country;
    }

    public void setAppLang(final String lang) {
        appLang = lang;
    }

    public void setBelongCountryCode(final String countryCode) {
        belongCountryCode = countryCode;
    }

    // -------------------------------------------------------------------------
    // event

    public boolean isAvailable(final String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return false;
        }

        // Lookup order is banner, then reward, then interstitial. A banner reports isActivated,
        // which its BannerView sets once an ad has loaded. The result is false until cache has
        // created an instance, and again after that instance has been removed.
        final BannerView banner = mBannerMap.get(name);
        if (null != banner) {
            return banner.isActivated();
        }

        final RewardAd reward = mRewardMap.get(name);
        if (null != reward) {
            return reward.isLoaded();
        }

        final InterstitialAd interstitial = mInterstitialMap.get(name);
        if (null != interstitial) {
            return interstitial.isLoaded();
        }

        return false;
    }

    /**
     * All three type-specific cache methods run, but each returns at once unless the ad's type
     * matches, so exactly one acts. The work is posted to the main thread because it creates and
     * attaches views.
     */
    public void cache(final String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cacheBanner(adInfo);
                cacheReward(adInfo);
                cacheInterstitial(adInfo);
            }
        });
    }

    /**
     * Banners are not handled here. cacheBanner already makes the banner visible, so show only
     * acts for reward and interstitial ads, and only if they have loaded.
     */
    public void show(final String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showReward(adInfo);
                showInterstitial(adInfo);
            }
        });
    }

    /**
     * Only banners can be hidden. The other two types are removed from their maps by their own
     * close callbacks.
     */
    public void hide(final String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideBanner(adInfo);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Private

    // Banner
    private void cacheBanner(final AdInfo adInfo) {
        // A repeated cache for the same banner reuses the mapped BannerView and loads a new ad
        // into it. A new view is created only after hideBanner has removed the old one.
        if (!isBanner(adInfo)) {
            return;
        }

        BannerView ad = getBanner(adInfo, true);
        if (null == ad) {
            return;
        }

        ad.setVisibility(View.VISIBLE);
        ad.loadAd(genAdParam());
    }

    /**
     * Detaches the banner view and drops it from mBannerMap, so the next cache builds a new view
     * with a new wrapper layout.
     */
    private void hideBanner(final AdInfo adInfo)
    {
        if (!isBanner(adInfo)) {
            return;
        }

        BannerView ad = getBanner(adInfo, false);
        if (null == ad) {
            return;
        }

        ViewGroup parent = (ViewGroup)ad.getParent();
        // A banner without a parent is left in the map as it is.
        if (null == parent) {
            return;
        }

        parent.removeView(ad);
        ad.setVisibility(View.GONE);
        mBannerMap.remove(adInfo.name);
    }

    /**
     * Returns the mapped banner, or null when create is false and none exists. Otherwise it builds
     * one with the configured id and size, attaches it to the screen and then registers it. Event
     * codes: 1 closed, 2 failed (with error code), 3 leave, 4 opened, 5 loaded, 6 clicked, 7
     * impression.
     */
    private BannerView getBanner(final AdInfo adInfo, boolean create) {
        if (mBannerMap.containsKey(adInfo.name)) {
            return mBannerMap.get(adInfo.name);
        }

        if (!create) {
            return null;
        }

        BannerView bannerView = new BannerView(getActivity());
        bannerView.setAdId(adInfo.id);
        bannerView.setBannerAdSize(getBannerAdSize(adInfo));

        addToRootView(getActivity(), bannerView, adInfo.alignment);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                sendAdEvent(1, adInfo.name);
            }

            @Override
            public void onAdFailed(int errorCode) {
                sendAdEvent(2, adInfo.name, errorCode);
            }

            @Override
            public void onAdLeave() {
                sendAdEvent(3, adInfo.name);
            }

            @Override
            public void onAdOpened() {
                sendAdEvent(4, adInfo.name);
            }

            @Override
            public void onAdLoaded() {
                sendAdEvent(5, adInfo.name);
            }

            @Override
            public void onAdClicked() {
                sendAdEvent(6, adInfo.name);
            }

            @Override
            public void onAdImpression() {
                sendAdEvent(7, adInfo.name);
            }
        });

        mBannerMap.put(adInfo.name, bannerView);

        return bannerView;
    }

    /**
     * Picks the SDK size that covers the requested width. For example, width 0 gives SMART, 300
     * gives 300x250, 320 with height 50 gives 320x50, 320 with height 90 gives 320x100, 350 with
     * height 57 gives 360x57, and 400 gives SMART.
     */
    private BannerAdSize getBannerAdSize(final AdInfo adInfo) {
        if (adInfo.width < 10) {
            return BannerAdSize.BANNER_SIZE_SMART;
        }

        if (adInfo.width <= 300) {
            return BannerAdSize.BANNER_SIZE_300_250;
        } else if (adInfo.width <= 320) {
            if (adInfo.height <= 50) {
                return BannerAdSize.BANNER_SIZE_320_50;
            } else {
                return BannerAdSize.BANNER_SIZE_320_100;
            }
        } else if (adInfo.width <= 360) {
            if (adInfo.height <= 57) {
                return BannerAdSize.BANNER_SIZE_360_57;
            } else {
                return BannerAdSize.BANNER_SIZE_360_144;
            }
        } else {
            return BannerAdSize.BANNER_SIZE_SMART;
        }
    }

    private boolean isBanner(final AdInfo adInfo) {
        return adInfo.type.equalsIgnoreCase(kAdTypeBanner);
    }

    /**
     * Each call adds a new full-screen RelativeLayout on top of the activity's content and places
     * the wrap-content banner inside it using alignment rules. Alignment names are matched
     * case-insensitively, and pairs such as "top_left" and "left_top" are treated the same.
     */
    private void addToRootView(final Activity activity, final View bannerAd, final String alignment) {
        RelativeLayout layout = new RelativeLayout(activity);
        activity.addContentView(layout, new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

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
        } else if ("top_left".equalsIgnoreCase(alignment) ||
                   "left_top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("top_right".equalsIgnoreCase(alignment) ||
                   "right_top".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if ("bottom_left".equalsIgnoreCase(alignment) ||
                   "left_bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("bottom_right".equalsIgnoreCase(alignment) ||
                   "right_bottom".equalsIgnoreCase(alignment)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else { // default is top
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        layout.addView(bannerAd, params);

        // The full-screen wrapper is made non-focusable so it does not take focus from the views
        // beneath it.
        layout.setFocusable(false);
    }


    // Reward
    private void cacheReward(final AdInfo adInfo) {
        if (!isReward(adInfo)) {
            return;
        }

        // If a RewardAd is still mapped from an earlier cache, the same instance is loaded again.
        // A new one, built with the current verify data, is created only after close or show
        // failure has removed the old one.
        RewardAd ad = getReward(adInfo, true);
        if (null == ad) {
            return;
        }

        // Load results use the same codes as banners: 2 with the SDK error code on failure, and 5
        // on success.
        ad.loadAd(genAdParam(), new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                Log.d(TAG, "reward ad load failed");
                sendAdEvent(2, adInfo.name, errorCode);
            }

            @Override
            public void onRewardedLoaded() {
                Log.d(TAG, "reward ad loaded");
                sendAdEvent(5, adInfo.name);
            }
        });
    }

    private void showReward(final AdInfo adInfo) {
        if (!isReward(adInfo)) {
            return;
        }

        RewardAd ad = getReward(adInfo, false);
        // Does nothing unless a mapped ad has finished loading, so calling show before the load
        // completes is silently ignored.
        if (null == ad || !ad.isLoaded()) {
            return;
        }

        ad.show(getActivity(), new RewardAdStatusListener() {
            @Override
            public void onRewardAdClosed() {
                Log.d(TAG, "reward ad close");
                sendAdEvent(1, adInfo.name);
                if (mRewardMap.containsKey(adInfo.name)) {
                    mRewardMap.remove(adInfo.name);
                }
            }

            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                Log.d(TAG, "reward ad failed");
                // Unlike other failures, this one sends event 2 with an extra "error" text chosen
                // from the show error code. For example, code 2 gives "NOT_LOADED", and unlisted
                // codes fall to the default text.
                HMSResult rst = HMSResult.createAdResult(2, errorCode);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", adInfo.name);
                    String err;
                    switch (errorCode) {
                    case 0:
                        err = "INTERNAL";
                        break;
                    case 1:
                        err = "REUSED";
                        break;
                    case 2:
                        err = "NOT_LOADED";
                        break;
                    case 3:
                        err = "BACKGROUND";
                        break;
                    default:
                        err = "Unknow error value";
                    }
                    obj.put("error", err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rst.jsonInfo = obj.toString();
                sendToNative(rst);

                // Removing the spent ad lets the next cache create a new RewardAd, because a shown
                // or failed instance is not loaded again here.
                if (mRewardMap.containsKey(adInfo.name)) {
                    mRewardMap.remove(adInfo.name);
                }
            }

            @Override
            public void onRewardAdOpened() {
                Log.d(TAG, "reward ad open");
                sendAdEvent(4, adInfo.name);
            }

            @Override
            public void onRewarded(Reward reward) {
                Log.d(TAG, "reward ad reward:" + reward.getName());
                // Event 8 is used only for a granted reward, and its JSON adds the reward amount
                // and name next to the ad name.
                HMSResult rst = HMSResult.createAdResult(8, 0);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", adInfo.name);
                    obj.put("rewardAmount", reward.getAmount());
                    obj.put("rewardName", reward.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rst.jsonInfo = obj.toString();
                sendToNative(rst);
            }
        });
    }

    private RewardAd getReward(final AdInfo adInfo, boolean create) {
        if (mRewardMap.containsKey(adInfo.name)) {
            return mRewardMap.get(adInfo.name);
        }

        if (!create) {
            return null;
        }

        // Creates the ad and gives it a RewardVerifyConfig. Data and user id are added only when
        // they are non-null and non-empty, so empty strings leave those fields unset on the
        // builder.
        RewardAd ad = new RewardAd(getActivity(), adInfo.id);

        RewardVerifyConfig.Builder builder = new RewardVerifyConfig.Builder();
        if (null != customData && customData.length() > 0) {
            builder.setData(customData);
        }
        if (null != userId && userId.length() > 0) {
            builder.setUserId(userId);
        }
        ad.setRewardVerifyConfig(builder.build());

        mRewardMap.put(adInfo.name, ad);
        return ad;
    }

    private boolean isReward(final AdInfo adInfo) {
        return adInfo.type.equalsIgnoreCase(kAdTypeRewardedVideo);
    }

    // Interstitial
    private void cacheInterstitial(final AdInfo adInfo) {
        if (!isInterstitial(adInfo)) {
            return;
        }

        // A mapped interstitial is reused and loaded again. Because onAdFailed removes the entry,
        // a failed load means the next cache starts with a new instance.
        InterstitialAd ad = getInterstitial(adInfo, true);
        if (null == ad) {
            return;
        }

        ad.loadAd(genAdParam());
    }

    private void showInterstitial(final AdInfo adInfo) {
        if (!isInterstitial(adInfo)) {
            return;
        }

        InterstitialAd ad = getInterstitial(adInfo, false);
        // As with rewards, show is ignored until the load has finished.
        if (null == ad || !ad.isLoaded()) {
            return;
        }

        ad.show();
    }

    /**
     * Builds an interstitial with the configured id and the same event codes as banners. Close and
     * failure also remove the map entry, so isAvailable then returns false until cache runs again.
     */
    private InterstitialAd getInterstitial(final AdInfo adInfo, boolean create) {
        if (mInterstitialMap.containsKey(adInfo.name)) {
            return mInterstitialMap.get(adInfo.name);
        }

        if (!create) {
            return null;
        }

        InterstitialAd ad = new InterstitialAd(getActivity());
        ad.setAdId(adInfo.id);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                sendAdEvent(1, adInfo.name);
                if (mInterstitialMap.containsKey(adInfo.name)) {
                    mInterstitialMap.remove(adInfo.name);
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                sendAdEvent(2, adInfo.name, errorCode);
                if (mInterstitialMap.containsKey(adInfo.name)) {
                    mInterstitialMap.remove(adInfo.name);
                }
            }

            @Override
            public void onAdLeave() {
                sendAdEvent(3, adInfo.name);
            }

            @Override
            public void onAdOpened() {
                sendAdEvent(4, adInfo.name);
            }

            @Override
            public void onAdLoaded() {
                sendAdEvent(5, adInfo.name);
            }

            @Override
            public void onAdClicked() {
                sendAdEvent(6, adInfo.name);
            }

            @Override
            public void onAdImpression() {
                sendAdEvent(7, adInfo.name);
            }
        });

        mInterstitialMap.put(adInfo.name, ad);

        return ad;
    }

    private boolean isInterstitial(final AdInfo adInfo) {
        return adInfo.type.equalsIgnoreCase(kAdTypeInterstital);
    }

    // -------------------------------------------------------------------------

    private AdParam genAdParam() {
        // Each request gets a new, empty AdParam. Targeting comes only from the global
        // RequestOptions set through HwAds.
        AdParam.Builder b = new AdParam.Builder();
        return b.build();
    }

    /**
     * Events without an error, such as a load or a close, report code 0.
     */
    private void sendAdEvent(final int evtType, final String adName) {
        sendAdEvent(evtType, adName, 0);
    }

    /**
     * Wraps the event type and code in an HMSResult whose jsonInfo is {"name": adName}. A
     * JSONException is only printed, so the result is still sent.
     */
    private void sendAdEvent(final int evtType, final String adName, final int code) {
        HMSResult rst = HMSResult.createAdResult(evtType, code);
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", adName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rst.jsonInfo = obj.toString();
        sendToNative(rst);
    }
}
