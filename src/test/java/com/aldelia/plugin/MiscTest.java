/*
 * Tests PluginMisc local notifications against Robolectric's shadow NotificationManager. It also
 * checks that an intent carrying aldelia_misc_local_notification_id emits a tap event to the
 * engine. Notifications appear only after the requested delay, so tests poll the shadow manager
 * with waitForNotifications before asserting.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    private PluginMisc misc;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        AldeLiaActivity activity = EngineHost.startActivity();
        misc = (PluginMisc) AldeLia.loadPlugin("com/aldelia/plugin/PluginMisc");
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Polls every 10 ms for at most 200 rounds, about two seconds. It returns quietly if the count
     * is never reached, leaving the following assertions to fail.
     */
    private void waitForNotifications(int count) throws InterruptedException {
        for (int i = 0; i < 200 && notifications.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void loadRegistersThePluginOnce() {
        // Loading registers the plugin as the single listener and makes it retrievable by its
        // slash-separated class path.
        assertEquals(Arrays.asList(misc), AldeLia.listeners);
        assertEquals(misc, AldeLia.getPlugin("com/aldelia/plugin/PluginMisc"));
    }

    @Test
    public void localNotifyPostsAfterTheDelayWithNewIds() throws Exception {
        // Ids are handed out from 1 upwards per call, and each notification is posted under the id
        // that was returned.
        assertEquals(1, misc.localNotify("Title", "Text", 20));
        assertEquals(2, misc.localNotify("Second", "More", 20));
        waitForNotifications(2);
        Notification n = notifications.getNotification(1);
        assertEquals("Title", shadowOf(n).getContentTitle().toString());
        assertEquals("Text", shadowOf(n).getContentText().toString());
        // The small icon must be the app resource named icon.
        assertEquals("icon", AldeLia.getContext().getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        assertEquals("Second", shadowOf(notifications.getNotification(2)).getContentTitle().toString());
    }

    @Test
    public void cleanLocalNotifyCancelsOneOrAll() throws Exception {
        int first = misc.localNotify("a", "a", 0);
        misc.localNotify("b", "b", 0);
        misc.localNotify("c", "c", 0);
        waitForNotifications(3);
        misc.cleanLocalNotify(first);
        assertEquals(2, notifications.size());
        // Id 0 cancels every posted notification.
        misc.cleanLocalNotify(0);
        assertEquals(0, notifications.size());
        // Cancelling before the 50 ms delay elapses stops the pending post, so 150 ms later
        // nothing shows.
        misc.cleanLocalNotify(misc.localNotify("d", "d", 50));
        Thread.sleep(150);
        assertEquals(0, notifications.size());
    }

    @Test
    public void tappedNotificationReachesTheEngine() {
        EngineHost.controller.newIntent(new Intent().putExtra("aldelia_misc_local_notification_id", 7));
        // An intent without the extra emits nothing, so only the id 7 event appears.
        EngineHost.controller.newIntent(new Intent());
        EngineHost.idle();
        assertEquals(Arrays.asList("{\"notificationID\":7,\"type\":0}"), EngineCalls.emitted("PluginMiscEvent"));
    }

    @Test
    public void tapIntentThatStartsTheActivityIsHandedOn() {
        // Replacing the controller with an activity whose launch intent carries the extra covers
        // the case where the tap starts the activity instead of arriving as a new intent.
        EngineHost.controller = org.robolectric.Robolectric.buildActivity(AldeLiaActivity.class,
                new Intent().putExtra("aldelia_misc_local_notification_id", 3)).setup();
        EngineHost.idle();
        assertTrue(EngineCalls.emitted("PluginMiscEvent").contains("{\"notificationID\":3,\"type\":0}"));
    }
}
