/*
 * Turns OneSignal results into PluginOneSignalEvent objects and hands them to the native side
 * under the single channel name "PluginOneSignalEvent". Each callback builds an event whose type
 * code tells the receiver which fields were filled. It then posts the emit through
 * AldeLia.runOnGLThread instead of emitting on the thread that called it.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class AldeLiaOneSignalListener {
     
    public void onNotification(boolean isActive, String message, String additionalData) {
         // The event is final so the anonymous Runnable can capture it; fields this callback does
         // not set keep the empty-string or false defaults from the event's constructor.
         final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnNotification);
         event.isActive = isActive;
         event.message = message;
         event.additionalData = additionalData;
         AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                 NativeBridge.emit("PluginOneSignalEvent", event);
             }
        });
    };

    public void onGetTags(String message) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnGetTags);
        event.message = message;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    };

    public void onIdsAvailable(String userId, String pushToken) {
        // pushToken receives the registrationId that PluginOneSignal.idsAvailable passes in.
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnIdsAvailable);
        event.userId = userId;
        event.pushToken = pushToken;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
       });
    };

    public void onPostNotification(boolean success, String message) {
        final PluginOneSignalEvent event = new PluginOneSignalEvent(PluginOneSignalEvent.kOnPostNotification);
        event.success = success;
        event.message = message;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginOneSignalEvent", event);
            }
        });
    };
 }
