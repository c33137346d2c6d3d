/*
 * Robolectric tests that drive the AdColony, Chartboost and Vungle plugins in three ways: through
 * their direct APIs, as observed AbstractAdUnit instances, and through PluginAldeliaAds
 * placements. Each test loads a plugin with AldeLia.loadPlugin and configures it from one of the
 * JSON strings below. It then drains queued work with EngineHost.idle or by stepping the main
 * looper. Finally it checks three things: the engine-bound events and native calls recorded by
 * EngineCalls, the results collected by the shared observer, and the views attached to the
 * activity.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdView;
import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdUnitObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdColonyChartboostVungleTest {
    /**
     * Four zones: two playable interstitials, a bottom banner, and 'ghost', whose empty zone id is
     * used to check the failure paths.
     */
    static final String ADCOLONY = "{'id':'app7c1','userid':'player42','gdpr':true,'ads':{"
            + "'menu':{'zone':'vz01','type':'interstitial'},"
            + "'coins':{'zone':'vz02','v4vc':true,'pre_popup':true,'post_popup':true,'type':'interstitial'},"
            + "'strip':{'zone':'vz03','type':'banner','alignment':'bottom'},"
            + "'ghost':{'zone':'','type':'interstitial'}}}";
    /**
     * Chartboost locations keyed by name, each with the ad type that decides how it is cached and
     * shown.
     */
    static final String CHARTBOOST = "{'id':'5a1b','signature':'9f3c','ads':{'Level End':{'type':'interstitial'},"
            + "'Free Coins':{'type':'rewarded_video'},'Lobby':{'type':'banner'}}}";
    /**
     * A single Vungle placement, 'bonus', whose options are passed through when it plays.
     */
    static final String VUNGLE = "{'id':'vungle_app_1','ads':{'bonus':{'sound':true,'backbutton':false,'incentivized':true}}}";

    private Activity activity;
    /** What a unit hands its observers: "zone ACTION" and "zone reward amount succeed". */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Shared by every unit a test builds with unit(), so results accumulates in the order the
     * units report.
     */
    private final AdUnitObserver observer = new AdUnitObserver() {
        @Override
        public void onPlayAdResult(String unit, String zone, AdActionType action, Object extras) {
            results.add(zone + " " + action);
        }

        @Override
        public void onRewardResult(String unit, String zone, float amount, boolean succeed) {
            results.add(zone + " reward " + amount + " " + succeed);
        }
    };

    @Before
    public void start() {
        activity = EngineHost.startActivity();
    }

    /**
     * Renders each recorded call's arguments with Arrays.toString, so onVungleChange(true) becomes
     * "[true]" and a call with two arguments becomes "[Free Coins, 10]". The result is an empty
     * list when nothing was recorded under that name.
     */
    private static List<String> natives(String name) {
        List<String> found = new ArrayList<String>();
        for (Object[] args : EngineCalls.of(name)) {
            found.add(Arrays.toString(args));
        }
        return found;
    }

    /**
     * The cast is unchecked: a wrong type parameter only fails at the caller's assignment. The
     * observer is attached before configure, so load results from configuring also land in
     * results.
     */
    private <T extends AbstractAdUnit> T unit(String jniName, String config) throws Exception {
        @SuppressWarnings("unchecked")
        T unit = (T) AldeLia.loadPlugin(jniName);
        unit.observe(observer);
        unit.configure(AdMobTest.json(config));
        EngineHost.idle();
        return unit;
    }

    /** AldeliaAds with one unit and placement "p" that plays its zone. */
    private static PluginAldeliaAds aldeliaAds(String unit, String config, String zone) throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['" + unit + "']],'placements':[{'id':'p','strategy':'round-robin',"
                + "'units':[{'unit':'" + unit + "','name':'" + zone + "'}]}]},'" + unit + "':" + config + "}"));
        EngineHost.idle();
        return ads;
    }

    /**
     * Runs exactly one queued main-looper task, so a test can check the state between two posted
     * steps that EngineHost.idle would run back to back.
     */
    private static void runOneMainTask() {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    // AdColony

    @Test
    public void adColonyEmitsZoneEventsShowsRewardsAndBanners() throws Exception {
        // The first group of asserts checks what initialize does: it applies the 'gdpr' and
        // 'userid' settings to AdColony's app options, then emits one event per configured zone.
        // The banner zone gets a different type from the interstitials, and 'ghost' gets a third
        // type.
        PluginAdColony adcolony = (PluginAdColony) AldeLia.loadPlugin("com/aldelia/plugin/PluginAdColony");
        adcolony.initialize(AdMobTest.json(ADCOLONY));
        EngineHost.idle();
        assertTrue(AdColony.getAppOptions().getGDPRRequired());
        assertEquals("1", AdColony.getAppOptions().getGDPRConsentString());
        assertEquals("player42", adcolony.getCustomID());
        List<String> loaded = EngineCalls.emitted("PluginAdColonyEvent");
        assertTrue(loaded.contains("{\"name\":\"menu\",\"str1\":null,\"type\":2,\"value1\":0,\"value2\":0}"));
        assertTrue(loaded.contains("{\"name\":\"coins\",\"str1\":null,\"type\":2,\"value1\":0,\"value2\":0}"));
        assertTrue(loaded.contains("{\"name\":\"strip\",\"str1\":null,\"type\":10,\"value1\":0,\"value2\":0}"));
        assertTrue(loaded.contains("{\"name\":\"ghost\",\"str1\":null,\"type\":3,\"value1\":0,\"value2\":0}"));

        // Only the events emitted after this point are compared, so the load events from
        // initialize are left out of the play sequence.
        int before = loaded.size();
        assertTrue(adcolony.play("coins", null));
        EngineHost.idle();
        List<String> shown = EngineCalls.emitted("PluginAdColonyEvent");
        // Playing 'coins' yields four events in order. The reward event carries "credits" with 10
        // and 1, and the sequence ends with the same type-2 event that the zone sent after
        // initialize.
        assertEquals(Arrays.asList(
                "{\"name\":\"coins\",\"str1\":null,\"type\":4,\"value1\":0,\"value2\":0}",
                "{\"name\":\"coins\",\"str1\":\"credits\",\"type\":1,\"value1\":10,\"value2\":1}",
                "{\"name\":\"coins\",\"str1\":null,\"type\":5,\"value1\":0,\"value2\":0}",
                "{\"name\":\"coins\",\"str1\":null,\"type\":2,\"value1\":0,\"value2\":0}"),
                shown.subList(before, shown.size()));

        // Playing the banner zone attaches an AdColonyAdView somewhere under the decor view; hide
        // detaches it again.
        assertTrue(adcolony.play("strip", null));
        EngineHost.idle();
        View banner = findBanner(activity.getWindow().getDecorView());
        assertNotNull(banner);
        adcolony.hide("strip");
        EngineHost.idle();
        assertNull(findBanner(activity.getWindow().getDecorView()));

        // Advancing the looper clock by 90 minutes lets delayed tasks posted by the plugin run.
        // Afterwards 'menu' has emitted a type-7 event and still reports itself available.
        shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.MINUTES);
        EngineHost.idle();
        assertTrue(EngineCalls.emitted("PluginAdColonyEvent").contains(
                "{\"name\":\"menu\",\"str1\":null,\"type\":7,\"value1\":0,\"value2\":0}"));
        assertTrue(adcolony.available("menu"));
    }

    /**
     * Depth-first search of the view tree. It returns the first AdColonyAdView it finds, or null
     * when none is attached.
     */
    private static View findBanner(View v) {
        if (v instanceof AdColonyAdView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findBanner(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void adColonyPlaysThroughAldeliaAdsWithTheRewardPaid() throws Exception {
        // 'coins' is the zone played through placement "p". Loading already reports 'ghost' with a
        // different action from 'coins'.
        PluginAldeliaAds ads = aldeliaAds("AdColony", ADCOLONY, "coins");
        assertTrue(AldeliaAdsTest.events().containsAll(Arrays.asList("AdColony:coins:0", "AdColony:ghost:1")));
        assertTrue(ads.isAvailable("p"));
        int before = AldeliaAdsTest.events().size();
        ads.placement("p");
        EngineHost.idle();
        List<String> events = AldeliaAdsTest.events();
        // The placement produces three AldeliaAds events for 'coins'. The reward is forwarded once
        // on AldeliaAds_Reward with amount 10.0, the same 10 seen in the plugin's own reward
        // event.
        assertEquals(Arrays.asList("AdColony:coins:2", "AdColony:coins:3", "AdColony:coins:0"), events.subList(before, events.size()));
        assertEquals(Arrays.asList("{\"amount\":10.0,\"succeed\":true,\"unit\":\"AdColony\",\"zone\":\"coins\"}"),
                EngineCalls.emitted("AldeliaAds_Reward"));
    }

    @Test
    public void adColonyZoneGoesOffOnCloseAndIsRequestedAgain() throws Exception {
        PluginAdColony adcolony = unit("com/aldelia/plugin/PluginAdColony", ADCOLONY);
        // A configured zone id reads "active", while the empty id of 'ghost' reads "invalid".
        assertEquals("active", adcolony.zoneStatusForZone("vz01"));
        assertEquals("invalid", adcolony.zoneStatusForZone(""));
        // With a null zone name, the zone is taken from the 'zone_name' parameter. Playing posts
        // at least two main-looper tasks: after the first, the zone is "off" and unavailable;
        // after the second, it is "active" and available again.
        adcolony.play(null, AdMobTest.json("{'zone_name':'menu'}"));
        runOneMainTask();
        assertEquals("off", adcolony.zoneStatusForZone("vz01"));
        assertFalse(adcolony.available("menu"));
        runOneMainTask();
        assertEquals("active", adcolony.zoneStatusForZone("vz01"));
        assertTrue(adcolony.available("menu"));
    }

    @Test
    public void adColonyUnknownOrEmptyZoneDoesNotPlay() throws Exception {
        PluginAdColony adcolony = unit("com/aldelia/plugin/PluginAdColony", ADCOLONY);
        // Clearing results drops the load results from configure, so only the play outcomes below
        // are compared.
        results.clear();
        // An unknown zone name is refused outright. 'ghost', with its empty zone id, and 'strip',
        // played after a hide, both return true from play, but each reports LOAD_FAILED to the
        // observer.
        assertFalse(adcolony.play("nope", null));
        assertFalse(adcolony.available("nope"));
        assertTrue(adcolony.play("ghost", null));
        adcolony.hide("strip");
        assertTrue(adcolony.play("strip", null));
        EngineHost.idle();
        assertEquals(Arrays.asList("ghost LOAD_FAILED", "strip LOAD_FAILED"), results);
    }

    // Chartboost

    @Test
    public void chartboostNativesReachTheEngineOnTheGLThread() throws Exception {
        PluginChartboost cb = (PluginChartboost) AldeLia.loadPlugin("com/aldelia/plugin/PluginChartboost");
        // restrictDataCollection is persisted in the "chartboost" shared preferences, which the
        // next assert reads directly.
        cb.init("5a1b", "9f3c");
        cb.restrictDataCollection(true);
        assertTrue(activity.getSharedPreferences("chartboost", Context.MODE_PRIVATE).getBoolean("restrictDataCollection", false));
        cb.cache("Level End", PluginChartboost.CB_Type_Interstitial);
        cb.cache("Arena", PluginChartboost.CB_Type_InPlay);
        // The latch blocks the GL thread inside a posted runnable, so native callbacks queued
        // behind it cannot run yet. After the main looper idles, 'Arena' is already available but
        // no onChartboostCached call has been recorded. This shows the natives are delivered on
        // the GL thread, not the main one.
        final CountDownLatch gl = new CountDownLatch(1);
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gl.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cb.isAvailable("Arena", PluginChartboost.CB_Type_InPlay));
        assertTrue(natives("PluginChartboostListener.onChartboostCached").isEmpty());
        // Releasing the latch lets the GL thread drain. Both cached callbacks then arrive in the
        // order the cache calls were made.
        gl.countDown();
        EngineHost.idle();
        assertEquals(Arrays.asList("[Level End]", "[Arena]"), natives("PluginChartboostListener.onChartboostCached"));

        // Showing the InPlay location consumes it, and it records no display, reward or close
        // natives. The rewarded video records display, a reward of 10 and close, one each, and is
        // available again afterwards.
        cb.show("Arena", PluginChartboost.CB_Type_InPlay);
        cb.show("Free Coins", PluginChartboost.CB_Type_RewardedVideo);
        EngineHost.idle();
        assertFalse(cb.isAvailable("Arena", PluginChartboost.CB_Type_InPlay));
        assertEquals(Arrays.asList("[Free Coins]"), natives("PluginChartboostListener.onChartboostDisplay"));
        assertEquals(Arrays.asList("[Free Coins, 10]"), natives("PluginChartboostListener.onChartboostReward"));
        assertEquals(Arrays.asList("[Free Coins]"), natives("PluginChartboostListener.onChartboostClose"));
        assertTrue(cb.isAvailable("Free Coins", PluginChartboost.CB_Type_RewardedVideo));
    }

    @Test
    public void chartboostPlaysThroughAldeliaAdsWithTheRewardPaid() throws Exception {
        PluginAldeliaAds ads = aldeliaAds("Chartboost", CHARTBOOST, "Free Coins");
        assertTrue(AldeliaAdsTest.events().containsAll(Arrays.asList("Chartboost:Level End:0", "Chartboost:Free Coins:0")));
        assertTrue(ads.isAvailable("p"));
        int before = AldeliaAdsTest.events().size();
        ads.placement("p");
        EngineHost.idle();
        List<String> events = AldeliaAdsTest.events();
        // Through AldeliaAds, Chartboost reports its rewarded play with actions 6 and 7 instead of
        // AdColony's 2 and 3, still followed by 0. The reward is forwarded with amount 10.0.
        assertEquals(Arrays.asList("Chartboost:Free Coins:6", "Chartboost:Free Coins:7", "Chartboost:Free Coins:0"),
                events.subList(before, events.size()));
        assertEquals(Arrays.asList("{\"amount\":10.0,\"succeed\":true,\"unit\":\"Chartboost\",\"zone\":\"Free Coins\"}"),
                EngineCalls.emitted("AldeliaAds_Reward"));
    }

    @Test
    public void chartboostLocationTypeAndCacheControlDecideWhatLoadsAndPlays() throws Exception {
        // The 'cache' entry with '__ADS__':'false' turns auto-caching off, so nothing is loaded
        // and 'Level End' is unavailable. 'Lobby' is a banner location and 'Nowhere' is unknown;
        // neither plays.
        PluginChartboost cb = unit("com/aldelia/plugin/PluginChartboost", "{'id':'5a1b','signature':'9f3c','ads':{"
                + "'Level End':{'type':'interstitial'},'Lobby':{'type':'banner'}},'cache':{'__ADS__':'false'}}");
        assertFalse(cb.getAutoCacheAds());
        assertFalse(cb.available("Level End"));
        assertFalse(cb.play("Lobby", null));
        assertFalse(cb.play("Nowhere", null));
        // cacheControl with '__ADS__' true turns auto-caching back on and caches 'Level End'. The
        // banner location 'Lobby' stays unavailable.
        cb.cacheControl(AdMobTest.json("{'__ADS__':'true','Level End':true,'Lobby':true}"));
        EngineHost.idle();
        assertTrue(cb.getAutoCacheAds());
        assertTrue(cb.available("Level End"));
        assertFalse(cb.available("Lobby"));
        results.clear();
        assertTrue(cb.play("Level End", null));
        EngineHost.idle();
        // The results are compared as sets because the order in which they arrive is not fixed by
        // this test.
        assertEquals(new HashSet<String>(Arrays.asList("Level End AD_STARTED", "Level End AD_ENDED", "Level End LOADED")),
                new HashSet<String>(results));
    }

    // Vungle

    @Test
    public void vunglePlaysWithItsOptionsAndCallsItsNatives() throws Exception {
        PluginVungle vungle = (PluginVungle) AldeLia.loadPlugin("com/aldelia/plugin/PluginVungle");
        // After init the cache is available and onVungleChange(true) is recorded exactly once.
        vungle.init("vungle_app_1");
        EngineHost.idle();
        assertTrue(vungle.isCacheAvailable());
        assertEquals(Arrays.asList("[true]"), natives("PluginVungleListener.onVungleChange"));
        // One play records a single start, one onVungleViewed(true) and one
        // onVungleFinished(false).
        vungle.show(true, false, true, "player42", "bonus");
        EngineHost.idle();
        assertEquals(1, EngineCalls.of("PluginVungleListener.onVungleStarted").size());
        assertEquals(Arrays.asList("[true]"), natives("PluginVungleListener.onVungleViewed"));
        assertEquals(Arrays.asList("[false]"), natives("PluginVungleListener.onVungleFinished"));
    }

    @Test
    public void vunglePlaysThroughAldeliaAdsWithTheRewardPaid() throws Exception {
        PluginAldeliaAds ads = aldeliaAds("Vungle", VUNGLE, "bonus");
        assertTrue(ads.isAvailable("p"));
        ads.placement("p");
        EngineHost.idle();
        // The whole event list is compared, so the Vungle unit emits no load events at initialize
        // and nothing after 7. The reward is forwarded with amount 1.0.
        assertEquals(Arrays.asList("Vungle:bonus:6", "Vungle:bonus:7"), AldeliaAdsTest.events());
        assertEquals(Arrays.asList("{\"amount\":1.0,\"succeed\":true,\"unit\":\"Vungle\",\"zone\":\"bonus\"}"),
                EngineCalls.emitted("AldeliaAds_Reward"));
    }

    @Test
    public void vungleUnknownPlacePlaysNothing() throws Exception {
        PluginVungle vungle = unit("com/aldelia/plugin/PluginVungle", VUNGLE);
        // An unknown placement returns false and hands the observer nothing.
        assertFalse(vungle.play("nope", null));
        EngineHost.idle();
        assertEquals(Arrays.asList(), results);
    }
}
