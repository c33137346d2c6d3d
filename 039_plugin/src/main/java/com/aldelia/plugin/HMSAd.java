/*
 * Drives HMS banner, interstitial and rewarded-video ads on behalf of native code. configure turns
 * the "ads" config into AdInfo entries keyed by name, and cache, show, hide and isAvailable look
 * entries up by that name. The three work methods post to the main thread, where per-type helpers
 * lazily create and reuse SDK objects held in name-keyed maps. SDK callbacks become HMSResult
 * events sent through sendToNative. The RequestOptions setters change the SDK-wide request
 * options, while the other setters only store values on this object.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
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

class HMSAd extends HMSBase {
    /**
     * One configured ad slot. width and height are read only by getBannerAdSize, and nothing in
     * this class assigns them, so they hold the int default 0.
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
     * The four maps are keyed by the ad's configured name. AdInfo entries come from configure. SDK
     * objects are added by the get* helpers when create is true and removed on hide, on close, or
     * on failure.
     */
    private Map<String, AdInfo>  mAdInfoMap = null;
    private Map<String, BannerView> mBannerMap = null;
    private Map<String, RewardAd> mRewardMap = null;
    private Map<String, InterstitialAd> mInterstitialMap = null;

    private String customData = "";
    private String userId = "";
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

        mAdInfoMap = new HashMap<String, AdInfo>();
        mBannerMap = new HashMap<String, BannerView>();
        mRewardMap = new HashMap<String, RewardAd>();
        mInterstitialMap = new HashMap<String, InterstitialAd>();

        // The activity returned here also builds every banner, reward and interstitial object
        // later. getActivity yields null when the context is not an Activity.
        HwAds.init(getActivity());
    }

    public void configure(JSON config) {
        if (null == config) {
            logd(TAG, "config is null");
            return;
        }

        Map<String, JSON> ads = config.get("ads").getObjectElements();
        // A null element map ends configuration here, without the "at least one" log below.
        if (null == ads) {
            return;
        }

        for (Map.Entry<String, JSON> entry : ads.entrySet()) {
            String name = entry.getKey();
            JSON val = entry.getValue();

            String id = val.get("id").getStringValue();
            String type = val.get("type").getStringValue();
            String alignment = val.get("alignment").getStringValue();
            // Types are matched ignoring case, and so are the isBanner, isReward and
            // isInterstitial checks. "Banner" is accepted and behaves like "banner".
            if (!kAdTypeBanner.equalsIgnoreCase(type)
                    && !kAdTypeInterstital.equalsIgnoreCase(type)
                    && !kAdTypeRewardedVideo.equalsIgnoreCase(type)) {
                logd(TAG, "invalid ad type: " + type);
                continue;
            }

            AdInfo adInfo = new AdInfo();
            adInfo.name = name;
            adInfo.id = id;
            adInfo.type = type;
            adInfo.alignment = alignment;

            // A repeated name replaces the earlier entry. Entries from earlier configure calls are
            // never cleared.
            mAdInfoMap.put(name, adInfo);
        }
        // The count includes entries kept from earlier calls. An empty or fully rejected list only
        // logs and leaves the map empty.
        if (mAdInfoMap.size() <= 0) {
            logd(TAG, "not find ad item, at least provide one");
        }
    }

    public void setRewardData(String data) {
        this.customData = data;
    }

    public void setRewardUserId(String uid) {
        this.userId = uid;
    }

    public void setGender(int value) {
        this.gender = value;
    }

    public void setAdContentClassification(String classification) {
        this.adContentClassification = classification;

        // Starting from the SDK's current global options keeps the fields set by the other
        // RequestOptions setters. Each of those setters does the same read, rebuild and set with
        // one field replaced.
        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }

        ro = ro.toBuilder().setAdContentClassification(adContentClassification).build();
        HwAds.setRequestOptions(ro);
    }

    public void setTagForUnderAgeOfPromise(int value) {
        this.tagForUnderAgeOfPromise = value;

        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }

        ro = ro.toBuilder().setTagForUnderAgeOfPromise(tagForUnderAgeOfPromise).build();
        HwAds.setRequestOptions(ro);
    }

    public void setTagForChildProtection(int value) {
        this.tagForChildProtection = value;


        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }

        ro = ro.toBuilder().setTagForChildProtection(tagForChildProtection).build();
        HwAds.setRequestOptions(ro);
    }

    public void setNonPersonalizedAd(int value) {
        this.nonPersonalizedAd = value;

        RequestOptions ro;
        if (null == HwAds.getRequestOptions()) {
            ro = new RequestOptions();
        } else {
            ro = HwAds.getRequestOptions();
        }

        ro = ro.toBuilder().setNonPersonalizedAd(nonPersonalizedAd).build();
        HwAds.setRequestOptions(ro);
    }

    public void setAppCountry(String country) {
        this.appCountry = country;
    }

    public void setAppLang(String lang) {
        this.appLang = lang;
    }

    public void setBelongCountryCode(String code) {
        this.belongCountryCode = code;
    }

    public boolean isAvailable(String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return false;
        }

        // The maps are checked in the order banner, reward, interstitial. An ad never cached, or
        // whose object was dropped after close or failure, has no map entry and reports false.
        BannerView banner = mBannerMap.get(name);
        if (null != banner) {
            // The banner's onAdLoaded sets activated to true, so this turns true only after a
            // successful load.
            return banner.isActivated();
        }

        RewardAd reward = mRewardMap.get(name);
        if (null != reward) {
            return reward.isLoaded();
        }


        InterstitialAd interstitial = mInterstitialMap.get(name);
        if (null != interstitial) {
            return interstitial.isLoaded();
        }

        return false;
    }

    public void cache(String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return;
        }

        // All three helpers are called. Each returns early unless adInfo.type matches, and
        // configure admits only these three types, so exactly one of them acts.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cacheBanner(adInfo);
                cacheReward(adInfo);
                cacheInterstitial(adInfo);
            }
        });
    }

    public void show(String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return;
        }

        // show covers only reward and interstitial ads. A banner becomes visible in cacheBanner
        // instead.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showReward(adInfo);
                showInterstitial(adInfo);
            }
        });
    }

    public void hide(String name) {
        final AdInfo adInfo = mAdInfoMap.get(name);
        if (null == adInfo) {
            logd(TAG, "can't find ad info for " + name);
            return;
        }

        // hide acts only on banners. The other helpers' objects are dropped by their own close and
        // failure callbacks.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideBanner(adInfo);
            }
        });
    }

    private void cacheBanner(AdInfo adInfo) {
        if (!isBanner(adInfo)) {
            return;
        }

        // A repeated cache reuses the stored view and loads it again rather than adding a second
        // view.
        BannerView ad = getBanner(adInfo, true);
        if (null == ad) {
            return;
        }

        ad.setVisibility(View.VISIBLE);
        ad.loadAd(genAdParam());
    }

    private void hideBanner(AdInfo adInfo) {
        if (!isBanner(adInfo)) {
            return;
        }

        BannerView ad = getBanner(adInfo, false);
        if (null == ad) {
            return;
        }

        // A banner with no parent returns here and stays in mBannerMap.
        ViewGroup parent = (ViewGroup) ad.getParent();
        if (null == parent) {
            return;
        }

        parent.removeView(ad);
        ad.setVisibility(View.GONE);

        // Once the banner is out of the map, the next cache builds a new BannerView and attaches
        // it again.
        mBannerMap.remove(adInfo.name);
    }

    private BannerView getBanner(final AdInfo adInfo, boolean create) {
        if (mBannerMap.containsKey(adInfo.name)) {
            return mBannerMap.get(adInfo.name);
        } else if (!create) {
            return null;
        }

        final BannerView bannerView = new BannerView(getActivity());
        bannerView.setAdId(adInfo.id);
        bannerView.setBannerAdSize(getBannerAdSize(adInfo));
        // The view is attached before its listener is set and before any load. It stays invisible
        // only through the GONE state set by hideBanner.
        addToRootView(getActivity(), bannerView, adInfo.alignment);
        // Event codes are 1 closed, 2 failed (with the SDK error code), 3 leave, 4 opened, 5
        // loaded, 6 clicked and 7 impression. The interstitial and reward callbacks reuse this
        // numbering.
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
                bannerView.setActivated(true);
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

        // The view is stored so later cache, hide and isAvailable calls find this same view.
        mBannerMap.put(adInfo.name, bannerView);
        return bannerView;
    }

    /**
     * Widths are in steps. For example, width 0 gives SMART, width 250 gives 300x250, and width
     * 310 with height 50 gives 320x50. Width 350 with height 100 gives 360x144, and width 400
     * falls through to SMART.
     */
    private BannerAdSize getBannerAdSize(AdInfo adInfo) {
        if (adInfo.width < 10) {
            return BannerAdSize.BANNER_SIZE_SMART;
        } else if (adInfo.width <= 300) {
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
        }
        return BannerAdSize.BANNER_SIZE_SMART;
    }

    private boolean isBanner(AdInfo adInfo) {
        return adInfo.type.equalsIgnoreCase(kAdTypeBanner);
    }

    /**
     * Each call adds a new full-screen RelativeLayout over the activity's content. The banner is
     * placed inside that layout by the alignment rules.
     */
    private void addToRootView(Activity activity, View bannerAd, String alignment) {
        RelativeLayout layout = new RelativeLayout(activity);
        activity.addContentView(layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Names are matched ignoring case, and corner names work in either word order, e.g.
        // "left_top" equals "top_left". An empty or unknown value falls to the last branch, which
        // places the banner at top centre like "top".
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
        layout.setFocusable(false);
    }

    private void cacheReward(final AdInfo adInfo) {
        if (!isReward(adInfo)) {
            return;
        }

        RewardAd ad = getReward(adInfo, true);
        if (null == ad) {
            return;
        }

        // Each cache call starts a new load on the stored RewardAd. A failed load sends event 2
        // with the SDK code, and a successful one sends event 5.
        ad.loadAd(genAdParam(), new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int i) {
                sendAdEvent(2, adInfo.name, i);
            }

            @Override
            public void onRewardedLoaded() {
                sendAdEvent(5, adInfo.name);
            }
        });
    }

    private void showReward(final AdInfo adInfo) {
        if (!isReward(adInfo)) {
            return;
        }

        RewardAd ad = getReward(adInfo, false);
        if (null == ad) {
            return;
        }

        // An ad not yet loaded is skipped silently; no event reaches native code.
        if (!ad.isLoaded()) {
            return;
        }

        ad.show(getActivity(), new RewardAdStatusListener() {
            @Override
            public void onRewardAdClosed() {
                sendAdEvent(1, adInfo.name);
                // Dropping the ad after close means the next cache creates a fresh RewardAd, with
                // the current reward data and user id.
                if (mRewardMap.containsKey(adInfo.name)) {
                    mRewardMap.remove(adInfo.name);
                }
            }

            @Override
            public void onRewardAdFailedToShow(int i) {
                // The failure is reported as event 4 carrying the SDK error code, with the ad name
                // and a text label in the JSON.
                HMSResult rst = HMSResult.createAchievementResult(4, i);

                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", adInfo.name);
                    String err;
                    // For example, i = 3 gives "BACKGROUND", and any value outside 0 to 3, such as
                    // 7, gives "Unknow error value".
                    switch (i) {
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
                                break;
                    }
                    obj.put("error", err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rst.jsonInfo = obj.toString();
                sendToNative(rst);

                // The ad is also dropped after a failed show, so a new cache is needed before the
                // next show.
                if (mRewardMap.containsKey(adInfo.name)) {
                    mRewardMap.remove(adInfo.name);
                }
            }

            @Override
            public void onRewardAdOpened() {
                sendAdEvent(4, adInfo.name);
            }

            @Override
            public void onRewarded(Reward reward) {
                // The reward is reported as event 8 with code 0. The JSON carries the ad name, the
                // amount and the reward name.
                HMSResult rst = HMSResult.createAchievementResult(8, 0);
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
        } else if (!create) {
            return null;
        }

        // customData and userId are read only here, at creation. Values set later apply only after
        // this ad is dropped on close or show failure and a new one is built.
        RewardAd ad = new RewardAd(getActivity(), adInfo.id);

        RewardVerifyConfig.Builder builder = new RewardVerifyConfig.Builder();
        // Null or empty values are left out of the verify config rather than set as empty strings.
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

    private boolean isReward(AdInfo adInfo) {
        return adInfo.type.equalsIgnoreCase(kAdTypeRewardedVideo);
    }

    private void cacheInterstitial(final AdInfo adInfo) {
        if (!isInterstitial(adInfo)) {
            return;
        }

        InterstitialAd ad = getInterstitial(adInfo, true);
        if (null == ad) {
            return;
        }

        // As with rewards, a repeated cache reloads the stored instance.
        ad.loadAd(genAdParam());
    }

    private void showInterstitial(AdInfo adInfo) {
        if (!isInterstitial(adInfo)) {
            return;
        }

        InterstitialAd ad = getInterstitial(adInfo, false);
        if (null == ad) {
            return;
        }

        // An interstitial that is not loaded is skipped with no event.
        if (!ad.isLoaded()) {
            return;
        }

        ad.show();
    }

    private InterstitialAd getInterstitial(final AdInfo adInfo, boolean create) {
        if (mInterstitialMap.containsKey(adInfo.name)) {
            return mInterstitialMap.get(adInfo.name);
        } else if (!create) {
            return null;
        }

        InterstitialAd ad = new InterstitialAd(getActivity());
        ad.setAdId(adInfo.id);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                sendAdEvent(1, adInfo.name);
                // Removal on close lets the next cache build a new InterstitialAd.
                if (mInterstitialMap.containsKey(adInfo.name)) {
                    mInterstitialMap.remove(adInfo.name);
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                sendAdEvent(2, adInfo.name, errorCode);
                // Removal also happens on a failed load, so isAvailable reports false until cache
                // is called again.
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

    private boolean isInterstitial(AdInfo adInfo) {
        return adInfo.type.equalsIgnoreCase(kAdTypeInterstital);
    }

    private AdParam genAdParam() {
        // Each load gets a fresh AdParam with the builder's defaults.
        AdParam.Builder b = new AdParam.Builder();

        return b.build();
    }

    /**
     * Events with no error code are sent with code 0.
     */
    private void sendAdEvent(int evtType, String adName) {
        sendAdEvent(evtType, adName, 0);
    }

    /**
     * The JSON payload holds only the ad name. The event type and code travel in the HMSResult,
     * and delivery happens later on the GL thread via sendToNative.
     */
    private void sendAdEvent(int evtType, String adName, int code) {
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
