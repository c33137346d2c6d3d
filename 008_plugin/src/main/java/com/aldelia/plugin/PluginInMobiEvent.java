/*
 * Describes one InMobi ad callback as a type, a parameter string and an error message, shaped for
 * native code. Every constructor goes through the String form, so error starts as an empty string.
 * The status constructor then replaces it with the request status's message.
 */
package com.aldelia.plugin;

import com.inmobi.ads.InMobiAdRequestStatus;

public class PluginInMobiEvent {
    public enum EventType {
        bannerDidFinishLoading,
        bannerDidFailToLoadWithError,
        bannerDidPresentScreen,
        bannerDidDismissScreen,
        bannerDidInteractWithParams,
        userWillLeaveApplicationFromBanner,
        bannerRewardActionCompletedWithRewards,
        interstitialRewardActionCompletedWithRewards,
        interstitialDidPresent,
        interstitialDidDismiss,
        interstitialDidInteractWithParams,
        interstitialDidFinishLoading,
        interstitialDidFailToLoadWithError,
        userWillLeaveApplicationFromInterstitial,
    }

    public PluginInMobiEvent(EventType type) {
        this(type, "");
    }

    public PluginInMobiEvent(EventType type, InMobiAdRequestStatus status) {
        // Chained first so the type is set and params is empty before error is overwritten.
        this(type, "");
        m_error = status.getMessage();
    }

    public PluginInMobiEvent(EventType type, String params) {
        m_type = type;
        m_params = params;
        m_error = "";
    }

    /**
     * Returns the ordinal, so reordering EventType changes the numbers that native code receives.
     */
    public int getType() {
        return m_type.ordinal();
    }

    public String getParams() {
        return m_params;
    }

    public String getError() {
        return m_error;
    }

    private EventType m_type;
    private String m_params;
    private String m_error;
}
