/*
 * Receives Unity Ads full-screen and banner callbacks, moves each onto the GL thread and routes it
 * one of two ways. With isAdUnit set, it reports to the owning ad unit through notifyAvailability
 * and notifyPlayAdResult, naming the ad by the config name that zone finds for the SDK's placement
 * id. Otherwise it wraps the callback in a PluginUnityAdsEvent and emits it through NativeBridge.
 * mContext must be an Activity and set before a banner loads, and the unit's config must be stored
 * before any callback that calls zone.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.AdActionType;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.banners.IUnityBannerListener;

import java.util.Map;

public class UnityAdsListener implements IUnityAdsExtendedListener, IUnityBannerListener {
    private AbstractAdUnit _unit;
    /**
     * Set by the owner; each GL-thread runnable reads it when it runs, not when the SDK callback
     * fires.
     */
    public boolean isAdUnit;
    /**
     * Set by the owning unit; here it is used only to attach loaded banner views.
     */
    public Context mContext;

    public UnityAdsListener(AbstractAdUnit unit) {
        _unit = unit;
    }

    // The unit is played by the ad names of its config ("ads": {name: {"placement": id}}), while the
    // SDK reports placement ids: results go back under the name.
    private String zone(String placementId) {
        // Each call scans the ads linearly. With {"top": {"placement": "banner1"}},
        // zone("banner1") gives "top", while an unmatched id such as "other" comes back as is. If
        // two names share a placement, the first one the map yields wins.
        for (Map.Entry<String, JSON> ad : _unit._adunit_config.get("ads").getObjectElements().entrySet()) {
            if (ad.getValue().get("placement").getStringValue().equals(placementId)) {
                return ad.getKey();
            }
        }
        return placementId;
    }

    @Override
    public void onUnityAdsClick(final String s) {
        // Every callback defers its work to the GL thread, so the ad unit and native code see
        // events there rather than on the SDK's thread.
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    _unit.notifyPlayAdResult(zone(s), AdActionType.CLICKED, null);
                } else {
                    // Outside ad-unit mode, events carry the SDK's placement id as given, not the
                    // mapped name.
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsClick, s);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityAdsPlacementStateChanged(final String s, final UnityAds.PlacementState placementState, final UnityAds.PlacementState placementState1) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Placement state changes have no ad-unit counterpart and are dropped in that
                // mode.
                if (!isAdUnit) {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsPlacementStateChanged, s, placementState, placementState1);
                    postEvent(event);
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
                    // Readiness is reported twice for the same ad name, first as availability and
                    // then as a LOADED result.
                    _unit.notifyAvailability(true, zone(s));
                    //for unity, load means available
                    _unit.notifyPlayAdResult(zone(s), AdActionType.LOADED, null);
                } else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsReady, s);
                    postEvent(event);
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
                    _unit.notifyPlayAdResult(zone(s), AdActionType.AD_STARTED, null);
                } else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsStart, s);
                    postEvent(event);
                }
            }
        });
    }
    @Override
    public void onUnityAdsFinish(final String s, final UnityAds.FinishState finishState) {
        //finish means ads complete the play loop
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Only COMPLETED counts as ended; any other finish state, such as a skip or an
                    // error, reports AD_CANCELED.
                    if (UnityAds.FinishState.COMPLETED == finishState) {
                        _unit.notifyPlayAdResult(zone(s), AdActionType.AD_ENDED, null);
                    } else {
                        _unit.notifyPlayAdResult(zone(s), AdActionType.AD_CANCELED, null);
                    }
                } else {
                    // The finish state reaches native code as its ordinal through getFinishState.
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsFinish, s, finishState);
                    postEvent(event);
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
                    // The string that comes with the error is passed as the zone without a zone()
                    // lookup, and the error enum's name is passed as the detail.
                    _unit.notifyPlayAdResult(s, AdActionType.LOAD_FAILED, unityAdsError.toString());
                } else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsError, s, unityAdsError);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityBannerLoaded(final String placementId, View view) {
        // This runs on the SDK's calling thread before the hop: the banner view is attached to the
        // activity's content root, and the cast throws if mContext is not an Activity.
        Activity act = (Activity)mContext;
        ViewGroup mainLayout = (ViewGroup)act.findViewById(android.R.id.content);
        mainLayout.addView(view);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    _unit.notifyPlayAdResult(zone(placementId), AdActionType.LOADED, null);
                }else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityBannerLoaded, placementId);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityBannerUnloaded(final String placementId) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // An unloaded banner is reported to the unit as an ended ad.
                    _unit.notifyPlayAdResult(zone(placementId), AdActionType.AD_ENDED, null);
                }else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityBannerUnloaded, placementId);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityBannerShow(final String placementId) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Showing a banner is reported as LOADED.
                    _unit.notifyPlayAdResult(zone(placementId), AdActionType.LOADED, null);
                }else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityBannerShow, placementId);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityBannerClick(final String placementId) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    _unit.notifyPlayAdResult(zone(placementId), AdActionType.CLICKED, null);
                }else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityBannerClick, placementId);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityBannerHide(final String placementId) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Hiding a banner is reported as LOADED as well.
                    _unit.notifyPlayAdResult(zone(placementId), AdActionType.LOADED, null);
                }else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityBannerHide, placementId);
                    postEvent(event);
                }
            }
        });
    }

    @Override
    public void onUnityBannerError(final String message) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isAdUnit) {
                    // Banner errors carry only a message, which serves as both zone and detail.
                    _unit.notifyPlayAdResult(message, AdActionType.LOAD_FAILED, message);
                }else {
                    PluginUnityAdsEvent event = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityBannerError, message);
                    postEvent(event);
                }
            }
        });
    }

    /**
     * Every event outside ad-unit mode reaches native code under the one name
     * "PluginUnityAdsEvent"; the receiver tells kinds apart by getType.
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
