/*
 * Loads and shows one AdMob app open ad and reports its lifecycle to a PluginAdMobListener. load
 * stores the context, ad unit ID and name, gets an Application from the context and requests an
 * ad. The load callback keeps the ad and attaches a full-screen callback that clears it on dismiss
 * or on a failed show. show presents the stored ad on an Activity, and expects onAdLoaded to have
 * stored one first. isAdAvailable reports whether a loaded ad is less than four hours old.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdMobAdAppOpen {
	// reference to your AppOpenAd.
	private AppOpenAd mAppOpenAd = null;
	private boolean adShowing = false;
	private String adName = "";
	private String adID = "";
	private Context ctx = null;
	private long adReqTime = 0;
	private long adLoadTime = 0;
	private PluginAdMobListener mListener = null;
	
	/**
	 * Repeats the last request: the empty ID and name leave the stored values in place, and ctx is
	 * the context saved by an earlier load.
	 */
	protected void reload() {
		load(ctx, "", "");
	}

	protected void load(Context context, String sAdID, String name) {
		if (null != context)
			ctx = context;

		if (null != sAdID && sAdID.length() > 0)
			adID = sAdID;

		if (null != name && name.length() > 0)
			adName = name;

		// Tests the argument rather than ctx, so a call with a null context stops here even when
		// an earlier context was stored.
		if (null == context) return;
		if (null == adID || 0 == adID.length()) return;

		Application app = null;

		// The SDK is given the Application; an Activity is mapped to its Application, and any
		// other kind of Context ends the call.
		if (ctx instanceof Application) {
			app = (Application)ctx;
		} else if (ctx instanceof Activity) {
			Activity act = (Activity)ctx;
			app = act.getApplication();
		}
		if (null == app) return;

		long now = new Date().getTime();
		// Drops a request made within 500 ms of the last one issued; for example, a request at
		// t=1000 followed by one at t=1300 gives 300 < 500 and returns.
		if (now - adReqTime < 500) {
			Log.w("PluginAdMob", "interval from the previous appopenad request is less than 500ms, ignore this request");
			return;
		}

		AdRequest request = new AdRequest.Builder().build();
		AppOpenAd.load(app, adID, request, Utils.getOrientation(ctx), new AppOpenAd.AppOpenAdLoadCallback(){
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
				// Called when an app open ad has loaded.
				mAppOpenAd = appOpenAd;
				// Feeds the four-hour freshness check in isAdAvailable.
				adLoadTime = (new Date()).getTime();
				if (null != mListener) {
					mListener.onAdLoaded(adName);
				}

				mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback(){
					public void onAdDismissedFullScreenContent() {
						// The ad is dropped once it is dismissed, so each loaded ad is shown at
						// most once and a new load is needed.
						mAppOpenAd = null;
						adShowing = false;
						if (null != mListener) {
							mListener.onAdClosed(adName);
						}
					}

					public void onAdFailedToShowFullScreenContent(AdError adError) {
						mAppOpenAd = null;
						if (null != mListener) {
							mListener.onAdFailedToShow(adName, adError);
						}
					}

					public void onAdShowedFullScreenContent() {
						adShowing = true;
						if (null != mListener) {
							mListener.onAdOpened(adName);
						}
					}
				});
			}

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Called when an app open ad has failed to load.
				mAppOpenAd = null;
				if (null != mListener) {
					mListener.onAdFailedToLoad(adName, loadAdError.toString());
				}
	        }
       });

		// Stamped when the request is sent, not when it completes; the early returns above leave
		// it unchanged, so a rejected call does not restart the 500 ms window.
		adReqTime = (new Date()).getTime();
    }

	protected void show(Activity act) {
		// adShowing is set in onAdShowedFullScreenContent and cleared on dismiss, so a second show
		// during display is ignored.
		if (adShowing) {
			Log.w("PluginAdMob", "appopen ad is showing");
			return;
		}
		if (null == act) {
			Log.w("PluginAdMob", "activity is null");
			return;
		}
		mAppOpenAd.show(act);
	}

	/** Check if ad exists and can be shown. */
	public boolean isAdAvailable() {
		return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
	}

	public void setListener(PluginAdMobListener listener) {
		mListener = listener;
	}

	/** Check how much time has passed since the ad was loaded. */
	private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
		// While adLoadTime is still 0 the difference equals the whole epoch time, so the check
		// fails; with 4 hours the limit is 3600000 × 4 = 14400000 ms.
		long dateDifference = (new Date()).getTime() - adLoadTime;
		long numMilliSecondsPerHour = 3600000;
		return dateDifference < (numMilliSecondsPerHour * numHours);
	}
}
