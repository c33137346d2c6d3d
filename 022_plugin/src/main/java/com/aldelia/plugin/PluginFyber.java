/*
 * Exposes the Fyber SDK to the host through request and show pairs: requestInterstitial and
 * requestRewardedVideo cache the Intent the SDK returns, and showInterstitial and
 * showRewardedVideo launch that cached Intent later. SDK callbacks and activity results are
 * relayed to a PluginFyberListener created in the constructor. configure starts the SDK and
 * registers this instance through AldeLia.addListener, and onActivityResult matches the request
 * codes defined here to choose the listener call. The stored Context is cast to Activity for SDK
 * calls and launches, so it must be an Activity.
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
     * Holds the Intent from the last rewarded-video request that found an ad. It is null until one
     * arrives and is reset to null when a later request fails or finds none; showRewardedVideo
     * launches it without clearing it.
     */
    private Intent mRewardedVideoActivity = null;
    /**
     * Plays the same role for interstitials: requestInterstitial's callback sets and clears it,
     * and showInterstitial launches it.
     */
    private Intent mInterstitialActivity = null;
    private PluginFyberListener mListener = null;
    /**
     * Static, so setDebug on any instance switches LogD output for all instances.
     */
    private static boolean mDebug = false;
    
    private static final String TAG = "PluginFyber";

    /**
     * Logs through Log.e and also prints the stack trace to standard error.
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

    public PluginFyber(Context context) {
        mContext = context;
        mListener = new PluginFyberListener();
    }
    
    private Activity getActivity() {
      return (Activity)mContext;
    }
    
    public void configure(JSON configuration) {
      // Returns before AldeLia.addListener, so an instance configured with null is never
      // registered.
      if (null == configuration) {
        Log.e(TAG, "Fyber java no configuration.");
        return;
      }
      // Applied before the SDK setup, so LogD calls later in configure already follow the
      // configured flag.
      setDebug(configuration.get("debug").getBooleanValue());
      try {
        Map<String,String> parameters = new HashMap<String, String>();
        parameters.put("framework", "aldelia");
        parameters.put("plugin_version", configuration.get("version").getStringValue());
        Fyber settings = Fyber.with(configuration.get("id").getStringValue(), getActivity())
                .withParameters(parameters)
                .withSecurityToken(configuration.get("token").getStringValue());

        String user_id = configuration.get("user_id").getStringValue();
        if (null != user_id && user_id.length() > 0) {
            settings = settings.withUserId(user_id);
        }

        // Start using the SDK.
        settings.start();
      } catch (java.lang.RuntimeException e) {
        // Logged only through LogD, so the failure is silent unless debug is on, and the instance
        // is still registered below.
        LogD(e.getLocalizedMessage());
      }
      
      AldeLia.addListener(this);
    }

    /**
     * A null or empty currencyId requests without forCurrencyId; results arrive through the
     * listener calls in createVirtualCurrencyCallback.
     */
    public void requestDeltaOfCoins(String currencyId) {
        LogD("request delta of coins with currentcy id " + currencyId);
        VirtualCurrencyRequester vcRequester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
        if (null != currencyId && currencyId.length() > 0) {
            vcRequester = vcRequester.forCurrencyId(currencyId);
        }
        vcRequester.request(mContext);        
    }

    /**
     * Launches the offerwall as soon as the SDK supplies one, with no caching. A failure or no
     * offers reports FYB_REWARDED_VIDEO_ERROR to onOfferWallFinish, while a shown offerwall later
     * reports its raw resultCode through onActivityResult.
     */
    public void showOfferWall() {
        RequestCallback offerWallCallback = new RequestCallback() {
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

        boolean closeOfferWallOnRedirect = false;
        OfferWallRequester.create(offerWallCallback)
                .closeOnRedirect(closeOfferWallOnRedirect)
                .request(mContext);
    	
    }

    /**
     * Each outcome updates mInterstitialActivity and also tells the listener whether
     * showInterstitial can now launch an ad.
     */
    public void requestInterstitial(String placementId) {

        RequestCallback interstitialCallback = new RequestCallback() {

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
                mInterstitialActivity = null;
                mListener.onCanShowInterstitial(false);
            }
        };
        InterstitialRequester ir = InterstitialRequester.create(interstitialCallback);
        ir.request(getActivity());

    }

    /**
     * Without a prior successful requestInterstitial, this only logs a debug hint and tells the
     * listener nothing. The cached Intent is not cleared after launch.
     */
    public void showInterstitial() { 
        
        if (null != mInterstitialActivity) {
            getActivity().startActivityForResult(mInterstitialActivity, INTERSTITIAL_REQUEST_CODE);
        } else {
            LogD("call 'requestInterstitial' first");
        }
    }

    public void showRewardedVideo(){
        if (null != mRewardedVideoActivity) {
            getActivity().startActivityForResult(mRewardedVideoActivity, REWARDED_VIDEO_REQUEST_CODE);
        } else {
            LogD("call 'requestRewardedVideo' first");
        }
    }

    /**
     * The SDK request is handed to AldeLia.runOnMainThread, and its callbacks set
     * mRewardedVideoActivity and report availability to the listener. Exceptions thrown in this
     * method are printed and swallowed.
     */
    public void requestRewardedVideo(String placementId) {
        try {
            RequestCallback rewardedVideoCallback = new RequestCallback() {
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

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The attached currency requester makes the reward earned by the video arrive
                    // through the currency callbacks.
                    VirtualCurrencyRequester vcRequester = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
                    RewardedVideoRequester rwRequester = RewardedVideoRequester.create(rewardedVideoCallback);
                    rwRequester.withVirtualCurrencyRequester(vcRequester).request(getActivity());
                }
            };
            AldeLia.runOnMainThread(r);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success forwards the delta, currency id, name and latest transaction id; both failure paths
     * forward only a message, either the server's error message or the request error's
     * description.
     */
    protected VirtualCurrencyCallback createVirtualCurrencyCallback() {
        VirtualCurrencyCallback vc = new VirtualCurrencyCallback() {
            @Override
            public void onError(VirtualCurrencyErrorResponse error) {
                LogD("Virtual Currency Server error received - " + error.getErrorMessage());
                mListener.onVirtualCurrencyFailed(error.getErrorMessage());
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse response) {
                double delta = response.getDeltaOfCoins();
                String currencyId = response.getCurrencyId();
                String currencyName = response.getCurrencyName();
                String transactionId = response.getLatestTransactionId();

                mListener.onVirtualCurrencySuccess(delta, currencyId, currencyName, transactionId);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                LogD("request error: " + requestError.getDescription());
                mListener.onVirtualCurrencyFailed(requestError.getDescription());
            }
        };
        return vc;
    }

    public void init(Hashtable<String, String> config) {}
    public void showAds(Hashtable<String, String> config) {}
    public void hideAds(Hashtable<String, String> config) {}
    public void setDebug(boolean dbg) { mDebug = dbg; }
    public String getSDKVersion() { return "8.0.0"; }    
    public String getPluginVersion() { return "1.0"; }

    /**
     * Distinct request codes passed to startActivityForResult; onActivityResult here and in
     * FyberUnit compares against them to tell the three ad activities apart.
     */
    public static final int OFFERWALL_REQUEST_CODE = 879510;
    public static final int INTERSTITIAL_REQUEST_CODE = 879511;
    public static final int REWARDED_VIDEO_REQUEST_CODE = 879512;

    /**
     * Status codes sent to the listener; ERROR is also used by showOfferWall for request failures.
     */
    public static final int FYB_REWARDED_VIDEO_STARTED = 1;
    public static final int FYB_REWARDED_VIDEO_FINISHED = 2;
    public static final int FYB_REWARDED_VIDEO_ERROR = 3;
    public static final int FYB_REWARDED_VIDEO_ABORTED = 4;

    public void onStart() {}
    public void onStop() {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public boolean onBackPressed() { return false; }

    /**
     * An offerwall passes resultCode through unchanged, and an interstitial reports its close
     * reason as text. A rewarded video is reported only when resultCode is RESULT_OK, with the
     * ENGAGEMENT_STATUS extra mapped to a status code. Other request codes are ignored, and false
     * is returned in every case.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogD("onActivityResult");
        if (requestCode == OFFERWALL_REQUEST_CODE) {
            LogD("onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode );
            this.mListener.onOfferWallFinish(resultCode);
        } else if (requestCode == INTERSTITIAL_REQUEST_CODE) {
            LogD("onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode );
            // Reads the "AD_STATUS" extra when present; a missing Intent or extra is reported as "null".
            InterstitialAdCloseReason closeReason = null == data ? null : (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
            mListener.onInterstitialDismiss(String.valueOf(closeReason));
        } else if (resultCode == Activity.RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            LogD("onActivityResult REWARDED_VIDEO_REQUEST_CODE" + requestCode + " " + resultCode );
            // Starts at ERROR, so a status other than the three named values leaves code 3; the
            // raw string still goes to the listener alongside it.
            int statusCode = FYB_REWARDED_VIDEO_ERROR;
            String engagement_status = data.getStringExtra("ENGAGEMENT_STATUS");
            if (engagement_status.equals("CLOSE_FINISHED")) {
                statusCode = FYB_REWARDED_VIDEO_FINISHED;
            } else if(engagement_status.equals("CLOSE_ABORTED")) {
                statusCode = FYB_REWARDED_VIDEO_ABORTED;
            } else if (engagement_status.equals("ERROR")) {
                statusCode = FYB_REWARDED_VIDEO_ERROR;
            }
            this.mListener.onRewardedVideoStatus(statusCode, engagement_status);
        }
        return false;
    }
};
