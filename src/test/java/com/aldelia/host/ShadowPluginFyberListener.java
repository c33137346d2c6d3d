/*
 * Replaces PluginFyberListener's native callbacks under Robolectric; each records its name and
 * arguments with EngineCalls in parameter order and returns.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginFyberListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginFyberListener.class)
public class ShadowPluginFyberListener {
    /**
     * The failure message is recorded as passed.
     */
    @Implementation
    protected static void nativeVirtualCurrencyFailed(String errorMsg) {
        EngineCalls.record("PluginFyberListener.nativeVirtualCurrencyFailed", errorMsg);
    }

    /**
     * The coin delta is a double, recorded before the currency id, currency name and latest
     * transaction id.
     */
    @Implementation
    protected static void nativeVirtualCurrencySuccess(double deltaOfCoins, String currencyId, String currencyName, String latestTransactionId) {
        EngineCalls.record("PluginFyberListener.nativeVirtualCurrencySuccess", deltaOfCoins, currencyId, currencyName, latestTransactionId);
    }

    /**
     * The offer wall's status arrives as a bare int and is recorded unchanged.
     */
    @Implementation
    protected static void nativeOfferWallFinish(int status) {
        EngineCalls.record("PluginFyberListener.nativeOfferWallFinish", status);
    }

    @Implementation
    protected static void nativeRewardedVideoAvailable(boolean areOffersAvailable) {
        EngineCalls.record("PluginFyberListener.nativeRewardedVideoAvailable", areOffersAvailable);
    }

    /**
     * Status code and message are both recorded, code first.
     */
    @Implementation
    protected static void nativeRewardedVideoStatus(int status, String msg) {
        EngineCalls.record("PluginFyberListener.nativeRewardedVideoStatus", status, msg);
    }

    @Implementation
    protected static void nativeCanShowInterstitial(boolean canShowInterstitial) {
        EngineCalls.record("PluginFyberListener.nativeCanShowInterstitial", canShowInterstitial);
    }

    @Implementation
    protected static void nativeInterstitialDidShow() {
        EngineCalls.record("PluginFyberListener.nativeInterstitialDidShow");
    }

    /**
     * The dismiss reason is recorded as the text passed in.
     */
    @Implementation
    protected static void nativeInterstitialDismiss(String reason) {
        EngineCalls.record("PluginFyberListener.nativeInterstitialDismiss", reason);
    }
}
