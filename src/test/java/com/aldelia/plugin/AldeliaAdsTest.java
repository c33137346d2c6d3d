/*
 * Robolectric tests for PluginAldeliaAds, which builds ad units from config and plays them through
 * named placements. The first two tests use the real AdMob unit. The rest use ScriptedUnit
 * subclasses, whose readiness and play result each test flips to steer the round-robin and weight
 * strategies and the AdBooster fallback. Unit "Alpha" resolves to AlphaUnit, so the static
 * registries in ScriptedUnit record every instance the plugin creates and every zone it plays;
 * they are cleared before each test.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldelia.adbooster.AdBooster;
import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.aldelia.host.ShadowAdBooster;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AldeliaAdsTest {
    private PluginAldeliaAds ads;

    @Before
    public void start() {
        EngineHost.startActivity();
        // The static unit registry and play log are cleared, and AdBooster is reset to enabled but
        // not ready, so each test sees only what its own initialize sets up.
        ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ScriptedUnit.units.clear();
        ScriptedUnit.played.clear();
        ShadowAdBooster.ready = false;
        AdBooster.setEnable(true);
    }

    /** Each event on the AldeliaAds channel as "unit:zone:action". */
    static List<String> events() throws Exception {
        List<String> found = new ArrayList<String>();
        for (String e : EngineCalls.emitted("AldeliaAds")) {
            JSONObject o = new JSONObject(e);
            found.add(o.getString("unit") + ":" + o.getString("zone") + ":" + o.getInt("action"));
        }
        return found;
    }

    /**
     * Both scripted units are listed in one unit group. placementUnits is spliced in verbatim as
     * the placement's unit list.
     */
    private void initialize(String strategy, String placementUnits) throws Exception {
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['Alpha','Beta']],'placements':[{'id':'p','strategy':'"
                + strategy + "','units':[" + placementUnits + "]}]}}"));
        EngineHost.idle();
    }

    @Test
    public void placementsAndUnitsPlayAdMobWithEventsToTheEngine() throws Exception {
        // 'Missing' has no class, and the log names both class names tried. 'Alpha' is disabled by
        // its config and so is reported as nonexistent. Placement 'gameover' therefore falls
        // through to AdMob 'level'.
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['AdMob','Missing','Alpha']],'placements':["
                + "{'id':'gameover','strategy':'round-robin','units':[{'unit':'Alpha','name':'a'},{'unit':'AdMob','name':'level'}]}]},"
                + "'AdMob':" + AdMobTest.ADS + "}},'Alpha':{'enabled':false}}"));
        EngineHost.idle();
        String log = ShadowLog.getLogsForTag(PluginAldeliaAds.TAG).toString();
        assertTrue(log, log.contains("com.aldelia.plugin.MissingUnit or com.aldelia.plugin.PluginMissing does not exist"));
        assertTrue(log, log.contains("AdMob  = 1.0.0") && log.contains("Unit 'Alpha' does not exist"));
        assertTrue(events().containsAll(Arrays.asList("AdMob:level:0", "AdMob:life:0", "AdMob:home:0")));
        assertEquals(Arrays.asList("gameover"), ads.getPlacements());
        assertTrue(ads.isAvailable("gameover"));
        assertFalse(ads.isAvailable("nope"));

        int before = events().size();
        ads.placement("gameover");
        // The two-argument playAd names only the zone. hideAd then hides the banner, and only the
        // first four events after this point are compared.
        ads.playAd("AdMob", "life", null);
        ads.playAd("home", Collections.singletonMap("k", "v"));
        ads.hideAd("AdMob", "home");
        EngineHost.idle();
        assertEquals(Arrays.asList("AdMob:level:2", "AdMob:level:3", "AdMob:life:2", "AdMob:life:3"), events().subList(before, before + 4));
        assertEquals(Arrays.asList("{\"amount\":1.0,\"succeed\":true,\"unit\":\"AdMob\",\"zone\":\"life\"}"),
                EngineCalls.emitted("AldeliaAds_Reward"));

        before = events().size();
        // The argument-less playAd ends up playing AdMob 'level'. The cacheControl call that
        // follows adds two 0 events for 'level'.
        ads.playAd();
        EngineHost.idle();
        ads.cacheControl("AdMob", AdMobTest.json("{'level':true}"));
        EngineHost.idle();
        assertEquals(Arrays.asList("AdMob:level:2", "AdMob:level:3", "AdMob:level:0", "AdMob:level:0"), events().subList(before, events().size()));
    }

    @Test
    public void disabledUnitsAndConfigPlayNothing() throws Exception {
        // substring(1) drops ADS's opening brace so that 'enabled':false sits inside the AdMob
        // object. With the unit disabled, neither a direct play nor the placement emits anything.
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['AdMob']],'placements':[{'id':'p','strategy':'weight',"
                + "'units':[{'unit':'AdMob','name':'level','weight':100}]}]},'AdMob':{'enabled':false," + AdMobTest.ADS.substring(1) + "}}}"));
        ads.playAd("AdMob", "level", null);
        ads.placement("p");
        EngineHost.idle();
        assertEquals(Arrays.asList(), events());
        assertFalse(ads.isAvailable("p"));
    }

    @Test
    public void weightPicksOnlyReadyWeightedUnitsAndFallsToTheNext() throws Exception {
        // Entry 'd' has no weight and is never picked. The other three have weight 1 each, and 300
        // plays make it all but certain that each one is picked.
        initialize("weight", "{'unit':'Alpha','name':'a','weight':1},{'unit':'Beta','name':'b','weight':1},"
                + "{'unit':'Alpha','name':'c','weight':1},{'unit':'Beta','name':'d'}");
        for (int i = 0; i < 300; i++) {
            ads.placement("p");
        }
        assertEquals(300, ScriptedUnit.played.size());
        assertTrue(ScriptedUnit.played.containsAll(Arrays.asList("Alpha:a", "Beta:b", "Alpha:c")));
        assertFalse(ScriptedUnit.played.contains("Beta:d"));

        // With Alpha not ready, only Beta's weighted entry is left, so every play is "Beta:b".
        ScriptedUnit.units.get("Alpha").ready = false;
        ScriptedUnit.played.clear();
        for (int i = 0; i < 20; i++) {
            ads.placement("p");
        }
        assertEquals(Collections.nCopies(20, "Beta:b"), ScriptedUnit.played);

        ScriptedUnit.units.get("Alpha").ready = true;
        // Beta now returns false without recording anything. Each of the 20 plays therefore falls
        // through to an Alpha entry, and played holds 20 Alpha plays.
        ScriptedUnit.units.get("Beta").plays = false;
        ScriptedUnit.played.clear();
        for (int i = 0; i < 20; i++) {
            ads.placement("p");
        }
        assertEquals(20, ScriptedUnit.played.size());
        assertFalse(ScriptedUnit.played.toString().contains("Beta"));
    }

    @Test
    public void roundRobinTakesUnitsInTurnAndSkipsFailedOnes() throws Exception {
        initialize("round-robin", "{'unit':'Alpha','name':'a'},{'unit':'Beta','name':'b'},{'unit':'Alpha','name':'c'}");
        for (int i = 0; i < 4; i++) {
            ads.placement("p");
        }
        // After four plays the turn rests on 'b'. Once Beta is not ready, the 5th play skips 'b'
        // and takes 'c', and the 6th wraps round to 'a'.
        ScriptedUnit.units.get("Beta").ready = false;
        ads.placement("p");
        ads.placement("p");
        assertEquals(Arrays.asList("Alpha:a", "Beta:b", "Alpha:c", "Alpha:a", "Alpha:c", "Alpha:a"), ScriptedUnit.played);
    }

    @Test
    public void adBoosterShowsItsInterstitialWhenNoUnitPlayed() throws Exception {
        initialize("round-robin", "{'unit':'Alpha','name':'a'}");
        ScriptedUnit.units.get("Alpha").plays = false;
        // No unit played, but AdBooster is not ready, so nothing is shown. When it is ready but
        // disabled, still nothing is shown. Only when it is ready and enabled is its interstitial
        // shown, and the count stays at 1 once Alpha plays again.
        ads.placement("p");
        assertEquals(0, EngineCalls.of("AdBooster.nativeShowInterstitial").size());

        ShadowAdBooster.ready = true;
        AdBooster.setEnable(false);
        ads.placement("p");
        assertEquals(0, EngineCalls.of("AdBooster.nativeShowInterstitial").size());
        AdBooster.setEnable(true);
        ads.placement("p");
        assertEquals(1, EngineCalls.of("AdBooster.nativeShowInterstitial").size());
        assertTrue(AdBooster.isEnable());

        ScriptedUnit.units.get("Alpha").plays = true;
        ads.placement("p");
        assertEquals(1, EngineCalls.of("AdBooster.nativeShowInterstitial").size());
    }
}

