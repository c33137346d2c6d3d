// Stand-in for Huawei Ads Kit (not the real SDK): a full-screen ad; a load with a slot id succeeds, a show opens and closes.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adId = "";
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) { this.adId = adId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdParam param) {
        main.post(() -> {
            if (adId == null || adId.isEmpty()) {
                listener.onAdFailed(AdParam.INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Shows nothing here: opened, impression and closed are reported straight away, where the real
     * ad stays on screen until the user closes it.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(() -> {
            listener.onAdOpened();
            listener.onAdImpression();
            listener.onAdClosed();
        });
    }
}
