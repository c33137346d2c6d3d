// Stand-in for the Chartboost SDK (not the real SDK): a started session caches any named location; show displays, rewards, then closes.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    static final Handler main = new Handler(Looper.getMainLooper());
    static final String[] KINDS = {"Interstitial", "RewardedVideo", "MoreApps", "InPlay"};
    static final int INTERSTITIAL = 0, REWARDED_VIDEO = 1, MORE_APPS = 2;
    // Public for CBInPlay, whose ads share this cache.
    public static final int IN_PLAY = 3;
    static final int REWARD = 10;
    public static final Set<String>[] cached = newCaches();
    static boolean started;
    static boolean autoCache = true;
    static String visible;
    static int visibleKind;
    static String customId;
    static ChartboostDelegate delegate;

    @SuppressWarnings("unchecked")
    private static Set<String>[] newCaches() {
        Set<String>[] sets = new Set[KINDS.length];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = new HashSet<String>();
        }
        return sets;
    }

    /** Calls the delegate's callback named `name` + the kind's name, e.g. didCacheInterstitial. */
    static Object call(String name, int kind, Object... args) {
        if (delegate == null) {
            return true;
        }
        for (Method m : delegate.getClass().getMethods()) {
            if (m.getName().equals(name + KINDS[kind])) {
                try {
                    return m.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }

    static CBImpressionError loadError(String location) {
        if (!started) {
            return CBImpressionError.SESSION_NOT_STARTED;
        }
        return location == null || location.isEmpty() ? CBImpressionError.INVALID_LOCATION : null;
    }

    public static void cache(final int kind, final String location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                CBImpressionError error = loadError(location);
                if (error != null) {
                    call("didFailToLoad", kind, location, error);
                } else {
                    cached[kind].add(location);
                    call("didCache", kind, location);
                }
            }
        });
    }

    static void show(final int kind, final String location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                CBImpressionError error = visible != null ? CBImpressionError.IMPRESSION_ALREADY_VISIBLE : loadError(location);
                if (error != null) {
                    call("didFailToLoad", kind, location, error);
                    return;
                }
                cached[kind].remove(location);
                if (!(Boolean) call("shouldDisplay", kind, location)) {
                    return;
                }
                visible = location;
                visibleKind = kind;
                call("didDisplay", kind, location);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (kind == REWARDED_VIDEO && location.equals(visible)) {
                            call("didComplete", kind, location, REWARD);
                        }
                        close(kind, location);
                        if (autoCache) {
                            cache(kind, location);
                        }
                    }
                });
            }
        });
    }

    static void close(int kind, String location) {
        if (location.equals(visible)) {
            visible = null;
            call("didDismiss", kind, location);
            call("didClose", kind, location);
        }
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
        visible = null;
        for (Set<String> c : cached) {
            c.clear();
        }
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    /**
     * These lifecycle hooks do nothing in this stub, whereas the Chartboost SDK uses the host
     * activity's lifecycle calls to keep track of that activity.
     */
    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    public static boolean onBackPressed() {
        if (visible == null) {
            return false;
        }
        closeImpression();
        return true;
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
        context.getSharedPreferences("chartboost", Context.MODE_PRIVATE).edit().putBoolean("restrictDataCollection", restrict).apply();
    }

    public static void showInterstitial(String location) {
        show(INTERSTITIAL, location);
    }

    public static void showRewardedVideo(String location) {
        show(REWARDED_VIDEO, location);
    }

    public static void showMoreApps(String location) {
        show(MORE_APPS, location);
    }

    public static boolean isAnyViewVisible() {
        return visible != null;
    }

    public static boolean hasInterstitial(String location) {
        return cached[INTERSTITIAL].contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached[REWARDED_VIDEO].contains(location);
    }

    public static boolean hasMoreApps(String location) {
        return cached[MORE_APPS].contains(location);
    }

    public static void cacheInterstitial(String location) {
        cache(INTERSTITIAL, location);
    }

    public static void cacheRewardedVideo(String location) {
        cache(REWARDED_VIDEO, location);
    }

    public static void cacheMoreApps(String location) {
        cache(MORE_APPS, location);
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
        autoCache = autoCacheAds;
    }

    public static boolean getAutoCacheAds() {
        return autoCache;
    }

    public static void closeImpression() {
        if (visible != null) {
            close(visibleKind, visible);
        }
    }

    public static void setCustomId(String id) {
        customId = id;
    }

    public static String getCustomId() {
        return customId;
    }

    /**
     * The flag is ignored here, whereas in Chartboost false stops interstitials from being
     * requested during the app's first session.
     */
    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {}

    /**
     * Ignored here, whereas in Chartboost it chooses whether a loading view appears while More
     * Apps loads.
     */
    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {}

    /**
     * Ignored here, whereas in Chartboost it sets whether video ads are downloaded ahead of time.
     */
    public static void setShouldPrefetchVideoContent(boolean shouldPrefetch) {}
}
