/*
 * Replaces PluginKochava's native attributionCallback under Robolectric so that it only records
 * its name with EngineCalls.
 */
package com.aldelia.host;

import com.aldelia.plugin.PluginKochava;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginKochava.class)
public class ShadowPluginKochava {
    @Implementation
    protected static void attributionCallback() {
        EngineCalls.record("PluginKochava.attributionCallback");
    }
}
