/*
 * Adapts the Fyber SDK to the plugin's ad-unit contract: configure starts the SDK from a JSON
 * configuration, and play asks for either a rewarded video or an interstitial. SDK callbacks
 * become the availability, play and reward notifications inherited from AbstractAdUnit. An
 * available ad's Intent is launched at once with startActivityForResult, so onActivityResult must
 * be forwarded here for the close to be reported. The stored context is cast to Activity for SDK
 * calls and launches, so the unit must be built with an Activity.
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
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdType;
import com.aldelia.reflect.AdUnitAvailabilityObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike PluginFyber, this unit keeps no pending ad Intent: each play call issues a fresh request
 * and shows the ad as soon as it arrives.
 */
public class FyberUnit extends AbstractAdUnit {
	public static final String TAG = "FyberUnit";

	public FyberUnit(Context ctx) {
		super(ctx);
	}
    
  /**
   * Reads the "version", "id", "token" and "user_id" keys; a RuntimeException while building or
   * starting the SDK is logged and swallowed rather than passed to the caller.
   */
  public void configure(JSON configuration) {
      try {
          Map<String,String> parameters = new HashMap<String,String>();
          parameters.put("framework", "aldelia");
          parameters.put("plugin_version", configuration.get("version").getStringValue());
          Fyber settings = Fyber
                  .with(configuration.get("id").getStringValue(), (Activity) _context)
                  .withParameters(parameters)
                  .withSecurityToken(configuration.get("token").getStringValue());

          String user_id = configuration.get("user_id").getStringValue();
          // A null or empty user id is skipped, so the builder only ever receives a non-empty id.
          if (null != user_id && user_id.length() > 0) {
              settings = settings.withUserId(user_id);
          }

          // Start using the SDK.
          settings.start();
      } catch( java.lang.RuntimeException e ) {
          Log.e(TAG, e.getLocalizedMessage());
      }
  }

  /**
   * Any type other than REWARDED, including null, falls through to an interstitial request;
   * options is not read.
   */
  public void play(AdType adType, JSON options) {
		if (adType == AdType.REWARDED) {
			playRewarded();
		} else {
			playInterstitial();
		}
	}

	@Override
	protected void notifyAdAvailability(boolean available, AdType adType) {
		// Copying to an array first means an observer that adds or removes listeners during
		// notification cannot disturb the loop. The adType argument is not passed on; observers
		// get only this unit and the flag.
		AdUnitAvailabilityObserver[] observers = _availability_listeners.toArray(new AdUnitAvailabilityObserver[0]);
		for (AdUnitAvailabilityObserver observer : observers) {
			observer.onAdAvailable(this, available);
		}
	}

	/**
	 * A currency requester is chained onto the video request so the earned amount arrives through
	 * the currency callback. When no video is available, the unit still reports a failed reward
	 * with amount 0 and empty strings, so the caller gets a reward result even when nothing plays.
	 */
	protected void playRewarded() {
		RequestCallback rewardedVideoCallback = new RequestCallback() {
			@Override
			public void onRequestError(RequestError requestError) {
				notifyAdAvailability(false, AdType.INTERSTITIAL);
				notifyRewardResult("", 0, false, "");
			}

			@Override
			public void onAdAvailable(Intent intent) {
				// ad is available, so let's launch the Rewarded Video experience
				notifyAdAvailability(true, AdType.REWARDED);
				((Activity)_context).startActivityForResult(intent, PluginFyber.REWARDED_VIDEO_REQUEST_CODE);
			}

			@Override
			public void onAdNotAvailable(AdFormat adFormat) {
				notifyAdAvailability(false, AdType.REWARDED);
				notifyRewardResult("", 0, false, "");
			}
		};

		VirtualCurrencyRequester vcRequester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
		RewardedVideoRequester.create(rewardedVideoCallback).withVirtualCurrencyRequester(vcRequester).request((Activity) _context);
	}

