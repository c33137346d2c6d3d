/*
 * Robolectric tests that load the ValuePotion plugin into a freshly started host activity, call
 * its methods and check what reaches the engine and the log. Each test runs EngineHost.idle()
 * before reading engine calls, so callbacks are only expected once queued work has run. Engine
 * calls are read with EngineCalls.of(name), a list of argument arrays per callback, and log lines
 * with Logged.of("ValuePotion").
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.valuepotion.sdk.VPPurchase;
import com.valuepotion.sdk.VPReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValuePotionTest {
    /**
     * Engine callback names are this prefix plus the method, for example
     * "PluginValuePotionListener.onNativeCachedInterstitial".
     */
    private static final String NATIVE = "PluginValuePotionListener.";
    private PluginValuePotion vp;

    @Before
    public void start() {
        EngineHost.startActivity();
        vp = (PluginValuePotion) AldeLia.loadPlugin("com/aldelia/plugin/PluginValuePotion");
    }

    @Test
    public void interstitialIsCachedOpenedAndClosed() {
        vp.configure("vp-client", "vp-secret", "123456");
        vp.init();
        vp.cacheInterstitial("main_menu");
        EngineHost.idle();
        assertArrayEquals(new Object[] {"main_menu"}, EngineCalls.of(NATIVE + "onNativeCachedInterstitial").get(0));
        assertTrue(vp.hasCachedInterstitial("main_menu"));
        vp.openInterstitial("main_menu");
        EngineHost.idle();
        assertEquals(1, EngineCalls.of(NATIVE + "onNativeReadyToOpenInterstitial").size());
        assertEquals(1, EngineCalls.of(NATIVE + "onNativeClosedInterstitial").size());
        // Opening uses up the cached ad. After one ready-to-open and one closed callback the cache
        // is empty, so the second open fails with "no cached interstitial".
        assertFalse(vp.hasCachedInterstitial("main_menu"));
        vp.openInterstitial("main_menu");
        EngineHost.idle();
        assertArrayEquals(new Object[] {"main_menu", "no cached interstitial"},
                EngineCalls.of(NATIVE + "onNativeFailedToOpenInterstitial").get(0));
        // Only init and the third configure argument are logged, so caching and opening add no
        // lines under this tag.
        assertEquals(Arrays.asList("init vp-client", "gcm 123456"), Logged.of("ValuePotion"));
    }

    @Test
    public void incompleteConfigureLeavesTheClientUnset() {
        // A null secret leaves the plugin unusable, and the later cache request fails with "not
        // initialized".
        vp.configure("vp-client", null, "123456");
        vp.init();
        vp.cacheInterstitial("shop");
        EngineHost.idle();
        assertArrayEquals(new Object[] {"shop", "not initialized"}, EngineCalls.of(NATIVE + "onNativeFailedToCacheInterstitial").get(0));
    }

    @Test
    public void tracksEventsPurchasesAndUserInfo() {
        vp.configure("vp-client", "vp-secret", "123456");
        vp.init();
        EngineHost.idle();
        // Clearing drops the init lines, so the list below holds only the tracking calls.
        ShadowLog.clear();
        vp.trackEvent("stage", "clear", "boss", 3);
        vp.trackPurchaseEvent("iap", 1.99, "USD", "order-1", "gems", "camp-1", "content-1");
        vp.setUserLevel(12);
        vp.setUserGender("F");
        // Numbers are logged as doubles: 3 becomes "3.0" and 12 becomes "12.0". The purchase line
        // shows null on both sides of "iap".
        assertEquals(Arrays.asList("event stage/clear/boss 3.0",
                "purchase null/iap/null 1.99 USD order order-1 product gems campaign camp-1 content content-1",
                "user level 12.0", "user gender F"), Logged.of("ValuePotion"));
    }

    @Test
    public void adRequestsReachTheEngine() {
        PluginValuePotionListener listener = new PluginValuePotionListener();
        // The listener is called directly with a null first argument, so these callbacks need no
        // plugin setup to reach the engine.
        listener.onRequestedReward(null, "p1", new ArrayList<VPReward>(Arrays.asList(new VPReward("coin", 5))));
        listener.onRequestedPurchase(null, "p2", new VPPurchase("Gem pack", "gems_10", 2, "camp-1", "content-1"));
        EngineHost.idle();
        // Rewards reach the engine as a JSON array of name and quantity objects. The purchase
        // arrives as separate arguments in the order VPPurchase was built with.
        assertArrayEquals(new Object[] {"p1", "[{\"name\":\"coin\",\"quantity\":5}]"}, EngineCalls.of(NATIVE + "onNativeRequestedReward").get(0));
        assertArrayEquals(new Object[] {"p2", "Gem pack", "gems_10", 2, "camp-1", "content-1"},
                EngineCalls.of(NATIVE + "onNativeRequestedPurchase").get(0));
    }
}
