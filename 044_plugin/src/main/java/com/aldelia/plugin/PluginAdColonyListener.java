/*
 * Relays AdColony callbacks to native code. Each SDK callback flattens its argument into
 * primitives and strings and calls one of four static native methods, so the native side never
 * receives SDK objects. One instance serves as the availability, V4VC and per-ad listener at once.
 */
package com.aldelia.plugin;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyIAPEngagement;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class PluginAdColonyListener implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener {

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneID) {
        onAdColonyChange(zoneID, available);
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        onAdColonyStarted();
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // engage stays 0 when IAP is off; otherwise NONE maps to 0, AUTOMATIC to 1, END_CARD to 2
        // and OVERLAY to 3, so an end-card engagement reports 2.
        int engage = 0;
        if (ad.iapEnabled()) {
            AdColonyIAPEngagement en = ad.iapEngagementType();
            switch (en) {
                case NONE:
                    engage = 0;
                    break;
                case AUTOMATIC:
                    engage = 1;
                    break;
                case END_CARD:
                    engage = 2;
                    break;
                case OVERLAY:
                    engage = 3;
                    break;
            }
        }
        onAdColonyFinished(ad.shown(), ad.iapEnabled(), ad.iapProductID(), engage);
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        onAdColonyReward(reward.name(), reward.amount(), reward.success());
    }

    /**
     * These have no Java body, so the native library that provides them must be loaded before any
     * callback fires, or the call throws UnsatisfiedLinkError.
     */
    private static native void onAdColonyChange(String zoneID, boolean available);
    private static native void onAdColonyReward(String name, int amount, boolean success);
    private static native void onAdColonyStarted();
    private static native void onAdColonyFinished(boolean shown, boolean iapEnabled, String productID, int engagement);
}
