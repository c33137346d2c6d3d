// Stand-in for the Appnext SDK (not the real SDK): the load, show and callbacks its ad formats share, on the main looper.
package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

/** A load with a placement id succeeds, an empty one fails; show opens the loaded ad, plays it and closes it. */
public abstract class Ad {
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;
    private boolean loaded;

    protected Ad(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    /**
     * Stored, but this stub never calls the click callback; the real SDK calls it when the user
     * clicks the ad.
     */
    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        post(new Runnable() {
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    error("No placement id");
                } else {
                    loaded = true;
                    if (onAdLoaded != null) {
                        onAdLoaded.adLoaded();
                    }
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            post(new Runnable() {
                public void run() {
                    error("Ad not ready");
                }
            });
            return;
        }
        loaded = false;
        post(new Runnable() {
            public void run() {
                played();
                if (onAdClosed != null) {
                    onAdClosed.onAdClosed();
                }
            }
        });
    }

    /** What a format does between open and close. */
    protected void played() {
    }

    private void error(String message) {
        if (onAdError != null) {
            onAdError.adError(message);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
