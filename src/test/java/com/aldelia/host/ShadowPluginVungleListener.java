/*
 * Robolectric shadow that stands in for PluginVungleListener's static callbacks: each call is
 * logged in EngineCalls under "PluginVungleListener.<method>", with its boolean argument if it has
 * one. Tests read these entries back to see what the Vungle plugin reported, and in what order,
 * without reaching a real engine.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginVungleListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginVungleListener.class)
public class ShadowPluginVungleListener {
    @Implementation
    protected static void onVungleChange(boolean isAdPlayable) {
        EngineCalls.record("PluginVungleListener.onVungleChange", isAdPlayable);
    }

    @Implementation
    protected static void onVungleStarted() {
        EngineCalls.record("PluginVungleListener.onVungleStarted");
    }

    @Implementation
    protected static void onVungleFinished(boolean clicked) {
        EngineCalls.record("PluginVungleListener.onVungleFinished", clicked);
    }

    @Implementation
    protected static void onVungleViewed(boolean isCompletedView) {
        EngineCalls.record("PluginVungleListener.onVungleViewed", isCompletedView);
    }
}
