// Stand-in for Google Mobile Ads (not the real SDK): an interstitial; show opens it, then closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final AdSlot slot = new AdSlot();

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        slot.listener = listener;
    }

    public void setAdUnitId(String id) {
        slot.adUnitId = id;
    }

    public void loadAd(AdRequest request) {
        slot.load(request);
    }

    public boolean isLoaded() {
        return slot.loaded;
    }

    public boolean isLoading() {
        return slot.loading;
    }

    public void show() {
        if (!slot.loaded)
            return;
        slot.loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            public void run() { slot.listener.onAdOpened(); }
        });
        // Closed follows opened at once in this stub; the real ad closes only when the user
        // dismisses it.
        main.post(new Runnable() {
            public void run() { slot.listener.onAdClosed(); }
        });
    }
}
