/*
 * Checks that PluginKochava forwards configuration and tracking calls to the tracker, whose
 * activity is read back through Logged from android.util.Log under the tag Kochava. Bad input only
 * produces an entry under the lower-case kochava tag.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldelia.host.EngineHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class KochavaTest {
    private PluginKochava kochava;

    @Before
    public void start() {
        EngineHost.startActivity();
        kochava = (PluginKochava) AldeLia.loadPlugin("com/aldelia/plugin/PluginKochava");
    }

    @Test
    public void tracksEventsAndHandsBackTheAttribution() throws Exception {
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("kochava_app_id", "koapp-1");
        kochava.configure(config);
        HashMap<String, String> identity = new HashMap<String, String>();
        identity.put("user", "u7");
        kochava.trackEvent("purchase", "9.99");
        kochava.spatialEvent("jump", 1.5f, 2f, 0f);
        kochava.sendDeepLink("game://level/3");
        kochava.identityLinkEvent(identity);
        EngineHost.idle();
        // One tracker line names the configured app id and the package, then one line follows per
        // call in call order; the spatial line ends with a trailing space.
        assertEquals(Arrays.asList("tracker koapp-1 for com.aldelia.runtime", "event koapp-1 purchase=9.99",
                "spatial koapp-1 jump 1.5,2.0,0.0 ", "deeplink koapp-1 game://level/3", "identity koapp-1 {user=u7}"), Logged.of("Kochava"));
        // retrieveAttribution returns a JSON string holding the configured app id and the package
        // name.
        JSONObject attribution = new JSONObject(kochava.retrieveAttribution());
        assertEquals("koapp-1", attribution.getString("kochava_app_id"));
        assertEquals("com.aldelia.runtime", attribution.getString("package"));
    }

    @Test
    public void badConfigAndIdentityAreOnlyLogged() {
        kochava.configure(null);
        kochava.identityLinkEvent("not a map");
        // With no valid configuration, a trackEvent issued on the GL thread must reach no tracker.
        AldeLia.runOnGLThread(() -> kochava.trackEvent("level", "2"));
        EngineHost.idle();
        assertNull(kochava.retrieveAttribution());
        assertEquals(0, Logged.of("Kochava").size());
        // Only the text before the first colon is compared, so the rest of the exception message
        // may vary.
        assertEquals("exception java.lang.ClassCastException", ShadowLog.getLogsForTag("kochava").get(0).msg.split(":")[0]);
    }
}
