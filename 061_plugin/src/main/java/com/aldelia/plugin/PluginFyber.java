/*
 * Connects the Fyber SDK's rewarded video, interstitial, offer wall and virtual currency requests
 * to a PluginFyberListener. configure must run first: it sets the debug flag, starts Fyber with
 * the app id, security token, framework tags and optional user id, and registers this object with
 * AldeLia. Each request method gets back an ad Intent. Rewarded video and interstitial Intents are
 * kept in fields until the matching show method launches them with startActivityForResult. An
 * offer wall Intent is launched at once. onActivityResult tells the three flows apart by request
 * code and reports each outcome to the listener.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PluginFyber implements InterfaceAds, PluginListener {
	private Context mContext = null;
	/**
	 * Holds the Intent from the last successful rewarded video request, and null after an error or
	 * when no ad is available. Showing the ad does not clear it.
	 */
	private Intent mRewardedVideoActivity = null;
	private Intent mInterstitialActivity = null;
	private PluginFyberListener mListener = null;
	/**
	 * Static, so one setDebug call covers every instance. It gates only LogD; LogE always logs.
	 */
	private static boolean mDebug = false;
	private static final String TAG = "PluginFyber";
	/**
	 * These three codes must stay distinct from each other and from other request codes the host
	 * activity uses, because onActivityResult routes purely on requestCode.
	 */
	private static final int OFFERWALL_REQUEST_CODE = 879510;
	private static final int INTERSTITIAL_REQUEST_CODE = 879511;
	private static final int REWARDED_VIDEO_REQUEST_CODE = 879512;
	/**
	 * Sent as-is to the native side through onRewardedVideoStatus, so the native code must agree
	 * on these numbers. Note that error is 3 and aborted is 4.
	 */
	private static final int FYB_REWARDED_VIDEO_STARTED = 1;
	private static final int FYB_REWARDED_VIDEO_FINISHED = 2;
	private static final int FYB_REWARDED_VIDEO_ABORTED = 4;
	private static final int FYB_REWARDED_VIDEO_ERROR = 3;

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The context must be an Activity: getActivity casts it, so configure and the show methods
	 * would throw ClassCastException otherwise.
	 */
	public PluginFyber(Context context) {
		mContext = context;
		mListener = new PluginFyberListener();
	}

	private Activity getActivity() {
		return (Activity) mContext;
	}

	// InterfaceAds
	@Override
	public void init(Hashtable<String, String> params) {
	}

	@Override
	public void configure(boolean debug, String appId, String userId, String securityToken,
			String pluginVersionCode) {

		// Set before the SDK starts, so the LogD in the catch below already follows the caller's
		// choice.
		setDebug(debug);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("framework", "aldelia");
			params.put("plugin_version", pluginVersionCode);
			Fyber fb = Fyber.with(appId, getActivity()).withParameters(params).withSecurityToken(securityToken);
			// A null or empty user id leaves the builder without one.
			if (userId != null && userId.length() > 0)
				fb = fb.withUserId(userId);
			fb.start();
		} catch (RuntimeException ex) {
			LogD(ex.getLocalizedMessage());
		}

		// Registers this instance with AldeLia as a PluginListener, the interface the lifecycle
		// and onActivityResult methods below belong to.
		AldeLia.addListener(this);
	}

	@Override
	public void requestRewardedVideo(final String placementId) {

		try {
			// Set the Request callbacks
			final RequestCallback requestCallback = new RequestCallback() {
				// Received some error
				@Override
				public void onRequestError(RequestError requestError) {
					LogD("Something went wrong with the request: " + requestError.getDescription());
					// The field is cleared before notifying, so a stale Intent from an earlier
					// request cannot be shown after a failed one.
					mRewardedVideoActivity = null;
					mListener.onRewardedVideoAvailable(false);
				}

				// The ad is available
				@Override
				public void onAdAvailable(Intent intent) {
					// The Intent is stored before the listener hears true, so a showRewardedVideo
					// call made in response finds it.
					mRewardedVideoActivity = intent;
					LogD("Offers are available");
					mListener.onRewardedVideoAvailable(true);
				}

				// There's no offer available
				@Override
				public void onAdNotAvailable(AdFormat adFormat) {
					mRewardedVideoActivity = null;
					LogD("No ad available");
					mListener.onRewardedVideoAvailable(false);
				}
			};
			// This will request Rewarded Video ads and execute the request
			// callbacks configured above
			AldeLia.runOnMainThread(new Runnable() {
				public void run() {
					// Attaching a currency requester makes the video flow also report through
					// createVirtualCurrencyCallback, the same path requestDeltaOfCoins uses.
					VirtualCurrencyRequester virtualCurrencyRequester =
							VirtualCurrencyRequester.create(createVirtualCurrencyCallback());

					// Starts the rewarded video request process
					RewardedVideoRequester.create(requestCallback)
							// Attach a virtual currency request to the video
							.withVirtualCurrencyRequester(virtualCurrencyRequester)
							.request(getActivity());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void showRewardedVideo() {
		// Without a prior successful request this only logs, and nothing reaches the listener.
		if (mRewardedVideoActivity != null) {
			getActivity().startActivityForResult(mRewardedVideoActivity, REWARDED_VIDEO_REQUEST_CODE);
		} else {
			LogD("call 'requestRewardedVideo' first");
		}
	}

	@Override
	public void requestInterstitial(final String placementId) {
		// Set the Request callbacks
		final RequestCallback requestCallback = new RequestCallback() {

			@Override
			public void onAdAvailable(Intent intent) {
				// Keep the ad Intent until showInterstitial is called
				mInterstitialActivity = intent;
				// Availability is reported as a boolean only; the Intent stays here until
				// showInterstitial launches it.
				mListener.onCanShowInterstitial(true);
			}

			@Override
			public void onAdNotAvailable(AdFormat adFormat) {
				// Handle no ad available
				mInterstitialActivity = null;
				mListener.onCanShowInterstitial(false);
			}

			@Override
			public void onRequestError(RequestError requestError) {
				// Handle the error
				mInterstitialActivity = null;
				mListener.onCanShowInterstitial(false);
			}
		};

		// Starts the interstitial request process
		InterstitialRequester.create(requestCallback).request(getActivity());
	}

	@Override
	public void showInterstitial() {
		if (mInterstitialActivity != null) {
			getActivity().startActivityForResult(mInterstitialActivity, INTERSTITIAL_REQUEST_CODE);
		} else {
			LogD("call 'requestInterstitial' first");
		}
	}

	@Override
	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "8.0.0";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	@Override
	public void showOfferWall() {
		// Unlike the other flows, nothing is stored: an available wall is launched immediately.
		// Both error and no-ad report 3, while a launched wall later reports the activity's raw
		// resultCode through onActivityResult.
		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onRequestError(RequestError requestError) {
				LogD("Something went wrong with the request: " + requestError.getDescription());
				mListener.onOfferWallFinish(FYB_REWARDED_VIDEO_ERROR);
			}

			@Override
			public void onAdAvailable(Intent intent) {
				LogD("Offers are available");
				getActivity().startActivityForResult(intent, OFFERWALL_REQUEST_CODE);
			}

			@Override
			public void onAdNotAvailable(AdFormat adFormat) {
				LogD("No ad available");
				mListener.onOfferWallFinish(FYB_REWARDED_VIDEO_ERROR);
			}
		};

		// Create an offer wall requester
		OfferWallRequester.create(requestCallback)
				.closeOnRedirect(false)
				.request(mContext);
	}

	@Override
	public void requestDeltaOfCoins(String currencyId) {
		LogD("request delta of coins with currentcy id " + currencyId);
		VirtualCurrencyRequester virtualCurrencyRequester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());

		// A null or empty id leaves the requester without forCurrencyId.
		if (currencyId != null && currencyId.length() > 0)
			virtualCurrencyRequester = virtualCurrencyRequester.forCurrencyId(currencyId);
		virtualCurrencyRequester.request(mContext);
	}

	/**
	 * Builds a fresh callback per request. Both failure kinds, request error and server error,
	 * collapse into onVirtualCurrencyFailed with just a message string.
	 */
	protected VirtualCurrencyCallback createVirtualCurrencyCallback() {
		VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback() {
			@Override
			public void onRequestError(RequestError error) {
				LogD("request error: " + error.getDescription());
				mListener.onVirtualCurrencyFailed(error.getDescription());
			}

			@Override
			public void onSuccess(VirtualCurrencyResponse response) {
				double deltaOfCoins = response.getDeltaOfCoins();
				String currencyId = response.getCurrencyId();
				String currencyName = response.getCurrencyName();
				String latestTransactionId = response.getLatestTransactionId();
				mListener.onVirtualCurrencySuccess(deltaOfCoins, currencyId, currencyName, latestTransactionId);
			}

			@Override
			public void onError(VirtualCurrencyErrorResponse error) {
				LogD("Virtual Currency Server error received - " + error.getErrorMessage());
				mListener.onVirtualCurrencyFailed(error.getErrorMessage());
			}
		};
		return virtualCurrencyCallback;
	}

	@Override
	public void showAds(Hashtable<String, String> params) {
	}

	@Override
	public void hideAds(Hashtable<String, String> params) {
	}

	// PluginListener
	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Offer wall and interstitial results are forwarded for any resultCode. A rewarded video
	 * result is handled only when resultCode is RESULT_OK.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		LogD("onActivityResult");
		if (requestCode == OFFERWALL_REQUEST_CODE) {
			LogD("onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode);
			mListener.onOfferWallFinish(resultCode);
		} else if (requestCode == INTERSTITIAL_REQUEST_CODE) {
			LogD("onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode);
			// The interstitial close reason arrives as a serializable extra and is forwarded as
			// its toString text.
			InterstitialAdCloseReason status = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
			mListener.onInterstitialDismiss(status.toString());
		} else if (resultCode == Activity.RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE) {
			LogD("onActivityResult REWARDED_VIDEO_REQUEST_CODE" + requestCode + " " + resultCode);
			String status = data.getStringExtra("ENGAGEMENT_STATUS");

			// Maps the engagement string to a status number: "CLOSE_FINISHED" gives 2,
			// "CLOSE_ABORTED" gives 4, and "ERROR" or any other string stays at 3. The raw string
			// is passed along too.
			int fyber_status = FYB_REWARDED_VIDEO_ERROR;
			if (status.equals("CLOSE_FINISHED")) {
				fyber_status = FYB_REWARDED_VIDEO_FINISHED;
			}
			else if (status.equals("CLOSE_ABORTED")) {
				fyber_status = FYB_REWARDED_VIDEO_ABORTED;
			}
			else if (status.equals("ERROR")) {
				fyber_status = FYB_REWARDED_VIDEO_ERROR;
			}

			mListener.onRewardedVideoStatus(fyber_status, status);
		}

		// Returns false for every request code, including the three handled above.
		return false;
	}
}
