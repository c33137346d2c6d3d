// Stand-in for Huawei Ads Kit (not the real SDK): a rewarded ad; loads with a slot id, and a show grants its reward
// before it closes. It shows once, and only over an Activity that is still running.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adId;
    private RewardVerifyConfig verifyConfig;
    private boolean loaded;
    private boolean shown;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * The config is only stored here, never sent; the real SDK passes its data and user id to the
     * server-side reward check.
     */
    public void setRewardVerifyConfig(RewardVerifyConfig config) { verifyConfig = config; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdParam param, final RewardAdLoadListener listener) {
        main.post(() -> {
            if (adId == null || adId.isEmpty()) {
                listener.onRewardAdFailedToLoad(AdParam.INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onRewardedLoaded();
            }
        });
    }

    public void show(final Activity activity, final RewardAdStatusListener listener) {
        final int error = shown ? RewardAdStatusListener.ERROR_CODE_REUSED
                : !loaded ? RewardAdStatusListener.ERROR_CODE_NOT_LOADED
                : activity == null || activity.isFinishing() ? RewardAdStatusListener.ERROR_CODE_BACKGROUND : -1;
        if (error < 0) {
            shown = true;
            loaded = false;
        }
        main.post(() -> {
            if (error >= 0) {
                listener.onRewardAdFailedToShow(error);
                return;
            }
            listener.onRewardAdOpened();
            // The reward is always named "reward" with amount 1 here; the real one comes from the
            // ad slot's settings.
            listener.onRewarded(new Reward("reward", 1));
            listener.onRewardAdClosed();
        });
    }
}
