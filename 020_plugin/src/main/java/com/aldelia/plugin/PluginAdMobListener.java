/*
 * Turns ad lifecycle callbacks into PluginAdMobEvent objects and emits each under the name
 * "PluginAdMobEvent" through NativeBridge, posted to the GL thread with AldeLia.runOnGLThread.
 * Most handlers pass an event type, the ad name and a message through callbackWrapper; onReward
 * builds an event carrying currency and amount instead, and onAdFailedToShow first converts its
 * numeric code into a message.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;

public class PluginAdMobListener {
    public void onAdClosed(String name) {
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

    public void onReward(String name, String currency, double amount) {
        // Built on the calling thread and made final so the runnable can capture it.
        final PluginAdMobEvent event =
                new PluginAdMobEvent(PluginAdMobEvent.EventType.adReward, name, currency, amount);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginAdMobEvent", event);
            }
        });
    }

    public void onAdFailedToShow(String name, int errorCode) {
        callbackWrapper(PluginAdMobEvent.EventType.adFailedToShow, name, getRewardErrorMsg(errorCode));
    }

    public void onAdClicked(String name) {
        callbackWrapper(PluginAdMobEvent.EventType.adClicked, name, "");
    }

    /**
     * The event is built here, but emission is queued to the GL thread rather than done on the
     * calling thread.
     */
    private void callbackWrapper(PluginAdMobEvent.EventType evtType, String name, String msg) {
        final PluginAdMobEvent event = new PluginAdMobEvent(evtType, name, msg);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginAdMobEvent", event);
            }
        });
    }

    /**
     * Codes 0 to 3 map to fixed names and any other value yields "UNKNOW ERROR"; e.g. 5 gives
     * "UNKNOW ERROR", while AdMobAdAppOpen's 0 gives "ERROR_CODE_INTERNAL_ERROR".
     */
    private String getRewardErrorMsg(int errorCode) {
        switch (errorCode) {
            case 0:
                return "ERROR_CODE_INTERNAL_ERROR";
            case 1:
                return "ERROR_CODE_AD_REUSED";
            case 2:
                return "ERROR_CODE_NOT_READY";
            case 3:
                return "ERROR_CODE_APP_NOT_FOREGROUND";
        }
        return "UNKNOW ERROR";
    }
}
