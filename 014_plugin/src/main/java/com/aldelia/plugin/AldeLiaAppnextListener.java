/*
 * Turns Appnext ad callbacks, each tagged with the configured ad name, into PluginAppnextEvent
 * objects and sends them to the native side under the channel name "PluginAppnextEvent". Every
 * public method funnels into callbackWrapper, which builds the event on the calling thread and
 * then emits it on the GL thread.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class AldeLiaAppnextListener {

    public void onAdLoaded(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onAdLoaded, name, "");
    }

    public void onAdClicked(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onAdClicked, name, "");
    }

    public void onAdClosed(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onAdClosed, name, "");
    }

    public void onAdError(String name, String error) {
        callbackWrapper(PluginAppnextEvent.EventType.onAdError, name, error);
    }

    public void onVideoLoaded(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onVideoLoaded, name, "");
    }

    public void onVideoClicked(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onVideoClicked, name, "");
    }

    public void onVideoClosed(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onVideoClosed, name, "");
    }

    public void onVideoError(String name, String error) {
        callbackWrapper(PluginAppnextEvent.EventType.onVideoError, name, error);
    }

    public void onVideoEnded(String name) {
        callbackWrapper(PluginAppnextEvent.EventType.onVideoEnded, name, "");
    }

    /**
     * Events without an error pass an empty string as msg, so the native side sees "" rather than
     * null for the error text.
     */
    private void callbackWrapper(PluginAppnextEvent.EventType evtType, String name, String msg) {
        // The event is built here and captured as final by the Runnable, so only the emit is
        // deferred to the GL thread.
        final PluginAppnextEvent event = new PluginAppnextEvent(evtType, name, msg);

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginAppnextEvent", event);
            }
        });
    }
}
