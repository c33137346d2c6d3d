// Stand-in for Phunware Advertising (not the real SDK): a video interstitial.
package com.phunware.advertising;

import android.content.Context;

public class PwVideoInterstitialAd extends PwAd {
    public interface PwVideoInterstitialAdListener {
        void videoInterstitialDidLoad(PwVideoInterstitialAd ad);

        void videoInterstitialDidClose(PwVideoInterstitialAd ad);

        void videoInterstitialDidFail(PwVideoInterstitialAd ad, String error);

        void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd ad);
    }

    private PwVideoInterstitialAdListener listener;
    public String placementType;

    private PwVideoInterstitialAd(String zone) {
        super(zone);
    }

    public static PwVideoInterstitialAd getInstance(Context context, String zone) {
        return new PwVideoInterstitialAd(zone);
    }

    public void setListener(PwVideoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setPlacementType(String type) {
        placementType = type;
    }

    void didLoad() {
        listener.videoInterstitialDidLoad(this);
    }

    void didFail(String error) {
        listener.videoInterstitialDidFail(this, error);
    }

    void didClose() {
        listener.videoInterstitialDidClose(this);
    }
}
