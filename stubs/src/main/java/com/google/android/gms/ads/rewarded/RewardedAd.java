// Stand-in for Google Mobile Ads (not the real SDK): a rewarded ad; show opens it, grants one "reward"
// and closes it, and a second show fails as reused.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_NOT_READY = 2;

    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        AdRequest.load(adUnitId, request, new Runnable() {
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        }, new AdRequest.ErrorCallback() {
            public void onError(int code) {
                callback.onRewardedAdFailedToLoad(code);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!loaded) {
            final int code = shown ? ERROR_CODE_AD_REUSED : ERROR_CODE_NOT_READY;
            main.post(new Runnable() {
                public void run() { callback.onRewardedAdFailedToShow(code); }
            });
            return;
        }
        loaded = false;
        shown = true;
        main.post(new Runnable() {
            public void run() { callback.onRewardedAdOpened(); }
        });
        main.post(new Runnable() {
            public void run() {
                // This stub always grants one "reward"; the real reward is the one configured for
                // the ad unit.
                callback.onUserEarnedReward(new RewardItem() {
                    public String getType() { return "reward"; }
                    public int getAmount() { return 1; }
                });
            }
        });
        // Closed follows at once in this stub; the real ad closes when the user dismisses it.
        main.post(new Runnable() {
            public void run() { callback.onRewardedAdClosed(); }
        });
    }
}
