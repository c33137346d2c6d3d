/*
 * Replaces PluginBee7's native callbacks under Robolectric; each records its name and arguments
 * with EngineCalls.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginBee7;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginBee7.class)
public class ShadowPluginBee7 {
    @Implementation
    protected static void nativeOnAvailableChange(boolean available) {
        EngineCalls.record("PluginBee7.nativeOnAvailableChange", available);
    }

    @Implementation
    protected static void nativeOnVisibleChange(boolean visible) {
        EngineCalls.record("PluginBee7.nativeOnVisibleChange", visible);
    }

    @Implementation
    protected static void nativeOnGameWallWillClose() {
        EngineCalls.record("PluginBee7.nativeOnGameWallWillClose");
    }

    /**
     * All six reward values are recorded in parameter order: app id, points, amount, capped flag,
     * campaign id as a long and video flag, so the output can be matched field by field.
     */
    @Implementation
    protected static void nativeOnGiveReward(String appId, int points, int amount, boolean isCapped, long campaignId, boolean isVideoReward) {
        EngineCalls.record("PluginBee7.nativeOnGiveReward", appId, points, amount, isCapped, campaignId, isVideoReward);
    }
}
