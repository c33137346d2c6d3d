/*
 * Connects the Fyber ad SDK to the AldeLia plugin layer and forwards every ad and currency outcome
 * to a PluginFyberListener. configure must run first: it starts the SDK and registers this object
 * with AldeLia so that onActivityResult receives the results of the ad activities. The request
 * methods cache the Intent that the SDK hands back in mInterstitialActivity or
 * mRewardedVideoActivity. The show methods launch that cached Intent with a distinct request code.
 * onActivityResult then sorts results by those codes and reports them to the listener, while the
 * virtual currency callback reports coin deltas or failures.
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

public class PluginFyber implements InterfaceAds , PluginListener {
    /**
     * Held as a Context but cast to Activity by getActivity, so the plugin must be built with an
     * Activity.
     */
    private Context mContext = null;
    private Intent mRewardedVideoActivity = null;
    private Intent mInterstitialActivity = null;
    private PluginFyberListener mListener = null;

    /**
     * Static, so setDebug on any instance turns debug logging on or off for every instance.
     */
    private static boolean mDebug = false;
    private static final String TAG = "PluginFyber";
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
     * The three codes only need to differ from each other and from other request codes the host
     * activity uses, since onActivityResult matches on them.
     */
    private static final int OFFERWALL_REQUEST_CODE = 879510;
    private static final int INTERSTITIAL_REQUEST_CODE = 879511;
    private static final int REWARDED_VIDEO_REQUEST_CODE = 879512;

    public PluginFyber(Context ctx) {
        mContext = ctx;
        mListener = new PluginFyberListener();
    }

    private Activity getActivity() {
        return (Activity)mContext;
    }

    public void init(Hashtable<String, String> config) {

    }

	/**
	 * Any RuntimeException from SDK setup is logged at debug level only, and the listener is still
	 * registered, so the plugin keeps receiving activity results even if start failed.
	 */
	public void configure(boolean debug, String appId, String userId, String securityToken,
            String pluginVersion) {
        setDebug(debug);
        try {
            // Extra parameters sent with the SDK start so the integration can identify this
            // framework and the given plugin version.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("framework", "aldelia");
            parameters.put("plugin_version", pluginVersion);
            Fyber fyberSettings = Fyber.with(appId, this.getActivity())
                    .withParameters(parameters)
                    .withSecurityToken(securityToken);
            // A null or empty userId leaves the user id unset for the SDK.
            if (userId != null && userId.length() > 0) {
                fyberSettings = fyberSettings.withUserId(userId);
            }
            fyberSettings.start();
        } catch (RuntimeException e) {
            LogD(e.getLocalizedMessage());
        }
        AldeLia.addListener(this);
    }

    /**
     * Results arrive asynchronously through createVirtualCurrencyCallback; a null or empty
     * currencyId asks without a currency filter.
     */
    public void requestDeltaOfCoins(String currencyId) {
        LogD("request delta of coins with currentcy id " + currencyId);
        VirtualCurrencyRequester vcsRequester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
        if (currencyId != null && currencyId.length() > 0) {
            vcsRequester = vcsRequester.forCurrencyId(currencyId);
        }
        vcsRequester.request(mContext);
    }

	/**
	 * Unlike interstitials and rewarded video, the offer wall is launched as soon as it is
	 * available instead of being cached for a later show call.
	 */
	public void showOfferWall() {
		RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                LogD("Offers are available");
                getActivity().startActivityForResult(intent, OFFERWALL_REQUEST_CODE);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                LogD("No ad available");
                // Both the unavailable case and the error case report the same value 3, so the
                // listener cannot tell them apart.
                mListener.onOfferWallFinish(3);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                LogD("Something went wrong with the request: " + requestError.getDescription());
                mListener.onOfferWallFinish(3);
            }
        };

        // Passed to closeOnRedirect, so the offer wall is not closed when the user follows an
        // offer out of it.
        boolean onclickCloseOfferwall = false ;
        OfferWallRequester.create(requestCallback)
                        .closeOnRedirect(onclickCloseOfferwall)
                        .request(mContext);
	}

	  /**
	   * placementID is not passed to the requester. Each callback overwrites
	   * mInterstitialActivity, so only the latest answer decides what showInterstitial launches.
	   */
	  public void requestInterstitial(String placementID) {
      RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                mInterstitialActivity = intent;
                mListener.onCanShowInterstitial(true);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                mInterstitialActivity = null;
                mListener.onCanShowInterstitial(false);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                mInterstitialActivity =  null;
                mListener.onCanShowInterstitial(false);
            }

      };
      InterstitialRequester.create(requestCallback).request(this.getActivity());
	}

	  /**
	   * The cached Intent is not cleared after launch, so a second call reuses it until
	   * requestInterstitial replaces it.
	   */
	  public void showInterstitial() {
      if (mInterstitialActivity != null) {
          getActivity().startActivityForResult(mInterstitialActivity, INTERSTITIAL_REQUEST_CODE);
      } else {
          LogD("call 'requestInterstitial' first");
      }
	}

	  public void showRewardedVideo() {
      if (mRewardedVideoActivity != null) {
          getActivity().startActivityForResult(mRewardedVideoActivity, REWARDED_VIDEO_REQUEST_CODE);
      } else {
          LogD("call 'requestRewardedVideo' first");
      }
	}

	  /**
	   * A successful answer stores the Intent for showRewardedVideo. Any failure or unavailability
	   * sets it to null and reports false, so availability always matches the cached value.
	   */
	  public void requestRewardedVideo(String placementID) {
      try {
          // Declared final so the Runnable posted below can capture it.
          final RequestCallback requestCallback = new RequestCallback() {
                @Override
                public void onRequestError(RequestError requestError) {
                    LogD("Something went wrong with the request: " + requestError.getDescription());
                    mRewardedVideoActivity = null;
                    mListener.onRewardedVideoAvailable(false);
                }

                @Override
                public void onAdAvailable(Intent intent) {
                    mRewardedVideoActivity = intent;
                    LogD("Offers are available");
                    mListener.onRewardedVideoAvailable(true);
                }

                @Override
                public void onAdNotAvailable(AdFormat adFormat) {
                    mRewardedVideoActivity = null;
                    LogD("No ad available");
                    mListener.onRewardedVideoAvailable(false);
                }
          };
          // The requester is built and sent on the main thread through AldeLia. The request
          // therefore runs after this method returns, and the try block only catches errors from
          // building the callback or posting the Runnable.
          AldeLia.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                  // A fresh currency requester is attached, so coin rewards earned by watching the
                  // video come back through the same callback as requestDeltaOfCoins.
                  VirtualCurrencyRequester vcsRequester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
                  RewardedVideoRequester.
                          create(requestCallback).
                          withVirtualCurrencyRequester(vcsRequester).
                          request(getActivity());
              }
          });
      } catch (Exception e) {
          e.printStackTrace();
      }

	}

    /**
     * Shared by requestDeltaOfCoins and requestRewardedVideo. A request error and a server error
     * both end in onVirtualCurrencyFailed with their message, and success passes the delta,
     * currency id, name and latest transaction id unchanged.
     */
    protected VirtualCurrencyCallback createVirtualCurrencyCallback() {
        VirtualCurrencyCallback callback = new VirtualCurrencyCallback() {
            @Override
            public void onRequestError(RequestError requestError) {
                LogD("request error: " + requestError.getDescription());
                mListener.onVirtualCurrencyFailed(requestError.getDescription());
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                double delta = virtualCurrencyResponse.getDeltaOfCoins();
                String currencyId = virtualCurrencyResponse.getCurrencyId();
                String currencyName = virtualCurrencyResponse.getCurrencyName();
                String transactionId = virtualCurrencyResponse.getLatestTransactionId();
                mListener.onVirtualCurrencySuccess(delta, currencyId, currencyName, transactionId);
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                LogD("Virtual Currency Server error received - " + virtualCurrencyErrorResponse.getErrorMessage());
                mListener.onVirtualCurrencyFailed(virtualCurrencyErrorResponse.getErrorMessage());
            }
        };

        return callback;
    }

    public void showAds(Hashtable<String, String> config) {
    }

    public void hideAds(Hashtable<String, String> config) {
    }

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Fixed strings returned as is; nothing here reads the actual SDK version.
	 */
	public String getSDKVersion() {
		return "8.0.0";
	}

	public String getPluginVersion() {
		return "1.0";
	}

  public void onStart() {

  }

  public void onStop() {

  }

  public void onResume() {

  }

  public void onDestroy() {

  }

  public void onPause() {

  }
  public boolean onBackPressed() {
    return false;
  }

  /**
   * Always returns false whatever the request code, and results with unknown codes are ignored.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    LogD("onActivityResult");
    // For the offer wall the raw resultCode of the activity is passed straight to the listener.
    if (requestCode == OFFERWALL_REQUEST_CODE) {
        LogD("onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode);
        mListener.onOfferWallFinish(resultCode);
    } else if (requestCode == INTERSTITIAL_REQUEST_CODE) {
        LogD("onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode);
        // The close reason is read from the "AD_STATUS" extra and passed on as its string form.
        InterstitialAdCloseReason adStatus =
                (InterstitialAdCloseReason)data.getSerializableExtra("AD_STATUS");
        mListener.onInterstitialDismiss(adStatus.toString());
    } else if (resultCode == Activity.RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE) {
        LogD("onActivityResult REWARDED_VIDEO_REQUEST_CODE" + requestCode + " " + resultCode);
        // Map the engagement status to 1 = finished, 2 = aborted, 3 = error, -1 = unknown.
        String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");
        // Matching is exact and case-sensitive; for example "CLOSE_ABORTED" gives 2, while any
        // status not listed stays -1 and is still reported along with the raw string.
        int reason = -1;
        if (engagementStatus.equals("CLOSE_FINISHED")) {
            reason = 1;
        } else if (engagementStatus.equals("CLOSE_ABORTED")) {
            reason = 2;
        } else if (engagementStatus.equals("ERROR")) {
            reason = 3;
        }
        mListener.onRewardedVideoStatus(reason, engagementStatus);
    }
    return false;
  }
}
