/*
 * Connects the host app to the Fyber ads library. configure starts the library from a JSON object
 * and registers this instance with AldeLia as a PluginListener. The request methods ask the
 * library for interstitials, rewarded videos, offer walls and virtual currency, and the show
 * methods launch the returned intents under fixed request codes. Results arrive through library
 * callbacks and through onActivityResult, and are passed to one PluginFyberListener as
 * availability flags, status codes or currency deltas. Interstitial and rewarded video intents are
 * kept in fields from a request until the show call, so a request must succeed first. The
 * remaining setters turn the plugin's 1-based integer codes and plain values into User targeting
 * data.
 */
package com.aldelia.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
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
import com.fyber.user.User;
import com.fyber.user.UserConnection;
import com.fyber.user.UserEducation;
import com.fyber.user.UserEthnicity;
import com.fyber.user.UserGender;
import com.fyber.user.UserMaritalStatus;
import com.fyber.user.UserSexualOrientation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Suppresses the lint warning about the locale-less SimpleDateFormat that setBirthdate builds.
 */
@SuppressLint("SimpleDateFormat")
public class PluginFyber implements InterfaceAds,PluginListener {

    /**
     * Stored as a Context but cast to Activity by getActivity, so callers must pass an Activity.
     */
    private                    Context                 mContext                                      = null;
    /**
     * Launch intent for a ready rewarded video, written only by requestRewardedVideo and its
     * callbacks; null means showRewardedVideo has nothing to launch.
     */
    private                    Intent                  mRewardedVideoActivity                        = null;
    /**
     * Launch intent for a ready interstitial, set or cleared by the requestInterstitial callbacks
     * and read by showInterstitial.
     */
    private                    Intent                  mInterstitialActivity                         = null;
    /**
     * Single sink for every result this class reports; created once in the constructor and never
     * replaced.
     */
    private                    PluginFyberListener     mListener                                     = null;
    /**
     * Static, so a setDebug call on any instance switches LogD output for all instances.
     */
    private static             boolean                 mDebug                                        = false;
    private static final       String                  TAG                                           = "PluginFyber";
    /**
     * Starts true and keeps that value unless configure reaches the "toast" key;
     * requestRewardedVideo reads it again for each request.
     */
    private                    boolean                 enabledToast                                  = true;
    /**
     * The three request codes must differ, because onActivityResult tells the launched screens
     * apart only by these values.
     */
    public static final        int       OFFERWALL_REQUEST_CODE                               = 879510;
    public static final        int       INTERSTITIAL_REQUEST_CODE                            = 879511;
    public static final        int       REWARDED_VIDEO_REQUEST_CODE                          = 879512;


    /**
     * Rewarded video status
     */
    public static final int FYB_REWARDED_VIDEO_STARTED = 1;
    /**
     * onActivityResult yields 2, 4 or 3 for a finished video; the offer wall error paths also
     * report 3.
     */
    public static final int FYB_REWARDED_VIDEO_FINISHED = 2;
    public static final int FYB_REWARDED_VIDEO_ABORTED = 4;
    public static final int FYB_REWARDED_VIDEO_ERROR = 3;

    /**
     * user device
     */
    public static final int FYB_UserDeviceUndefined         = 1;
    public static final int FYB_UserDeviceIPhone            = 2;
    public static final int FYB_UserDeviceIPad              = 3;
    public static final int FYB_UserDeviceIPod              = 4;

    /**
     * connection type
     */
    public static final int FYB_UserConnectionTypeUndefined = 1;
    public static final int FYB_UserConnectionTypeWiFi      = 2;
    public static final int FYB_UserConnectionType3G        = 3;
    public static final int FYB_UserConnectionTypeLTE       = 4;
    public static final int FYB_UserConnectionTypeEdge      = 5;

