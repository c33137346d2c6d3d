/*
 * Exposes AdColony to a native-driven plugin layer. initialize configures the SDK once from JSON
 * and routes availability and reward events to one PluginAdColonyListener, which is also attached
 * to every ad shown. playAds moves to the main thread and shows either a rewarded ad with optional
 * confirmation and results dialogs or a plain video ad. Most other methods pass straight through
 * to static SDK calls, and the lifecycle hooks forward pause and resume; the Context must be an
 * Activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.Hashtable;

public class PluginAdColony implements InterfaceAds, PluginListener {
	private Context mContext;
	/**
	 * Static, so one setDebug call affects every instance and the static LogD.
	 */
	private static boolean mDebug;
	private boolean _initialized = false;
	private String mClientOptions;
	private PluginAdColonyListener mListener;

	static final String TAG = "PluginAdColony";
	
	/**
	 * Logs the exception through Log and also prints its stack trace.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}

	public PluginAdColony(Context ctx) {
		mContext = ctx;
		mListener = new PluginAdColonyListener();
	}

	private Activity getActivity() {
		return (Activity)mContext;
	}
	
	public void init(Hashtable<String, String> params) {
	}
	
	public void initialize(JSON obj) {
		// Later calls return at once, even with a different config.
		if (_initialized) return;
		_initialized = true;
		// Registers for the lifecycle callbacks below so the SDK is paused and resumed with the
		// activity.
		AldeLia.addListener(this);

        String app_id = obj.get("id").getStringValue();
        
        String[] zone_ids = obj.get("ads", ".*", "zone").asStringArray();	

        AdColony.configure(getActivity(), mClientOptions, app_id, zone_ids);
        AdColony.addAdAvailabilityListener(mListener);
        AdColony.addV4VCListener(mListener);
	}
	
    public void playAds(final String zoneID, final boolean v4vc, final boolean showPrePopup, final boolean showPostPopup) {
		// Ad display is always posted to the main thread, whatever thread playAds is called on.
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (v4vc) {
					playV4vc(zoneID, showPrePopup, showPostPopup);
				}
				else {
					playVideoAd(zoneID);
				}
			}
		});
    }
	
	private void playVideoAd(String zone_id) {
		AdColonyVideoAd ad = new AdColonyVideoAd(zone_id);
        ad.withListener(mListener);
        ad.show();
	}
	
	private void playV4vc(String zone_id, boolean showPrePopup, boolean showPostPopup) {
		AdColonyV4VCAd ad = new AdColonyV4VCAd(zone_id);
		ad.withListener(mListener);
        ad.withConfirmationDialog(showPrePopup);
        ad.withResultsDialog(showPostPopup);
        ad.show();		
	}

    /**
     * Returns the SDK's status string for the zone unchanged.
     */
    public String zoneStatusForZone(String zone_id) {
        return AdColony.statusForZone(zone_id);
    }

	public void showAds(Hashtable<String, String> params) {
	}
	
    public void hideAds(Hashtable<String, String> params) {
    }

    public void setDebug(boolean b) {
    	mDebug = b;
    }
    
    public void setCustomID(String str) {
        AdColony.setCustomID(str);
    }

    public String getSDKVersion() {
    	return "2.2.1";
    }
    
    public String getPluginVersion() {
    	return "1.0";
    }
    
    public String getCustomID() {
        return AdColony.getCustomID();
    }
    
    public String getUniqueDeviceID() {  
        return AdColony.getDeviceID();
    }
    
    public void cancelAd() {
        AdColony.cancelVideo();
    }

    /**
     * Arguments are reordered to product, transaction, currency, price for the SDK; quantity is
     * not passed on, and any exception is logged and swallowed.
     */
    public void notifyIAPComplete(String transactionID, String productID, int quantity, double price, String currencyCode) {
        try {
            AdColony.notifyIAPComplete(productID, transactionID, currencyCode, price);
        } catch ( Exception e ) {
            LogE("Exception in notifyIAPComplete", e);
        }
    }

	//
	// LifeCycle Listeners
	//
	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
		AdColony.pause();
	}

	@Override
	public void onResume() {
		// Resuming the SDK needs the Activity.
		AdColony.resume(getActivity());
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// False means the result was not consumed here.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// False leaves back-press handling to others.
		return false;
	}
   
}
