/*
 * Connects the SponsorPay SDK to native code. Public methods start the SDK, request currency
 * deltas, interstitials and brand-engage offers, and launch the returned intents with
 * startActivityForResult on the Context, which must be an Activity. SDK listener callbacks store
 * the intents they receive in instance fields and pass outcomes to static native methods through
 * runnables given to AldeLia.runOnGLThread. An interstitial or brand-engage intent must arrive
 * through its request callback before the matching show method will start it. Results are sorted
 * by request code in onActivityResult, and configure registers this object with
 * AldeLia.addListener.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerRequestErrorType;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import java.util.Hashtable;

public class PluginFyber
        implements InterfaceAds, PluginListener, SPInterstitialRequestListener, SPBrandEngageRequestListener {

    private Context mContext;
    /**
     * Set by onSPBrandEngageOffersAvailable and reset to null on no-offers or error, so showOffers
     * launches it only after a successful requestOffers round trip.
     */
    private Intent mSpBrandEngageActivity = null;
    /**
     * Set by onSPInterstitialAdAvailable and never cleared in this class, so once an ad has
     * arrived showInterstitial keeps launching that same intent until a newer one replaces it.
     */
    private Intent mInterstitialActivity = null;

    /**
     * Static, so setDebug on any instance turns LogD output on or off for every instance; off
     * until configure or setDebug sets it.
     */
    private static boolean mDebug = false;
    private static final String TAG = "PluginFyber";

    /**
     * Passed to startActivityForResult and compared in onActivityResult to tell which screen has
     * returned; each of the three codes is distinct.
     */
    private static final int OFFERWALL_REQUEST_CODE = 879510;
    private static final int INTERSTITIAL_REQUEST_CODE = 879511;
    private static final int BRANDENGAGE_REQUEST_CODE = 879512;

    /**
     * Unlike LogD, always writes to the log whatever mDebug is, and also prints the stack trace to
     * standard error.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, "[Fyber] " + msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (mDebug) {
            Log.d(TAG, "[Fyber] " + msg);
        }
    }

    /**
     * Flattens the SDK error enum into an int for native code, for example
     * ERROR_INVALID_RESPONSE_SIGNATURE gives 3 and SERVER_RETURNED_ERROR gives 4; null or any
     * value not listed falls through to 0.
     */
    protected static int SPCurrencyServerRequestErrorType2Int(final SPCurrencyServerRequestErrorType errorType)
    {
        int errorCode = 0;
        if (errorType == SPCurrencyServerRequestErrorType.ERROR_NO_INTERNET_CONNECTION) {
            errorCode = 1;
        }
        else if (errorType == SPCurrencyServerRequestErrorType.ERROR_INVALID_RESPONSE) {
            errorCode = 2;
        }
        else if (errorType == SPCurrencyServerRequestErrorType.ERROR_INVALID_RESPONSE_SIGNATURE) {
            errorCode = 3;
        }
        else if (errorType == SPCurrencyServerRequestErrorType.SERVER_RETURNED_ERROR) {
            errorCode = 4;
        }
        else if (errorType == SPCurrencyServerRequestErrorType.ERROR_OTHER) {
            errorCode = 5;
        }
        return errorCode;
    }

    /**
     * The context is kept as given and later cast to Activity, so callers must pass an Activity.
     */
    public PluginFyber(Context ctx) {
        mContext = ctx;
    }

    /**
     * Throws ClassCastException if the constructor was given a Context that is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) mContext;
    }

    public void configure(final boolean debug, final String appID, final String userId, final String securityToken) {
        // Debug is set before any logging so the "start" message appears when debug is true.
        setDebug(debug);
        try {
            LogD("start");
            SponsorPay.start(appID, userId, securityToken, getActivity());
        }
        catch (final RuntimeException e) {
            // A RuntimeException from SponsorPay.start is reported only through LogD, so it is
            // silent with debug off, and the listener below is still registered.
            LogD(e.getLocalizedMessage());
        }

        AldeLia.addListener(this);
    }

    public void requestDeltaOfCoins(final String currencyId) {
        LogD("request delta of coins with currentcy id " + currencyId);

        // The SDK calls one of these two methods when the currency request finishes; each converts
        // its data on the calling thread, then hands it to native code on the GL thread.
        final SPCurrencyServerListener requestListener = new SPCurrencyServerListener()
        {
            public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response)
            {
                LogD("SPCurrencyServerListener: Request or Response Error: " + response.getErrorType());

                // Converted here and held in a final local so the runnable captures a plain int
                // rather than mapping the enum later.
                final int errorType = SPCurrencyServerRequestErrorType2Int(response.getErrorType());
                AldeLia.runOnGLThread(
                    new Runnable() {
                        @Override
                        public void run() {
                             onVirtualCurrencyConnectorFailed(errorType, response.getErrorCode(), response.getErrorMessage());
                        }
                    });
            }

            public void onSPCurrencyDeltaReceived(final SPCurrencyServerSuccessfulResponse successfulResponse)
            {
                LogD("SPCurrencyServerListener: Response From Currency Server. Delta of Coins: "
                        + successfulResponse.getDeltaOfCoins() + ", Latest Transaction Id: " + successfulResponse.getLatestTransactionId());

                // Cast to float because the native success callback takes a float delta.
                final float coins = (float)successfulResponse.getDeltaOfCoins();
                AldeLia.runOnGLThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            onVirtualCurrencyConnectorSuccess(coins, successfulResponse.getCurrencyId(), successfulResponse.getCurrencyName(), successfulResponse.getLatestTransactionId());
                        }
                    });
            }
        };
        // Returns before the server answers; the outcome arrives later through requestListener.
        SponsorPayPublisher.requestNewCoins(getActivity(), requestListener);
    }

    public void showOfferWall(final String placementId ) {
        LogD("show offer wall with placement id " + placementId);
        // The placement id is only logged here and not passed to the SDK; the true flag is handed
        // to the SDK as given.
        final Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(getActivity(), true);
        getActivity().startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
    }

    public void requestInterstitial(String placementId) {
        LogD("request interstitial with placement id " + placementId);

        boolean ret = false;
        try {
            // The boolean result is only logged; the intent itself comes back later through
            // onSPInterstitialAdAvailable, since this object is passed as the listener.
            ret = SponsorPayPublisher.getIntentForInterstitialActivity(getActivity(), this, placementId);
            LogD("getIntentForInterstitialActivity ret=" + ret);
        }
        catch (final RuntimeException ex) {
            LogE("SponsorPay SDK Exception: ", ex);
        }

    }

    public void showInterstitial() {
        // Null until an interstitial has been delivered by the SDK, so requestInterstitial and its
        // callback must come first.
        if (mInterstitialActivity != null) {
            getActivity().startActivityForResult(mInterstitialActivity, INTERSTITIAL_REQUEST_CODE);
        }
        else {
            LogD("call \"requestInterstitial\" first");
        }
    }

    public void showOffers() {
         // Null before a successful requestOffers and again after a no-offers or error callback,
         // in which case nothing is launched.
         if (mSpBrandEngageActivity != null) {
             getActivity().startActivityForResult(mSpBrandEngageActivity, BRANDENGAGE_REQUEST_CODE);
         }
         else {
             LogD("call \"requestInterstitial\" first");
         }
    }

    public void requestOffers(final String placementId) {

        try {
            // Captured here because inside the anonymous Runnable below, this would refer to the
            // Runnable rather than the plugin.
            final SPBrandEngageRequestListener listener = this;
            // The brand-engage request is made from a runnable passed to AldeLia.runOnMainThread
            // instead of directly on the calling thread.
            AldeLia.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reports currency earned through brand-engage offers to the same two
                            // native methods that requestDeltaOfCoins uses, with the same
                            // error-type mapping.
                            SPCurrencyServerListener mVCSListener = new SPCurrencyServerListener() {
                                @Override
                                public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
                                    LogD("VCS coins received - " + response.getDeltaOfCoins());
                                    final float coins = (float) response.getDeltaOfCoins();
                                    AldeLia.runOnGLThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    onVirtualCurrencyConnectorSuccess(coins, response.getCurrencyId(), response.getCurrencyName(), response.getLatestTransactionId());
                                                }
                                            });
                                }

                                @Override
                                public void onSPCurrencyServerError(final SPCurrencyServerErrorResponse response) {
                                    LogD("VCS error received - " + response.getErrorMessage());
                                    final int errorType = SPCurrencyServerRequestErrorType2Int(response.getErrorType());
                                    AldeLia.runOnGLThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    onVirtualCurrencyConnectorFailed(errorType, response.getErrorCode(), response.getErrorMessage());
                                                }
                                            });
                                }
                            };
                            // The plugin acts as the brand-engage listener, so the offer intent
                            // reaches onSPBrandEngageOffersAvailable and the currency outcome
                            // reaches mVCSListener.
                            SponsorPayPublisher.getIntentForMBEActivity(getActivity(), listener, mVCSListener);
                        }
                    });
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////
   // SPInterstitialRequestListener
   /////////////////////////
    public void onSPInterstitialAdAvailable(Intent interstitialActivity) {
        LogD("onSPInterstitialAdAvailable" );
        // Stored before notifying native code, so a showInterstitial call made in response to
        // onCanShowInterstitial(true) finds the intent set.
        mInterstitialActivity = interstitialActivity;
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onCanShowInterstitial(true);
                    }
                }
        );
    }

    public void onSPInterstitialAdNotAvailable() {
        LogD("onSPInterstitialAdNotAvailable" );
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        onCanShowInterstitial(false);
                    }
                }
        );
    }

    public void onSPInterstitialAdError(final String errorMessage) {
        LogD("onSPInterstitialAdError " + errorMessage);
        AldeLia.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // An interstitial error is reported to native code as a dismissal carrying
                        // the error message; mInterstitialActivity is left as it was.
                        onInterstitialDismiss(errorMessage);
                    }
                }
        );
    }

    ///////////////////////////////
    // SPBrandEngageRequestListener
    ///////////////////////////////
    public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) {
        LogD("SPBrandEngage - intent available");
        // Saved for showOffers; native code is told offers exist only after the field is set.
        mSpBrandEngageActivity = spBrandEngageActivity;
        AldeLia.runOnGLThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     onBrandEngageClientReceiveOffers(true);
                                 }
                             }
        );
    }

    public void onSPBrandEngageOffersNotAvailable() {
        LogD("SPBrandEngage - no offers for the moment");
        // Cleared so that showOffers cannot launch an intent from an earlier request.
        mSpBrandEngageActivity = null;
        AldeLia.runOnGLThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     onBrandEngageClientReceiveOffers(false);
                                 }
                             }
        );
    }

    public void onSPBrandEngageError(String errorMessage) {
        LogD("SPBrandEngage - an error occurred: " + errorMessage);
        mSpBrandEngageActivity = null;
        AldeLia.runOnGLThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     onBrandEngageClientReceiveOffers(false);
                                 }
                             }
        );
    }

    /////////////////////////
    // InterfaceAds Implementation
    ////////////////////////
    @Override
    public void init( Hashtable<String, String> config ) {

    }

    public void showAds( Hashtable<String, String> infos ) {

    }

    public void hideAds(Hashtable<String, String> info) {
    }

    ////////////////////////////
    // PluginListener Implementation
    ///////////////////////////
    public void setDebug(final boolean dbg) {
        // Writes the static flag, affecting LogD for every instance.
        mDebug = dbg;
    }

    public String getSDKVersion() {
        return "7.2.5";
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

    public void onPause() {

    }

    public void onDestroy() {

    }

    public boolean onBackPressed() {
        return false;
    }

   public boolean onActivityResult(int requestCode, final int resultCode, Intent data) {

       LogD("onActivityResult");
       // The offer wall's resultCode is passed unchanged to native code.
       if( requestCode == OFFERWALL_REQUEST_CODE) {
           LogD("onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode);
           AldeLia.runOnGLThread(
                   new Runnable() {
                       @Override
                       public void run() {
                           onOfferWallFinish(resultCode);
                       }
                   }
           );
       }
       else if (requestCode == INTERSTITIAL_REQUEST_CODE) {
           LogD("onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode);
           // Like the other native callbacks, this is posted to the GL thread.
           AldeLia.runOnGLThread(
                   new Runnable() {
                       @Override
                       public void run() {
                           // Reported as shown once the interstitial activity returns, whatever
                           // its resultCode.
                           onInterstitialDidShow();
                       }
                   }
           );
       }
       else if( requestCode == BRANDENGAGE_REQUEST_CODE) {
           // Brand-engage results are only logged; no native callback is made.
           LogD("onActivityResult BRANDENGAGE_REQUEST_CODE" + requestCode + " " + resultCode);
       }

       // Returns false for every request code, including the three handled above.
       return false;
    }

  /////////////////////////
  // native methods
  ////////////////////////
    private static native void onVirtualCurrencyConnectorFailed(final int errorType, final String errorCode, final String errorMessage);
    /**
     * In this class these native callbacks are called only from runnables passed to
     * AldeLia.runOnGLThread.
     */
    private static native void onVirtualCurrencyConnectorSuccess(final float deltaOfCoins, final String currencyId,
                                                                 final String currencyName, final String latestTransactionId);
    private static native void onOfferWallFinish(final int result);
    private static native void onBrandEngageClientReceiveOffers(final boolean hasOffers);
    private static native void onBrandEngageClientChangeStatus(final int status, final String errorMessage);
    private static native void onCanShowInterstitial(final boolean ok);
    private static native void onInterstitialDidShow();
    private static native void onInterstitialDismiss(final String errorMessage);

}
