/*
 * Replaces PluginFlurryAnalyticsListener's native session-start callback under Robolectric so that
 * it only records its name with EngineCalls.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginFlurryAnalyticsListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginFlurryAnalyticsListener.class)
public class ShadowPluginFlurryAnalyticsListener {
    @Implementation
    protected static void onSessionStartedNative() {
        EngineCalls.record("PluginFlurryAnalyticsListener.onSessionStartedNative");
    }
}
