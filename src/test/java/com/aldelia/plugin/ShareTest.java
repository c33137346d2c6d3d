/*
 * Exercises the social share plugins (share panel, system chooser, Twitter, SMS, email and
 * Facebook) inside a Robolectric activity, checking the intents each one starts and the
 * PluginShareEvent payloads it emits. The setup resets process-wide state that would otherwise
 * carry over between tests: the Twitter shadow's FileProvider authority, the Facebook access token
 * and the FileProvider folder cache. Flows that pass through another screen are finished with
 * answer(), which replays a result to the activity the way the system would. events() idles first
 * so that posted emits are collected.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.aldelia.host.ShadowPluginShareTwitterConnector;
import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AldeLiaActivity activity;
    /**
     * Robolectric view of the activity, used to take the activities started from it and to deliver
     * their results.
     */
    private ShadowActivity screens;

    @Before
    public void start() {
        activity = EngineHost.startActivity();
        screens = shadowOf(activity);
        ShadowPluginShareTwitterConnector.authorities = "com.aldelia.runtime.fileprovider";
        // Facebook tests start logged out, so the first share goes through the login screen.
        AccessToken.setCurrentAccessToken(null);
        // FileProvider keeps the folders it first saw for the process; each test has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Arguments alternate key and value, so info("text", "Hi") gives {text=Hi}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> info(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String event(String state, String error, String platform) {
        // The expected payload is compared as a whole string, so the key order error, platform,
        // state and the SocialShareState prefix must match the emitted JSON exactly.
        return "{\"error\":\"" + error + "\",\"platform\":\"" + platform + "\",\"state\":\"SocialShareState" + state + "\"}";
    }

    private static List<String> events() {
        EngineHost.idle();
        return EngineCalls.emitted("PluginShareEvent");
    }

    /** The screen that was started for result answers it, as the system hands it to the Activity. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the next started activity off the queue, so each call answers one screen and moves
        // on to the next.
        Intent started = screens.getNextStartedActivity();
        screens.receiveResult(started, resultCode, data);
        EngineHost.idle();
        return started;
    }

    @Test
    public void sharePanelReportsThePickedLabelOrCancel() {
        PluginSocialShare share = (PluginSocialShare) AldeLia.loadPlugin("com/aldelia/plugin/PluginSocialShare");
        share.setSharePanelTitle("Share with");
        share.setSharePanelCancel("Not now");
        share.showSharePanel(new String[] {"Twitter", "SMS"});
        EngineHost.idle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share with", shadowOf(panel).getTitle().toString());
        assertEquals("Not now", panel.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Index 1 picks "SMS", the second label, which is then reported as the platform.
        shadowOf(panel).clickOnItem(1);
        share.showSharePanel(new String[] {"EMail"});
        EngineHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        share.showSharePanel(new String[] {"EMail"});
        EngineHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The negative button and a plain cancel both report SelectCancelled with an empty
        // platform.
        assertEquals(Arrays.asList(event("Selected", "", "SMS"), event("SelectCancelled", "", ""), event("SelectCancelled", "", "")), events());
    }

    @Test
    public void nativeShareStartsTheSystemChooser() {
        PluginSocialShare share = (PluginSocialShare) AldeLia.loadPlugin("com/aldelia/plugin/PluginSocialShare");
        share.nativeShare(info("title", "My game", "text", "Try it", "link", "https://example.com"));
        EngineHost.idle();
        Intent chooser = screens.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("My game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Text and link are joined with a single space.
        assertEquals("Try it https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(event("Success", "", "platform_native")), events());

        // The image file is never created; only its path under the cache folder is turned into a
        // content URI.
        share.nativeShare(info("text", "Look", "image", new File(activity.getCacheDir(), "shot.png").getPath()));
        EngineHost.idle();
        send = screens.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://com.aldelia.runtime.fileprovider/cache/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The receiving app gets read access to that content URI through this flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With activity checking on, a start that no activity resolves fails, and the plugin
        // reports this as a Fail event.
        shadowOf(activity.getApplication()).checkActivities(true); // no app takes the share
        share.nativeShare(info("text", "Look"));
        // Index 2 is the third event, after the two shares above.
        String failed = events().get(2);
        assertTrue(failed, failed.contains("\"platform\":\"platform_native\",\"state\":\"SocialShareStateFail\""));
    }

    private PluginShareTwitterConnector twitter() throws Exception {
        PluginShareTwitterConnector twitter = (PluginShareTwitterConnector) AldeLia.loadPlugin("com/aldelia/plugin/PluginShareTwitterConnector");
        // init takes a map whose params hold a non-empty key and secret.
        assertTrue(twitter.init(JsonUtils.toMap(new JSONObject("{\"params\":{\"key\":\"TW_KEY\",\"secret\":\"TW_SECRET\"}}"))));
        EngineHost.idle();
        return twitter;
    }

    @Test
    public void twitterInitNeedsKeyAndSecret() throws Exception {
        PluginShareTwitterConnector twitter = (PluginShareTwitterConnector) AldeLia.loadPlugin("com/aldelia/plugin/PluginShareTwitterConnector");
        // Both an empty config and an empty secret make init refuse.
        assertFalse(twitter.init(JSON.EmptyJSON));
        assertFalse(twitter.init(JsonUtils.toMap(new JSONObject("{\"params\":{\"key\":\"K\",\"secret\":\"\"}}"))));
    }

    @Test
    public void twitterShareSignsInThenPosts() throws Exception {
        PluginShareTwitterConnector twitter = twitter();
        // Not signed in yet, so this share first starts the Twitter login screen; the OK answer
        // carrying screen_name completes it and the text is posted.
        twitter.share(info("text", "I scored 100"));
        EngineHost.idle();
        Intent login = answer(Activity.RESULT_OK, new Intent().putExtra("screen_name", "ann"));
        assertEquals("com.twitter.sdk.android.LOGIN", login.getAction());
        // Now signed in, a share with no text starts no screen and fails with "share text is
        // null".
        twitter.share(info("image", "/sdcard/shot.png"));
        EngineHost.idle();
        assertNull(screens.getNextStartedActivity());
        // After logout the next share needs the login again, and cancelling it fails with the
        // TwitterException message.
        twitter.logout();
        twitter.share(info("text", "again"));
        EngineHost.idle();
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(event("Success", "", "Twitter"), event("Fail", "share text is null", "Twitter"),
                event("Fail", "authen fail:com.twitter.sdk.android.core.TwitterException: authorize cancelled", "Twitter")), events());
    }

    @Test
    public void twitterShareDialogOpensTheComposer() throws Exception {
        PluginShareTwitterConnector twitter = twitter();
        // The image must exist, since the ".gone" path below fails with FileNotFoundException.
        File image = File.createTempFile("shot", ".png", EngineHost.controller.get().getCacheDir());
        twitter.shareDialog(info("text", "Hi", "image", image.getPath(), "link", "https://example.com"));
        EngineHost.idle();
        Intent composer = screens.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        assertEquals("Hi https://example.com", composer.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.aldelia.runtime.fileprovider/cache/" + image.getName()), composer.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shadow records each getAuthorities call, and this one dialog read it once.
        assertEquals(1, EngineCalls.of("PluginShareTwitterConnector.getAuthorities").size());

        twitter.shareDialog(info("text", "Hi", "image", image.getPath() + ".gone", "link", ""));
        // An empty authority makes the next dialog fail with "must set file provider authorities".
        ShadowPluginShareTwitterConnector.authorities = "";
        twitter.shareDialog(info("text", "Hi", "image", image.getPath(), "link", ""));
        List<String> events = events();
        // Only the two failures emit events; the successful dialog above emitted none.
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("FileNotFoundException: image:"));
        assertTrue(events.get(1).contains("must set file provider authorities"));
    }

    @Test
    public void smsOpensTheComposerWithEveryField() {
        SocialShareUnit sms = (SocialShareUnit) AldeLia.loadPlugin("com/aldelia/plugin/SMSShareUnit");
        assertTrue(sms.configure(JSON.EmptyJSON));
        // An empty config is enough for SMS to configure.
        assertTrue(sms.share(info("title", "T", "text", "Hi", "link", "L")));
        Intent compose = screens.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("smsto:", compose.getDataString());
        // The body puts each field on its own line, with title, text and link in the order T, Hi,
        // L.
        assertEquals("T\nHi\nnull\nL", compose.getStringExtra("sms_body"));
        assertEquals(Arrays.asList(event("Success", "", "SMS")), events());
    }

    @Test
    public void emailOpensAMailChooserWithOrWithoutImage() {
        SocialShareUnit mail = (SocialShareUnit) AldeLia.loadPlugin("com/aldelia/plugin/EMailShareUnit");
        // Without an image the mail goes to mailto: as text/plain, with the title as subject and
        // text and link on two lines.
        assertTrue(mail.share(info("title", "T", "text", "Hi", "link", "L")));
        Intent chooser = screens.getNextStartedActivity();
        assertEquals("Share via Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", send.getDataString());
        assertEquals("text/plain", send.getType());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi\nL", send.getStringExtra(Intent.EXTRA_TEXT));

        // With an image the type becomes image/jpg and the file goes as a content URI under the
        // same authority.
        assertTrue(mail.shareDialog(info("title", "T", "text", "Hi", "link", "L", "image", new File(EngineHost.controller.get().getCacheDir(), "a.jpg").getPath())));
        send = screens.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", send.getDataString());
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.parse("content://com.aldelia.runtime.fileprovider/cache/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Arrays.asList(event("Success", "", "EMail"), event("Success", "", "EMail")), events());
    }

    @Test
    public void facebookSharesAfterLoginAndThroughTheDialog() {
        SocialShareUnit facebook = (SocialShareUnit) AldeLia.loadPlugin("com/aldelia/plugin/FacebookShareUnit");
        assertTrue(facebook.configure(JSON.EmptyJSON));
        // Not logged in, share returns false and starts a login asking for publish_actions; the OK
        // answer then completes the share with a Success event.
        assertFalse(facebook.share(info("text", "Hi", "link", "https://example.com", "image", "")));
        Intent login = answer(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("publish_actions"), login.getStringArrayListExtra("permissions"));
        // Once logged in, a share returns true at once.
        assertTrue(facebook.share(info("text", "Again", "image", "")));

        assertTrue(facebook.shareDialog(info("text", "Hi", "link", "https://example.com", "image", "")));
        // A link-only dialog opens a page whose u query parameter is the shared link.
        assertEquals("https://example.com", answer(Activity.RESULT_OK, null).getData().getQueryParameter("u"));
        // A dialog with an image needs the Facebook app, so it fails until
        // ShareDialog.FACEBOOK_APP is installed.
        assertFalse(facebook.shareDialog(info("text", "Hi", "image", "/sdcard/a.png")));
        EngineHost.install(ShareDialog.FACEBOOK_APP);
        assertTrue(facebook.shareDialog(info("text", "Hi", "image", "/sdcard/a.png")));
        Intent dialog = answer(Activity.RESULT_OK, null);
        // With the app installed, the dialog goes to the com.facebook.katana package with the
        // image as a file URI.
        assertEquals("com.facebook.katana", dialog.getPackage());
        assertEquals(Uri.fromFile(new File("/sdcard/a.png")), dialog.getParcelableExtra(Intent.EXTRA_STREAM));
        String success = event("Success", "", "Facebook");
        // The three successes come from the share after login, the direct share and the link
        // dialog; then comes the missing-app failure, then the image dialog.
        assertEquals(Arrays.asList(success, success, success, event("Fail", "FB Dialog share need fb app", "Facebook"), success), events());
    }

    @Test
    public void facebookLoginCancelledFails() {
        SocialShareUnit facebook = (SocialShareUnit) AldeLia.loadPlugin("com/aldelia/plugin/FacebookShareUnit");
        facebook.configure(JSON.EmptyJSON);
        facebook.share(info("text", "Hi", "image", ""));
        // Cancelling the login screen fails the pending share with "Login fail:cancelled".
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(event("Fail", "Login fail:cancelled", "Facebook")), events());
    }
}