    /**
     * education
     */
    public static final int FYB_UserEducationUndefined      = 1;
    public static final int FYB_UserEducationOther          = 2;
    public static final int FYB_UserEducationNone           = 3;
    public static final int FYB_UserEducationHighSchool     = 4;
    public static final int FYB_UserEducationInCollege      = 5;
    public static final int FYB_UserEducationSomeCollege    = 6;
    public static final int FYB_UserEducationAssociates     = 7;
    public static final int FYB_UserEducationBachelors      = 8;
    public static final int FYB_UserEducationMasters        = 9;
    public static final int FYB_UserEducationDoctorate      = 10;

    /**
     * marital status
     */
    public static final int FYB_UserMaritalStatusUndefined = 1;
    /**
     * setMaritalStatus maps only these five codes; the Undefined code 1 falls to its default
     * branch and leaves the status as it was.
     */
    public static final int FYB_UserMartialStatusSingle= 2;
    public static final int FYB_UserMartialStatusRelationship = 3;
    public static final int FYB_UserMartialStatusMarried = 4;
    public static final int FYB_UserMartialStatusDivorced = 5;
    public static final int FYB_UserMartialStatusEngaged = 6;

    /**
     * ethnicity
     */
    public static final int FYB_UserEthnicityUndefined = 1;
    public static final int FYB_UserEthnicityAsian = 2;
    public static final int FYB_UserEthnicityBlack = 3;
    public static final int FYB_UserEthnicityHispanic = 4;
    public static final int FYB_UserEthnicityIndian = 5;
    public static final int FYB_UserEthnicityMiddleEastern = 6;
    public static final int FYB_UserEthnicityNativeAmerican = 7;
    public static final int FYB_UserEthnicityPacificIslander = 8;
    public static final int FYB_UserEthnicityWhite = 9;
    public static final int FYB_UserEthnicityOther = 10;

    /**
     * gender
     */
    public static final int FYB_UserGenderUndefined = 1;
    public static final int FYB_UserGenderMale = 2;
    public static final int FYB_UserGenderFemale = 3;
    public static final int FYB_UserGenderOther = 4;

    /**
     * sexual orientation
     */
    public static final int FYB_UserSexualOrientationUndefined  = 1;
    public static final int FYB_UserSexualOrientationStraight  = 2;
    public static final int FYB_UserSexualOrientationBisexual  = 3;
    public static final int FYB_UserSexualOrientationGay = 4;
    public static final int FYB_UserSexualOrientationUnknown = 5;

    /**
     * Unlike LogD, this logs whatever the debug flag says, and it also prints the stack trace.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Output depends on the static mDebug flag, so messages logged before configure runs are
     * dropped unless setDebug was called.
     */
    protected static void LogD(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Makes no library call; the library is started only when configure runs.
     */
    public PluginFyber(Context ctx) {
        mContext = ctx;

        mListener = new PluginFyberListener();
    }

    /**
     * Throws ClassCastException if the constructor received a Context that is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * A null configuration returns early, so the library is not started and this instance is not
     * registered as a listener.
     */
    public void configure(JSON configuration) {
        if(null == configuration) {
            Log.e(TAG, "Fyber java no configuration.");
            return;
        }

        // Runs before the try block, so LogD calls made inside it, including the one in the catch,
        // already follow the configured flag.
        setDebug(configuration.get("debug").getBooleanValue());

        try{
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("framework", "aldelia");
            // These parameters tag every library session with the framework name and the version
            // read from the configuration.
            parameters.put("plugin_version", configuration.get("version").getStringValue());
            Fyber settings = Fyber.with(configuration.get("appid").getStringValue(), getActivity())
                    .withParameters(parameters)
                    .withSecurityToken(configuration.get("token").getStringValue());

            String user_id = configuration.get("user_id").getStringValue();
            // A null or empty user_id skips withUserId and leaves the user id to the library.
            if (null != user_id && user_id.length() > 0) {
                settings = settings.withUserId(user_id);
            }

            // start returns the Settings object; the notification switches below can only be set
            // on it after this call.
            Fyber.Settings fybSettings = settings.start();

            // One flag controls both the completion and the reward notifications, and it is kept
            // in the field for later rewarded video requests.
            enabledToast = configuration.get("toast").getBooleanValue();
            fybSettings.notifyUserOnCompletion(enabledToast);
            fybSettings.notifyUserOnReward(enabledToast);
        } catch (RuntimeException e) {
            LogD(e.getLocalizedMessage());
        }

        // Runs even when the try block failed, so the listener is registered whether or not the
        // library started.
        AldeLia.addListener(this);
    }

    /**
     * Result goes to the callback from createVirtualCurrencyCallback; a null or empty id sends the
     * request without forCurrencyId.
     */
    public void requestDeltaOfCoins(String _currencyId) {
        LogD("request delta of coins with currentcy id " + _currencyId);

        VirtualCurrencyRequester vcr = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());
        if (null != _currencyId && _currencyId.length() > 0) {
            vcr = vcr.forCurrencyId(_currencyId);
        }
        vcr.request(mContext);
    }

