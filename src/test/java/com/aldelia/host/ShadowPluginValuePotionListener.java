/*
 * Replaces PluginValuePotionListener's native callbacks under Robolectric; unlike the other
 * listeners here they are instance methods, so they run for the listener object the plug-in calls,
 * and each records its name and arguments with EngineCalls.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginValuePotionListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginValuePotionListener.class)
public class ShadowPluginValuePotionListener {
    /**
     * All six purchase values are recorded in parameter order, the quantity as an int between the
     * SKU and the referral code.
     */
    @Implementation
    public void onNativeRequestedPurchase(String targetPlacement, String targetTitle, String targetSKU, int targetQuantity, String referralCode, String placementId) {
        EngineCalls.record("PluginValuePotionListener.onNativeRequestedPurchase", targetPlacement, targetTitle, targetSKU, targetQuantity, referralCode, placementId);
    }

    /**
     * The reward arrives as JSON text and is recorded unparsed after the placement.
     */
    @Implementation
    public void onNativeRequestedReward(String targetPlacement, String jsonStr) {
        EngineCalls.record("PluginValuePotionListener.onNativeRequestedReward", targetPlacement, jsonStr);
    }

    @Implementation
    public void onNativeRequestedOpen(String targetPlacement, String placementId) {
        EngineCalls.record("PluginValuePotionListener.onNativeRequestedOpen", targetPlacement, placementId);
    }

    @Implementation
    public void onNativeCachedInterstitial(String targetPlacement) {
        EngineCalls.record("PluginValuePotionListener.onNativeCachedInterstitial", targetPlacement);
    }

    @Implementation
    public void onNativeReadyToOpenInterstitial(String targetPlacement) {
        EngineCalls.record("PluginValuePotionListener.onNativeReadyToOpenInterstitial", targetPlacement);
    }

    @Implementation
    public void onNativeClosedInterstitial(String targetPlacement) {
        EngineCalls.record("PluginValuePotionListener.onNativeClosedInterstitial", targetPlacement);
    }

    /**
     * Failures to open and to cache an interstitial both record the placement, then the error
     * text.
     */
    @Implementation
    public void onNativeFailedToOpenInterstitial(String targetPlacement, String error) {
        EngineCalls.record("PluginValuePotionListener.onNativeFailedToOpenInterstitial", targetPlacement, error);
    }

    @Implementation
    public void onNativeFailedToCacheInterstitial(String targetPlacement, String error) {
        EngineCalls.record("PluginValuePotionListener.onNativeFailedToCacheInterstitial", targetPlacement, error);
    }
}
