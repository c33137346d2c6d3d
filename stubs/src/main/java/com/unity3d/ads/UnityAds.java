// Stand-in for the Unity Ads 3 SDK (not the real SDK): after initialize with a game id the default
// placements ("video", "rewardedVideo") report ready, every placement fills, and a show starts and
// completes; callbacks come on the main looper. A show before any initialize has nobody to tell and
// does nothing.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public final class UnityAds {
    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR }

    private static final String DEFAULT_PLACEMENT = "video";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean initialized;

    /**
     * The activity and testMode are ignored, and placements turn ready without any download,
     * unlike Unity Ads, which fetches ads from its servers.
     */
    public static void initialize(Activity activity, final String gameId, IUnityAdsListener l, boolean testMode) {
        listener = l;
        main.post(new Runnable() {
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty");
                    return;
                }
                initialized = true;
                listener.onUnityAdsReady(DEFAULT_PLACEMENT);
                listener.onUnityAdsReady("rewardedVideo");
            }
        });
    }

    public static String getVersion() {
        return "3.7.5";
    }

    /**
     * Always true here; Unity Ads checks the device's Android version.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static PlacementState getPlacementState() {
        return getPlacementState(DEFAULT_PLACEMENT);
    }

    public static PlacementState getPlacementState(String placementId) {
        return isReady(placementId) ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        main.post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!isReady(placementId)) {
                    listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                            "placement " + placementId + " is not ready");
                    return;
                }
                if (listener instanceof IUnityAdsExtendedListener) {
                    ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId, PlacementState.READY, PlacementState.WAITING);
                }
                // The ad starts and completes in one step with nothing shown, so SKIPPED never
                // comes, unlike Unity Ads, which plays the video.
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                listener.onUnityAdsReady(placementId);
            }
        });
    }
}