	/**
	 * Success passes the currency name, the coin delta narrowed from double to float, and the
	 * currency id; a server error passes its message and a request error its enum constant name,
	 * both with amount 0 and success false.
	 */
	protected VirtualCurrencyCallback createVirtualCurrencyCallback() {
		VirtualCurrencyCallback vc = new VirtualCurrencyCallback() {			
			@Override
			public void onError(VirtualCurrencyErrorResponse error) {
				Log.d(TAG, "Virtual Currency Server error received - " + error.getErrorMessage());
				notifyRewardResult(error.getErrorMessage(), 0, false, "");
			}
			
			@Override
			public void onSuccess(VirtualCurrencyResponse response) {
				double delta = response.getDeltaOfCoins();
				String currencyId = response.getCurrencyId();
				String currencyName = response.getCurrencyName();
				String transactionId = response.getLatestTransactionId();

				notifyRewardResult(currencyName, (float)delta, true, currencyId);
			}
			
			@Override
			public void onRequestError(RequestError requestError) {
				Log.d(TAG, "request error: " + requestError.getDescription());
				notifyRewardResult(requestError.name(), 0, false, "");
			}
		};
		return vc;
	}

	/**
	 * Availability is reported before the ad activity starts; when nothing can be loaded, a
	 * LOAD_FAILED play result follows the negative availability notice.
	 */
	protected void playInterstitial() {
		RequestCallback interstitialCallback = new RequestCallback() {
			@Override
			public void onAdAvailable(Intent intent) {
				notifyAdAvailability(true, AdType.INTERSTITIAL);
				((Activity)_context).startActivityForResult(intent, PluginFyber.INTERSTITIAL_REQUEST_CODE);
			}

			@Override
			public void onAdNotAvailable(AdFormat adFormat) {
				notifyAdAvailability(false, AdType.INTERSTITIAL);
				notifyPlayAdResult(AdType.INTERSTITIAL, AdActionType.LOAD_FAILED, null);
			}

			@Override
			public void onRequestError(RequestError requestError) {
				notifyAdAvailability(false, AdType.INTERSTITIAL);
				notifyPlayAdResult(AdType.INTERSTITIAL, AdActionType.LOAD_FAILED, null);
			}
		};

		InterstitialRequester.create(interstitialCallback).request((Activity)_context);
	}

  public void play() {
		play(AdType.INTERSTITIAL, null);
	}

	public String identify() {
		return getId() + " " + Fyber.RELEASE_VERSION_STRING;
	}

	public String getId() {
		return "Fyber";
	}

	public void onStart() {}
	public void onStop() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public boolean onBackPressed() { return false; }

	/**
	 * Offerwall results are only logged. An interstitial close reports AD_ENDED whatever the
	 * result code. A rewarded video is handled only when resultCode is RESULT_OK, so a cancelled
	 * video produces no reward report here. Returns false in every branch.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Activity result.");
		if (requestCode == PluginFyber.OFFERWALL_REQUEST_CODE) {
			Log.d(TAG, "onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode );
		} else if (requestCode == PluginFyber.INTERSTITIAL_REQUEST_CODE) {
			Log.d(TAG, "onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode );
			InterstitialAdCloseReason closeReason = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
			notifyPlayAdResult(AdType.INTERSTITIAL, AdActionType.AD_ENDED, null);
		} else if (resultCode == Activity.RESULT_OK && requestCode == PluginFyber.REWARDED_VIDEO_REQUEST_CODE) {
			Log.d(TAG, "onActivityResult REWARDED_VIDEO_REQUEST_CODE" + requestCode + " " + resultCode );
			// Starts at the error code, so an engagement status other than the three named ones
			// counts as unsuccessful; "CLOSE_ABORTED", for example, becomes ABORTED and reports
			// success false.
			int statusCode = PluginFyber.FYB_REWARDED_VIDEO_ERROR;
			String engagement_status = data.getStringExtra("ENGAGEMENT_STATUS");
			if (engagement_status.equals("CLOSE_FINISHED")) {
				statusCode = PluginFyber.FYB_REWARDED_VIDEO_FINISHED;
			} else if(engagement_status.equals("CLOSE_ABORTED")) {
				statusCode = PluginFyber.FYB_REWARDED_VIDEO_ABORTED;
			} else if (engagement_status.equals("ERROR")) {
				statusCode = PluginFyber.FYB_REWARDED_VIDEO_ERROR;
			}
			// Only a finished video is reported as a successful reward; all report amount 0.
			notifyRewardResult("", 0, statusCode == PluginFyber.FYB_REWARDED_VIDEO_FINISHED, "");
		}
		return false;
	}
}
