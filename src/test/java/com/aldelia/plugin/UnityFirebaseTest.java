/*
 * Runs the Unity Ads plugin on its own and through PluginAldeliaAds, plus the Firebase analytics
 * plugin, in a Robolectric activity. Results records Unity callbacks as text lines of unit id,
 * configured ad name and action. Each test therefore looks for reports under its own names ("rv",
 * "bottom") rather than the Unity placement names. The unity() helper registers both observers
 * before configure, because the availability and load reports are sent during configuration.
 * Firebase and Unity log output is read back through Logged.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldelia.host.EngineHost;
import com.aldelia.plugin.firebase.Analytics.Analytics;
import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdUnit;
import com.aldelia.reflect.AdUnitAvailabilityObserver;
import com.aldelia.reflect.AdUnitObserver;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityFirebaseTest {
    /**
     * Maps the ad names rv and bottom to Unity placements; the plugin reports under these names,
     * not the placement names.
     */
    private static final String UNITY_CONFIG = "{\"gameId\":\"1234567\",\"testMode\":true,\"ads\":{"
            + "\"rv\":{\"type\":\"video\",\"placement\":\"rewardedVideo\"},\"bottom\":{\"type\":\"Banner\",\"placement\":\"banner\"}}}";

    /**
     * Records play, reward and availability reports as "unit zone action" lines, so tests can look
     * for exact lines such as "UnityAds rv LOADED".
     */
    static class Results implements AdUnitObserver, AdUnitAvailabilityObserver {
        final List<String> seen = new ArrayList<String>();

        public void onPlayAdResult(String adUnitId, String zone, AdActionType action, Object extras) {
            seen.add(adUnitId + " " + zone + " " + action);
        }

        public void onRewardResult(String adUnitId, String zone, float amount, boolean succeed) {
            seen.add(adUnitId + " " + zone + " reward " + amount);
        }

        public void onAdAvailable(AdUnit unit, boolean available, String zone) {
            seen.add(unit.getId() + " " + zone + " available " + available);
        }
    }

    private PluginUnityAds unity(String config, Results results) throws Exception {
        EngineHost.startActivity();
        PluginUnityAds unit = (PluginUnityAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginUnityAds");
        // Observers are attached before configure so that the reports it triggers are not missed.
        unit.observe(results);
        unit.observeAvailability(results);
        unit.configure(JsonUtils.jsonToAldeLiaJson(new JSONObject(config)));
        EngineHost.idle();
        return unit;
    }

    @Test
    public void unityAdsPlaysAndReportsUnderTheConfiguredNames() throws Exception {
        Results results = new Results();
        PluginUnityAds unit = unity(UNITY_CONFIG, results);
        assertTrue(results.seen.contains("UnityAds rv available true"));
        assertTrue(results.seen.contains("UnityAds rv LOADED"));
        assertTrue(unit.available("rv"));
        // getPlacementState takes the Unity placement name, not the configured name, and returns
        // the ordinal of its PlacementState.
        assertEquals(UnityAds.PlacementState.READY.ordinal(), unit.getPlacementState("rewardedVideo"));

        results.seen.clear();
        assertTrue(unit.play("rv", null));
        EngineHost.idle();
        // indexOf gives -1 for a missing line, so this order check alone would pass if AD_STARTED
        // were absent; the next assertion rules that out.
        assertTrue(results.seen.indexOf("UnityAds rv AD_STARTED") < results.seen.indexOf("UnityAds rv AD_ENDED"));
        assertTrue(results.seen.indexOf("UnityAds rv AD_STARTED") >= 0);
    }

    @Test
    public void unityBannerShowsWhereSetAndHideRemovesIt() throws Exception {
        Results results = new Results();
        PluginUnityAds unit = unity(UNITY_CONFIG, results);
        ViewGroup content = EngineHost.controller.get().findViewById(android.R.id.content);
        // Position 0 puts the banner at the top left of the content frame.
        unit.setBannerPosition(0);
        unit.play("bottom", null);
        EngineHost.idle();
        // The banner is the last child added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        unit.hide("bottom");
        // hide removes the view at once, while the AD_ENDED report arrives only after idling.
        assertNull(banner.getParent());
        EngineHost.idle();
        assertEquals("UnityAds bottom AD_ENDED", results.seen.get(results.seen.size() - 1));
    }

    @Test
    public void unitySettingsAndSkippedAd() throws Exception {
        Results results = new Results();
        PluginUnityAds unit = unity(UNITY_CONFIG, results);
        unit.setGDPR(true);
        unit.setServerId("server-7");
        // setGDPR stores the consent as the string "true" under gdpr.consent in the
        // unityads-metadata preferences.
        assertEquals("true", EngineHost.controller.get().getSharedPreferences("unityads-metadata", 0).getString("gdpr.consent", ""));
        assertTrue(unit.isSupported());
        assertFalse(unit.sdkVersion().isEmpty());

        // A listener is built directly to feed finish and error callbacks; SKIPPED for
        // rewardedVideo comes back under the name rv as AD_CANCELED.
        UnityAdsListener listener = new UnityAdsListener(unit);
        listener.isAdUnit = true;
        listener.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        listener.onUnityBannerError("no fill");
        EngineHost.idle();
        assertTrue(results.seen.contains("UnityAds rv AD_CANCELED"));
        // A banner error is reported with its message in the zone slot and the action LOAD_FAILED.
        assertTrue(results.seen.contains("UnityAds no fill LOAD_FAILED"));
    }

    @Test
    public void unityWithoutGameIdDoesNotInitialise() throws Exception {
        Results results = new Results();
        ReflectionHelpers.setStaticField(UnityAds.class, "listener", null); // as in a new process: no initialize yet
        unity("{\"ads\":{\"rv\":{\"type\":\"video\",\"placement\":\"rewardedVideo\"}}}", results).play("rv", null);
        EngineHost.idle();
        assertTrue(results.seen.isEmpty());
        // Without a gameId, play reports nothing and the second UnityAds log line names the
        // missing field.
        assertEquals("gameId missing", Logged.of("UnityAds").get(1));
    }

    @Test
    public void unityAdsPlaysThroughAldeliaAds() throws Exception {
        EngineHost.startActivity();
        PluginAldeliaAds ads = (PluginAldeliaAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginAldeliaAds");
        // The config lists UnityAds as a unit, defines the placement win over its rv ad, and
        // passes UNITY_CONFIG under the UnityAds key.
        ads.initialize(JsonUtils.jsonToAldeLiaJson(new JSONObject("{\"AldeliaAds\":{\"units\":[[\"UnityAds\"]],\"placements\":["
                + "{\"id\":\"win\",\"strategy\":\"round-robin\",\"units\":[{\"unit\":\"UnityAds\",\"name\":\"rv\"}]}]},\"UnityAds\":" + UNITY_CONFIG + "}")));
        EngineHost.idle();
        assertTrue(ads.isAvailable("win"));
        ads.placement("win");
        EngineHost.idle();
        List<String> events = AldeliaAdsTest.events();
        // containsAll checks only that these events occurred, not their order.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("UnityAds:rv:0", "UnityAds:rv:2", "UnityAds:rv:3")));
    }

    @Test
    public void firebaseLogsRecognisedAndUnknownEvents() {
        EngineHost.startActivity();
        Analytics analytics = (Analytics) AldeLia.loadPlugin("com/aldelia/plugin/firebase/Analytics/Analytics");
        Map<String, String> params = new HashMap<String, String>();
        params.put("level", "5");
        params.put("character", "mage");
        params.put("weapon", "sword");
        // level_up keeps only character and level, with level sent as a Float, and weapon is
        // dropped.
        analytics.logEvent("level_up", params);
        // A level that does not parse as a number is sent as 0.0.
        params.put("level", "high");
        analytics.logEvent("level_up", params);
        // An event that is not recognised passes every parameter through as a string.
        analytics.logEvent("boss_defeated", params);
        analytics.setUserID("u1");
        analytics.setUserProperty("class", "mage");
        analytics.setAnalyticsCollectionEnabled(false);
        analytics.resetAnalyticsData();
        List<String> expected = new ArrayList<String>();
        expected.add("logEvent level_up character=mage level=5.0 (Float)");
        expected.add("logEvent level_up character=mage level=0.0 (Float)");
        expected.add("logEvent boss_defeated character=mage level=high weapon=sword");
        expected.add("setUserId u1");
        expected.add("setUserProperty class=mage");
        expected.add("setAnalyticsCollectionEnabled false");
        expected.add("resetAnalyticsData");
        // In each logged line the parameters appear in alphabetical key order.
        assertEquals(expected, Logged.of("FirebaseAnalytics"));
    }
}