/** A unit whose readiness and play result a test sets; it records what it played. */
class ScriptedUnit extends AbstractAdUnit {
    /**
     * Keyed by getId, so the last instance created with a given id replaces any earlier one.
     */
    static final Map<String, ScriptedUnit> units = new HashMap<String, ScriptedUnit>();
    static final List<String> played = new ArrayList<String>();
    /**
     * Returned by available for every zone; tests set it to false to make a unit count as not
     * ready.
     */
    boolean ready = true;
    /**
     * When false, play records nothing and returns false, so the plugin treats the unit as having
     * failed to play.
     */
    boolean plays = true;

    ScriptedUnit(Context context) {
        super(context);
        // Registers under the subclass-derived id, so a test can reach the exact instance the
        // plugin created.
        units.put(getId(), this);
    }

    public String getId() {
        // Strips "Unit" from the class's simple name, so AlphaUnit gives "Alpha" and BetaUnit
        // gives "Beta".
        return getClass().getSimpleName().replace("Unit", "");
    }

    public String identify() {
        return "test";
    }

    public boolean available(String zone) {
        return ready;
    }

    /**
     * Records "id:zone", for example "Alpha:a", only when the play succeeds.
     */
    public boolean play(String zone, JSON params) {
        if (plays)
            played.add(getId() + ":" + zone);
        return plays;
    }

    public void play() {
    }
}

/**
 * The class name gives the id "Alpha" and matches the <Name>Unit class that PluginAldeliaAds looks
 * up for unit 'Alpha'.
 */
class AlphaUnit extends ScriptedUnit {
    AlphaUnit(Context context) {
        super(context);
    }
}

class BetaUnit extends ScriptedUnit {
    BetaUnit(Context context) {
        super(context);
    }
}
