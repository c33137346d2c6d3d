/*
 * Turns AdMob callbacks into PluginAdMobEvent objects and emits each under the name
 * "PluginAdMobEvent" through NativeBridge. The event object is built on the calling thread. Only
 * the emit is deferred to the GL thread through AldeLia.runOnGLThread.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class PluginAdMobListener {
    public void onAdClosed(String name) {
        // Callbacks without a message pass "" rather than null, so getMessage returns "" for these
        // events.
        callbackWrapper(PluginAdMobEvent.EventType.adClosed, name, "");
    }

    public void onAdFailedToLoad(String name, String msg) {
        callbackWrapper(PluginAdMobEvent.EventType.adFailedToLoad, name, msg);
    }

    public void onAdLeftApplication(String name) {
        callbackWrapper(PluginAdMobEvent.EventType.adLeftApplication, name, "");
    }

    public void onAdLoaded(String name) {
        callbackWrapper(PluginAdMobEvent.EventType.adLoaded, name, "");
    }

    public void onAdOpened(String name) {
        callbackWrapper(PluginAdMobEvent.EventType.adOpened, name, "");
    }

    /**
     * Uses the reward constructor, so currency and amount travel with the event while the message
     * stays null.
     */
    public void onReward(final String name, final String currency, final double amount){
        final PluginAdMobEvent event = new PluginAdMobEvent(PluginAdMobEvent.EventType.adReward, name, currency, amount);

        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginAdMobEvent", event);
            }
        });
    }

    /**
     * Shared path for every non-reward callback, using the message constructor.
     */
    private void callbackWrapper(PluginAdMobEvent.EventType evtType, String name, String msg) {
        final PluginAdMobEvent event = new PluginAdMobEvent(evtType, name, msg);

        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                NativeBridge.emit("PluginAdMobEvent", event);
            }
        });
    }
}
