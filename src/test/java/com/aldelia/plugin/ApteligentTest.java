/*
 * Checks that the Apteligent plug-in forwards its calls to the Crittercism SDK, whose calls the
 * host records as text lines that Logged.of reads back. start loads the plug-in and clears
 * opt-out, so every test begins with reporting on. The tests cover how init options are mapped,
 * refusal of a missing or empty id, metadata and network reporting, userflow values, and the names
 * that logging level codes map to.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApteligentTest {
    private PluginApteligent apteligent;

    @Before
    public void start() {
        EngineHost.startActivity();
        apteligent = (PluginApteligent) AldeLia.loadPlugin("com/aldelia/plugin/PluginApteligent");
        apteligent.setOptOutStatus(false);
    }

    @Test
    public void nativeInitHandsThePresentOptionsToTheSdk() throws Exception {
        assertTrue(apteligent.nativeInit(AdMobTest.json("{\"id\":\"app-1\",\"url_filters\":[\"a.com\",\"b.com\"],"
                + "\"version\":\"1.4\",\"logcat_reporting_enabled\":true,\"delay_sending_appload\":true}")));
        apteligent.sendAppLoadData();
        // versionCode=false shows that a key absent from the config still reaches the SDK, as
        // false.
        assertEquals(Arrays.asList("initialize app-1 monitoring=true blacklist=[a.com, b.com] version=1.4"
                + " versionCode=false logcat=true delayAppLoad=true", "appLoad app-1"), Logged.of("Crittercism"));
    }

    @Test
    public void missingOrEmptyIdStartsNothing() throws Exception {
        assertFalse(apteligent.nativeInit(null));
        assertFalse(apteligent.nativeInit(AdMobTest.json("{\"id\":\"\",\"version\":\"1.4\"}")));
        assertFalse(apteligent.nativeInit(AdMobTest.json("{\"version\":\"1.4\"}")));
        // None of the three refused inits reached the SDK, not even the one that carries a
        // version.
        assertTrue(Logged.of("Crittercism").isEmpty());
    }

    @Test
    public void reportsBreadcrumbsUserMetadataLocationAndNetworkCalls() {
        apteligent.leaveBreadcrumb("level 3");
        apteligent.setUsername("ann");
        apteligent.setValueforKey("gold", "tier");
        apteligent.updateLocation(48.5, 2.25);
        apteligent.logNetworkRequest("GET", "https://api.example.com/x", 120, 2048, 64, 200);
        // A URL that does not parse is dropped: the expected list has no line for this call with
        // status 500.
        apteligent.logNetworkRequest("GET", "not a url", 1, 1, 1, 500);
        assertEquals(Arrays.asList("breadcrumb level 3", "username ann", "metadata {\"tier\":\"gold\"}",
                "location 48.5,2.25", "network GET https://api.example.com/x 120ms 2048/64 200"), Logged.of("Crittercism"));
    }

    @Test
    public void userflowsKeepTheirValue() {
        apteligent.beginUserflow("checkout");
        apteligent.setValueforUserflow(250, "checkout");
        assertEquals(250, apteligent.valueForUserflow("checkout"));
        apteligent.endUserflow("checkout");
        apteligent.beginUserflow("tutorial");
        apteligent.cancelUserflow("tutorial");
        // A userflow cancelled without a value set is logged with value -1.
        assertEquals(Arrays.asList("userflow checkout begun", "userflow checkout ended value 250",
                "userflow tutorial begun", "userflow tutorial cancelled value -1"), Logged.of("Crittercism"));
    }

    @Test
    public void loggingLevelCodesAndOptOut() {
        apteligent.setLoggingLevel(1);
        apteligent.setLoggingLevel(3);
        apteligent.setLoggingLevel(7);
        apteligent.setOptOutStatus(true);
        assertTrue(apteligent.getOptOutStatus());
        apteligent.leaveBreadcrumb("hidden");
        // Codes map 1 to Error, 3 to Info and 7 to Silent; once opted out, the breadcrumb is not
        // logged.
        assertEquals(Arrays.asList("loggingLevel Error", "loggingLevel Info", "loggingLevel Silent"), Logged.of("Crittercism"));
    }
}
