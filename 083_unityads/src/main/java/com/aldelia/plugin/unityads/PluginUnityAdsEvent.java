/*
 * Carries one Unity Ads callback as a flat record for the native bridge: a type, the placement
 * string and up to two int codes. The codes are ordinals of SDK enums. Each constructor stores the
 * finish state, error or old placement state in m_code, and only the placement-state constructor
 * sets m_code2.
 */
package com.aldelia.plugin.unityads;

import com.unity3d.ads.UnityAds;

public class PluginUnityAdsEvent {
    /**
     * getType returns the ordinal, so UnityAdsClick is 0 and UnityAdsError is 5. Reordering these
     * constants changes the numbers the receiver sees.
     */
    public enum EventType {
        UnityAdsClick,
        UnityAdsPlacementStateChanged,
        UnityAdsReady,
        UnityAdsStart,
        UnityAdsFinish,
        UnityAdsError
    }

    private EventType m_type;
    private int m_code;
    private int m_code2;
    private String m_str;

    public PluginUnityAdsEvent(EventType tp, String str) {
        m_type = tp;
        m_str = str;
    }
    public PluginUnityAdsEvent(EventType tp, String str, UnityAds.FinishState finishState) {
        m_type = tp;
        m_code = finishState.ordinal();
        m_str = str;
    }
    public PluginUnityAdsEvent(EventType tp, String str, UnityAds.UnityAdsError error) {
        m_type = tp;
        m_code = error.ordinal();
        m_str = str;
    }
    public PluginUnityAdsEvent(EventType tp, String str, UnityAds.PlacementState oldState,
            UnityAds.PlacementState newState) {
        m_type = tp;
        m_code = oldState.ordinal();
        m_code2 = newState.ordinal();
        m_str = str;
    }

    public int getType() {
    	return m_type.ordinal();
    }

    public int getCode() {
        return m_code;
    }

    public String getString() {
        return m_str;
    }
    
    /**
     * Reads the same m_code as getAdsError and getOldPlacementState; the event type decides which
     * meaning applies.
     */
    public int getFinishState() {
        return m_code;
    }
    
    public int getAdsError() {
        return m_code;
    }
    
    public int getOldPlacementState() {
        return m_code;
    }

    public int getNewPlacementState() {
        return m_code2;
    }
}
