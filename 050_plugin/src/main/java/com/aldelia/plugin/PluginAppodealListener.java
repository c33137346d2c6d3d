/*
 * Relays ad lifecycle events for skippable, non-skippable and rewarded video, interstitials and
 * banners into static native methods, one native call per event. The class keeps no state, so each
 * callback just passes through to native code on whatever thread invoked it. Several events
 * collapse or lose arguments on the way, so the native side receives less detail than the
 * callbacks carry.
 */
package com.aldelia.plugin;

public class PluginAppodealListener implements PluginAppodealDelegate {
    /**
     * Skippable and non-skippable video events reach the same native video methods, so native code
     * cannot tell the two kinds apart, and the finish flag is discarded.
     */
    public void onSkippableVideoClosed(boolean finish) {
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

    public void onNonSkippableVideoClosed(boolean finish) {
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

    /**
     * Reward amount and name are passed through unchanged.
     */
    public void onRewardedVideoFinished(int amount, String name) {
        onNativeRewardVideoFinished(amount, name);
    }

    /**
     * The finish flag is dropped, as with the other video close callbacks.
     */
    public void onRewardedVideoClosed(boolean finish) {
        onNativeRewardVideoClosed();
    }

    public void onRewardedVideoFailedToLoad() {
        onNativeRewardVideoFailedToLoad();
    }

    public void onRewardedVideoLoaded() {
        onNativeRewardVideoLoaded();
    }

    public void onRewardedVideoShown() {
        onNativeRewardVideoShown();
    }

    public void onInterstitialClicked() {
        onNativeInterstitialClicked();
    }

    public void onInterstitialClosed() {
        onNativeInterstitialClosed();
    }

    public void onInterstitialFailedToLoad() {
        onNativeInterstitialFailedToLoad();
    }

    /**
     * The precache flag is passed through here, unlike on banner load.
     */
    public void onInterstitialLoaded(boolean isPrecache) {
        onNativeInterstitialLoaded(isPrecache);
    }

    public void onInterstitialShown() {
        onNativeInterstitialShown();
    }

    public void onBannerClicked() {
        onNativeBannerClicked();
    }

    public void onBannerFailedToLoad() {
        onNativeBannerFailedToLoad();
    }

    /**
     * Both height and precache flag are dropped, so native code learns only that a banner loaded.
     */
    public void onBannerLoaded(int height, boolean isPrecache) {
        onNativeBannerLoaded();
    }

    public void onBannerShown() {
        onNativeBannerShown();
    }

    /**
     * A loaded native library must bind each of these methods before its callback fires; an
     * unbound one throws UnsatisfiedLinkError when called.
     */
    public native static void onNativeVideoClosed();
    public native static void onNativeVideoFailedToLoad();
    public native static void onNativeVideoFinished();
    public native static void onNativeVideoLoaded();
    public native static void onNativeVideoShown();
    public native static void onNativeRewardVideoClosed();
    public native static void onNativeRewardVideoFailedToLoad();
    public native static void onNativeRewardVideoFinished(int amount, String name);
    public native static void onNativeRewardVideoLoaded();
    public native static void onNativeRewardVideoShown();
    public native static void onNativeInterstitialClicked();
    public native static void onNativeInterstitialClosed();
    public native static void onNativeInterstitialFailedToLoad();
    public native static void onNativeInterstitialLoaded(boolean isPrecache);
    public native static void onNativeInterstitialShown();
    public native static void onNativeBannerClicked();
    public native static void onNativeBannerFailedToLoad();
    public native static void onNativeBannerLoaded();
    public native static void onNativeBannerShown();
}
