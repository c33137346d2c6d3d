/*
 * Replaces the native callbacks of AldeLiaPhunwareAdsListener under Robolectric, so that each only
 * records its name and arguments with EngineCalls, in parameter order, and returns.
 */
package com.aldelia.host;

import com.aldelia.plugin.AldeLiaPhunwareAdsListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AldeLiaPhunwareAdsListener.class)
public class ShadowAldeLiaPhunwareAdsListener {
    @Implementation
    protected static void nativeAdLoaded(String name) {
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeAdLoaded", name);
    }

    @Implementation
    protected static void nativeAdFailed(String name, int errorCode, String msg) {
        // The error code and message are recorded after the ad name, as passed.
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeAdFailed", name, errorCode, msg);
    }

    @Implementation
    protected static void nativeAdDidPresent(String name) {
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeAdDidPresent", name);
    }

    @Implementation
    protected static void nativeAdDidDismiss(String name) {
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeAdDidDismiss", name);
    }

    @Implementation
    protected static void nativeWillLeaveApp(String name) {
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeWillLeaveApp", name);
    }

    /**
     * The amount is recorded as a float and the custom data as the JSON text it arrives as,
     * unparsed, after the remaining views count.
     */
    @Implementation
    protected static void nativeReward(String name, float amount, String currency, int remainingViews, String customDataJsonString) {
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeReward", name, amount, currency, remainingViews, customDataJsonString);
    }

    @Implementation
    protected static void nativeSetRemainingViews(String name, int remainingViews) {
        EngineCalls.record("AldeLiaPhunwareAdsListener.nativeSetRemainingViews", name, remainingViews);
    }
}
