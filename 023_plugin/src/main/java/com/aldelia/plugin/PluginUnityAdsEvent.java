/*
 * An immutable record of one Unity Ads callback: a placement string plus up to two int codes, each
 * an ordinal of an SDK enum. m_code holds the finish state, the error or the old placement state,
 * depending on which constructor built it. The several code getters are views of the same fields.
 */
package com.aldelia.plugin;

import com.unity3d.ads.UnityAds;

public class PluginUnityAdsEvent {
    /**
     * getType exposes these ordinals, so reordering the constants changes the numbers seen by the
     * receiver. For example, UnityAdsClick is 0 and UnityAdsError is 5.
     */
    public enum EventType {
        UnityAdsClick,
        UnityAdsPlacementStateChanged,
        UnityAdsReady,
        UnityAdsStart,
        UnityAdsFinish,
        UnityAdsError,
    };
    private EventType m_type;
    private String m_str;
    private int m_code;
    private int m_code2;

    /**
     * Used for click, ready and start events, so both codes stay 0.
     */
    public PluginUnityAdsEvent(EventType type, String str) {
        m_type = type;
        m_str = str;
    }
    public PluginUnityAdsEvent(EventType type, String str, UnityAds.FinishState state) {
        m_type = type;
        m_code = state.ordinal();
        m_str = str;
    }
    public PluginUnityAdsEvent(EventType type, String str, UnityAds.UnityAdsError error) {
        m_type = type;
        m_code = error.ordinal();
        m_str = str;
    }
    public PluginUnityAdsEvent(EventType type, String str,
                               UnityAds.PlacementState fromState, UnityAds.PlacementState toState) {
        m_type = type;
        m_code = fromState.ordinal();
        m_code2 = toState.ordinal();
        m_str = str;
    }


    public int getType() { return m_type.ordinal(); }
    public int getCode() { return m_code; }
    public String getString() { return m_str; }

    /**
     * This getter and the next two return m_code, and each is meaningful only for the constructor
     * that filled it.
     */
    public int getFinishState() { return m_code; }

    public int getAdsError() { return m_code; }

    public int getOldPlacementState() { return m_code; }
    public int getNewPlacementState() { return m_code2; }
}
