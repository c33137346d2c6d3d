/*
 * Holds one LeadBolt callback as plain values for NativeBridge.emit.
 */
package com.aldelia.plugin;

public class PluginLeadBoltEvent {
    public enum EventType {
        onMediaFinished,
        onModuleCached,
        onModuleClicked,
        onModuleClosed,
        onModuleFailed,
        onModuleLoaded,
    }

    public PluginLeadBoltEvent(EventType type, String placement, String error, boolean cache) {
        m_type = type;
        m_placement = placement;
        m_error = error;
        m_cache = cache;
    }

    /**
     * Native code sees the ordinal, numbered from onMediaFinished = 0 to onModuleLoaded = 5, so
     * reordering the constants changes every number.
     */
    public int getType() {
        return m_type.ordinal();
    }

    public String getPlacement() {
        return m_placement;
    }

    public String getError() {
        return m_error;
    }

    public boolean getCache() {
        return m_cache;
    }

    /**
     * Reads the same field as getCache.
     */
    public boolean getView() {
        return m_cache;
    }

    private EventType m_type;
    private String m_placement;
    private String m_error;
    private boolean m_cache;
}
