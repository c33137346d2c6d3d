/*
 * Receives Chartboost SDK delegate callbacks and forwards each one to a static native method. Each
 * call is wrapped in a Runnable posted through AldeLia.runOnGLThread, so the native side gets
 * events on the GL thread rather than on the SDK's calling thread. The interstitial, more-apps and
 * rewarded-video variants of each event all call the same native method with only the location, so
 * native code cannot tell the ad type from the callback. SDK error enums become plain ints through
 * two mapping methods before crossing to native code.
 */
package com.aldelia.plugin;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class PluginChartboostListener extends ChartboostDelegate
{
    /**
     * Parameters are final so the anonymous Runnable can capture them; the GL thread runs it
     * later, after this callback has returned.
     */
    public void didCacheInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    public void didCacheMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    public void didCacheRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostCached(location);
            }
        });
    }

    /**
     * Returns true at once, before the posted Runnable runs. Display is therefore never blocked,
     * and the boolean returned by the native onChartboostShouldDisplay is discarded.
     */
    public boolean shouldDisplayInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostShouldDisplay(location);
            }
        });
        return true;
    }

    public boolean shouldDisplayMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostShouldDisplay(location);
            }
        });
        return true;
    }

    public boolean shouldDisplayRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostShouldDisplay(location);
            }
        });
        return true;
    }

    /**
     * The display notification is posted like the others, so it can reach native code after the ad
     * is already on screen.
     */
    public void didDisplayInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDisplay(location);
            }
        });
    }

    public void didDisplayMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDisplay(location);
            }
        });
    }

    public void didDisplayRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDisplay(location);
            }
        });
    }

    /**
     * Dismiss and close are forwarded as separate native calls; this class adds no ordering
     * between them beyond the order the SDK delivers them in.
     */
    public void didDismissInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDismiss(location);
            }
        });
    }

    public void didDismissMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDismiss(location);
            }
        });
    }

    public void didDismissRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostDismiss(location);
            }
        });
    }

    public void didCloseInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClose(location);
            }
        });
    }

    public void didCloseMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClose(location);
            }
        });
    }

    public void didCloseRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClose(location);
            }
        });
    }

    public void didClickInterstitial(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClick(location);
            }
        });
    }

    public void didClickMoreApps(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClick(location);
            }
        });
    }

    public void didClickRewardedVideo(final String location) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostClick(location);
            }
        });
    }

    /**
     * The reward amount from the SDK is passed through unchanged alongside the location.
     */
    public void didCompleteRewardedVideo(final String location, final int reward) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostReward(location, reward);
            }
        });
    }

    /**
     * Gives each impression error a fixed int from 0 to 19 in the order the cases are listed; for
     * example, NO_AD_FOUND becomes 6. Any unlisted value falls to 0, the same as INTERNAL. Native
     * code decoding these ints depends on this numbering, so reordering the cases changes what it
     * receives.
     */
    private int impressionErrorToInt(CBError.CBImpressionError innerError) {
        switch (innerError) {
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
                return 0;
        }
    }

    /**
     * Maps click errors to 0 to 4; for example, AGE_GATE_FAILURE becomes 2. An unlisted value
     * gives 3, the same as INTERNAL.
     */
    private int clickErrorToInt(CBError.CBClickError e) {
        switch (e){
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
                return 3;
        }
    }

    /**
     * The error is converted inside the Runnable, on the GL thread, which works because the enum
     * is captured as a final parameter.
     */
    public void didFailToLoadInterstitial(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    public void didFailToLoadMoreApps(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    public void didFailToLoadRewardedVideo(final String location, final CBError.CBImpressionError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailedToLoad(location, impressionErrorToInt(error));
            }
        });
    }

    /**
     * The failed URI is passed in the native method's location argument.
     */
    public void didFailToRecordClick(final String uri, final CBError.CBClickError error) {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostFailToRecordClick(uri, clickErrorToInt(error));
            }
        });
    }

    /**
     * Carries no location, so native code receives only the fact that a click is awaiting
     * confirmation.
     */
    public void didPauseClickForConfirmation() {
        AldeLia.runOnGLThread(new Runnable() {
            public void run() {
                onChartboostConfirmation();
            }
        });
    }


    /// MARK: Native methods
    private static native void onChartboostCached(String location);

    /**
     * All the native methods are static, so they receive no reference to this listener; only the
     * arguments passed here cross to native code.
     */
    private static native boolean onChartboostShouldDisplay(String location);

    private static native void onChartboostDisplay(String location);

    private static native void onChartboostDismiss(String location);

    private static native void onChartboostClose(String location);

    private static native void onChartboostClick(String location);

    private static native void onChartboostReward(String location, int reward);

    private static native void onChartboostFailedToLoad(String location, int error);

    private static native void onChartboostFailToRecordClick(String location, int error);

    private static native void onChartboostConfirmation();

    private static native void onChartboostCompleteStore();
}
