/*
 * Bridges Chartboost ad lifecycle events to static native handlers, with one native function per
 * kind of event. Each override captures its arguments in an anonymous Runnable and hands it to
 * AldeLia.runOnGLThread, and the native call happens only when that thread runs the task. Failure
 * callbacks turn the SDK's error enums into plain ints inside the Runnable: load failures go
 * through impressionErrorToInt and click-recording failures through clickErrorToInt. The class
 * declares no fields, so its instances keep no state of their own.
 */
package com.aldelia.plugin;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Forwards Chartboost SDK callbacks to native code. Every callback is queued with
 * AldeLia.runOnGLThread, so native handlers run on the GL thread after the SDK callback has already
 * returned. The ad type is not passed on: interstitial, more-apps, rewarded and in-play events of
 * one kind reach the same native function with only the location.
 */
public class PluginChartboostListener extends ChartboostDelegate {

    /**
     * Parameters are final so the anonymous Runnable can capture them. Every override below
     * repeats this capture-and-post pattern.
     */
    @Override
    public void didCacheInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    @Override
    public void didCacheMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    @Override
    public void didCacheRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    @Override
    public void didCacheInPlay(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    /**
     * Returns true at once, so the SDK may show the ad before the native handler has run. The
     * boolean that onChartboostShouldDisplay returns is dropped inside run() and never reaches the
     * SDK.
     */
    @Override
    public boolean shouldDisplayInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostShouldDisplay(location);
            }
        });
        return true;
    }

    /**
     * As with interstitials, the SDK always gets true here, whatever native code later returns.
     */
    @Override
    public boolean shouldDisplayMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostShouldDisplay(location);
            }
        });
        return true;
    }

    /**
     * Also answers true right away, and the native result is ignored.
     */
    @Override
    public boolean shouldDisplayRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostShouldDisplay(location);
            }
        });
        return true;
    }

    /**
     * Display, dismiss, close and click each have their own native function, so native code can
     * tell these lifecycle stages apart.
     */
    @Override
    public void didDisplayInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDisplay(location);
            }
        });
    }

    @Override
    public void didDisplayMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDisplay(location);
            }
        });
    }

    @Override
    public void didDisplayRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDisplay(location);
            }
        });
    }

    @Override
    public void didDismissInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDismiss(location);
            }
        });
    }

    @Override
    public void didDismissMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDismiss(location);
            }
        });
    }

    @Override
    public void didDismissRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDismiss(location);
            }
        });
    }

    @Override
    public void didCloseInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClose(location);
            }
        });
    }

    @Override
    public void didCloseMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClose(location);
            }
        });
    }

    @Override
    public void didCloseRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClose(location);
            }
        });
    }

    /**
     * Clicks carry only the location; the click URI appears only in didFailToRecordClick.
     */
    @Override
    public void didClickInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClick(location);
            }
        });
    }

    @Override
    public void didClickMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClick(location);
            }
        });
    }

    @Override
    public void didClickRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClick(location);
            }
        });
    }

    /**
     * Only rewarded video reports completion, and the SDK's reward amount goes to native code
     * unchanged alongside the location.
     */
    @Override
    public void didCompleteRewardedVideo(final String location, final int reward) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostReward(location, reward);
            }
        });
    }

    /**
     * Maps a load or display error to an int code in the order of the cases, so NO_AD_FOUND
     * becomes 6 and INCOMPATIBLE_API_VERSION becomes 19. Any constant that is not listed falls to
     * default and yields 0, the same code as INTERNAL, so native code cannot tell the two apart.
     * Because this runs inside the posted Runnable, a null error would throw NullPointerException
     * at the switch on the GL thread, not inside the SDK callback.
     */
    private int impressionErrorToInt(CBError.CBImpressionError e) {
        switch (e) {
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
            default: return 0;
        }
    }

    /**
     * Uses its own numbering, separate from impressionErrorToInt. INTERNAL is 3 here but 0 there,
     * and NO_HOST_ACTIVITY is 4 here but 12 there. Unlisted constants default to 3, the INTERNAL
     * code.
     */
    private int clickErrorToInt(CBError.CBClickError e) {
        switch(e) {
            case URI_INVALID: return 0;
            case URI_UNRECOGNIZED: return 1;
            case AGE_GATE_FAILURE: return 2;
            case INTERNAL: return 3;
            case NO_HOST_ACTIVITY: return 4;
            default: return 3;
        }
    }

    /**
     * The enum is converted to int inside run(), on the GL thread after this callback has
     * returned. The final error parameter lets the Runnable hold the enum until then.
     */
    @Override
    public void didFailToLoadInterstitial(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    @Override
    public void didFailToLoadMoreApps(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    @Override
    public void didFailToLoadRewardedVideo(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    /**
     * Passes the URI of the failed click instead of a location. Its error goes through
     * clickErrorToInt, so these codes do not share the numbering used for load failures.
     */
    @Override
    public void didFailToRecordClick(final String uri, final CBError.CBClickError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailToRecordClick(uri, clickErrorToInt(error));
            }
        });
    }

    /**
     * In-play load failures use the same impression-error table and native function as the other
     * ad types.
     */
    @Override
    public void didFailToLoadInPlay(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    /**
     * Static native entry points with their bodies in native code. The calls in this class reach
     * them only from Runnables on the GL thread, never directly from an SDK callback.
     */
    private static native void onChartboostCached(String location);
    private static native boolean onChartboostShouldDisplay(String location);
    private static native void onChartboostDisplay(String location);
    private static native void onChartboostDismiss(String location);
    private static native void onChartboostClose(String location);
    private static native void onChartboostClick(String location);
    private static native void onChartboostReward(String location, int reward);
    /**
     * e is a code from impressionErrorToInt, in the range 0 to 19.
     */
    private static native void onChartboostFailedToLoad(String location, int e);
    /**
     * e is a code from clickErrorToInt, in the range 0 to 4.
     */
    private static native void onChartboostFailToRecordClick(String uri, int e);
    private static native void onChartboostConfirmation();
    private static native void onChartboostCompleteStore();
}
