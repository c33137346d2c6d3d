/*
 * Default sink for ad callbacks. Each method wraps its arguments in a PluginAdMobEvent and posts a
 * task to the GL thread that emits it through NativeBridge under the name PluginAdMobEvent. Only a
 * load failure carries a real message, and the other events pass an empty string.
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
	
	
	private void callbackWrapper(PluginAdMobEvent.EventType evtType, String name, String msg) {
		final PluginAdMobEvent event = new PluginAdMobEvent(evtType, name, msg);
		AldeLia.runOnGLThread(new Runnable() {
	        @Override
	        public void run() {        
	        	NativeBridge.emit("PluginAdMobEvent", event);        
	        }
	    });
	}

}