    public void showOfferWall() {
        // The callback only opens the offer wall when one is available; its result comes back
        // through onActivityResult under OFFERWALL_REQUEST_CODE.
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onRequestError(RequestError requestError) {
                LogD("Something went wrong with the request: " +
                        requestError.getDescription());
                // Error and no-ad paths both report code 3 to onOfferWallFinish, the same method
                // that later receives the activity result code.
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

        // Passing false to closeOnRedirect does not ask the offer wall to close when it redirects.
        final boolean shouldCloseOfferwall = false;
        OfferWallRequester.create(requestCallback).closeOnRedirect(shouldCloseOfferwall).request(mContext);
    }

    /**
     * Availability is reported through onCanShowInterstitial, and the intent is kept for
     * showInterstitial; error and no-ad both clear it to null.
     */
    public void requestInterstitial(String _placementId){
        final RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(final Intent intent) {
                mInterstitialActivity = intent;
                mListener.onCanShowInterstitial(true);
            }

            @Override
            public void onAdNotAvailable(final AdFormat adFormat) {
                mInterstitialActivity = null;
                mListener.onCanShowInterstitial(false);
            }

            @Override
            public void onRequestError(final RequestError requestError) {
                mInterstitialActivity = null;
                mListener.onCanShowInterstitial(false);
            }
        };


        // The callback is built on the calling thread, and AldeLia.runOnMainThread receives a
        // runnable that builds and sends the request.
        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                InterstitialRequester.create(requestCallback)
                        .request(getActivity());
            }
        });

    }

    /**
     * Calls onInterstitialDidShow right after starting the activity. The stored intent stays set
     * afterwards, so another call launches it again until a new request replaces or clears it.
     */
    public void showInterstitial() {
        if (null != mInterstitialActivity) {
            getActivity().startActivityForResult(mInterstitialActivity, INTERSTITIAL_REQUEST_CODE);
            mListener.onInterstitialDidShow();
        } else {
            LogD("call 'requestInterstitial' first");
        }
    }

    /**
     * With no intent stored, only a debug message is logged and the listener hears nothing.
     */
    public void showRewardedVideo() {
        if (null != mRewardedVideoActivity) {
            getActivity().startActivityForResult(mRewardedVideoActivity, REWARDED_VIDEO_REQUEST_CODE);
        } else {
            LogD("call 'requestRewardedVideo' first");
        }
    }

    /**
     * The outcome is reported through onRewardedVideoAvailable, and a ready intent is stored for
     * showRewardedVideo.
     */
    public void requestRewardedVideo(String _placementId) {
        try {
            // Cleared first, so a stale intent from an earlier request cannot be shown while this
            // one is pending or after it fails.
            mRewardedVideoActivity = null;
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


            // The try block covers building the callback and passing the runnable to
            // AldeLia.runOnMainThread.
            AldeLia.runOnMainThread(new Runnable() {
                public void run() {
                    // Attaches a fresh currency requester, so rewards earned by watching arrive
                    // through the same success and failure listener calls as requestDeltaOfCoins.
                    VirtualCurrencyRequester vcr = VirtualCurrencyRequester.create(createVirtualCurrencyCallback());

                    RewardedVideoRequester.create(requestCallback).withVirtualCurrencyRequester(vcr)
                            .notifyUserOnCompletion(enabledToast)
                            .request(getActivity());
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call returns a new callback. Both failure paths reduce the error to a text description
     * for onVirtualCurrencyFailed.
     */
    protected VirtualCurrencyCallback createVirtualCurrencyCallback() {
        VirtualCurrencyCallback vccb = new VirtualCurrencyCallback() {
            @Override
            public void onRequestError(RequestError requestError) {
                LogD("request error: " + requestError.getDescription());
                mListener.onVirtualCurrencyFailed(requestError.getDescription());
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                // The four response values are read here and passed unchanged, in this order, to
                // onVirtualCurrencySuccess.
                final double deltaOfCoins =
                        virtualCurrencyResponse.getDeltaOfCoins();
                final String currencyId = virtualCurrencyResponse.getCurrencyId();
                final String currencyName = virtualCurrencyResponse.getCurrencyName();
                final String transactionId = virtualCurrencyResponse.getLatestTransactionId();

                mListener.onVirtualCurrencySuccess(deltaOfCoins, currencyId, currencyName, transactionId);
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                LogD("Virtual Currency Server error received - " +
                        virtualCurrencyErrorResponse.getErrorMessage());
                mListener.onVirtualCurrencyFailed(virtualCurrencyErrorResponse.getErrorMessage());
            }
        };
        return vccb;
    }

    // user data
    public void setAge(int age) {
        User.setAge(age);
    }

    /**
     * Expects year-month-day text matching "yyyy-MM-dd"; text that fails to parse only prints a
     * stack trace, and the stored birthdate is left as it was.
     */
    public void setBirthdate(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            User.setBirthdate(sdf.parse(data));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undefined (1) changes nothing. Any code outside 1 to 4, for example 7, is stored as other,
     * the same as code 4.
     */
    public void setGender(int gender) {
        switch (gender) {
            case FYB_UserGenderUndefined:
                break;
            case FYB_UserGenderMale:
                User.setGender(UserGender.male);
                break;
            case FYB_UserGenderFemale:
                User.setGender(UserGender.female);
                break;
            case FYB_UserGenderOther:
                User.setGender(UserGender.other);
                break;
            default:
                User.setGender(UserGender.other);
                break;
        }
    }

    /**
     * Undefined (1), Unknown (5) and any other code all store unknown, so this method always sets
     * a value.
     */
    public void setSexualOrientation(int sexualOrientation) {
        switch (sexualOrientation) {
            case FYB_UserSexualOrientationUndefined:
                User.setSexualOrientation(UserSexualOrientation.unknown);
                break;
            case FYB_UserSexualOrientationStraight:
                User.setSexualOrientation(UserSexualOrientation.straight);
                break;
            case FYB_UserSexualOrientationBisexual:
                User.setSexualOrientation(UserSexualOrientation.bisexual);
                break;
            case FYB_UserSexualOrientationGay:
                User.setSexualOrientation(UserSexualOrientation.gay);
                break;
            case FYB_UserSexualOrientationUnknown:
                User.setSexualOrientation(UserSexualOrientation.unknown);
                break;
            default:
                User.setSexualOrientation(UserSexualOrientation.unknown);
                break;
        }
    }

    /**
     * Undefined (1), Other (10) and any code outside 1 to 10 all store other.
     */
    public void setEthnicity(int ethnicity) {
        switch (ethnicity) {
            case FYB_UserEthnicityUndefined:
                User.setEthnicity(UserEthnicity.other);
                break;
            case FYB_UserEthnicityAsian:
                User.setEthnicity(UserEthnicity.asian);
                break;
            case FYB_UserEthnicityBlack:
                User.setEthnicity(UserEthnicity.black);
                break;
            case FYB_UserEthnicityHispanic:
                User.setEthnicity(UserEthnicity.hispanic);
                break;
            case FYB_UserEthnicityIndian:
                User.setEthnicity(UserEthnicity.indian);
                break;
            case FYB_UserEthnicityMiddleEastern:
                User.setEthnicity(UserEthnicity.middle_eastern);
                break;
            case FYB_UserEthnicityNativeAmerican:
                User.setEthnicity(UserEthnicity.native_american);
                break;
            case FYB_UserEthnicityPacificIslander:
                User.setEthnicity(UserEthnicity.pacific_islander);
                break;
            case FYB_UserEthnicityWhite:
                User.setEthnicity(UserEthnicity.white);
                break;
            case FYB_UserEthnicityOther:
                User.setEthnicity(UserEthnicity.other);
                break;
            default:
                User.setEthnicity(UserEthnicity.other);
                break;
        }
    }

    /**
     * Builds a new Location holding only the two coordinates and hands it to User.
     */
    public void setLocation(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        User.setLocation(location);
    }

    /**
     * Passes null to User.setLocation to remove the location that setLocation stored.
     */
    public void cleanLocation() {
        User.setLocation(null);
    }

    public void setMaritalStatus(int status) {
        switch (status) {
            case FYB_UserMartialStatusSingle:
                User.setMaritalStatus(UserMaritalStatus.single);
                break;
            case FYB_UserMartialStatusRelationship:
                User.setMaritalStatus(UserMaritalStatus.relationship);
                break;
            case FYB_UserMartialStatusMarried:
                User.setMaritalStatus(UserMaritalStatus.married);
                break;
            case FYB_UserMartialStatusDivorced:
                User.setMaritalStatus(UserMaritalStatus.divorced);
                break;
            case FYB_UserMartialStatusEngaged:
                User.setMaritalStatus(UserMaritalStatus.engaged);
                break;
            default:
                break;
        }
    }

    public void setNumberOfChildren(int numberOfChildren) {
        User.setNumberOfChildrens(numberOfChildren);
    }

    public void setAnnualHouseholdIncome(int income) {
        User.setAnnualHouseholdIncome(income);
    }

    /**
     * Undefined (1) and None (3) both store none. With no default branch, any code outside 1 to 10
     * leaves education unchanged.
     */
    public void setEducation(int education) {
        switch (education) {
            case FYB_UserEducationUndefined:
                User.setEducation(UserEducation.none);
                break;
            case FYB_UserEducationOther:
                User.setEducation(UserEducation.other);
                break;
            case FYB_UserEducationNone:
                User.setEducation(UserEducation.none);
                break;
            case FYB_UserEducationHighSchool:
                User.setEducation(UserEducation.high_school);
                break;
            case FYB_UserEducationInCollege:
                User.setEducation(UserEducation.in_college);
                break;
            case FYB_UserEducationSomeCollege:
                User.setEducation(UserEducation.some_college);
                break;
            case FYB_UserEducationAssociates:
                User.setEducation(UserEducation.associates);
                break;
            case FYB_UserEducationBachelors:
                User.setEducation(UserEducation.bachelors);
                break;
            case FYB_UserEducationMasters:
                User.setEducation(UserEducation.masters);
                break;
            case FYB_UserEducationDoctorate:
                User.setEducation(UserEducation.doctorate);
                break;
        }
    }

    public void setZipcode(String zipcode) {
        User.setZipcode(zipcode);
    }

    /**
     * Converts the JSON value with asStringArray and passes the resulting array to User.
     */
    public void setInterests(JSON interests) {
        String[] arg = interests.asStringArray();
        User.setInterests(arg);
    }

    public void setIap(boolean flag) {
        User.setIap(flag);
    }

    public void setIapAmount(float amount) {
        User.setIapAmount(amount);
    }

    public void setNumberOfSessions(int numberOfSessions) {
        User.setNumberOfSessions(numberOfSessions);
    }

    /**
     * The cast drops the fraction toward zero, so 1.9 becomes 1; by Java's narrowing rules NaN
     * becomes 0 and values beyond the long range clamp to the long limits.
     */
    public void setPsTime(double timestamp) {
        User.setPsTime((long)timestamp);
    }

    /**
     * Same truncating double-to-long cast as setPsTime.
     */
    public void setLastSession(double session) {
        User.setLastSession((long)session);
    }

    /**
     * WiFi maps to wifi, and 3G, LTE and Edge (3, 4, 5) all map to three_g. Undefined (1) and
     * unknown codes leave the connection unchanged.
     */
    public void setConnectionType(int connectionType) {
        switch (connectionType) {
            case FYB_UserConnectionTypeUndefined:
                break;
            case FYB_UserConnectionTypeWiFi:
                User.setConnection(UserConnection.wifi);
                break;
            case FYB_UserConnectionType3G:
                User.setConnection(UserConnection.three_g);
                break;
            case FYB_UserConnectionTypeLTE:
                User.setConnection(UserConnection.three_g);
                break;
            case FYB_UserConnectionTypeEdge:
                User.setConnection(UserConnection.three_g);
                break;
            default:
                break;
        }
    }

    public void setDevice(String device) {
        User.setDevice(device);
    }

    public void setVersion(String version) {
        User.setAppVersion(version);
    }

    public void cleanCustomParameters() {
        // Don't have to support it.
    }

    /**
     * Each pair goes straight to User.addCustomValue; cleanCustomParameters does not remove them.
     */
    public void addCustomParameters(String k, String v) {
        User.addCustomValue(k, v);
    }

    public void init(Hashtable<String, String> hashtable){

    }

    public void showAds(Hashtable<String, String> hashtable){

    }

    public void hideAds(Hashtable<String, String> hashtable){

    }

    public void setDebug(boolean dbg) {
        mDebug = dbg;
    }

    /**
     * Both version strings are fixed text returned as written, not read from the library.
     */
    public String getSDKVersion(){
        return "8.0.0";
    }
    // plugin
    public String getPluginVersion(){
        return "1.0";
    }
    // activity methods
    public void onStart() {
        // unused
    }

    public void onStop() {
        // unused
    }

    public void onResume() {
        // unused
    }

    public void onPause() {
        // unused
    }

    public void onDestroy() {
        // unused
    }

    public boolean onBackPressed() {
        // unused
        return false;
    }

    /**
     * Always returns false, whichever request code arrives.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogD("onActivityResult");
        // Offer wall and interstitial results are reported whatever the result code; only the
        // rewarded video branch requires RESULT_OK.
        if (requestCode == OFFERWALL_REQUEST_CODE) {
            LogD("onActivityResult OFFERWALL_REQUEST_CODE" + requestCode + " " + resultCode);
            this.mListener.onOfferWallFinish(resultCode);
        }else if(requestCode == INTERSTITIAL_REQUEST_CODE) {
            LogD("onActivityResult INTERSTITIAL_REQUEST_CODE" + requestCode + " " + resultCode);
            // Reads the close reason from the "AD_STATUS" extra; with no data intent
            // String.valueOf gives the text "null", so onInterstitialDismiss always receives a
            // string.
            InterstitialAdCloseReason adStatus = data != null ? (InterstitialAdCloseReason)data.getSerializableExtra("AD_STATUS") : null;
            this.mListener.onInterstitialDismiss(String.valueOf(adStatus));
        } else if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REWARDED_VIDEO_REQUEST_CODE) {
                LogD("onActivityResult REWARDED_VIDEO_REQUEST_CODE" + requestCode + " " + resultCode);
                String status = data.getStringExtra("ENGAGEMENT_STATUS");
                // Starts at the error code so that an unrecognised status is reported as 3. For
                // example, "CLOSE_FINISHED" gives 2 and "CLOSE_ABORTED" gives 4.
                int rewardedVideoStatus = FYB_REWARDED_VIDEO_ERROR;

                if (status.equals("CLOSE_FINISHED")) {
                    rewardedVideoStatus = FYB_REWARDED_VIDEO_FINISHED;
                } else if (status.equals("CLOSE_ABORTED")) {
                    rewardedVideoStatus = FYB_REWARDED_VIDEO_ABORTED;
                } else if (status.equals("ERROR")) {
                    rewardedVideoStatus = FYB_REWARDED_VIDEO_ERROR;
                }

                // The raw status text goes along with the mapped code so the listener can tell an
                // explicit "ERROR" from an unrecognised status.
                this.mListener.onRewardedVideoStatus(rewardedVideoStatus, status);
            }
        }
        return false;
    }
}
