/*
 * Replaces every native callback of PluginAppodealListener under Robolectric with one that records
 * its name with EngineCalls and returns. The callbacks come in groups for video, rewarded video,
 * interstitial and banner, each with load, show, finish or close, and failure events; only two
 * carry arguments, so for the rest the name and the order of the recorded entries are all a script
 * can check.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginAppodealListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginAppodealListener.class)
public class ShadowPluginAppodealListener {
    @Implementation
    protected static void onNativeVideoClosed() {
        EngineCalls.record("PluginAppodealListener.onNativeVideoClosed");
    }

    @Implementation
    protected static void onNativeVideoFailedToLoad() {
        EngineCalls.record("PluginAppodealListener.onNativeVideoFailedToLoad");
    }

    @Implementation
    protected static void onNativeVideoFinished() {
        EngineCalls.record("PluginAppodealListener.onNativeVideoFinished");
    }

    @Implementation
    protected static void onNativeVideoLoaded() {
        EngineCalls.record("PluginAppodealListener.onNativeVideoLoaded");
    }

    @Implementation
    protected static void onNativeVideoShown() {
        EngineCalls.record("PluginAppodealListener.onNativeVideoShown");
    }

    @Implementation
    protected static void onNativeRewardVideoClosed() {
        EngineCalls.record("PluginAppodealListener.onNativeRewardVideoClosed");
    }

    @Implementation
    protected static void onNativeRewardVideoFailedToLoad() {
        EngineCalls.record("PluginAppodealListener.onNativeRewardVideoFailedToLoad");
    }

    /**
     * Amount and name are recorded in that order, so a reward of 5 coins shows as 5 then coins.
     */
    @Implementation
    protected static void onNativeRewardVideoFinished(int amount, String name) {
        EngineCalls.record("PluginAppodealListener.onNativeRewardVideoFinished", amount, name);
    }

    @Implementation
    protected static void onNativeRewardVideoLoaded() {
        EngineCalls.record("PluginAppodealListener.onNativeRewardVideoLoaded");
    }

    @Implementation
    protected static void onNativeRewardVideoShown() {
        EngineCalls.record("PluginAppodealListener.onNativeRewardVideoShown");
    }

    @Implementation
    protected static void onNativeInterstitialClicked() {
        EngineCalls.record("PluginAppodealListener.onNativeInterstitialClicked");
    }

    @Implementation
    protected static void onNativeInterstitialClosed() {
        EngineCalls.record("PluginAppodealListener.onNativeInterstitialClosed");
    }

    @Implementation
    protected static void onNativeInterstitialFailedToLoad() {
        EngineCalls.record("PluginAppodealListener.onNativeInterstitialFailedToLoad");
    }

    /**
     * The precache flag is recorded as passed, so a precached load and a normal one can be told
     * apart in the output.
     */
    @Implementation
    protected static void onNativeInterstitialLoaded(boolean isPrecache) {
        EngineCalls.record("PluginAppodealListener.onNativeInterstitialLoaded", isPrecache);
    }

    @Implementation
    protected static void onNativeInterstitialShown() {
        EngineCalls.record("PluginAppodealListener.onNativeInterstitialShown");
    }

    /**
     * Banner events take no arguments, so two clicks in a row appear as two identical entries.
     */
    @Implementation
    protected static void onNativeBannerClicked() {
        EngineCalls.record("PluginAppodealListener.onNativeBannerClicked");
    }

    @Implementation
    protected static void onNativeBannerFailedToLoad() {
        EngineCalls.record("PluginAppodealListener.onNativeBannerFailedToLoad");
    }

    @Implementation
    protected static void onNativeBannerLoaded() {
        EngineCalls.record("PluginAppodealListener.onNativeBannerLoaded");
    }

    @Implementation
    protected static void onNativeBannerShown() {
        EngineCalls.record("PluginAppodealListener.onNativeBannerShown");
    }
}
