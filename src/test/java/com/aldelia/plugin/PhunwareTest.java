/*
 * Drives the Phunware messaging and ads plugins inside a Robolectric activity and checks what they
 * hand back to the engine, both as return values and as native listener calls recorded by
 * EngineCalls. Each test loads a plugin by its slash-separated class path and initialises it with
 * JSON keys. It then runs EngineHost.idle() between actions so posted work finishes before the
 * recorded calls or JSON lists are read. The messaging test also runs the activity through a pause
 * and resume after each change, and reads the inbox and zone lists only after such a cycle.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.phunware.advertising.PwBannerAdView;
import com.phunware.locationmessaging.LocationMessaging;
import com.phunware.locationmessaging.entities.Geozone;
import com.phunware.locationmessaging.entities.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhunwareTest {
    /**
     * The closing brace is left off here and appended where the keys are passed to nativeInit.
     */
    private static final String KEYS = "{\"api_id\":\"1234\",\"access_key\":\"ACCESS\",\"signature_key\":\"SIGN\",\"env\":\"stage\"";

    @Before
    public void start() {
        EngineHost.startActivity();
    }

    @Test
    public void messagingListsReadsAndRemovesTheInbox() throws Exception {
        PluginPhunwareMessaging messaging = (PluginPhunwareMessaging) AldeLia.loadPlugin("com/aldelia/plugin/PluginPhunwareMessaging");
        // A pause and resume before nativeInit must not produce any nativeerror call, as the next
        // assertion checks.
        EngineHost.controller.pause().resume();
        EngineHost.idle();
        assertTrue(EngineCalls.of("AldeLiaPhunwareMessagingListener.nativeerror").isEmpty());
        assertTrue(messaging.nativeInit(AdMobTest.json(KEYS + "}")));
        EngineHost.idle();
        assertEquals(1, EngineCalls.of("AldeLiaPhunwareMessagingListener.nativeinit").size());
        assertTrue(LocationMessaging.locationManager().isStarted());
        // The campaign id 9007199254740993 is 2^53 + 1, which a double would round to
        // 9007199254740992, so the string check below shows the id kept its full long value.
        LocationMessaging.messageManager().send(new Message(9007199254740993L, "promo", "Sale", "Today", "50%", "All day"));
        LocationMessaging.locationManager().addGeozone(new Geozone(7, "Mall", "M1", true, true));
        // The inbox and zones are read only after this pause and resume cycle and the idle that
        // runs its posted work.
        EngineHost.controller.pause().resume();
        EngineHost.idle();
        JSONObject message = new JSONArray(messaging.getMessagesJsonString()).getJSONObject(0);
        assertEquals("9007199254740993", message.getString("campaignId"));
        assertEquals("Sale", message.getString("notificationTitle"));
        assertFalse(message.getBoolean("isRead"));
        JSONObject zone = new JSONArray(messaging.getZonesJsonString()).getJSONObject(0);
        // Joining the four zone fields checks them in one assertion: identifier 7, name Mall, code
        // M1 and inside true, taken from the Geozone added above.
        assertEquals("7 Mall M1 true", zone.getString("identifier") + " " + zone.getString("name") + " " + zone.getString("code") + " " + zone.getBoolean("inside"));
        messaging.read("9007199254740993");
        EngineHost.controller.pause().resume();
        EngineHost.idle();
        assertTrue(new JSONArray(messaging.getMessagesJsonString()).getJSONObject(0).getBoolean("isRead"));
        // The second remove of the same id finds nothing and yields the nativeerror "no message
        // 9007199254740993" checked below.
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
        // Without access_key the init fails, and a null map fails too; neither may emit
        // nativeinit.
        assertFalse(messaging.nativeInit(AdMobTest.json("{\"api_id\":\"1234\",\"signature_key\":\"SIGN\"}")));
        assertFalse(messaging.nativeInit(null));
        EngineHost.idle();
        assertEquals(0, EngineCalls.of("AldeLiaPhunwareMessagingListener.nativeinit").size());
    }

    /**
     * Ad units by name; 'other' has a type that no unit takes, so it never appears among the
     * nativeAdLoaded calls.
     */
    private static final String ADS = "{'ads':{'top':{'type':'banner','id':'111','alignment':'top','interval':30},"
            + "'inter':{'type':'interstitial','id':'222'},'vid':{'type':'video','id':'333'},'coins':{'type':'reward','id':'444'},"
            + "'promo':{'type':'page','id':'555'},'other':{'type':'interstital','id':'666'}}}";

    /** The calls of that native of AldeLiaPhunwareAdsListener, each as its arguments. */
    private static List<String> natives(String name) {
        // Idling first lets queued listener calls land; each call is turned into its argument list
        // in Arrays.toString form, for example "[coins, 10]".
        EngineHost.idle();
        List<String> found = new ArrayList<String>();
        for (Object[] args : EngineCalls.of("AldeLiaPhunwareAdsListener." + name)) {
            found.add(Arrays.toString(args));
        }
        return found;
    }

    @Test
    public void adsLoadShowAndRewardThroughTheNatives() throws Exception {
        PluginPhunwareAds ads = (PluginPhunwareAds) AldeLia.loadPlugin("com/aldelia/plugin/PluginPhunwareAds");
        ads.setUserID("player-1");
        // This custom data for the reward unit comes back as the JSON object {"level":"3"} in the
        // nativeReward call.
        ads.setCustomData("coins", new HashMap<String, String>(Collections.singletonMap("level", "3")));
        assertTrue(ads.nativeInit(AdMobTest.json(ADS)));
        assertEquals(Arrays.asList("[top]", "[inter]", "[vid]", "[coins]", "[promo]"), natives("nativeAdLoaded"));
        // Only the reward unit reports remaining views, starting at 10.
        assertEquals(Arrays.asList("[coins, 10]"), natives("nativeSetRemainingViews"));
        PwBannerAdView banner = ReflectionHelpers.getField(ads, "_bannerAdView");
        // The banner stays GONE after loading until show is called.
        assertEquals(View.GONE, banner.getVisibility());
        ads.show("top");
        EngineHost.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        ads.hide("top");
        ads.show("inter");
        ads.show("promo");
        ads.show("coins");
        EngineHost.idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Showing the reward unit first asks for confirmation with the remaining-view count; the
        // video plays only after the positive button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have 10 Remaining views. Press OK to see the Rewarded Video.",
                Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("[top]"), natives("nativeAdDidPresent"));
        // Only the banner reports nativeAdDidPresent, while the banner, interstitial, page and
        // reward units each report a dismiss, in that order.
        assertEquals(Arrays.asList("[top]", "[inter]", "[promo]", "[coins]"), natives("nativeAdDidDismiss"));
        // The reward call carries the unit name twice, the amount 1.0, the remaining views down
        // from 10 to 9 after this view, and the custom data.
        assertEquals(Arrays.asList("[coins, 1.0, coins, 9, {\"level\":\"3\"}]"), natives("nativeReward"));
        ads.show("vid");
        // The first show uses up the loaded video, so the second fails with code 1 and "ad not
        // loaded"; the unknown name "none" adds no failure call.
        ads.show("vid");
        ads.show("none");
        assertEquals(Arrays.asList("[vid, 1, ad not loaded]"), natives("nativeAdFailed"));
    }
}
