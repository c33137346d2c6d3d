// Stand-in for the Appodeal SDK 1.14 (not the real SDK): ads load and show on the main looper.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad types are bit flags: 1 interstitial, 2 skippable video, 4 banner (8 bottom, 16 top, 32 centre,
 * 64 view show it), 128 rewarded video (the same flag as the non-skippable video; the rewarded
 * callbacks answer it). With an app key, initialize caches the given types whose auto-cache is on
 * and cache loads them; without one they fail to load. show takes the first loaded of the given
 * types (rewarded video, skippable video, interstitial, banner): it is shown, a video plays to its
 * end (a rewarded one gives 1 "coins"), a full-screen ad closes, and auto-cache loads the next.
 */
public class Appodeal {
    private static final int[] SHOW_ORDER = {128, 2, 1, 4};
    private static final int BANNERS = 4 | 8 | 16 | 32 | 64;

    private static String appKey;
    private static int loaded;
    private static int autoCache = 0xff;
    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static SkippableVideoCallbacks skippableVideoCallbacks;
    private static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static final UserSettings userSettings = new UserSettings();

    public static boolean testing;
    public static boolean locationPermissionCheck = true;
    public static boolean bannerShown;
    public static final Map<String, Integer> disabledNetworks = new HashMap<String, Integer>();

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        skippableVideoCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        nonSkippableVideoCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static synchronized void initialize(Activity activity, String key, int types) {
        appKey = key;
        loaded = 0;
        bannerShown = false;
        cache(activity, types & autoCache);
    }

    public static String getVersion() {
        return "1.14.2";
    }

    public static void setTesting(boolean test) {
        testing = test;
    }

    /**
     * Only recorded here; no load depends on it, while the real SDK stops loading ads from that
     * network.
     */
    public static void disableNetwork(Context context, String network, int types) {
        disabledNetworks.put(network, types);
    }

    public static void disableLocationPermissionCheck() {
        locationPermissionCheck = false;
    }

    public static synchronized void setAutoCache(int types, boolean enable) {
        autoCache = enable ? autoCache | types : autoCache & ~types;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    public static synchronized void cache(Activity activity, int types) {
        for (final int type : SHOW_ORDER) {
            if ((types & (type == 4 ? BANNERS : type)) == 0) {
                continue;
            }
            final boolean ok = appKey != null && !appKey.isEmpty();
            if (ok) {
                loaded |= type;
            }
            post(new Runnable() {
                public void run() {
                    if (type == 128 && rewardedVideoCallbacks != null) {
                        if (ok) rewardedVideoCallbacks.onRewardedVideoLoaded(); else rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
                    } else if (type == 2 && skippableVideoCallbacks != null) {
                        if (ok) skippableVideoCallbacks.onSkippableVideoLoaded(); else skippableVideoCallbacks.onSkippableVideoFailedToLoad();
                    } else if (type == 1 && interstitialCallbacks != null) {
                        if (ok) interstitialCallbacks.onInterstitialLoaded(false); else interstitialCallbacks.onInterstitialFailedToLoad();
                    } else if (type == 4 && bannerCallbacks != null) {
                        if (ok) bannerCallbacks.onBannerLoaded(); else bannerCallbacks.onBannerFailedToLoad();
                    }
                }
            });
        }
    }

    public static synchronized boolean isLoaded(int types) {
        return (loaded & ((types & BANNERS) != 0 ? types | 4 : types)) != 0;
    }

    public static synchronized boolean show(final Activity activity, int types) {
        for (final int type : SHOW_ORDER) {
            if ((loaded & type) == 0 || (types & (type == 4 ? BANNERS : type)) == 0) {
                continue;
            }
            if (type == 4) {
                bannerShown = true;
            } else {
                loaded &= ~type;
            }
            // No click callback of any type ever fires here; the real SDK reports the user's
            // clicks.
            post(new Runnable() {
                public void run() {
                    if (type == 128 && rewardedVideoCallbacks != null) {
                        rewardedVideoCallbacks.onRewardedVideoShown();
                        // The reward is always 1 "coins" here; the real SDK reports the amount and
                        // currency set for the placement.
                        rewardedVideoCallbacks.onRewardedVideoFinished(1, "coins");
                        rewardedVideoCallbacks.onRewardedVideoClosed();
                    } else if (type == 2 && skippableVideoCallbacks != null) {
                        skippableVideoCallbacks.onSkippableVideoShown();
                        skippableVideoCallbacks.onSkippableVideoFinished();
                        skippableVideoCallbacks.onSkippableVideoClosed();
                    } else if (type == 1 && interstitialCallbacks != null) {
                        interstitialCallbacks.onInterstitialShown();
                        interstitialCallbacks.onInterstitialClosed();
                    } else if (type == 4 && bannerCallbacks != null) {
                        bannerCallbacks.onBannerShown();
                    }
                    if (type != 4 && (autoCache & type) != 0) {
                        cache(activity, type);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static synchronized void hide(Activity activity, int types) {
        if ((types & BANNERS) != 0) {
            bannerShown = false;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
