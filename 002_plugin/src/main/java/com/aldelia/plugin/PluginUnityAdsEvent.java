/*
 * Carries one Unity Ads callback to native code as plain integers and a string. The event kind and
 * any SDK enum travel as ordinals, so reordering EventType or the SDK enums changes what the
 * receiver decodes. m_code holds the finish state, the error or the old placement state, depending
 * on the constructor, and the getters for these all read it; only placement changes fill m_code2.
 */
package com.aldelia.plugin;

import com.unity3d.ads.UnityAds;

public class PluginUnityAdsEvent {
    public enum EventType{
        UnityAdsClick,
        UnityAdsPlacementStateChanged,
        UnityAdsReady,
        UnityAdsStart,
        UnityAdsFinish,
        UnityAdsError,

        UnityBannerLoaded,
        UnityBannerUnloaded,
        UnityBannerShow,
        UnityBannerClick,
        UnityBannerHide,
        UnityBannerError
    }

    private EventType   m_type;
    private String      m_str;
    private int         m_code;
    private int         m_code2;

    /**
     * Both codes stay 0 here, which getCode cannot tell apart from an enum's first value.
     */
    public PluginUnityAdsEvent(EventType type, String str) {
        m_type = type;
        m_str = str;
    }

    public PluginUnityAdsEvent(EventType type, String str, UnityAds.FinishState code) {
        m_type = type;
        m_code = code.ordinal();
        m_str = str;
    }

    public PluginUnityAdsEvent(EventType type, String str, UnityAds.UnityAdsError code) {
        m_type = type;
        m_code = code.ordinal();
        m_str = str;
    }

    public  PluginUnityAdsEvent(EventType type, String str, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        m_type = type;
        m_code = oldState.ordinal();
        m_code2 = newState.ordinal();
        m_str = str;
    }

    public int getType() {
        return this.m_type.ordinal();
    }

    public int getCode() {
        return this.m_code;
    }

    public String getString() {
        return this.m_str;
    }

    public int getFinishState() {
        return this.m_code;
    }

    public int getAdsError() {
        return this.m_code;
    }

    public int getOldPlacementState() {
        return this.m_code;
    }

    public int getNewPlacementState() {
        return this.m_code2;
    }
}
