/*
 * Robolectric tests for the AgeCheq and Appodeal plugins. The AgeCheq tests call configure, check
 * and associate, then read the responses recorded under PluginHMSListener. The Appodeal tests
 * cover three paths: direct calls with their native callbacks, playback of each Appodeal zone
 * through PluginAldeliaAds, and the mapping of targeting values onto the stub's UserSettings.
 * Appodeal's state is static, so the auto-cache flag is reset before each test.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AgeCheqAppodealTest {
    @Before
    public void start() {
        EngineHost.startActivity();
        // Reset before each test because appodealDirectCallsReachTheNatives turns auto-caching off
        // for one type on the static Appodeal state.
        Appodeal.setAutoCache(0xff, true);
    }

    @Test
    public void ageCheqChecksAndAssociatesAPin() {
        PluginAgeCheq ageCheq = (PluginAgeCheq) AldeLia.loadPlugin("com/aldelia/plugin/PluginAgeCheq");
        ageCheq.configure("APP_ID", "DEV_KEY");
        ageCheq.check("1234");
        ageCheq.check("1234");
        ageCheq.associate("1234", "player-7");
        EngineHost.idle();
        // Only the second check's response is compared, after two checks with the same pin.
        assertEquals("[success, , 0, false, false, 0, true, true, true, 2]",
                Arrays.toString(EngineCalls.of("PluginHMSListener.onCheckResponse").get(1)));
        assertEquals("[success, ]", Arrays.toString(EngineCalls.of("PluginHMSListener.onAssociateDataResponse").get(0)));
    }

    @Test
    public void ageCheqKeepsTheOldKeysWhenOneIsNull() {
        PluginAgeCheq ageCheq = (PluginAgeCheq) AldeLia.loadPlugin("com/aldelia/plugin/PluginAgeCheq");
        // An associate made before any configure fails with the key error. After a valid
        // configure, configure("OTHER", null) still leaves the next associate succeeding.
        ageCheq.associate("1234", "x");
        ageCheq.configure("APP_ID", "DEV_KEY");
        ageCheq.configure("OTHER", null);
        ageCheq.associate("1234", "x");
        EngineHost.idle();
        assertEquals("[[error, invalid developer key or app id], [success, ]]",
                Arrays.deepToString(EngineCalls.of("PluginHMSListener.onAssociateDataResponse").toArray()));
    }

    @Test
    public void appodealDirectCallsReachTheNatives() {
        PluginAppodeal appodeal = (PluginAppodeal) AldeLia.loadPlugin("com/aldelia/plugin/PluginAppodeal");
        appodeal.init("KEY");
        EngineHost.idle();
        // The numeric ad types are passed straight through. The test checks which are ready, which
        // show, and how often each native callback is recorded. Showing type 4 sets the static
        // bannerShown flag, and hideBanner clears it.
        assertTrue(appodeal.isReadyForShowWithStyle(1));
        appodeal.setAutocache(false, 2);
        assertTrue(appodeal.showAd(2));
        assertFalse(appodeal.isReadyForShowWithStyle(7));
        assertTrue(appodeal.showAd(0));
        assertTrue(appodeal.showAd(4));
        assertTrue(Appodeal.bannerShown);
        appodeal.hideBanner();
        assertFalse(Appodeal.bannerShown);
        EngineHost.idle();
        appodeal.cacheAd(16);
        EngineHost.idle();
        assertEquals(2, EngineCalls.of("PluginAppodealListener.onNativeInterstitialLoaded").size());
        assertEquals("[1, coins]", Arrays.toString(EngineCalls.of("PluginAppodealListener.onNativeRewardVideoFinished").get(0)));
        assertEquals(1, EngineCalls.of("PluginAppodealListener.onNativeInterstitialClosed").size());
        assertEquals(1, EngineCalls.of("PluginAppodealListener.onNativeBannerShown").size());
        assertEquals(2, EngineCalls.of("PluginAppodealListener.onNativeRewardVideoLoaded").size());
        assertEquals("1.14.2", appodeal.getVersion());
    }

    @Test
    public void appodealPlaysEachZoneAsAnAldeliaAdsUnit() throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['Appodeal']],'placements':[]},'Appodeal':{'app_key':'KEY'}}"));
        EngineHost.idle();
        int loads = AldeliaAdsTest.events().size();
        // The zone "video" is reported as REWARDED, so REWARDED's three events appear twice and
        // two rewards are forwarded. The interstitial's final 0 event arrives only after the
        // banner's 2 event.
        ads.playAd("Appodeal", "REWARDED", null);
        EngineHost.idle();
        ads.playAd("Appodeal", "video", null);
        EngineHost.idle();
        ads.playAd("Appodeal", "INTERSTITIAL", null);
        ads.playAd("Appodeal", "BANNER", Collections.singletonMap("BANNER_LOCATION", "bottom"));
        EngineHost.idle();
        assertEquals(Arrays.asList("Appodeal:REWARDED:2", "Appodeal:REWARDED:3", "Appodeal:REWARDED:0", "Appodeal:REWARDED:2",
                "Appodeal:REWARDED:3", "Appodeal:REWARDED:0", "Appodeal:INTERSTITIAL:2", "Appodeal:INTERSTITIAL:3",
                "Appodeal:BANNER:2", "Appodeal:INTERSTITIAL:0"), AldeliaAdsTest.events().subList(loads, loads + 10));
        assertEquals(2, EngineCalls.emitted("AldeliaAds_Reward").size());
        assertTrue(Appodeal.bannerShown);
    }

    @Test
    public void appodealUnknownZonePlaysTheInterstitial() throws Exception {
        PluginAppodeal appodeal = (PluginAppodeal) AldeLia.loadPlugin("com/aldelia/plugin/PluginAppodeal");
        // A null key is logged as "app key is null" before the valid init.
        appodeal.init(null);
        appodeal.init("KEY");
        EngineHost.idle();
        // An unknown zone name is available and plays as an interstitial, and this is logged. A
        // null zone name returns false. Only one interstitial show is recorded.
        assertTrue(appodeal.available("somewhere"));
        assertTrue(appodeal.play("somewhere", null));
        assertFalse(appodeal.play(null, null));
        EngineHost.idle();
        String log = ShadowLog.getLogsForTag("PluginAppodeal").toString();
        assertTrue(log, log.contains("app key is null") && log.contains("Unknown ad type, default to INTERSTITIAL"));
        assertEquals(1, EngineCalls.of("PluginAppodealListener.onNativeInterstitialShown").size());
    }

    @Test
    public void appodealTargetingMapsValuesWithDefaults() {
        PluginAppodeal appodeal = (PluginAppodeal) AldeLia.loadPlugin("com/aldelia/plugin/PluginAppodeal");
        UserSettings user = Appodeal.getUserSettings(EngineHost.controller.get());
        // Each int is mapped to an enum on the shared UserSettings object: gender 2 reads FEMALE,
        // occupation 3 UNIVERSITY, relationship 4 MARRIED and alcohol 3 POSITIVE. Smoking 0 is
        // logged as invalid, and the field reads NEGATIVE.
        appodeal.setUserGender(2);
        appodeal.setUserOccupation(3);
        appodeal.setUserRelationship(4);
        appodeal.setUserAlcoholAttitude(3);
        appodeal.setUserSmokingAttitude(0);
        appodeal.setUserFacebookId("fb-1");
        assertEquals("FEMALE UNIVERSITY MARRIED POSITIVE NEGATIVE fb-1",
                user.gender + " " + user.occupation + " " + user.relation + " " + user.alcohol + " " + user.smoking + " " + user.facebookId);
        assertFalse(Appodeal.locationPermissionCheck);
        // An out-of-range gender is logged and stored as OTHER.
        appodeal.setUserGender(9);
        assertEquals(UserSettings.Gender.OTHER, user.gender);
        String log = ShadowLog.getLogsForTag("PluginAppodeal").toString();
        assertTrue(log, log.contains("invalid gender value:9") && log.contains("invalid somking value:0"));
    }
}
