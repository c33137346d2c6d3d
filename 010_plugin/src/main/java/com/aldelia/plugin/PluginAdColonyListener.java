/*
 * Bridges AdColony SDK events to native code. Each callback posts a Runnable to the GL thread that
 * calls one of the static native methods with values read from the event. The listener keeps no
 * state of its own. Only the IAP engagement type is converted, to an integer, before posting.
 */
package com.aldelia.plugin;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyIAPEngagement;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class PluginAdColonyListener extends AbstractAdColonyListener {

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, final String zoneID) {

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdColonyChange(zoneID, available);
            }
        });
    }

    @Override
    public void onAdColonyAdStarted(final AdColonyAd ad) {

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdColonyStarted(ad.iapEnabled());
            }
        });
    }


    public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {

        // Engagement codes are NONE 0, AUTOMATIC 1, END_CARD 2 and OVERLAY 3. Any other value, or
        // an ad without IAP, stays 0. For example, an OVERLAY engagement sends 3.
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
                default:
                    break;
            }
        }
        // The code is computed on the calling thread and captured, while shown, the IAP flag and
        // the product id are read from the ad when the runnable runs.
        final int f_engage = engage;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdColonyFinished(ad.shown(), ad.iapEnabled(), ad.iapProductID(), f_engage);
            }
        });
    }

    @Override
    public void onAdColonyV4VCReward(final AdColonyV4VCReward reward) {

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdColonyReward(reward.name(), reward.amount(), reward.success());
            }
        });
    }

    /**
     * Implemented in native code. They run on the GL thread because every caller here posts
     * through runOnGLThread.
     */
    private static native void onAdColonyChange(String zoneID, boolean available);
    private static native void onAdColonyReward(String name, int amount, boolean success);
    private static native void onAdColonyStarted(boolean iapEnabled);
    private static native void onAdColonyFinished(boolean shown, boolean iapEnabled, String productID, int engage);

}
