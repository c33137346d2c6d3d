/*
 * Carries one Appnext ad event, with its type, configured ad name and error text, to the native
 * side through getters.
 */
package com.aldelia.plugin;

public class PluginAppnextEvent
{
    public enum EventType
    {
        onAdLoaded,
        onAdClicked,
        onAdClosed,
        onAdError,
        onVideoLoaded,
        onVideoClicked,
        onVideoClosed,
        onVideoEnded,
        onVideoError
    }

    public PluginAppnextEvent(EventType type, String adName, String error)
    {
        m_adName = adName;
        m_type = type;
        m_error = error;
    }

    /**
     * Exposes the ordinal, so constant order is what receivers see: onAdLoaded is 0 and
     * onVideoError is 8.
     */
    public int getType()
    {
        return m_type.ordinal();
    }

    public String getAdName()
    {
        return m_adName;
    }

    public String getError()
    {
        return m_error;
    }

    private String m_adName;
    private EventType m_type;
    private String m_error;
}
