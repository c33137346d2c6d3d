// Stand-in for the AdColony SDK (not the real SDK): a zone given to configure fills its requests; others are not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    static final Handler main = new Handler(Looper.getMainLooper());
    static final long EXPIRY_MS = 60 * 60 * 1000;
    static Activity activity;
    static AdColonyAppOptions appOptions;
    static AdColonyRewardListener rewardListener;
    static final Set<String> zones = new HashSet<String>();

    public static boolean configure(Activity a, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        activity = a;
        appOptions = options;
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    static boolean serves(String zoneId) {
        // Fill here depends only on the zones given to the last configure call. The real SDK asks
        // its ad server, so a configured zone can still go unfilled there.
        return zoneId != null && !zoneId.isEmpty() && zones.contains(zoneId);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, final AdColonyAdOptions options) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!serves(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                    return;
                }
                final AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener, options);
                listener.onRequestFilled(ad);
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ad.shown) {
                            ad.expired = true;
                            listener.onExpiring(ad);
                        }
                    }
                }, EXPIRY_MS);
            }
        });
        return true;
    }

    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, final AdColonyAdSize size) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (serves(zoneId)) {
                    listener.onRequestFilled(new AdColonyAdView(activity, zoneId, listener, size));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}
