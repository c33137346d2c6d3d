/*
 * Exercises the InMobi plugin under Robolectric. Each test starts the host activity and loads the
 * plugin through AldeLia. It then drives the plugin with JSON configuration or setter calls, and
 * calls EngineHost.idle() so queued work has run. Finally it checks what reached the engine
 * through EngineCalls.emitted or what landed in InMobiSdk.DATA. The Aldelia-ads test drives the
 * same placements through PluginAldeliaAds, where unit events take the place of the plugin's own
 * engine events.
 */
package com.aldelia.plugin;

import static com.aldelia.plugin.AdMobTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InMobiTest {
    /**
     * Shared configuration with an account id and two placements keyed BANNER and INTERSTITIAL.
     * The banner width and bottom alignment are read back from the banner's layout params. The
     * empty-input test blanks the account id by string replacement, so that id must appear only
     * once here.
     */
    static final String CONFIG = "{\"version\":\"2\",\"account_id\":\"4028cb8b2c3a0b45\",\"ads\":{"
            + "\"BANNER\":{\"type\":\"banner\",\"id\":\"1431977751489\",\"alignment\":\"bottom\",\"width\":320,\"height\":50},"
            + "\"INTERSTITIAL\":{\"type\":\"interstitial\",\"id\":\"1432053416312\"}}}";
    private PluginInMobi inMobi;

    @Before
    public void start() {
        EngineHost.startActivity();
        inMobi = (PluginInMobi) AldeLia.loadPlugin("com/aldelia/plugin/PluginInMobi");
    }

    /**
     * Builds the exact JSON string the plugin emits, with keys in alphabetical order and an empty
     * error; event(0, "") gives {"error":"","params":"","type":0}. The params are inserted raw, so
     * nested JSON must arrive already escaped.
     */
    private static String event(int type, String params) {
        return "{\"error\":\"\",\"params\":\"" + params + "\",\"type\":" + type + "}";
    }

    @Test
    public void bannerAndInterstitialEventsReachTheEngine() throws Exception {
        assertTrue(inMobi.nativeInit(json(CONFIG), "{\"tp\":\"c_aldelia\"}"));
        // Idle before reading mBanner so that any work queued by nativeInit has run.
        EngineHost.idle();
        InMobiBanner banner = ReflectionHelpers.getField(inMobi, "mBanner");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(320, params.width);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // The second nativeInit argument ends up as the banner's extras map.
        assertEquals(Collections.singletonMap("tp", "c_aldelia"), banner.extras);
        assertTrue(inMobi.isInterstitialReady());

        inMobi.showInterstitial();
        inMobi.hideBanner();
        EngineHost.idle();
        assertEquals(View.GONE, banner.getVisibility());
        banner.performClick();
        EngineHost.idle();

        // Five events in call order: the init event, the events following the interstitial show
        // and banner hide, and the click event carrying the banner placement id. The triple
        // backslashes keep the nested params JSON escaped inside the outer string.
        assertEquals(Arrays.asList(event(0, ""), event(11, ""), event(8, ""), event(9, ""),
                event(4, "{\\\"placement\\\":\\\"1431977751489\\\"}")), EngineCalls.emitted("PluginInMobiEvent"));
    }

    @Test
    public void unitThroughAldeliaAdsLoadsAndShows() throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ads.initialize(json("{\"AldeliaAds\":{\"units\":[[\"InMobi\"]]},\"InMobi\":" + CONFIG + "}"));
        EngineHost.idle();
        ads.playAd("InMobi", "INTERSTITIAL", new HashMap<String, String>());
        EngineHost.idle();

        // When PluginAldeliaAds owns the unit, progress arrives as Name:Placement:code strings,
        // and the plugin's own PluginInMobiEvent channel stays silent.
        assertEquals(Arrays.asList("InMobi:BANNER:0", "InMobi:INTERSTITIAL:0", "InMobi:INTERSTITIAL:0", "InMobi:INTERSTITIAL:2",
                "InMobi:INTERSTITIAL:3", "InMobi:INTERSTITIAL:0"), AldeliaAdsTest.events());
        assertEquals(Collections.emptyList(), EngineCalls.emitted("PluginInMobiEvent"));
    }

    @Test
    public void demographicsReachTheSdk() {
        inMobi.setGender(1);
        inMobi.setAgeGroup(9);
        inMobi.setLogLevel(7);
        inMobi.addIdType(0, "session-1");
        inMobi.addIdType(1, "login-1");
        // Removing id type 0 after adding it must clear the SESSION entry, while the LOGIN entry
        // added as type 1 survives.
        inMobi.removeIdType(0);
        inMobi.setLocationWithCityStateCountry("Lyon", "ARA", "FR");
        EngineHost.idle();

        // Raw ints map to SDK enums: gender 1 is MALE, age group 9 is ABOVE_55 and log level 7 is
        // DEBUG. City, state and country are joined with commas.
        assertEquals(InMobiSdk.Gender.MALE, InMobiSdk.DATA.get("gender"));
        assertEquals(InMobiSdk.AgeGroup.ABOVE_55, InMobiSdk.DATA.get("age_group"));
        assertEquals(InMobiSdk.LogLevel.DEBUG, InMobiSdk.DATA.get("log_level"));
        assertNull(InMobiSdk.DATA.get("SESSION"));
        assertEquals("login-1", InMobiSdk.DATA.get("LOGIN"));
        assertEquals("Lyon,ARA,FR", InMobiSdk.DATA.get("city_state_country"));
    }

    @Test
    public void emptyAccountOrPlacementsStartNothing() throws Exception {
        // An empty account id and a config without ads must both make nativeInit return false,
        // leaving no banner, no playable or available interstitial and no emitted events.
        assertFalse(inMobi.nativeInit(json(CONFIG.replace("4028cb8b2c3a0b45", "")), "{}"));
        assertFalse(inMobi.nativeInit(json("{\"account_id\":\"4028cb8b2c3a0b45\"}"), "{}"));
        EngineHost.idle();

        assertNull(ReflectionHelpers.getField(inMobi, "mBanner"));
        assertFalse(inMobi.play("INTERSTITIAL", null));
        assertFalse(inMobi.available("INTERSTITIAL"));
        assertEquals(Collections.emptyList(), EngineCalls.emitted("PluginInMobiEvent"));
    }
}
