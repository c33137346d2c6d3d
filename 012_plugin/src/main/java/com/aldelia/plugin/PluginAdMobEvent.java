/*
 * Holds the data of one AdMob callback. The three constructors fill either reward currency and
 * amount, an error message, or neither, and leave unused fields null or 0.
 */
package com.aldelia.plugin;

public class PluginAdMobEvent {
    public enum EventType
    {
        adClosed,
        adFailedToLoad,
        adLeftApplication,
        adLoaded,
        adOpened,
        adReward,
    }
    /**
     * Not final, but nothing here reassigns it after construction.
     */
    private EventType m_type;
    private final String m_name;
    private final float  m_amount;
    private final String m_msg;
    private final String m_currency;

    public PluginAdMobEvent(EventType type, String name, String currency, double amount) {
        m_type = type;
        m_name = name;
        m_currency = currency;
        // The double amount is narrowed to float, so precision beyond float is lost.
        m_amount = (float) amount;
        m_msg = null;
    }

    public PluginAdMobEvent(EventType type, String name, String msg) {
        m_type = type;
        m_name = name;
        m_msg = msg;
        m_currency = null;
        m_amount = 0.0f;
    }

    public PluginAdMobEvent(EventType type, String name) {
        m_type = type;
        m_name = name;
        m_msg = null;
        m_currency = null;
        m_amount = 0.0f;
    }

    /**
     * Codes are one-based: adClosed gives 1 and adReward gives 6. Reordering or inserting
     * constants changes every later code.
     */
    public int getType() {
        return m_type.ordinal()+1;
    }

    public String getName() {
        return m_name;
    }

    public String getMessage() {
        return m_msg;
    }

    public String getCurrency() {
        return m_currency;
    }

    public float getAmount() {
        return m_amount;
    }
}
