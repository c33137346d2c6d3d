/*
 * Forwards ad lifecycle events from the Java side to native code. Each public method captures its
 * arguments in a Runnable handed to AldeLia.runOnGLThread, and that Runnable calls the matching
 * static native method. The five public name fields are written by PluginPhunwareAds as it loads
 * each kind of ad, so a callback can report which configured entry it belongs to.
 */
package com.aldelia.plugin;

public class AldeLiaPhunwareAdsListener {
    /**
     * One name per ad kind: loading a second entry of the same kind overwrites it, so later events
     * carry the newer name.
     */
    public String bannerName;
    public String interstitialName;
    public String videoName;
    public String rewardName;
    public String pageName;

    /**
     * Parameters are final because the anonymous Runnable captures them; the native call runs
     * whenever runOnGLThread runs the task, not during this call.
     */
    public void adLoaded(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeAdLoaded(name);
            }
        });
    }

    public void adFailed(final String name, final int errorCode, final String msg) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeAdFailed(name, errorCode, msg);
            }
        });
    }

    public void adDidPresent(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeAdDidPresent(name);
            }
        });
    }

    public void adDidDismiss(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeAdDidDismiss(name);
            }
        });
    }

    public void willLeaveApp(final String name) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeWillLeaveApp(name);
            }
        });
    }

    /**
     * customDataJsonString is already serialized JSON text; this method passes it through without
     * parsing.
     */
    public void reward(final String name, final float amount, final String currency, final int remainingViews, final String customDataJsonString) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeReward(name, amount, currency, remainingViews, customDataJsonString);
            }
        });
    }

    /**
     * Reports the SDK's remaining view count for a reward entry, separately from the load event.
     */
    public void setRemainingViews(final String name, final int remainingViews) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                nativeSetRemainingViews(name, remainingViews);
            }
        });
    }

    /**
     * Static native entry points; each Runnable above calls exactly one of them with the arguments
     * it captured.
     */
    private static native void nativeAdLoaded(String name);
    private static native void nativeAdFailed(String name, int errorCode, String msg);
    private static native void nativeAdDidPresent(String name);
    private static native void nativeAdDidDismiss(String name);
    private static native void nativeWillLeaveApp(String name);
    private static native void nativeReward(String name, float amount, String currency, int remainingViews, String customDataJsonString);
    private static native void nativeSetRemainingViews(String name, int remainingViews);
}
