/*
 * Replaces PluginSommlaGrowListener's native callbacks under Robolectric; none takes arguments, so
 * each records only its name with EngineCalls and returns.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginSommlaGrowListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginSommlaGrowListener.class)
public class ShadowPluginSommlaGrowListener {
    /**
     * Highway events (initialized, connected, disconnected) and insights events differ only by
     * name, so a script checks them by their order in the output.
     */
    @Implementation
    protected static void onNativeHighwayInitialized() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeHighwayInitialized");
    }

    @Implementation
    protected static void onNativeHighwayConnected() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeHighwayConnected");
    }

    @Implementation
    protected static void onNativeHighwayDisconnected() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeHighwayDisconnected");
    }

    @Implementation
    protected static void onNativeGrowInsightsInitialized() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeGrowInsightsInitialized");
    }

    /**
     * Refresh started, finished and failed each record once per call; nothing ties a finish or a
     * failure to an earlier start.
     */
    @Implementation
    protected static void onNativeInsightsRefreshFailed() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeInsightsRefreshFailed");
    }

    @Implementation
    protected static void onNativeInsightsRefreshFinished() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeInsightsRefreshFinished");
    }

    @Implementation
    protected static void onNativeInsightsRefreshStarted() {
        EngineCalls.record("PluginSommlaGrowListener.onNativeInsightsRefreshStarted");
    }
}
