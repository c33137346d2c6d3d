/*
 * Drives the Appnext ad plug-in on a started host activity and checks what it reports back to the
 * engine. Each test loads the plug-in fresh in start and passes it the ADS config through
 * nativeInit. It then idles the host so queued callbacks run before events() reads the
 * PluginAppnextEvent messages. SDK objects are read by field name with ReflectionHelpers, so
 * renaming those fields breaks the tests. The last test sends the same config through
 * PluginAldeliaAds instead and expects that route to emit no PluginAppnextEvent at all.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppnextTest {
    /**
     * Four named ads in single-quoted JSON: two with cache true, a fullscreen one without cache,
     * and one of type banner. The string values for inter and fs are checked after mapping in
     * configValuesAreMappedForTheSdk.
     */
    static final String ADS = "{'ads':{'inter':{'type':'interstitial','id':'PL-1','cache':true,'creative_type':'Static'},"
            + "'fs':{'type':'fullscreen','id':'PL-2','progress_type':'BAR','video_lenght':'short'},"
            + "'coins':{'type':'reward','id':'PL-3','cache':true},'bad':{'type':'banner','id':'PL-4'}}}";
    private PluginAppnext appnext;

    @Before
    public void start() {
        EngineHost.startActivity();
        appnext = (PluginAppnext) AldeLia.loadPlugin("com/aldelia/plugin/PluginAppnext");
    }

    /** Each PluginAppnextEvent as "type:adName". */
    private static List<String> events() throws Exception {
        EngineHost.idle();
        List<String> found = new ArrayList<String>();
        for (String text : EngineCalls.emitted("PluginAppnextEvent")) {
            JSONObject e = new JSONObject(text);
            // The error is appended with no separator, so an event without an error reads
            // "0:inter" and one with an error reads "3:interNo placement id".
            found.add(e.getInt("type") + ":" + e.getString("adName") + e.getString("error"));
        }
        return found;
    }

    @Test
    public void interstitialAndVideosLoadAndPlayWithTheirNames() throws Exception {
        assertTrue(appnext.nativeInit(AdMobTest.json(ADS)));
        // Only the two entries with cache true report at init; fs reports only after cacheVideo is
        // called below.
        assertEquals(Arrays.asList("0:inter", "4:coins"), events());
        assertTrue(appnext.isAdReady());
        appnext.showAd();
        appnext.cacheVideo("fs");
        appnext.setRewardsAmountRewarded("5");
        appnext.setRewardsUserId("player-1");
        appnext.showVideo("coins");
        // The first two events are the init ones already checked above, so the slice starts at
        // index 2.
        assertEquals(Arrays.asList("2:inter", "4:fs", "7:coins", "6:coins"), events().subList(2, 6));
        RewardedVideo rewarded = ReflectionHelpers.getField(appnext, "mRewardedAd");
        assertEquals("5 player-1", rewarded.amountRewarded + " " + rewarded.userId);
        assertTrue(appnext.isVideoReady("fs"));
        assertFalse(appnext.isVideoReady("coins"));
    }

    @Test
    public void configValuesAreMappedForTheSdk() throws Exception {
        appnext.nativeInit(AdMobTest.json(ADS));
        appnext.cacheVideo("fs");
        EngineHost.idle();
        Interstitial inter = ReflectionHelpers.getField(appnext, "mInterstitialAd");
        FullScreenVideo fs = ReflectionHelpers.getField(appnext, "mFullscreenAd");
        // Expected mapping: creative_type Static becomes static, progress_type BAR becomes bar,
        // and video_lenght short becomes 15.
        assertEquals("static bar 15", inter.config.creativeType + " "
                + fs.config.progressType + " " + fs.config.videoLength);
    }

    @Test
    public void unknownNamesAndNullConfigAreRefused() throws Exception {
        assertFalse(appnext.nativeInit(null));
        appnext.nativeInit(AdMobTest.json("{'ads':{'inter':{'type':'interstitial','id':''}}}"));
        appnext.cacheAd("nope");
        appnext.cacheAd("inter");
        appnext.showVideo("nope");
        // Only the placement with an empty id yields an event; the calls naming nope produce a log
        // line but no event.
        assertEquals(Arrays.asList("3:interNo placement id"), events());
        assertTrue(ShadowLog.getLogsForTag(PluginAppnext.PLUGIN_TAG).toString().contains("can't find ad for nope"));
    }

    @Test
    public void playsAsAnAldeliaAdsUnit() throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['Appnext']],'placements':[]},'Appnext':" + ADS + "}"));
        EngineHost.idle();
        ads.playAd("Appnext", "coins", null);
        ads.playAd("Appnext", "inter", null);
        EngineHost.idle();
        assertEquals(Arrays.asList("Appnext:inter:0", "Appnext:coins:0", "Appnext:coins:3", "Appnext:inter:3",
                "Appnext:coins:0", "Appnext:inter:0"),
                AldeliaAdsTest.events());
        // Exactly one reward is emitted, for coins with amount 1.0; playing the interstitial gives
        // none.
        assertEquals(Arrays.asList("{\"amount\":1.0,\"succeed\":true,\"unit\":\"Appnext\",\"zone\":\"coins\"}"),
                EngineCalls.emitted("AldeliaAds_Reward"));
        assertEquals(0, EngineCalls.emitted("PluginAppnextEvent").size());
    }
}
