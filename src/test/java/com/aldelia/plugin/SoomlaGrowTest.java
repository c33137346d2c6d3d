/*
 * Checks the Soomla Grow plugin by the lines it writes under the GrowHighway log tag and the
 * PluginSommlaGrowListener natives it calls. configure must set up highway and insights, and store
 * and social reports must turn numeric codes into names. After a refresh, the insight queries must
 * answer by genre and by quarter of the day.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SoomlaGrowTest {
    private static final String NATIVE = "PluginSommlaGrowListener.";
    private PluginSoomlaGrow grow;

    @Before
    public void start() {
        EngineHost.startActivity();
        grow = (PluginSoomlaGrow) AldeLia.loadPlugin("com/aldelia/plugin/PluginSoomlaGrow");
    }

    private static String lastReport() {
        // Returns the newest GrowHighway line, so each assertion sees only the report just made;
        // it throws if nothing was logged.
        return ShadowLog.getLogsForTag("GrowHighway").get(ShadowLog.getLogsForTag("GrowHighway").size() - 1).msg;
    }

    @Test
    public void configureConnectsHighwayAndInsights() {
        grow.configure("game-key", "env-key");
        EngineHost.idle();
        for (String name : new String[] {"onNativeHighwayInitialized", "onNativeHighwayConnected", "onNativeGrowInsightsInitialized"}) {
            assertEquals(name, 1, EngineCalls.of(NATIVE + name).size());
        }
        // The first line holds both keys plus a fixed trailing word added by configure.
        assertEquals("initialize game-key env-key chukong", ShadowLog.getLogsForTag("GrowHighway").get(0).msg);
    }

    @Test
    public void storeAndSocialReportsMapTheirCodes() {
        grow.purchaseFinished("coins", 990000, "USD");
        assertEquals("purchase finished coins 990000 USD", lastReport());
        grow.billingSupport(false);
        assertEquals("billing not supported", lastReport());
        // The reports below fix these codes: provider 5 is TWITTER, 42 FACEBOOK, 11 FLICKR and 2
        // GOOGLE; action 4 is GET_FEED and 9 UPDATE_STATUS.
        grow.loginFinished(5, "profile-1");
        assertEquals("login finished TWITTER profile-1", lastReport());
        grow.loginStarted(42);
        assertEquals("login started FACEBOOK", lastReport());
        grow.socialActionFinished(11, 4);
        assertEquals("social action finished FLICKR GET_FEED", lastReport());
        grow.socialActionFailed(2, 9);
        assertEquals("social action failed GOOGLE UPDATE_STATUS", lastReport());
    }

    @Test
    public void refreshedInsightsAreReadByGenreAndQuarter() {
        grow.configure("game-key", "env-key");
        grow.purchaseFinished("gems", 1990000, "EUR");
        grow.refreshInsight();
        EngineHost.idle();
        assertEquals(1, EngineCalls.of(NATIVE + "onNativeInsightsRefreshStarted").size());
        assertEquals(1, EngineCalls.of(NATIVE + "onNativeInsightsRefreshFinished").size());
        // After the purchase, genre 12 has a rank of at least 1 while genre 18 answers -1.
        assertTrue(grow.payRank(12) >= 1);
        assertEquals(-1, grow.payRank(18));
        // Quarter of the day, 0 to 3, from the hour: at 14 h it is 14 / 6 = 2, and that slot must
        // hold a positive time.
        int quarter = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6;
        assertTrue(grow.purchaseTime(quarter) > 0f);
        assertTrue(grow.getPayInsightInfo().contains("\"Role_Playing\""));
        assertTrue(grow.getUserInsightInfo().startsWith("{\"payInsights\""));
    }
}
