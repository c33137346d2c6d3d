/*
 * Forwards ad events to native code. Each public method wraps its matching static native method in
 * a Runnable handed to AldeLia.runOnGLThread, so the native call happens wherever that Runnable is
 * run, not directly in the caller. The five name fields hold the config key last loaded for each
 * ad kind. PluginPhunwareAds writes them in its load methods and reads them back as the name
 * argument when its ad callbacks fire.
 */
package com.aldelia.plugin;

public class AldeLiaPhunwareAdsListener {
    /**
     * Each name stays null until the matching load runs, so an event that arrives earlier reports
     * a null name.
     */
    public String bannerName;
    public String interstitialName;
    public String videoName;
    public String rewardName;
    public String pageName;
    public void adLoaded(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeAdLoaded(name);
            }
        });
    }

    public void adFailed(final String name, final int errorCode, final String msg) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeAdFailed(name, errorCode, msg);
            }
        });
    }

    public void adDidPresent(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeAdDidPresent(name);
            }
        });
    }

    public void adDidDismiss(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeAdDidDismiss(name);
            }
        });
    }

    public void willLeaveApp(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeWillLeaveApp(name);
            }
        });
    }

    /**
     * remainingViews travels with the reward, so the native side gets the count in the same call
     * as the amount and currency.
     */
    public void reward(final String name, final float amount, final String currency, final int remainingViews) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeReward(name, amount, currency, remainingViews);
            }
        });
    }
    /**
     * Sends only the count, with no reward; PluginPhunwareAds calls it when a rewarded video
     * finishes loading.
     */
    public void setRemainingViews(final String name, final int remainingViews) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSetRemainingViews(name, remainingViews);
            }
        });
    }


    /**
     * Implemented in native code; if no matching native symbol is registered, the call throws
     * UnsatisfiedLinkError when it runs.
     */
    private static native void nativeAdLoaded(String name);
    private static native void nativeAdFailed(String name, int errorCode, String msg);
    private static native void nativeAdDidPresent(String name);
    private static native void nativeAdDidDismiss(String name);
    private static native void nativeWillLeaveApp(String name);
    private static native void nativeReward(String name, float amount, String currency, int remainingViews);
    private static native void nativeSetRemainingViews(String name, int remainingViews);
}
