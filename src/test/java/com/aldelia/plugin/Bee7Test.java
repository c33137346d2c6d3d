/*
 * Exercises the Bee7 game wall on a started host activity and reads the native callbacks the
 * plug-in makes through EngineCalls.of with the PluginBee7. prefix. configure with a key builds
 * the wall and reports availability. showGameWall then opens it, and a reward callback follows.
 * While the wall is open it takes back presses before the activity does. When Bee7 runs as an
 * AldeliaAds unit, rewards go to the AldeliaAds_Reward channel instead of the native reward
 * callback.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Bee7Test {
    private static final String NATIVE = "PluginBee7.";
    private AldeLiaActivity activity;
    private PluginBee7 bee7;

    @Before
    public void start() {
        activity = EngineHost.startActivity();
        bee7 = (PluginBee7) AldeLia.loadPlugin("com/aldelia/plugin/PluginBee7");
    }

    @Test
    public void gameWallOpensRewardsAndBackClosesIt() {
        bee7.configure("BEE7-KEY");
        EngineHost.idle();
        assertArrayEquals(new Object[] {true}, EngineCalls.of(NATIVE + "nativeOnAvailableChange").get(0));
        bee7.showGameWall();
        EngineHost.idle();
        assertArrayEquals(new Object[] {"BEE7-KEY", 1, 1, false, 1L, false}, EngineCalls.of(NATIVE + "nativeOnGiveReward").get(0));
        assertEquals(0, EngineCalls.of(NATIVE + "nativeOnGameWallWillClose").size());
        // The first back press is taken by the open wall: the wall closes and the activity keeps
        // running. Only the second press, with no wall open, finishes the activity.
        activity.onBackPressed();
        EngineHost.idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, EngineCalls.of(NATIVE + "nativeOnGameWallWillClose").size());
        List<Object> visible = new ArrayList<Object>();
        for (Object[] args : EngineCalls.of(NATIVE + "nativeOnVisibleChange")) {
            visible.add(args[0]);
        }
        assertEquals(Arrays.asList(true, false), visible);
        assertEquals("+1", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asAnAldeliaAdsUnitRewardsReachTheEngine() throws Exception {
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        ads.initialize(AdMobTest.json("{'AldeliaAds':{'units':[['Bee7']]},'Bee7':{'key':'BEE7-KEY'}}"));
        EngineHost.idle();
        ads.playAd("Bee7", "wall", null);
        EngineHost.idle();
        // One reward per currency zone, each for amount 1.0.
        assertEquals(Arrays.asList("{\"amount\":1.0,\"succeed\":true,\"unit\":\"Bee7\",\"zone\":\"1@virtual_currency\"}",
                "{\"amount\":1.0,\"succeed\":true,\"unit\":\"Bee7\",\"zone\":\"1@points\"}"), EngineCalls.emitted("AldeliaAds_Reward"));
        assertEquals(0, EngineCalls.of(NATIVE + "nativeOnGiveReward").size());
    }

    @Test
    public void wallIsBuiltOnceAndShownOnlyOnceBuilt() {
        bee7.showGameWall();
        bee7.configure("BEE7-KEY");
        bee7.configure("OTHER-KEY");
        EngineHost.idle();
        // The plug-in is registered as a listener only once, and the second key neither rebuilds
        // nor re-announces the wall; the showGameWall call made before configure never opened it.
        assertEquals(Arrays.asList(bee7), AldeLia.listeners);
        assertEquals(1, EngineCalls.of(NATIVE + "nativeOnAvailableChange").size());
        assertEquals(0, EngineCalls.of(NATIVE + "nativeOnGiveReward").size());
    }
}
