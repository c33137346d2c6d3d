/*
 * Checks that nativeInit on the Tapcore plugin starts its entry code for the running app's
 * package, seen as the first line logged under the Tapcore tag after idle.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;

import com.aldelia.host.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapcoreTest {
    @Test
    public void nativeInitRunsTheEntryClassInTheAppPackage() {
        EngineHost.startActivity();
        PluginTapcore tapcore = (PluginTapcore) AldeLia.loadPlugin("com/aldelia/plugin/PluginTapcore");
        tapcore.nativeInit();
        EngineHost.idle();
        // The package in the log line is the host app's own.
        assertEquals("started for com.aldelia.runtime", ShadowLog.getLogsForTag("Tapcore").get(0).msg);
    }
}
