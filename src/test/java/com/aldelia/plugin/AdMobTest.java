/*
 * Robolectric tests for PluginAdMob and its AbstractAdUnit wrapper, AdMobUnit. The tests configure
 * zones through nativeInit or configure, then check three things: the PluginAdMob events recorded
 * by EngineCalls, the request details logged under the "Ads" tag, and the banner view placed over
 * the content. The helpers json and events are shared with the other plugin tests. ADS is left
 * unclosed so that each caller can append zones or settings before closing it.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.aldelia.reflect.AdActionType;
import com.aldelia.reflect.AdUnitObserver;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    /**
     * The string ends inside the 'ads' object. Callers append more zones and close with "}}}", or
     * close with "}}" and add sibling keys. AldeliaAdsTest drops the leading brace with
     * substring(1) to splice extra keys in front.
     */
    static final String ADS = "{'appid':'ca-app-pub-0~1','ads':{"
            + "'home':{'type':'banner','id':'ca-app-pub-0/1','alignment':'bottom','width':320,'height':50},"
            + "'level':{'type':'interstitial','id':'ca-app-pub-0/2'},"
            + "'life':{'type':'rewarded_video','id':'ca-app-pub-0/3'}";

    private AldeLiaActivity activity;

    /**
     * org.json accepts the single-quoted strings used throughout these tests. JsonUtils.toMap
     * turns the parsed object into the JSON type that the plugins take.
     */
    static JSON json(String text) throws JSONException {
        return JsonUtils.toMap(new JSONObject(text));
    }

    /** Each PluginAdMobEvent as "type:name". */
    static List<String> events() throws Exception {
        List<String> found = new ArrayList<String>();
        for (String e : EngineCalls.emitted("PluginAdMobEvent")) {
            JSONObject o = new JSONObject(e);
            found.add(o.getInt("type") + ":" + o.getString("name"));
        }
        return found;
    }

    @Before
    public void start() {
        activity = EngineHost.startActivity();
    }

    /** The banner that PluginAdMob added over the content. */
    private View banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    private PluginAdMob admob() {
        return (PluginAdMob) AldeLia.loadPlugin("com/aldelia/plugin/PluginAdMob");
    }

    @Test
    public void adsLoadShowAndHideWithEventsToTheEngine() throws Exception {
        PluginAdMob admob = admob();
        // The 'bad' zone uses an unsupported type, so it emits nothing and is unavailable. The
        // 'broken' zone has an empty id and gets type 2, while the three valid zones get type 4,
        // in config order.
        assertTrue(admob.nativeInit(json(ADS + ",'bad':{'type':'video','id':'x'},'broken':{'type':'interstitial','id':''}}}")));
        EngineHost.idle();
        assertEquals(Arrays.asList("4:home", "4:level", "4:life", "2:broken"), events());
        assertTrue(admob.isAvailable("level"));
        assertFalse(admob.isAvailable("bad"));

        admob.show("level");
        admob.show("life");
        admob.show("home");
        EngineHost.idle();
        // The range starts at 4, after the four init events. Interstitial 'level' gives 5 then 1,
        // and rewarded 'life' adds 6 between them. Showing the banner adds no event here, and a
        // reward amount of 1 appears in the emitted JSON.
        assertEquals(Arrays.asList("5:level", "1:level", "5:life", "6:life", "1:life"), events().subList(4, 9));
        assertTrue(EngineCalls.emitted("PluginAdMobEvent").toString().contains("\"amount\":1"));
        assertEquals(View.VISIBLE, banner().getVisibility());
        admob.hide("home");
        EngineHost.idle();
        // hide leaves the banner attached but GONE, which is why banner() still finds it.
        assertEquals(View.GONE, banner().getVisibility());

        // A config whose only zone has an unsupported type makes nativeInit return false.
        assertFalse(admob().nativeInit(json("{'ads':{'x':{'type':'video','id':'a'}}}")));
    }

    @Test
    public void settingsReachTheRequestsAndSizesFollowTheScreen() throws Exception {
        PluginAdMob admob = admob();
        // These settings are made before nativeInit. With auto-caching off, initialising emits no
        // events.
        admob.setAutoCache(false);
        admob.setTestDevices("dev1,dev2");
        admob.setGDPR(true);
        admob.setAppMuted(true);
        admob.setAppVolume(0.5f);
        assertTrue(admob.nativeInit(json(ADS + ",'wide':{'type':'banner','id':'ca-app-pub-0/5'}}}")));
        EngineHost.idle();
        assertEquals(Arrays.asList(), events());

        admob.cache("level");
        admob.cache("home");
        EngineHost.idle();
        String log = ShadowLog.getLogsForTag("Ads").toString();
        assertTrue(log, log.contains("setAppMuted true") && log.contains("setAppVolume 0.5"));
        // GDPR enabled appears in the request as the extra npa=1, next to the comma-separated test
        // devices split into a list.
        assertTrue(log, log.contains("load ca-app-pub-0/2 testDevices=[dev1, dev2] extras=Bundle[{npa=1}]"));

        float density = activity.getResources().getDisplayMetrics().density;
        // The configured width and height are in dp. The pixel value rounds the dp size times
        // density, so 50 dp at density 1.5 gives 75. A banner with no width spans the full screen
        // width in pixels. An unknown zone returns -1, and the empty name here still returns 50.
        assertEquals(320, admob.getBannerWidth("home"));
        assertEquals(50, admob.getBannerHeight(""));
        assertEquals(Math.round(50 * density), admob.getBannerHeightInPixel("home"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, admob.getBannerWidthInPixel("wide"));
        assertEquals(-1, admob.getBannerWidth("nope"));
    }

    @Test
    public void failedLoadIsRetriedAfterTheDelayUnlessPaused() throws Exception {
        PluginAdMob admob = admob();
        // After a failed load, the retry waits for the configured delay. It holds while the
        // activity is paused: three seconds pass with no second attempt. Once resumed, it fires
        // within the delay, producing the second "2:broken".
        admob.setAutoCacheDelay(2);
        admob.nativeInit(json("{'ads':{'broken':{'type':'interstitial','id':''}}}"));
        EngineHost.idle();
        assertEquals(Arrays.asList("2:broken"), events());
        assertTrue(EngineCalls.emitted("PluginAdMobEvent").get(0).contains("ERROR_CODE_INVALID_REQUEST"));

        EngineHost.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EngineHost.idle();
        assertEquals(1, events().size());

        EngineHost.controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EngineHost.idle();
        assertEquals(Arrays.asList("2:broken", "2:broken"), events());
    }

    @Test
    public void appOpenAdLoadsOnCacheAndShowsOnShow() throws Exception {
        PluginAdMob admob = admob();
        admob.nativeInit(json("{'ads':{'splash':{'type':'app_open','id':'ca-app-pub-0/4'}}}"));
        EngineHost.idle();
        // An app_open zone is loaded during init. Showing it emits 5 and then 1, and it is no
        // longer available afterwards.
        assertTrue(admob.isAvailable("splash"));
        admob.show("splash");
        EngineHost.idle();
        assertEquals(Arrays.asList("4:splash", "5:splash", "1:splash"), events());
        assertFalse(admob.isAvailable("splash"));
    }

    @Test
    public void admobUnitReportsToItsObservers() throws Exception {
        AdMobUnit unit = (AdMobUnit) AldeLia.loadPlugin("com/aldelia/plugin/AdMobUnit");
        final List<String> seen = new ArrayList<String>();
        unit.observe(new AdUnitObserver() {
            public void onPlayAdResult(String id, String zone, AdActionType action, Object extras) {
                seen.add(id + ":" + zone + ":" + action);
            }

            public void onRewardResult(String id, String zone, float amount, boolean succeed) {
                seen.add(id + ":" + zone + ":reward " + amount + " " + succeed);
            }
        });
        // Only 'level' is listed under 'cache', and its LOADED result reaches the observer with
        // unit id "AdMob".
        unit.configure(json(ADS + ",'splash':{'type':'app_open','id':'ca-app-pub-0/4'}},'cache':{'level':true}}"));
        EngineHost.idle();
        assertTrue(seen.contains("AdMob:level:LOADED"));
        assertTrue(unit.available("level"));

        seen.clear();
        // play returns true for every known zone type, including the app_open 'splash', and false
        // for an unknown name. containsAll is used because other results, such as reloads, may
        // also arrive.
        assertTrue(unit.play("level", null));
        assertTrue(unit.play("life", null));
        assertTrue(unit.play("splash", null));
        assertFalse(unit.play("nope", null));
        EngineHost.idle();
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("AdMob:level:AD_STARTED", "AdMob:level:AD_ENDED",
                "AdMob:life:AD_STARTED", "AdMob:life:reward 1.0 true", "AdMob:life:AD_ENDED", "AdMob:splash:AD_ENDED")));
        assertTrue(unit.play("home", null));
        unit.hide("home");
        EngineHost.idle();
        assertEquals(View.GONE, banner().getVisibility());
    }
}
