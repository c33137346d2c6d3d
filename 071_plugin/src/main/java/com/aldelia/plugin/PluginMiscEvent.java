/*
 * Carries a notification event to native code: sendToNative queues a task on the GL thread that
 * emits this object under the name "PluginMiscEvent", and the getters expose its fields as plain
 * ints.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

/**
 * -----------------------------------------------------------------
 *  Entity Class Utils
 *  Received by native c++ caller thru JNI
 * -----------------------------------------------------------------
 */
public class PluginMiscEvent {
    public enum EventType {
        NotificationRecv,
    }

    private EventType m_type;
    private int notification_id;

    public PluginMiscEvent(EventType type, int nid) {
        m_type = type;
        notification_id = nid;
    }

    public int getType() {
        // The type is sent as its ordinal, so reordering EventType changes the numbers native code
        // receives.
        return m_type.ordinal();
    }

    public int getNotificationID() {
        return notification_id;
    }

    public void sendToNative() {
        AldeLia.runOnGLThread(new Runnable(){
            public void run() {
                NativeBridge.emit("PluginMiscEvent", PluginMiscEvent.this);
            }
        });
    }
}
