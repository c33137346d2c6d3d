/*
 * Tests that drive PluginFyber, loaded through AldeLia, both on its own and as a unit of
 * PluginAldeliaAds. Each native listener call is captured by EngineCalls, and calls() turns the
 * captured arguments into text so whole call lists can be compared. Screens the plug-in opens are
 * checked by request code through EngineHost.screen. EngineHost.idle runs posted work between
 * steps so that callbacks arrive in a fixed order. User settings are checked by reading them back
 * from the SDK's User.DATA map.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.user.User;
import com.fyber.user.UserConnection;
import com.fyber.user.UserGender;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FyberTest {
    private AldeLiaActivity activity;

    @Before
    public void start() {
        activity = EngineHost.startActivity();
    }

    /** The arguments of each call of that native, as text. */
    static List<String> calls(String name) {
        // Each call's argument array becomes Arrays.toString text, kept in call order. For
        // example, a single true argument gives "[true]", and two arguments 2 and CLOSE_FINISHED
        // give "[2, CLOSE_FINISHED]".
        List<String> found = new ArrayList<String>();
        for (Object[] args : EngineCalls.of(name)) {
            found.add(Arrays.toString(args));
        }
        return found;
    }

    private PluginFyber configured(String appId) throws JSONException {
        // Builds the settings text with AdMobTest.json. appId goes straight into "appid", so
        // configured("") gives a plug-in with an empty app id, as the last test needs.
        PluginFyber fyber = (PluginFyber) AldeLia.loadPlugin("com/aldelia/plugin/PluginFyber");
        fyber.configure(AdMobTest.json("{\"debug\":true,\"version\":\"1.0\",\"appid\":\"" + appId + "\",\"token\":\"0f1e2d3c\",\"user_id\":\"player-42\",\"toast\":false}"));
        return fyber;
    }

    @Test
    public void adsOfferWallAndCoinsReachTheEngine() throws Exception {
        PluginFyber fyber = configured("12345");
        // The request is left to finish under idle before the first show, and it is reported once,
        // with true, on nativeCanShowInterstitial.
        fyber.requestInterstitial("start");
        EngineHost.idle();
        fyber.showInterstitial();
        assertEquals(PluginFyber.INTERSTITIAL_REQUEST_CODE, EngineHost.screen());
        EngineHost.idle();
        fyber.showInterstitial();
        shadowOf(EngineHost.controller.get()).receiveResult(shadowOf(EngineHost.controller.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        EngineHost.idle();
        fyber.showOfferWall();
        EngineHost.idle();
        assertEquals(PluginFyber.OFFERWALL_REQUEST_CODE, EngineHost.screen());
        EngineHost.idle();
        fyber.requestRewardedVideo("bonus");
        EngineHost.idle();
        fyber.showRewardedVideo();
        assertEquals(PluginFyber.REWARDED_VIDEO_REQUEST_CODE, EngineHost.screen());
        EngineHost.idle();
        fyber.requestDeltaOfCoins(null);
        fyber.requestDeltaOfCoins("gems");
        EngineHost.idle();

        assertEquals(Arrays.asList("[true]"), calls("PluginFyberListener.nativeCanShowInterstitial"));
        assertEquals(2, calls("PluginFyberListener.nativeInterstitialDidShow").size());
        assertEquals(Arrays.asList("[" + InterstitialAdCloseReason.ReasonUserClosedAd + "]", "[null]"), calls("PluginFyberListener.nativeInterstitialDismiss"));
        assertEquals(Arrays.asList("[" + Activity.RESULT_OK + "]"), calls("PluginFyberListener.nativeOfferWallFinish"));
        assertEquals(Arrays.asList("[true]"), calls("PluginFyberListener.nativeRewardedVideoAvailable"));
        assertEquals(Arrays.asList("[2, CLOSE_FINISHED]"), calls("PluginFyberListener.nativeRewardedVideoStatus"));
        List<String> coins = calls("PluginFyberListener.nativeVirtualCurrencySuccess");
        assertEquals(2, coins.size());
        assertTrue(coins.get(0), coins.get(0).startsWith("[10.0, coins, Coins, transaction-"));
        assertTrue(coins.get(1), coins.get(1).startsWith("[0.0, coins, Coins, transaction-"));
        assertEquals(Arrays.asList("[Unknown currency id gems]"), calls("PluginFyberListener.nativeVirtualCurrencyFailed"));
    }

    @Test
    public void unitThroughAldeliaAdsHandsTheCoinsOn() throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        // The ads unit list names Fyber, and the "Fyber" block carries that unit's own settings.
        // With no user_id given, the plug-in is set up through PluginAldeliaAds rather than
        // configure.
        ads.initialize(AdMobTest.json("{\"AldeliaAds\":{\"units\":[[\"Fyber\"]]},\"Fyber\":{\"version\":\"1.0\",\"appid\":\"12345\",\"token\":\"0f1e2d3c\",\"toast\":false}}"));
        ads.playAd("Fyber", "REWARDED", new HashMap<String, String>());
        EngineHost.idle();
        // The rewarded screen opened through the unit is checked by its raw request code.
        assertEquals(879512, EngineHost.screen());
        EngineHost.idle();

        // Each currency success is passed on as an AldeliaAds_Reward JSON with the unit and the
        // zone given to playAd. The amounts arrive in order, 10.0 and then 0.0.
        assertEquals(Arrays.asList("{\"amount\":10.0,\"succeed\":true,\"unit\":\"Fyber\",\"zone\":\"REWARDED\"}",
                "{\"amount\":0.0,\"succeed\":true,\"unit\":\"Fyber\",\"zone\":\"REWARDED\"}"), EngineCalls.emitted("AldeliaAds_Reward"));
    }

    @Test
    public void userDataReachesTheSdk() throws Exception {
        PluginFyber fyber = configured("12345");
        fyber.setGender(PluginFyber.FYB_UserGenderMale);
        fyber.setGender(PluginFyber.FYB_UserGenderUndefined);
        // The LTE connection type is stored as three_g.
        fyber.setConnectionType(PluginFyber.FYB_UserConnectionTypeLTE);
        fyber.setBirthdate("1990-05-17");
        // "17 May" does not match yyyy-MM-dd, and the date set just before stays in place.
        fyber.setBirthdate("17 May");
        fyber.setInterests(JsonUtils.toList(new JSONArray("[\"sports\",\"music\"]")));
        // The fraction is dropped: 1712345678.9 is stored as 1712345678L.
        fyber.setPsTime(1712345678.9);
        fyber.addCustomParameters("level", "7");
        fyber.setLocation(1.5, 2.5);
        // cleanLocation leaves the "location" key in place with a null value rather than removing
        // it.
        fyber.cleanLocation();

        assertEquals(UserGender.male, User.DATA.get("gender"));
        assertEquals(UserConnection.three_g, User.DATA.get("connection"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-17"), User.DATA.get("birthdate"));
        assertEquals(Arrays.asList("sports", "music"), Arrays.asList((String[]) User.DATA.get("interests")));
        assertEquals(1712345678L, User.DATA.get("ps_time"));
        assertEquals("7", User.DATA.get("level"));
        assertTrue(User.DATA.containsKey("location"));
        assertNull(User.DATA.get("location"));
    }

    @Test
    public void withoutAnAppIdNothingIsShownAndCoinsFail() throws Exception {
        // An empty app id makes every later call fail without opening a screen.
        PluginFyber fyber = configured("");
        fyber.requestRewardedVideo("bonus");
        fyber.showOfferWall();
        fyber.requestDeltaOfCoins("coins");
        EngineHost.idle();
        fyber.showRewardedVideo();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("[false]"), calls("PluginFyberListener.nativeRewardedVideoAvailable"));
        // The refused offer wall still reports through nativeOfferWallFinish, carrying
        // FYB_REWARDED_VIDEO_ERROR as its code.
        assertEquals(Arrays.asList("[" + PluginFyber.FYB_REWARDED_VIDEO_ERROR + "]"), calls("PluginFyberListener.nativeOfferWallFinish"));
        assertEquals(Arrays.asList("[Fyber has not been started with an app id]"), calls("PluginFyberListener.nativeVirtualCurrencyFailed"));
    }
}
