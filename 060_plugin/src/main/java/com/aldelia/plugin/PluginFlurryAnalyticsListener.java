/*
 * Forwards session-start notifications from the analytics agent to native code through a static
 * JNI method.
 */
package com.aldelia.plugin;

import com.flurry.android.FlurryAgentListener;

public class PluginFlurryAnalyticsListener implements FlurryAgentListener {
    public void onSessionStarted() {
        onSessionStartedNative();
    }

    private static native void onSessionStartedNative();
}
