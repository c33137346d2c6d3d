// Stand-in for Google Mobile Ads (not the real SDK): an app-open ad; a load with an ad unit id gives an
// ad, whose show opens it and then dismisses it.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        // The orientation argument is ignored in this stub; the real SDK loads an ad for that
        // orientation.
        AdRequest.load(adUnitId, request, new Runnable() {
            public void run() { callback.onAppOpenAdLoaded(new AppOpenAd()); }
        }, new AdRequest.ErrorCallback() {
            public void onError(int code) {
                callback.onAppOpenAdFailedToLoad(new LoadAdError(code, "Invalid request", "com.google.android.gms.ads"));
            }
        });
    }

    public void show(Activity activity, final FullScreenContentCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(new Runnable() {
                public void run() { callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")); }
            });
            return;
        }
        shown = true;
        main.post(new Runnable() {
            public void run() { callback.onAdShowedFullScreenContent(); }
        });
        // Dismissed follows shown at once in this stub; the real ad is dismissed only when the
        // user closes it.
        main.post(new Runnable() {
            public void run() { callback.onAdDismissedFullScreenContent(); }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
