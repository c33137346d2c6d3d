/*
 * Wraps the static Chartboost SDK API as an ad plugin for the AldeLia host. The constructor keeps
 * the context and creates the delegate that receives SDK callbacks. `init` starts the SDK with
 * that delegate, and `show` picks an ad format from an int type code. Both post their work to the
 * main thread. `isAvailable`, `cache` and the setters call the SDK directly on the caller's
 * thread. Host lifecycle and back-press events arrive through the PluginListener methods, and each
 * is forwarded to the matching SDK call with the same activity.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

import java.util.Hashtable;

// interface for aldelia ads
public class PluginChartboost implements InterfaceAds, PluginListener {
    /**
     * Kept only to be cast by getActivity, so it must be an Activity; any other Context makes
     * every SDK call that needs the activity throw ClassCastException.
     */
    private Context mContext;
    static final String TAG = "Chartboost";
    /**
     * Static, so setDebug on any instance turns LogD output on or off for every instance; logging
     * starts enabled.
     */
    private static boolean mDebug = true;

    /**
     * Logs to logcat and also prints the stack trace to standard error; unlike LogD it ignores
     * mDebug, so errors are always reported.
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
     * Registering with AldeLia is what routes host lifecycle and back-press events to the
     * PluginListener methods below.
     */
    public PluginChartboost(Context context) {
        mContext = context;
        mListener = new PluginChartboostListener();

        LogD("Register Chartboost");
        AldeLia.addListener(this);
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Returns before the SDK starts, because the work is posted to the main thread. The SDK's
     * onCreate and onStart are issued here straight after startup, since the PluginListener
     * methods below forward no onCreate, and an onStart sent before init would reach an SDK that
     * has not started.
     */
    public void init(final String appId, final String appSignature) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.startWithAppId(getActivity(), appId, appSignature);
                Chartboost.setDelegate(mListener);
                Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkCocos2dx);

                Chartboost.onCreate(getActivity());
                Chartboost.onStart(getActivity());
            }
        });
    }

    /**
     * Type 0 shows an interstitial, 1 a rewarded video and 2 more apps. Any other value, for
     * example 7, falls to the default and shows an interstitial. The call is posted, so it returns
     * before anything is displayed.
     */
    public void show(final String location, final int type) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case CB_Type_Interstitial:
                        Chartboost.showInterstitial(location);
                        break;
                    case CB_Type_RewardedVideo:
                        Chartboost.showRewardedVideo(location);
                        break;
                    case CB_Type_MoreApp:
                        Chartboost.showMoreApps(location);
                        break;
                    default:
                        Chartboost.showInterstitial(location);
                        break;
                }
            }
        });
    }

    public boolean isAnyViewVisible() {
        return Chartboost.isAnyViewVisible();
    }

    /**
     * Runs synchronously on the caller's thread. Unlike show and cache, an unknown type such as 7
     * matches no case and returns false rather than checking interstitials.
     */
    public boolean isAvailable(String location, int type) {
        boolean result = false;
        switch (type) {
            case CB_Type_Interstitial:
                result = Chartboost.hasInterstitial(location);
                break;
            case CB_Type_RewardedVideo:
                result = Chartboost.hasRewardedVideo(location);
                break;
            case CB_Type_MoreApp:
                result = Chartboost.hasMoreApps(location);
                break;
        }
        return result;
    }

    /**
     * Same type mapping as show, including the interstitial fallback for unknown codes, but it
     * calls the SDK immediately instead of posting to the main thread.
     */
    public void cache(String location, int type) {
        switch (type) {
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
    }

    public void setAutoCacheAds(boolean enabled) {
        Chartboost.setAutoCacheAds(enabled);
    }

    public boolean getAutoCacheAds() {
        return Chartboost.getAutoCacheAds();
    }

    public void closeImpression() {
        Chartboost.closeImpression();
    }

    public void didPassAgeGate(boolean pass) {
        Chartboost.didPassAgeGate(pass);
    }

    public void setShouldPauseClickForConfirmation(boolean shouldPause) {
        Chartboost.setShouldPauseClickForConfirmation(shouldPause);
    }

    public void setCustomID(String customID) {
        Chartboost.setCustomId(customID);
    }

    public String getCustomID() {
        return Chartboost.getCustomId();
    }

    public void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequest);
    }

    public void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
        Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplay);
    }

    public void setShouldPrefetchVideoContent(boolean shouldPrefetch) {
        Chartboost.setShouldPrefetchVideoContent(shouldPrefetch);
    }

	/// --- InterfaceAds Methods Start
    public void init(Hashtable<String, String> params) {

    }

    public void showAds(Hashtable<String, String> params) {
    }

    public void hideAds(Hashtable<String, String> params) {
    }
	/// --- InterfaceAds Methods End

	/// --- InterfaceAds WithoutParams Start

    public void setDebug(boolean enable) {
        // Affects only LogD output; LogE and the SDK's own logging are unchanged.
        mDebug = enable;
    }

    /**
     * A fixed string rather than a value read from the SDK at runtime, so it does not follow the
     * linked SDK library.
     */
    public String getSDKVersion() {
        return "5.2.0";
    }

    public String getPluginVersion() {
        return "1.0";
    }
	/// --- InterfaceAds WithoutParams End

    /// ---- PluginListener Start
    public void onStart() {
        // Each lifecycle method passes the same Activity that init gave to startWithAppId, so the
        // SDK sees one consistent host activity.
        Chartboost.onStart(getActivity());
    }

    public void onStop() {
        Chartboost.onStop(getActivity());
    }

    public void onResume() {
        Chartboost.onResume(getActivity());
    }

    public void onPause() {
        Chartboost.onPause(getActivity());
    }

    public void onDestroy() {
        Chartboost.onDestroy(getActivity());
    }

    /**
     * Returns the SDK's answer unchanged, so the host can tell whether Chartboost handled the
     * press.
     */
    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }

    /**
     * Always false: this plugin handles no activity results.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    /// ---- PluginListener End

    private PluginChartboostListener mListener;


    /**
     * Ad type codes shared by show, isAvailable and cache; callers pass these plain ints, and the
     * methods differ in how they treat a value outside 0 to 2.
     */
    static final int CB_Type_Interstitial = 0;
    static final int CB_Type_RewardedVideo = 1;
    static final int CB_Type_MoreApp = 2;
}
