/*
 * Pairs an event with an EventType enum that declares no constants.
 */
package com.aldelia.plugin;

public class PluginPhunwareAdsEvent {
    private EventType m_type;

    public enum EventType {

    }

    public PluginPhunwareAdsEvent(EventType type, String placement, String msg, boolean validPlcmt) {
    }
}
