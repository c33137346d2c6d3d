/*
 * Turns each OneSignal callback into a PluginOneSignalEvent tagged with its type code and fills
 * only the fields that callback carries. It then passes the event to NativeBridge.emit under the
 * name "PluginOneSignalEvent". The emit never runs on the calling thread: each method wraps it in
 * a Runnable handed to AldeLia.runOnGLThread, so the event is built first and read later by that
 * Runnable. Fields a callback leaves unset keep the empty defaults from the event's constructor.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class AldeLiaOneSignalListener {
    public void onNotificationOpened(final String strJson) {
        // The event is final so the anonymous Runnable can capture it, and it must be fully filled
        // before runOnGLThread is called.
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnNotificationOpened);
        event.message = strJson;
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    }

    /**
     * Keeps message and additionalData in separate fields instead of joining them into one string.
     */
    public void onNotification(final boolean isActive, final String message, final String additionalData) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnNotification);
        event.isActive = isActive;
        event.message = message;
        event.additionalData = additionalData;
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    }

    public void onGetTags(final String message) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnGetTags);
        event.message = message;
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    }

    /**
     * The parameters need not be final because the Runnable captures only the event.
     */
    public void onIdsAvailable(String userId, String pushToken) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnIdsAvailable);
        event.userId = userId;
        event.pushToken = pushToken;
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    }

    public void onPostNotification(boolean success, String message) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnPostNotification);
        event.success = success;
        event.message = message;
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    }

    /**
     * Follows the same path as onNotificationOpened but is tagged kOnNotificationReceived, so the
     * receiver can tell a delivered notification from an opened one by type alone.
     */
    public void onNotificationReceived(final String strJson) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnNotificationReceived);
        event.message = strJson;
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    }
}
