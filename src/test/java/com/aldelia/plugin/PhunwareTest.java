package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.phunware.locationmessaging.LocationMessaging;
import com.phunware.locationmessaging.entities.Geozone;
import com.phunware.locationmessaging.entities.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhunwareTest {
    private static final String KEYS = "{\"api_id\":\"1234\",\"access_key\":\"ACCESS\",\"signature_key\":\"SIGN\",\"env\":\"stage\"";

    @Before
    public void start() {
        EngineHost.startActivity();
    }

    private static JSON json(String text) throws Exception {
        return JsonUtils.toMap(new JSONObject(text));
    }

    @Test
    public void messagingListsReadsAndRemovesTheInbox() throws Exception {
        PluginPhunwareMessaging messaging = (PluginPhunwareMessaging) AldeLia.loadPlugin("com/aldelia/plugin/PluginPhunwareMessaging");
        assertTrue(messaging.nativeInit(json(KEYS + "}")));
        EngineHost.idle();
        assertEquals(1, EngineCalls.of("AldeLiaPhunwareMessagingListener.nativeinit").size());
        assertTrue(LocationMessaging.locationManager().isStarted());
        LocationMessaging.messageManager().send(new Message(9007199254740993L, "promo", "Sale", "Today", "50%", "All day"));
        LocationMessaging.locationManager().addGeozone(new Geozone(7, "Mall", "M1", true, true));
        EngineHost.controller.pause().resume();
        EngineHost.idle();
        JSONObject message = new JSONArray(messaging.getMessagesJsonString()).getJSONObject(0);
        assertEquals("9007199254740993", message.getString("campaignId"));
        assertEquals("Sale", message.getString("notificationTitle"));
        assertFalse(message.getBoolean("isRead"));
        JSONObject zone = new JSONArray(messaging.getZonesJsonString()).getJSONObject(0);
        assertEquals("7 Mall M1 true", zone.getString("identifier") + " " + zone.getString("name") + " " + zone.getString("code") + " " + zone.getBoolean("inside"));
        messaging.read("9007199254740993");
        EngineHost.controller.pause().resume();
        EngineHost.idle();
        assertTrue(new JSONArray(messaging.getMessagesJsonString()).getJSONObject(0).getBoolean("isRead"));
        messaging.remove("9007199254740993");
        messaging.remove("9007199254740993");
        messaging.stop();
        EngineHost.controller.pause().resume();
        EngineHost.idle();
        assertEquals("[]", messaging.getMessagesJsonString());
        assertEquals("no message 9007199254740993", EngineCalls.of("AldeLiaPhunwareMessagingListener.nativeerror").get(0)[0]);
        assertFalse(LocationMessaging.locationManager().isStarted());
        assertEquals(36, messaging.deviceId().length());
    }

    @Test
    public void messagingRefusesAMissingKey() throws Exception {
        PluginPhunwareMessaging messaging = (PluginPhunwareMessaging) AldeLia.loadPlugin("com/aldelia/plugin/PluginPhunwareMessaging");
        assertFalse(messaging.nativeInit(json("{\"api_id\":\"1234\",\"signature_key\":\"SIGN\"}")));
        assertFalse(messaging.nativeInit(null));
        EngineHost.idle();
        assertEquals(0, EngineCalls.of("AldeLiaPhunwareMessagingListener.nativeinit").size());
    }
}
