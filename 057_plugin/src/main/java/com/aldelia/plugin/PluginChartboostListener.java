/*
 * Receives Chartboost SDK delegate callbacks and forwards each one to a static native method, so
 * native code learns of ad events. Interstitial, more-apps and rewarded-video callbacks share one
 * native function per event kind, so the native side receives only the location and never the ad
 * type. Error enums are turned into fixed integers before they cross to native code. If no loaded
 * library has registered the native methods by the time the SDK fires a callback, the call throws
 * UnsatisfiedLinkError.
 */
package com.aldelia.plugin;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * PluginChartboost.init installs an instance of this class as the SDK delegate.
 */
public class PluginChartboostListener extends ChartboostDelegate {

    public void didCacheInterstitial(String location)
    {
        onChartboostCached(location);
    }

    public void didCacheMoreApps(String location)
    {
        onChartboostCached(location);
    }

    public void didCacheRewardedVideo(String location)
    {
        onChartboostCached(location);
    }

    /**
     * The native function's boolean is returned unchanged to the SDK for all three ad kinds.
     */
    public boolean shouldDisplayInterstitial(String location)
    {
        return onChartboostShouldDisplay(location);
    }

    public boolean shouldDisplayMoreApps(String location)
    {
        return onChartboostShouldDisplay(location);
    }

    public boolean shouldDisplayRewardedVideo(String location)
    {
        return onChartboostShouldDisplay(location);
    }

    public void didDisplayInterstitial(String location)
    {
        onChartboostDisplay(location);
    }

    public void didDisplayMoreApps(String location)
    {
        onChartboostDisplay(location);
    }

    public void didDisplayRewardedVideo(String location)
    {
        onChartboostDisplay(location);
    }

    public void didDismissInterstitial(String location)
    {
        onChartboostDismiss(location);
    }

    public void didDismissMoreApps(String location)
    {
        onChartboostDismiss(location);
    }

    public void didDismissRewardedVideo(String location)
    {
        onChartboostDismiss(location);
    }

    public void didCloseInterstitial(String location)
    {
        onChartboostClose(location);
    }

    public void didCloseMoreApps(String location)
    {
        onChartboostClose(location);
    }

    public void didCloseRewardedVideo(String location)
    {
        onChartboostClose(location);
    }

    public void didClickInterstitial(String location)
    {
        onChartboostClick(location);
    }

    public void didClickMoreApps(String location)
    {
        onChartboostClick(location);
    }

    public void didClickRewardedVideo(String location)
    {
        onChartboostClick(location);
    }

    /**
     * The reward amount goes to native code as the SDK reported it.
     */
    public void didCompleteRewardedVideo(String location, int reward)
    {
        onChartboostReward(location, reward);
    }

    /**
     * Switches on the enum constant by name, so each constant keeps its number even if the enum's
     * declaration order changes, and native code must use the same table, e.g. NO_AD_FOUND gives
     * 6. Any constant not listed falls through to 0, the same value as INTERNAL, so native code
     * cannot tell the two apart. A null argument throws NullPointerException at the switch.
     */
    private int impressionErrorToInt(CBError.CBImpressionError e)
    {
        switch (e) {
            case INTERNAL:
                return 0;
            case INTERNET_UNAVAILABLE:
                return 1;
            case TOO_MANY_CONNECTIONS:
                return 2;
            case WRONG_ORIENTATION:
                return 3;
            case FIRST_SESSION_INTERSTITIALS_DISABLED:
                return 4;
            case NETWORK_FAILURE:
                return 5;
            case NO_AD_FOUND:
                return 6;
            case SESSION_NOT_STARTED:
                return 7;
            case USER_CANCELLATION:
                return 8;
            case INVALID_LOCATION:
                return 9;
            case VIDEO_UNAVAILABLE:
                return 10;
            case IMPRESSION_ALREADY_VISIBLE:
                return 11;
            case NO_HOST_ACTIVITY:
                return 12;
            case VIDEO_ID_MISSING:
                return 13;
            case ERROR_PLAYING_VIDEO:
                return 14;
            case INVALID_RESPONSE:
                return 15;
            case ASSETS_DOWNLOAD_FAILURE:
                return 16;
            case ERROR_CREATING_VIEW:
                return 17;
            case ERROR_DISPLAYING_VIEW:
                return 18;
            case INCOMPATIBLE_API_VERSION:
                return 19;
            default:
                break;
        }

        return 0;
    }

    /**
     * Works the same way for click errors: AGE_GATE_FAILURE gives 2, and any unlisted constant
     * returns 3, which is indistinguishable from INTERNAL.
     */
    private int clickErrorToInt(CBError.CBClickError e)
    {
        switch (e) {
            case URI_INVALID:
                return 0;
            case URI_UNRECOGNIZED:
                return 1;
            case AGE_GATE_FAILURE:
                return 2;
            case INTERNAL:
                return 3;
            case NO_HOST_ACTIVITY:
                return 4;
            default:
                break;
        }

        return 3;
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
        onChartboostFailedToLoad(location, impressionErrorToInt(error));
    }

    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
    {
        onChartboostFailedToLoad(location, impressionErrorToInt(error));
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
    {
        onChartboostFailedToLoad(location, impressionErrorToInt(error));
    }

    public void didFailToRecordClick(String uri, CBError.CBClickError error)
    {
        // The first argument is the click URI rather than an ad location.
        onChartboostFailToRecordClick(uri, clickErrorToInt(error));
    }

    public void didPauseClickForConfirmation()
    {
        // Carries no location, so native code only learns that a click is waiting for
        // confirmation.
        onChartboostConfirmation();
    }

    /**
     * Implemented in native code; all of them are static, so events carry no reference to the
     * listener instance.
     */
    private static native void onChartboostCached(String location);
    private static native boolean onChartboostShouldDisplay(String location);
    private static native void onChartboostDisplay(String location);
    private static native void onChartboostDismiss(String location);
    private static native void onChartboostClose(String location);
    private static native void onChartboostClick(String location);
    private static native void onChartboostReward(String location, int reward);
    private static native void onChartboostFailedToLoad(String location, int e);
    private static native void onChartboostFailToRecordClick(String uri, int e);
    private static native void onChartboostConfirmation();
    private static native void onChartboostCompleteStore();
}
