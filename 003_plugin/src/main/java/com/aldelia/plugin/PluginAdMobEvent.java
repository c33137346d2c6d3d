/*
 * Holds one ad callback with its slot name and an optional message. getType exposes the kind as a
 * 1-based number: adClosed 1, adFailedToLoad 2, adLeftApplication 3, adLoaded 4, adOpened 5.
 */
package com.aldelia.plugin;

public class PluginAdMobEvent {

	public static enum EventType {
		adClosed,
		adFailedToLoad,
		adLeftApplication,
		adLoaded, adOpened
	};

	private EventType m_type;
	private final String m_name;
	private final String m_msg;

	public PluginAdMobEvent(EventType type, String name, String msg) {
		m_type = type;
		m_name = name;
		m_msg = msg;
	}
	
	public PluginAdMobEvent(EventType type, String name) {
		m_type = type;
		m_name = name;
		m_msg = null;
	}
	
	public int getType() {
		return m_type.ordinal() + 1;
	}

	public String getName() {
		return m_name;
	}

	public String getMessage() {
		return m_msg;
	}

}
