// Stand-in for Phunware Advertising (not the real SDK): a banner; with an ad it shows a plain coloured strip.
package com.phunware.advertising;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/** startRequestingAds with a zone receives an ad, an empty zone fails; a tap opens the ad full screen, then it is dismissed. */
public class PwBannerAdView extends FrameLayout {
    public interface BannerAdListener {
        void onReceiveBannerAd(PwBannerAdView view);

        void onBannerAdError(PwBannerAdView view, String error);

        void onBannerAdFullscreen(PwBannerAdView view);

        void onBannerAdDismissFullscreen(PwBannerAdView view);

        void onBannerAdLeaveApplication(PwBannerAdView view);
    }

    private BannerAdListener listener;
    private String zone;
    public boolean testMode;
    public int updateInterval;

    public PwBannerAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onBannerAdFullscreen(PwBannerAdView.this);
                // Dismissed on the next main-looper turn with no user action; a real full-screen
                // ad waits for the user to close it.
                PwAd.post(new Runnable() {
                    public void run() {
                        listener.onBannerAdDismissFullscreen(PwBannerAdView.this);
                    }
                });
            }
        });
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setAdUpdateInterval(int seconds) {
        updateInterval = seconds;
    }

    public void startRequestingAds() {
        PwAd.post(new Runnable() {
            public void run() {
                if (zone == null || zone.isEmpty()) {
                    listener.onBannerAdError(PwBannerAdView.this, "invalid zone");
                    return;
                }
                setBackgroundColor(Color.rgb(0x30, 0x60, 0xc0));
                setMinimumWidth(320);
                setMinimumHeight(50);
                listener.onReceiveBannerAd(PwBannerAdView.this);
            }
        });
    }
}
