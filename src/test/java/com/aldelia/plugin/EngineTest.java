/*
 * Covers the host's shared plumbing. That includes how lifecycle and back events reach registered
 * PluginListener objects, and plug-in lookup by path. It also covers how the JSON wrapper handles
 * missing keys and type conversions, and how NativeBridge turns Java values into text.
 * CountingListener writes every callback it sees into seen and returns handles from the two
 * callbacks whose return value says whether the event was consumed. Event is a fixture whose
 * members test which ones NativeBridge treats as properties.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.aldelia.jnibridge.NativeBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    static class CountingListener implements PluginListener {
        final StringBuilder seen = new StringBuilder();
        final boolean handles;

        CountingListener(boolean handles) {
            this.handles = handles;
        }

        public void onStart() { seen.append("start "); }
        public void onStop() { seen.append("stop "); }
        public void onResume() { seen.append("resume "); }
        public void onPause() { seen.append("pause "); }
        public void onDestroy() { seen.append("destroy "); }
        public boolean onBackPressed() { seen.append("back "); return handles; }
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) { seen.append("result" + requestCode + " "); return handles; }
    }

    public static class Event {
        public String name = "n";
        /**
         * Package-private, so it must not appear in the emitted JSON.
         */
        int hidden = 1;

        public int getCount() { return 2; }
        public boolean isReady() { return true; }
        /**
         * Starts with get but goes on in lower case, so it is not read as a getter.
         */
        public String getaway() { return "not a getter"; }
        public static int getIgnored() { return 3; }
    }

    @Test
    public void lifecycleReachesEveryListenerOnce() {
        EngineHost.startActivity();
        CountingListener a = new CountingListener(false);
        CountingListener b = new CountingListener(true);
        AldeLia.addListener(a);
        // Adding a a second time must still give one call per event.
        AldeLia.addListener(a);
        AldeLia.addListener(b);
        EngineHost.controller.pause().resume();
        Configuration rotated = new Configuration(EngineHost.controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        EngineHost.controller.configurationChange(rotated); // the Activity, and so every plug-in, stays
        EngineHost.controller.get().onBackPressed();
        // b returns true, so the back press is consumed and the activity does not finish.
        assertFalse(EngineHost.controller.get().isFinishing());
        EngineHost.controller.stop().start();
        AldeLia.removeListener(b);
        EngineHost.controller.destroy();
        // There is no start before pause because the listeners were added after startActivity, and
        // the configuration change adds nothing; b misses destroy because it was removed first.
        assertEquals("pause resume back stop start destroy ", a.seen.toString());
        assertEquals("pause resume back stop start ", b.seen.toString());
    }

    @Test
    public void backNobodyHandlesFinishesTheActivity() {
        EngineHost.startActivity();
        AldeLia.addListener(new CountingListener(false));
        EngineHost.controller.get().onBackPressed();
        // With every listener returning false, the back press falls through to the activity and
        // finishes it.
        assertTrue(EngineHost.controller.get().isFinishing());
    }

    @Test
    public void unknownPluginLoadsAsNull() {
        EngineHost.startActivity();
        // A class that cannot be found gives null, both from loadPlugin and from a later
        // getPlugin.
        assertNull(AldeLia.loadPlugin("com/aldelia/plugin/NoSuchPlugin"));
        assertNull(AldeLia.getPlugin("com/aldelia/plugin/NoSuchPlugin"));
    }

    @Test
    public void jsonMissingKeysAndConversions() throws Exception {
        JSON json = JsonUtils.jsonToAldeLiaJson(new JSONObject(
                "{\"s\":\"x\",\"n\":3,\"d\":1.5,\"b\":true,\"a\":[\"p\",2],\"o\":{\"k\":\"v\"},\"z\":null}"));
        // Missing keys return the shared EmptyJSON instance, and so does a path that steps into a
        // string value.
        assertSame(JSON.EmptyJSON, json.get("missing"));
        assertSame(JSON.EmptyJSON, json.get("s", "deeper"));
        assertEquals("", json.get("missing").getStringValue());
        assertTrue(json.get("z").isNull());
        assertNull(json.get("missing").getArrayElements());
        // On EmptyJSON, a string reads as empty, an array as null, an object as an empty map, and
        // a boolean as the given default.
        assertEquals(Collections.emptyMap(), json.get("missing").getObjectElements());
        assertTrue(json.get("missing").getBooleanValue(true));
        assertEquals("v", json.get("o", "k").getStringValue());
        assertEquals(3, json.get("n").getIntValue());
        assertEquals("3", json.get("n").getStringValue());
        assertEquals("1.5", json.get("d").getStringValue());
        assertEquals("true", json.get("b").getStringValue());
        assertTrue(json.get("b").getBooleanValue());
        // Each element of a mixed array is turned into text, so 2 becomes "2".
        assertEquals(Arrays.asList("p", "2"), Arrays.asList(json.get("a").asStringArray()));
        // toString keeps the input's key order and the explicit null.
        assertEquals("{\"s\":\"x\",\"n\":3,\"d\":1.5,\"b\":true,\"a\":[\"p\",2],\"o\":{\"k\":\"v\"},\"z\":null}", json.toString());
    }

    @Test
    public void nativeBridgeSendsPublicMembersAsJsonText() {
        EngineHost.startActivity();
        NativeBridge.emit("channel", new Event());
        NativeBridge.emit("flag", true);
        NativeBridge.emit("text", "as is");
        // The output holds the public field name and the getter values count and ready, with keys
        // in sorted order; hidden, getaway and getIgnored are left out. A boolean is sent as plain
        // text, and a string is sent as it is, without quotes.
        assertEquals(Arrays.asList("{\"count\":2,\"name\":\"n\",\"ready\":true}"), EngineCalls.emitted("channel"));
        assertEquals(Arrays.asList("true"), EngineCalls.emitted("flag"));
        assertEquals(Arrays.asList("as is"), EngineCalls.emitted("text"));
    }
}
