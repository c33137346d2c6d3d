/*
 * Forwards every Appodeal callback to a static native method, so events cross into native code
 * through JNI. Skippable and non-skippable video callbacks funnel into the same five onNativeVideo
 * methods, so the native side cannot tell them apart. Rewarded, interstitial and banner callbacks
 * each have their own native counterpart, with the amount, name and precache flag passed through.
 * PluginAppodeal registers this as its default listener until configure replaces it.
 */
package com.aldelia.plugin;

public class PluginAppodealListener implements PluginAppodealDelegate {

    public void onSkippableVideoClosed() {
        // Both video kinds share this native call, and the same holds for each video callback
        // below.
        onNativeVideoClosed();
    }
    public void onSkippableVideoFailedToLoad() {
        onNativeVideoFailedToLoad();
    }
    public void onSkippableVideoFinished() {
        onNativeVideoFinished();
    }
    public void onSkippableVideoLoaded() {
        onNativeVideoLoaded();
    }
    public void onSkippableVideoShown() {
        onNativeVideoShown();
    }

    public void onNonSkippableVideoClosed() {
        onNativeVideoClosed();
     }
    public void onNonSkippableVideoFailedToLoad() {
        onNativeVideoFailedToLoad();
     }
    public void onNonSkippableVideoFinished() {
        onNativeVideoFinished();
     }
    public void onNonSkippableVideoLoaded() {
        onNativeVideoLoaded();
     }
    public void onNonSkippableVideoShown() {
        onNativeVideoShown();
    }
    
    // reward
  
    public void onRewardedVideoFinished(int amount, String name) {onNativeRewardVideoFinished(amount, name);}
    /**
     * Closing a rewarded video is forwarded here, while PluginAppodealAdUnitListener ignores it.
     */
    public void onRewardedVideoClosed() {onNativeRewardVideoClosed();}
    public void onRewardedVideoFailedToLoad() {onNativeRewardVideoFailedToLoad();}
    public void onRewardedVideoLoaded() {onNativeRewardVideoLoaded();}
    public void onRewardedVideoShown() {onNativeRewardVideoShown();}
    
    // interstitial
    
    public void onInterstitialClicked() {onNativeInterstitialClicked();}
    public void onInterstitialClosed() {onNativeInterstitialClosed();}
    public void onInterstitialFailedToLoad() {onNativeInterstitialFailedToLoad();}
    /**
     * isPrecache is passed through unchanged, so the native side receives it.
     */
    public void onInterstitialLoaded(boolean isPrecache) {onNativeInterstitialLoaded(isPrecache);}
    public void onInterstitialShown() {onNativeInterstitialShown();}
    
    // banner
    public void onBannerClicked() { onNativeBannerClicked();}
    public void onBannerFailedToLoad() {onNativeBannerFailedToLoad();}
    public void onBannerLoaded() {onNativeBannerLoaded();}
    public void onBannerShown() {onNativeBannerShown();}
    
    
    
    /**
     * These have no Java body, so each callback throws UnsatisfiedLinkError if no loaded native
     * library provides the matching function.
     */
    public static native void onNativeVideoClosed();
    public static native void onNativeVideoFailedToLoad();
    public static native void onNativeVideoFinished();
    public static native void onNativeVideoLoaded();
    public static native void onNativeVideoShown();

    public static native void onNativeRewardVideoClosed();
    public static native void onNativeRewardVideoFailedToLoad();
    public static native void onNativeRewardVideoFinished(int amount, String name);
    public static native void onNativeRewardVideoLoaded();
    public static native void onNativeRewardVideoShown();
    
    public static native void onNativeInterstitialClicked();
    public static native void onNativeInterstitialClosed();
    public static native void onNativeInterstitialFailedToLoad();
    public static native void onNativeInterstitialLoaded(boolean isPrecache);
    public static native void onNativeInterstitialShown();
    
    public static native void onNativeBannerClicked();
    public static native void onNativeBannerFailedToLoad();
    public static native void onNativeBannerLoaded();
    public static native void onNativeBannerShown();
}
