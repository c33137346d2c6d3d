// Stand-in for Phunware Advertising (not the real SDK): an interstitial.
package com.phunware.advertising;

import android.content.Context;

public class PwInterstitialAd extends PwAd {
    public interface PwInterstitialAdListener {
        void interstitialDidLoad(PwInterstitialAd ad);

        void interstitialDidClose(PwInterstitialAd ad);

        void interstitialDidFail(PwInterstitialAd ad, String error);

        /**
         * Never called here, as no ad here leaves the app.
         */
        void interstitialActionWillLeaveApplication(PwInterstitialAd ad);
    }

    private PwInterstitialAdListener listener;

    private PwInterstitialAd(String zone) {
        super(zone);
    }

    public static PwInterstitialAd getInstance(Context context, String zone) {
        return new PwInterstitialAd(zone);
    }

    public void setListener(PwInterstitialAdListener listener) {
        this.listener = listener;
    }

    void didLoad() {
        listener.interstitialDidLoad(this);
    }

    void didFail(String error) {
        listener.interstitialDidFail(this, error);
    }

    void didClose() {
        listener.interstitialDidClose(this);
    }
}
