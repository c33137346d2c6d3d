/*
 * Robolectric tests for the YouTube plugin, set up with the developer key "dev-key". With the
 * player package installed, a play call starts an activity for result, and the test checks that
 * intent's extras. Results fed back through the activity's onActivityResult become "true" or
 * "false" strings, emitted to the engine as YoutubePlayResult. Without the player, nothing starts
 * and a dialog shows instead.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    private AldeLiaActivity activity;
    private PluginYoutube youtube;

    @Before
    public void start() {
        activity = EngineHost.startActivity();
        youtube = (PluginYoutube) AldeLia.loadPlugin("com/aldelia/plugin/PluginYoutube");
        youtube.__configure("dev-key", false);
    }

    @Test
    public void playVideoStartsThePlayerAndReportsItsResult() {
        // Installing the player package is what lets a play call start an intent.
        // missingPlayerShowsTheServiceMissingDialog covers the case without it.
        EngineHost.install(YouTubeStandalonePlayer.PLAYER_PACKAGE);
        youtube.playVideo("dQw4w9WgXcQ", 1500, true, false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("dQw4w9WgXcQ", started.intent.getStringExtra("video_id"));
        assertEquals("dev-key", started.intent.getStringExtra("developer_key"));
        assertEquals(1500, started.intent.getIntExtra("start_time_millis", 0));
        // RESULT_OK is expected to come back to the engine as a single "true" once idle runs.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        EngineHost.idle();
        assertEquals(Arrays.asList("true"), EngineCalls.emitted("YoutubePlayResult"));
    }

    @Test
    public void listsSkipEmptyIdsAndPlaylistsKeepTheirIndex() {
        EngineHost.install(YouTubeStandalonePlayer.PLAYER_PACKAGE);
        // The list {"a", "", null, "b"} becomes ["a", "b"]. Start index 1 is still passed on as
        // given, so it now names "b" rather than the dropped empty id.
        youtube.playVideoList(new String[] {"a", "", null, "b"}, 1, 0, true, true);
        Intent videos = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("a", "b"), videos.getStringArrayListExtra("video_ids"));
        assertEquals(1, videos.getIntExtra("start_index", -1));
        // A playlist's start index, 4 here, also goes through unchanged.
        youtube.playPlayList("PL123", 4, 0, false, false);
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("PL123", list.getStringExtra("playlist_id"));
        assertEquals(4, list.getIntExtra("start_index", -1));
    }

    @Test
    public void emptyIdsPlayNothing() {
        EngineHost.install(YouTubeStandalonePlayer.PLAYER_PACKAGE);
        youtube.playVideo("", 0, true, false);
        // Neither an empty id nor a list of only empty or null ids starts anything. The first log
        // line under the plugin's tag is the warning.
        youtube.playVideoList(new String[] {"", null}, 0, 0, true, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Wrong video name. Won't play.", ShadowLog.getLogsForTag(PluginYoutube.TAG).get(0).msg);
    }

    @Test
    public void missingPlayerShowsTheServiceMissingDialog() {
        youtube.playVideo("abc", 0, true, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Calls the activity's onActivityResult by reflection, so any request code and extras can be
     * delivered without a started intent.
     */
    private void result(int request, int result, Intent data) {
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, request),
                ReflectionHelpers.ClassParameter.from(int.class, result), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    @Test
    public void onlyThePlayerRequestIsAnswered() {
        // Of these three results, only one "false" and no "true" is expected, so the RESULT_OK
        // under 19000 is ignored. The SERVICE_MISSING extra is expected to show the dialog.
        result(19000, Activity.RESULT_OK, new Intent());
        result(2, Activity.RESULT_CANCELED, new Intent());
        result(1, Activity.RESULT_CANCELED, new Intent().putExtra("initialization_result", "SERVICE_MISSING"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("false"), EngineCalls.emitted("YoutubePlayResult"));
    }
}
