/*
 * Tests PluginOneSignal. init builds the JSON config, turns it into a map with JsonUtils.toMap and
 * hands it to nativeInit. events() idles the host and parses each PluginOneSignalEvent string into
 * a JSONObject, so tests can read the numeric type and payload fields. Other tests read
 * OneSignal's static fields, the shadow notification manager or the latest dialog directly.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneSignalTest {
    private PluginOneSignal push;

    @Before
    public void start() {
        EngineHost.startActivity();
        push = (PluginOneSignal) AldeLia.loadPlugin("com/aldelia/plugin/PluginOneSignal");
    }

    /**
     * Idles first so queued callbacks have emitted. Each call re-reads the whole emitted list, so
     * indexes count from the first event of the test.
     */
    private static List<JSONObject> events() throws Exception {
        EngineHost.idle();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String text : EngineCalls.emitted("PluginOneSignalEvent")) {
            found.add(new JSONObject(text));
        }
        return found;
    }

    /**
     * extra is spliced in before the closing brace and must start with a comma, as in
     * ,"sound":false.
     */
    private boolean init(String extra) throws Exception {
        return push.nativeInit(JsonUtils.toMap(new JSONObject("{\"id\":\"APP\",\"project_number\":\"1234\"" + extra + "}")));
    }

    @Test
    public void tagsAndIdsReachTheEngine() throws Exception {
        assertTrue(init(""));
        push.sendTag("level", "3");
        push.sendTag("vip", "yes");
        push.deleteTag("vip");
        push.getTags();
        push.idsAvailable();
        List<JSONObject> events = events();
        // getTags yields type 2 with only the remaining tags, since vip was deleted. idsAvailable
        // yields type 3 with a 36-character user id and a push token prefixed by the project
        // number.
        assertEquals(2, events.get(0).getInt("type"));
        assertEquals("{\"level\":\"3\"}", events.get(0).getString("message"));
        assertEquals(3, events.get(1).getInt("type"));
        assertEquals(36, events.get(1).getString("userId").length());
        assertTrue(events.get(1).getString("pushToken").startsWith("1234:"));
    }

    @Test
    public void postedNotificationIsReceivedThenOpenedFromTheAlert() throws Exception {
        init("");
        push.postNotificationWithJsonString("{\"contents\":{\"en\":\"Hi\"},\"headings\":{\"en\":\"News\"},\"included_segments\":[\"All\"]}");
        List<JSONObject> events = events();
        // A post made while the app is active yields a received event (type 6), then a post result
        // (type 4), and shows an alert; clicking the alert's positive button adds an opened event
        // (type 5).
        assertEquals(6, events.get(0).getInt("type"));
        assertEquals("Hi", new JSONObject(events.get(0).getString("message")).getJSONObject("payload").getString("body"));
        assertEquals(4, events.get(1).getInt("type"));
        assertTrue(events.get(1).getBoolean("success"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Because events() re-reads every emitted event, the opened event sits at index 2.
        JSONObject opened = events().get(2);
        assertEquals(5, opened.getInt("type"));
        assertEquals("News", new JSONObject(opened.getString("message")).getJSONObject("notification")
                .getJSONObject("payload").getString("title"));
    }

    @Test
    public void notificationsWhenActiveShowInTheTray() throws Exception {
        init(",\"notifications_when_active\":true,\"sound\":false");
        // Disabling only sound leaves vibrate on.
        assertTrue(OneSignal.vibrate);
        assertFalse(OneSignal.sound);
        push.postNotificationWithJsonString("{\"contents\":{\"en\":\"Hi\"},\"included_segments\":[\"All\"]}");
        events();
        NotificationManager manager = (NotificationManager) EngineHost.controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications_when_active the post goes to the tray and no in-app alert dialog is
        // shown.
        assertEquals(1, Shadows.shadowOf(manager).size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void userSettingsAndConsentReachOneSignal() {
        push.setEmail("a@b.c");
        push.setExternalUserId("u-1");
        push.setSubscription(false);
        push.enableInAppAlertNotification(false);
        assertEquals("a@b.c", OneSignal.email);
        assertEquals("u-1", OneSignal.externalUserId);
        assertFalse(OneSignal.subscribed);
        assertEquals(OneSignal.OSInFocusDisplayOption.None, OneSignal.inFocusDisplaying);
        // requiresUserPrivacyConsent stays true until consentGranted(true) clears it.
        push.setRequiresUserPrivacyConsent(true);
        assertTrue(push.requiresUserPrivacyConsent());
        push.consentGranted(true);
        assertFalse(push.requiresUserPrivacyConsent());
    }

    @Test
    public void nullConfigIsRefusedAndBadPostSendsNothing() throws Exception {
        // A null config is refused, and malformed post JSON emits nothing, not even a failure
        // event.
        assertFalse(push.nativeInit(null));
        push.postNotificationWithJsonString("{not json");
        assertEquals(0, events().size());
    }
}
