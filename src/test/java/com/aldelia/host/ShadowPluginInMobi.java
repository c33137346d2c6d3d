/*
 * Replaces PluginInMobi's native getExtras under Robolectric: each call is recorded with
 * EngineCalls and answered with a fixed empty JSON object.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginInMobi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginInMobi.class)
public class ShadowPluginInMobi {
    /** The engine's extra ad-request parameters, as a JSON object's text: none here. */
    @Implementation
    protected static String getExtras() {
        EngineCalls.record("PluginInMobi.getExtras");
        return "{}";
    }
}
