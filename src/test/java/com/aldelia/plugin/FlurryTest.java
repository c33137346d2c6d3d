/*
 * Tests that drive PluginFlurryAnalytics, loaded through AldeLia, against a started activity. They
 * check two things: the lines the plug-in writes on the FlurryAgent channel, read back with
 * Logged.of, and the native calls recorded by EngineCalls. start() brings each test to the same
 * point: no session open, the key "FLURRY-KEY" configured, init done and the log emptied. Only
 * after that does a test make its own calls.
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

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {
    private PluginFlurryAnalytics flurry;

    @Before
    public void start() {
        EngineHost.startActivity();
        flurry = (PluginFlurryAnalytics) AldeLia.loadPlugin("com/aldelia/plugin/PluginFlurryAnalytics");
        // Stops any session still open before configuring, so isSessionActive starts from a known
        // value in every test.
        flurry.stopSession();
        flurry.configure("FLURRY-KEY");
        flurry.init();
        // Emptying the log after setup keeps the setup's own lines out of the lists the tests
        // compare exactly.
        ShadowLog.clear();
    }

    @Test
    public void sessionsFollowTheActivity() {
        flurry.configure(null);
        // Going through pause, stop, restart and resume closes the session and opens a new one.
        // idle runs the posted work before the check that exactly one start reached the native
        // listener.
        EngineHost.controller.pause().stop().restart().resume();
        EngineHost.idle();
        assertEquals(1, flurry.isSessionActive());
        assertTrue(flurry.getSessionId().startsWith("FLURRY-KEY-"));
        assertEquals(1, EngineCalls.of("PluginFlurryAnalyticsListener.onSessionStartedNative").size());
        // A second pause and stop closes the session, so isSessionActive drops from 1 to 0.
        EngineHost.controller.pause().stop();
        assertEquals(0, flurry.isSessionActive());
    }

    @Test
    public void eventsWithParametersAndTimedEvents() {
        assertEquals(1, flurry.logEventRetrnI("open"));
        assertEquals(1, flurry.logEvent("buy", new String[] {"item", "sword", "price", "3", "odd"}));
        assertEquals(1, flurry.logEvent("level", true));
        flurry.endTimedEvent("level", new String[] {"score", "40"});
        flurry.logTimedEventBegin("boss");
        flurry.logTimedEventEnd("boss");
        flurry.onPageView();
        List<String> events = Logged.of("FlurryAgent");
        assertTrue(events.contains("event buy {item=sword, price=3}") || events.contains("event buy {price=3, item=sword}"));
        // subList(2, 7) skips the "open" and "buy" lines at indexes 0 and 1 and checks the five
        // lines after them in call order.
        assertEquals(Arrays.asList("event level timed", "event level ended {score=40}", "event boss timed",
                "event boss ended", "page view"), events.subList(2, 7));
    }

    @Test
    public void errorsUserSettingsAndVersions() {
        // The stack text is wrapped as the message of a java.lang.Throwable, which gives
        // "java.lang.Throwable: stack" after the message.
        flurry.onErrorWithThrowableString("E1", "crash", "stack");
        // With no throwable the line still ends in a space, as the expected "error E2 bad " shows.
        flurry.logError("E2", "bad");
        flurry.setGender(1);
        flurry.setUserId("u7");
        // "abc" is not a number, and both coordinates are then logged as 0.0, so the valid "12.5"
        // is lost as well.
        flurry.setLocation("12.5", "abc");
        flurry.setSessionContinueMillis(5000);
        assertEquals(Arrays.asList("error E1 crash java.lang.Throwable: stack", "error E2 bad ", "gender 1",
                "user u7", "location 0.0,0.0", "continue session 5000"), Logged.of("FlurryAgent"));
        assertEquals("1", flurry.getAgentVersion());
        assertEquals("FlurryAnalytics 1.0", flurry.getSDKVersion());
    }
}
