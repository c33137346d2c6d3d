/*
 * Carries one ad event to native code: a type, the ad name, and either a message or a reward
 * currency and amount. The fields a constructor does not use stay null or zero.
 */
package com.aldelia.plugin;

public class PluginAdMobEvent {

	public enum EventType {
		adClosed,
		adFailedToLoad,
		adLeftApplication,
		adLoaded,
		adOpened,
		adReward,
		adFailedToShow,
		adClicked,
	};

	private final String m_name;
	private final String m_msg;
	private final String m_currency;
	private final float m_amount;
	private EventType m_type;

	public PluginAdMobEvent(EventType type, String name, String currency, double amount) {
		m_type = type;
		m_name = name;
		m_currency = currency;
		// The reward amount is narrowed from double to float.
		m_amount = (float)amount;
		m_msg = null;
	}

	public PluginAdMobEvent(EventType type, String name, String msg) {
		m_type = type;
		m_name = name;
		m_msg = msg;
		m_currency = null;
		m_amount = 0;
	}

	public PluginAdMobEvent(EventType type, String name) {
		m_type = type;
		m_name = name;
		m_msg = null;
		m_currency = null;
		m_amount = 0;
	}

	public int getType() {
		// Numbers types from 1 in declaration order, so adClosed is 1 and adClicked is 8;
		// reordering or inserting constants changes the values the receiver sees.
		return m_type.ordinal() + 1;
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
