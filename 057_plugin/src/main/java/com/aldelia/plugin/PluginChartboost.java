/*
 * Passes ad commands from the plugin host to the static Chartboost SDK. init reads an app id and
 * signature from JSON and starts the SDK on the main thread, with a PluginChartboostListener set
 * as its delegate. show, cache and isAvailable read a location and a type code and switch on the
 * code to pick the interstitial, rewarded-video or more-apps call. Most other methods pass
 * straight through to the SDK. SDK events reach mListener only after init has set it as the
 * delegate.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter from the AldeLia plugin interfaces to the static Chartboost SDK. Ad requests arrive as
 * JSON with "Param1" as the location and "Param2" as one of the type codes below.
 */
public class PluginChartboost implements InterfaceAds,PluginListener {
    static final String TAG = "Chartboost";
    static final int CB_Type_Interstitial = 0;  // 插屏
    static final int CB_Type_RewardedVideo = 1; // 视频
    static final int CB_Type_MoreApp = 2;       // 更多

    /**
     * Static, so setDebug on any instance changes logging for all of them. It defaults to true, so
     * LogD prints until setDebug(false) is called.
     */
    private static boolean mDebug = true;

    /**
     * Writes the exception both to logcat and to standard error through printStackTrace.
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

    /**
     * Created in the constructor so that init can hand the same delegate object to the SDK.
     */
    private PluginChartboostListener mListener ;

    private Context mContext;

    /**
     * The context must be an Activity, because getActivity casts it. Registering with AldeLia is
     * what routes the lifecycle and back-press calls below to this object.
     */
    public PluginChartboost(Context context) {
        mContext = context;
        mListener = new PluginChartboostListener();
        LogD("Register Chartboost");
        // Registering here, before init, means lifecycle calls can reach this object before the
        // SDK has been started.
        AldeLia.addListener(this);
    }

    private Activity getActivity() {
        return (Activity)mContext;
    }

    @Override
    public void init(JSONObject param) {
        try {
            // getString throws JSONException when a key is missing; the catch below only prints
            // it, so the SDK is never started.
            final String appId = param.getString("Param1");
            final String appSignature = param.getString("Param2");
            // The SDK setup runs later on the main thread. appId and appSignature are final so the
            // anonymous Runnable can capture them.
            AldeLia.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					  Chartboost.startWithAppId(getActivity(), appId, appSignature); 
			            Chartboost.setDelegate(mListener);
			    		Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkCocos2dx);  
			            // onCreate and onStart are called directly after setup. Later lifecycle
			            // transitions reach the SDK through the
			            // onStart/onStop/onResume/onPause/onDestroy methods below.
			            Chartboost.onCreate(getActivity());  
			            Chartboost.onStart(getActivity());  
				}
			});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Hashtable<String, String> info) {

    }


    @Override
    public void show(JSONObject param) {

        try {
        	final String location = param.getString("Param1");
            // The fields are parsed on the caller's thread, so a missing or non-numeric Param2
            // throws before anything is posted and nothing is shown. For example,
            // {"Param1":"Home","Param2":1} posts showRewardedVideo("Home").
            final int type = param.getInt("Param2");
            AldeLia.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
		            switch (type)
		            {
		                case CB_Type_Interstitial:
		                    Chartboost.showInterstitial(location);
		                    break;
		                case CB_Type_RewardedVideo:
		                    Chartboost.showRewardedVideo(location);
		                    break;
		                case CB_Type_MoreApp:
		                    Chartboost.showMoreApps(location);
		                    break;
		                // An unknown code such as 5 still shows an interstitial, whereas
		                // isAvailable reports false for the same code.
		                default:
		                    Chartboost.showInterstitial(location);
		                    break;
		            }
				}
			});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAds(Hashtable<String, String> info) {

    }

    @Override
    public void hideAds(Hashtable<String, String> info) {

    }

    @Override
    public void setDebug(boolean debug) {
        mDebug = debug;

    }

    @Override
    public String getSDKVersion() {
        return "5.2.0";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    public boolean isAnyViewVisible()
    {
        return Chartboost.isAnyViewVisible();
    }

    /**
     * Runs synchronously on the caller's thread, unlike show. It returns false when parsing fails,
     * because isAvailable keeps its initial value.
     */
    public boolean isAvailable(JSONObject param) {
        boolean isAvailable = false;
        try {
        	final String location = param.getString("Param1");
            final int type = param.getInt("Param2");
            switch (type)
            {
                case CB_Type_Interstitial:
                    isAvailable = Chartboost.hasInterstitial(location);
                    break;
                case CB_Type_RewardedVideo:
                    isAvailable = Chartboost.hasRewardedVideo(location);
                    break;
                case CB_Type_MoreApp:
                    isAvailable = Chartboost.hasMoreApps(location);
                    break;
                default:
                    // A type of 5 reports false here even though show and cache treat 5 as an
                    // interstitial.
                    isAvailable = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Like isAvailable, this calls the SDK on the caller's thread instead of posting to the main
     * thread. An unknown type falls back to caching an interstitial, matching show's fallback.
     */
    public void cache(JSONObject param) {
        try {
            final String location = param.getString("Param1");
            final int type = param.getInt("Param2");
            switch (type)
            {
                case CB_Type_Interstitial:
                    Chartboost.cacheInterstitial(location);
                    break;
                case CB_Type_RewardedVideo:
                    Chartboost.cacheRewardedVideo(location);
                    break;
                case CB_Type_MoreApp:
                    Chartboost.cacheMoreApps(location);
                    break;
                default:
                    Chartboost.cacheInterstitial(location);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These setters and getters call static SDK methods, so their effect is global rather than
     * tied to this instance.
     */
    @Override
    public void setAutoCacheAds(boolean autoCacheAds)
    {
        Chartboost.setAutoCacheAds(autoCacheAds);
    }

    @Override
    public boolean getAutoCacheAds()
    {
        return Chartboost.getAutoCacheAds();
    }

    @Override
    public void closeImpression()
    {
        Chartboost.closeImpression();
    }

    @Override
    public void didPassAgeGate(boolean pass)
    {
        Chartboost.didPassAgeGate(pass);
    }

    @Override
    public void setShouldPauseClickForConfirmation(boolean shouldPause)
    {
        Chartboost.setShouldPauseClickForConfirmation(shouldPause);
    }

    @Override
    public void setCustomID(String customID)
    {
        Chartboost.setCustomId(customID);
    }

    @Override
    public String getCustomID()
    {
        return Chartboost.getCustomId();
    }

    @Override
    public void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest)
    {
        Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequest);
    }

    @Override
    public void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay)
    {
        Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplay);
    }

    @Override
    public void setShouldPrefetchVideoContent(boolean shouldPrefetch)
    {
        Chartboost.setShouldPrefetchVideoContent(shouldPrefetch);
    }


    /**
     * Each lifecycle method passes getActivity(), whose cast throws ClassCastException if the
     * constructor received a Context that is not an Activity.
     */
    public void onStart()
    {
        Chartboost.onStart(getActivity());
    }

    public void onStop()
    {
        Chartboost.onStop(getActivity());
    }

    public void onResume()
    {
        Chartboost.onResume(getActivity());
    }

    public void onPause()
    {
        Chartboost.onPause(getActivity());
    }

    public void onDestroy()
    {
        Chartboost.onDestroy(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        // Returns the SDK's result unchanged to whoever called this through the PluginListener
        // interface.
        return Chartboost.onBackPressed();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No activity result is handled here, so this returns false for every request code.
        return false;
    }


}
