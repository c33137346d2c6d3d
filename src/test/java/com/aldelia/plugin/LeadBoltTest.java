/*
 * Drives PluginLeadBolt directly through configure, cacheControl, play and loadModule, and also
 * through PluginAldeliaAds. It compares the engine events on PluginLeadBoltEvent with the SDK
 * calls kept in AppTracker.RECORDED, where each entry is a call name and its arguments rendered as
 * a list string. RECORDED is static, so start clears it before every test.
 */
package com.aldelia.plugin;

import static com.aldelia.plugin.AdMobTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.apptracker.android.track.AppTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LeadBoltTest {
    /**
     * Two modules keyed main and reward. The empty-key test blanks the api key by string
     * replacement.
     */
    static final String CONFIG = "{\"api_key\":\"AbBsCiHt73330084\",\"ads\":{\"main\":{\"name\":\"inapp\"},\"reward\":{\"name\":\"video\"}}}";
    private PluginLeadBolt leadBolt;

    @Before
    public void start() {
        EngineHost.startActivity();
        AppTracker.RECORDED.clear();
        leadBolt = (PluginLeadBolt) AldeLia.loadPlugin("com/aldelia/plugin/PluginLeadBolt");
    }

    /**
     * Builds the emitted event JSON with keys in alphabetical order, with cache and view sharing
     * one flag; event(0, "", true) gives true for both with an empty placement.
     */
    private static String event(int type, String placement, boolean flag) {
        return "{\"cache\":" + flag + ",\"error\":\"\",\"placement\":\"" + placement + "\",\"type\":" + type + ",\"view\":" + flag + "}";
    }

    @Test
    public void cachedModuleShowsAndEventsReachTheEngine() throws Exception {
        leadBolt.configure(json(CONFIG));
        leadBolt.cacheControl(json("{\"name\":\"main\"}"));
        EngineHost.idle();
        // Caching main makes it available, and playing it consumes it, so main is unavailable
        // afterwards.
        assertTrue(leadBolt.available("main"));
        assertTrue(leadBolt.play("main", null));
        leadBolt.loadModule("reward", "user-7");
        EngineHost.idle();

        assertFalse(leadBolt.available("main"));
        assertEquals(Arrays.asList("[setFramework, cocos2dx]", "[startSession, AbBsCiHt73330084]"), AppTracker.RECORDED);
        // Events in call order: main's cache and show sequence, then reward's loadModule sequence,
        // with a type 0 event carrying true flags and an empty placement between its two entries.
        assertEquals(Arrays.asList(event(1, "main", false), event(5, "main", false), event(3, "main", false),
                event(5, "reward", false), event(0, "", true), event(3, "reward", false)), EngineCalls.emitted("PluginLeadBoltEvent"));
    }

    @Test
    public void unitThroughAldeliaAdsCachesAndShows() throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ads.initialize(json("{\"AldeliaAds\":{\"units\":[[\"LeadBolt\"]]},\"LeadBolt\":" + CONFIG + "}"));
        ads.cacheControl("LeadBolt", json("{\"name\":\"main\"}"));
        EngineHost.idle();
        ads.playAd("LeadBolt", "main", new HashMap<String, String>());
        EngineHost.idle();

        // Through PluginAldeliaAds only unit events appear, here codes 0, 2 and 3 for the main
        // placement.
        assertEquals(Arrays.asList("LeadBolt:main:0", "LeadBolt:main:2", "LeadBolt:main:3"), AldeliaAdsTest.events());
    }

    @Test
    public void analyticsAndLifecycleReachTheSdk() {
        leadBolt.event("level_up", 3f, "ref-1", true);
        leadBolt.transaction("coins", 0.99f, "USD");
        leadBolt.setGender("female");
        EngineHost.idle();
        // Pausing and then resuming the activity must reach the SDK as pause and resume entries
        // after the analytics calls.
        EngineHost.controller.pause().resume();

        assertEquals(Arrays.asList("[event, level_up, 3.0, ref-1, true]", "[transaction, coins, 0.99, USD]",
                "[setGender, female]", "[pause]", "[resume]"), AppTracker.RECORDED);
    }

    @Test
    public void emptyApiKeyStartsNoSession() throws Exception {
        // An empty api key makes nativeInit fail, so a later play must neither start a session nor
        // emit any event.
        assertFalse(leadBolt.nativeInit(json(CONFIG.replace("AbBsCiHt73330084", ""))));
        leadBolt.play("main", null);
        EngineHost.idle();

        assertFalse(leadBolt.available("main"));
        assertEquals(Collections.emptyList(), AppTracker.RECORDED);
        assertEquals(Collections.emptyList(), EngineCalls.emitted("PluginLeadBoltEvent"));
    }
}
