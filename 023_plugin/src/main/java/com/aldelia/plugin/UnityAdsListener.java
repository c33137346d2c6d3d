/*
 * Receives Unity Ads SDK callbacks and handles each one inside a runnable posted to the GL thread.
 * When isAdUnit is set, callbacks become notifyAvailability and notifyPlayAdResult calls on the
 * wrapped ad unit. Otherwise each callback is packed into a PluginUnityAdsEvent and emitted
 * through NativeBridge under the name "PluginUnityAdsEvent". isAdUnit is read when the runnable
 * runs, not when the callback arrives.
 */
package com.aldelia.plugin;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.AdActionType;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsListener implements IUnityAdsExtendedListener {
    /**
     * Defaults to false, which selects event mode. PluginUnityAds.configure sets it to true right
     * after construction.
     */
    public boolean isAdUnit;
    private AbstractAdUnit _unit;

    public UnityAdsListener(AbstractAdUnit unit) {
        _unit = unit;
    }

    @Override
    public void onUnityAdsClick(final String s) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // null means no error message accompanies the result.
                    _unit.notifyPlayAdResult(s, AdActionType.CLICKED, null);
                } else {
                    PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsClick, s);
                    postEvent(evt);
                }

            }
        });
    }

    @Override
    public void onUnityAdsPlacementStateChanged(final String s,
                                                final UnityAds.PlacementState oldState,
                                                final UnityAds.PlacementState newState) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // In ad-unit mode placement state changes are dropped, because the ad unit has no
                // matching notification.
                if (!isAdUnit) {
                    PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsPlacementStateChanged, s, oldState, newState);
                    postEvent(evt);
                }

            }
        });
    }

    @Override
    public void onUnityAdsReady(final String s) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Availability is reported first, then a LOADED result, for the same
                    // placement.
                    _unit.notifyAvailability(true, s);
                    _unit.notifyPlayAdResult(s, AdActionType.LOADED, null);
                } else {
                    PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsReady, s);
                    postEvent(evt);
                }

            }
        });
    }

    @Override
    public void onUnityAdsStart(final String s) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    _unit.notifyPlayAdResult(s, AdActionType.AD_STARTED, null);
                } else {
                    PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsStart, s);
                    postEvent(evt);
                }
            }
        });
    }

    @Override
    public void onUnityAdsFinish(final String s, final UnityAds.FinishState finishState) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Only COMPLETED counts as AD_ENDED; every other finish state is reported as
                    // AD_CANCELED.
                    if(UnityAds.FinishState.COMPLETED == finishState) {
                        _unit.notifyPlayAdResult(s, AdActionType.AD_ENDED, null);
                    } else {
                        _unit.notifyPlayAdResult(s, AdActionType.AD_CANCELED, null);
                    }
                } else {
                    PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsFinish, s, finishState);
                    postEvent(evt);
                }
            }
        });
    }

    @Override
    public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String s) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Every SDK error is reported as LOAD_FAILED, with the error constant's name
                    // as the message, even when it occurs during showing.
                    _unit.notifyPlayAdResult(s, AdActionType.LOAD_FAILED, unityAdsError.toString());
                } else {
                    PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsError, s, unityAdsError);
                    postEvent(evt);
                }
            }
        });
    }

    /**
     * Emits through another runOnGLThread call, although callers already run on the GL thread.
     * Event mode therefore schedules twice before NativeBridge.emit runs.
     */
    private void postEvent(final PluginUnityAdsEvent evt) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit("PluginUnityAdsEvent", evt);
            }
        });

    }
}
