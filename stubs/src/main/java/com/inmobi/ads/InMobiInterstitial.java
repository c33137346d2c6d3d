// Stand-in for the InMobi SDK 5 (not the real SDK): an interstitial. A load after the SDK is initialised, with a valid placement id, makes it ready on the main looper; showing a ready one displays it, then dismisses it.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map);

        void onAdDisplayed(InMobiInterstitial inMobiInterstitial);

        void onAdDismissed(InMobiInterstitial inMobiInterstitial);

        void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map);

        void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial);

        void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus);

        void onUserLeftApplication(InMobiInterstitial inMobiInterstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;
    public Map<String, String> extras;
    public String keywords;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
                ready = failure == null;
                if (ready) {
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    listener.onAdLoadFailed(InMobiInterstitial.this, failure);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onAdDisplayed(this);
        // Dismissal is posted at once, with no user action; the SDK reports it only when the user
        // closes the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }

    /**
     * The animation resource ids are ignored here; the SDK plays them as the ad opens and closes.
     */
    public void show(int enterAnimationResourceId, int exitAnimationResourceId) {
        show();
    }

    public void disableHardwareAcceleration() {
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
