/*
 * Receives Unity Ads SDK callbacks and turns each one into a PluginUnityAdsEvent for native code.
 * Every callback builds its event on the SDK's calling thread. postEvent then schedules
 * NativeBridge.emit on the GL thread under the name "PluginUnityAdsEvent", so native handlers run
 * there rather than inside the SDK callback.
 */
package com.aldelia.plugin.unityads;

import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.plugin.AldeLia;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsListener implements IUnityAdsExtendedListener {
    @Override
    public void onUnityAdsClick(final String placementId) {
        final PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsClick,placementId);

        postEvent(evt);
    }    
    @Override
    public void onUnityAdsPlacementStateChanged(final String placementId,
            final UnityAds.PlacementState oldState, final UnityAds.PlacementState newState) {

        // Both states are kept: the old one becomes the event's code and the new one its second
        // code.
        final PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsPlacementStateChanged,
                placementId, oldState, newState);
        postEvent(evt);
    }
    @Override
    public void onUnityAdsReady(final String placementId) {
        final PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsReady,placementId);
        postEvent(evt);
    }
    @Override
    public void onUnityAdsStart(final String placementId) {
        final PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsStart,placementId);
        postEvent(evt);
    }
    @Override
    public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
        final PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsFinish,
                placementId, finishState);
        postEvent(evt);
    }
    @Override
    public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String placementId) {
        // The SDK passes the error before the placement id, but the event constructor takes the
        // placement string first.
        final PluginUnityAdsEvent evt = new PluginUnityAdsEvent(PluginUnityAdsEvent.EventType.UnityAdsError,
                placementId, unityAdsError);
        postEvent(evt);
    }

    /**
     * The event is final so the Runnable can capture it, and it is emitted only when the GL thread
     * runs the task.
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
