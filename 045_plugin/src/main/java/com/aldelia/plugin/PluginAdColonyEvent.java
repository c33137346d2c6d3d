/*
 * Holds one ad callback as a mutable record: an event type and zone name fixed at construction,
 * plus an optional string and two integers filled in by setters whose meaning depends on the type.
 */
package com.aldelia.plugin;

public class PluginAdColonyEvent {
    /**
     * Order matters here: getType reports the ordinal, so Reward is 1 and BannerClicked is 15, and
     * inserting or reordering constants shifts every later number.
     */
    public enum EventType {
        None,
        Reward,
        InterstitialRequestFilled,
        InterstitialRequestNotFilled,
        InterstitialOpened,
        InterstitialClosed,
        InterstitialIAPEvent,
        InterstitialExpiring,
        InterstitialLeftApplication,
        InterstitialClicked,
        BannerRequestFilled,
        BannerRequestNotFilled,
        BannerOpened,
        BannerClosed,
        BannerLeftApplication,
        BannerClicked,
    }
    public PluginAdColonyEvent(EventType type, String name) {
        m_type = type;
        m_name = name;
    }

    public int getType() {
        return m_type.ordinal();
    }

    public String getName() {
        return m_name;
    }

    public void setStr1(String s) {
        m_str1 = s;
    }

    public String getStr1() {
        return m_str1;
    }

    public void setValue1(int v) {
        m_value1 = v;
    }

    public int getValue1() {
        return m_value1;
    }

    public void setValue2(int v) {
        m_value2 = v;
    }

    public int getValue2() {
        return m_value2;
    }

    private EventType m_type;
    private String m_name;
    private String m_str1;
    private int m_value1;
    private int m_value2;
}
