/*
 * Takes ad callbacks keyed by ad name and turns them into events. Every callback except onReward
 * goes through callbackWrapper, which builds a message event. onReward builds the reward form with
 * currency and amount. The event is built on the calling thread, and only the emit is deferred.
 */
package com.aldelia.plugin;

import com.google.android.gms.ads.AdError;
import com.aldelia.jnibridge.NativeBridge;

/**
 * Turns each ad callback into a PluginAdMobEvent emitted through NativeBridge, posted with
 * AldeLia.runOnGLThread.
 */
public class PluginAdMobListener {

	public void onAdClosed(String adName) {
		callbackWrapper(PluginAdMobEvent.EventType.adClosed, adName, "");
	}

	public void onAdFailedToLoad(String adName, String errorCode) {
		callbackWrapper(PluginAdMobEvent.EventType.adFailedToLoad, adName, errorCode);
	}

	public void onAdLeftApplication(String adName) {
		callbackWrapper(PluginAdMobEvent.EventType.adLeftApplication, adName, "");
	}

	public void onAdLoaded(String adName) {
		callbackWrapper(PluginAdMobEvent.EventType.adLoaded, adName, "");
	}

	public void onAdOpened(String adName) {
		callbackWrapper(PluginAdMobEvent.EventType.adOpened, adName, "");
	}

	public void onReward(final String adName, final String currency, final double amount) {
		final PluginAdMobEvent event = new PluginAdMobEvent(PluginAdMobEvent.EventType.adReward, adName, currency, amount);
		AldeLia.runOnGLThread(new Runnable() {
			public void run() {
				NativeBridge.emit("PluginAdMobEvent", event);
			}
		});
	}

	public void onAdFailedToShow(String adName, AdError errorCode) {
		String err = "";
		// A null AdError becomes an empty message rather than null.
		if (null != errorCode)
			err = errorCode.getMessage();
		callbackWrapper(PluginAdMobEvent.EventType.adFailedToShow, adName, err);
	}

	public void onAdClicked(String adName) {
		callbackWrapper(PluginAdMobEvent.EventType.adClicked, adName, "");
	}

	/**
	 * The errorCode argument ends up in the event's message field. Callers with no error pass an
	 * empty string, so getMessage returns an empty string for those events, not null.
	 */
	private void callbackWrapper(PluginAdMobEvent.EventType evtType, String adName, String errorCode) {
		final PluginAdMobEvent event = new PluginAdMobEvent(evtType, adName, errorCode);
		AldeLia.runOnGLThread(new Runnable() {
			public void run() {
				NativeBridge.emit("PluginAdMobEvent", event);
			}
		});
	}

	private String getRewardErrorMsg(int errorCode) {
		return "UNKNOW ERROR";
	}

}
