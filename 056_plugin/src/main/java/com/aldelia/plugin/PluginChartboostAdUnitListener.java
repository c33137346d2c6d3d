/*
 * Translates Chartboost delegate callbacks into notifications on the ad unit given to the
 * constructor. Cache successes report availability and a LOADED result, and displays report
 * AD_STARTED or REWARD_STARTED. Clicks and closes report CLICKED, AD_ENDED or REWARD_ENDED, load
 * failures report LOAD_FAILED, and a completed rewarded video reports its reward amount. Several
 * of these are posted through AldeLia.runOnGLThread, while the close, rewarded-click and
 * reward-completion callbacks call the unit directly on whatever thread the SDK uses. More-apps
 * callbacks notify nothing, and more-apps display is declined.
 */
package com.aldelia.plugin;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.aldelia.reflect.AdActionType;

public class PluginChartboostAdUnitListener extends ChartboostDelegate {
    /**
     * Receives every notification this listener sends; set once in the constructor.
     */
    private AbstractAdUnit _unit;

    public PluginChartboostAdUnitListener(AbstractAdUnit unit) {
        _unit = unit;
    }

    @Override
    public void didCacheInterstitial(final String location) {
        // Both notifications run in one GL-thread task, availability first and then LOADED, so
        // listeners see them in that order.
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyAvailability(true, location);
                _unit.notifyPlayAdResult(location, AdActionType.LOADED, null);
             }
        });
    }

    @Override
    public void didCacheMoreApps(String location) {
    }

    @Override
    public void didCacheRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyAvailability(true, location);
                _unit.notifyPlayAdResult(location, AdActionType.LOADED, null);
            }
        });
    }

    /**
     * Returning true lets the SDK go ahead with displaying the interstitial for this location.
     */
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public boolean shouldDisplayMoreApps(String location) {
        // Returning false asks the SDK not to show more-apps content, matching the empty more-apps
        // callbacks below.
        return false;
    }

    public boolean shouldDisplayRewardedVideo(String location) {
        return true;
    }

    public void didDisplayInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(location, AdActionType.AD_STARTED, null);
            }
        });
    }

    public void didDisplayMoreApps(String location) {
    }

    public void didDisplayRewardedVideo(final String loc) {
        final String location = loc;
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(location, AdActionType.REWARD_STARTED, null);
            }
        });
    }

    /**
     * Dismissals send nothing; the end of an ad is reported from the close callbacks instead.
     */
    public void didDismissInterstitial(final String location) {
    }

    public void didDismissMoreApps(String location) {

    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didCloseInterstitial(final String location) {
        // Called directly rather than through runOnGLThread, so the unit gets AD_ENDED on the
        // thread the SDK calls this from.
        _unit.notifyPlayAdResult(location, AdActionType.AD_ENDED, null);
    }

    public void didCloseMoreApps(String location) {
    }

    public void didCloseRewardedVideo(final String location) {
        // REWARD_ENDED is likewise sent directly, on the SDK's calling thread.
        _unit.notifyPlayAdResult(location, AdActionType.REWARD_ENDED, null);
    }

    public void didClickInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                _unit.notifyPlayAdResult(location, AdActionType.CLICKED, null);
            }
        });
    }

    public void didClickMoreApps(String location) {
    }

    public void didClickRewardedVideo(final String location) {
        _unit.notifyPlayAdResult(location, AdActionType.CLICKED, null);
    }

    public void didCompleteRewardedVideo(final String location, final int reward) {
        // Passes the SDK's reward amount through unchanged, with true as the last argument.
        _unit.notifyRewardResult(location, reward, true);
    }

    /**
     * Click errors not listed map to 3, the same code as INTERNAL.
     */
    private int clickErrorToInt(CBError.CBClickError error) {
        switch (error) {
            case URI_INVALID: return 0;
            case URI_UNRECOGNIZED: return 1;
            case AGE_GATE_FAILURE: return 2;
            case INTERNAL: return 3;
            case NO_HOST_ACTIVITY: return 4;
            default: return 3;
        }
    }

    private int impressionErrorToInt(CBError.CBImpressionError error) {
        switch (error) {
            case INTERNAL: return 0;
            case INTERNET_UNAVAILABLE: return 1;
            case TOO_MANY_CONNECTIONS: return 2;
            case WRONG_ORIENTATION: return 3;
            case FIRST_SESSION_INTERSTITIALS_DISABLED: return 4;
            case NETWORK_FAILURE: return 5;
            case NO_AD_FOUND: return 6;
            case SESSION_NOT_STARTED: return 7;
            case USER_CANCELLATION: return 8;
            case INVALID_LOCATION: return 9;
            case VIDEO_UNAVAILABLE: return 10;
            case IMPRESSION_ALREADY_VISIBLE: return 11;
            case NO_HOST_ACTIVITY: return 12;
            case VIDEO_ID_MISSING: return 13;
            case ERROR_PLAYING_VIDEO: return 14;
            case INVALID_RESPONSE: return 15;
            case ASSETS_DOWNLOAD_FAILURE: return 16;
            case ERROR_CREATING_VIEW: return 17;
            case ERROR_DISPLAYING_VIEW: return 18;
            case INCOMPATIBLE_API_VERSION: return 19;
        }
        // An impression error not listed in the switch falls through to 0, the same code as
        // INTERNAL.
        return 0;
    }

    public void didFailToLoadInterstitial(final String location, CBError.CBImpressionError error) {

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The error value is not forwarded; listeners get only LOAD_FAILED with a null
                // payload.
                _unit.notifyPlayAdResult(location, AdActionType.LOAD_FAILED, null);

            }
        });
    }

    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
    }

    public void didFailToLoadRewardedVideo(final String location, CBError.CBImpressionError error)
    {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // As with interstitials, the specific error is dropped and only LOAD_FAILED is
                // reported on the GL thread.
                _unit.notifyPlayAdResult(location, AdActionType.LOAD_FAILED, null);

            }
        });
    }

    public void didFailToRecordClick(String uri, CBError.CBClickError error) {

    }

    public void didPauseClickForConfirmation() {

    }
}
