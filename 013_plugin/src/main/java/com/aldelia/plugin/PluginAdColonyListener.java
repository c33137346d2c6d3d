/*
 * Bridges AdColony SDK callbacks to native code. Each callback captures its arguments and posts a
 * Runnable to the GL thread, where one of the static native methods is called. The finished
 * callback first turns the IAP engagement type into an integer code.
 */
package com.aldelia.plugin;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyIAPEngagement;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class PluginAdColonyListener implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, AdColonyAdListener {
		
	  public void onAdColonyAdAvailabilityChange(final boolean available, final String zoneID) {
		  AldeLia.runOnGLThread(new Runnable() {
			  public void run() {
				  onAdColonyChange(zoneID, available);
			  }
		  });		  
	  }
	  
	  public void onAdColonyAdStarted(final AdColonyAd ad) {
		  AldeLia.runOnGLThread(new Runnable() {
			  public void run() {
				  onAdColonyStarted(ad.iapEnabled());
			  }
		  });
	  }
	  
	  public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {
		  // Stays 0 when IAP is disabled; otherwise NONE, AUTOMATIC, END_CARD and OVERLAY map to 0
		  // to 3, and any other value leaves 0.
		  int engage = 0;

		  // shown, iapEnabled, iapProductID, iapEngagementType
		  if (ad.iapEnabled()) {
			  AdColonyIAPEngagement en = ad.iapEngagementType();
			  switch (en) {
				  case NONE:
					  engage = 0;
					  break;
				  case AUTOMATIC:
					  engage = 1;
					  break;
				  case END_CARD:
					  engage = 2;
					  break;
				  case OVERLAY:
					  engage = 3;
					  break;
			  }			  
		  }
		  
		  // A final copy is needed so the anonymous Runnable can capture the code.
		  final int f_engage = engage;
		  
		  AldeLia.runOnGLThread(new Runnable() {
			  public void run() {
				  // shown, iapEnabled and iapProductID are read from the ad later, on the GL
				  // thread, not when the callback fires.
				  onAdColonyFinished(ad.shown(), ad.iapEnabled(), ad.iapProductID(), f_engage);
			  }
		  });
	  }
	  
	  public void onAdColonyV4VCReward(final AdColonyV4VCReward reward) {
		  AldeLia.runOnGLThread(new Runnable() {
			  public void run() {
				  onAdColonyReward(reward.name(), reward.amount(), reward.success());
			  }
		  });		  
	  }
	  
	  /**
	   * Implemented in native code, so the native side must provide these exact names and
	   * signatures.
	   */
	  private static native void onAdColonyChange(String zoneID, boolean available);
	  private static native void onAdColonyReward(String name, int amount, boolean success);
	  private static native void onAdColonyStarted(boolean iapEnabled);
	  private static native void onAdColonyFinished(boolean shown, boolean iapEnabled, String iapProductID, int engagementType);	  
	}
