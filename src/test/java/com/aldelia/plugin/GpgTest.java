/*
 * Tests the Google Play Games plug-ins for sign-in, achievements, leaderboards and saved games,
 * each loaded through AldeLia. signIn starts the account screen and answers it through the shadow
 * activity with the result a test chooses. The plug-ins report results as JSON text on their own
 * channels, which EngineCalls.emitted reads. Saved-games calls finish on worker threads, so await
 * polls while event(channel, i) waits for i + 1 events before parsing the i-th one. Connection
 * state is shared, so a plug-in loaded after sign-in is already connected.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Google Play Games (001): sign-in, achievements, leaderboards and saved games, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpgTest {
    /**
     * The channels the four plug-ins emit on, one per plug-in.
     */
    private static final String AUTH = "GPGAuthentication", ACH = "GPGAchievements", LB = "GPGLeaderboards", SG = "GPGSavedGames";
    private ShadowActivity activity;
    private AldeliaGPGAuthentication auth;

    @Before
    public void start() {
        // The shadow is kept to read the screens started for a result and to feed results back to
        // them.
        activity = shadowOf(EngineHost.startActivity());
        auth = (AldeliaGPGAuthentication) AldeLia.loadPlugin("com/aldelia/plugin/AldeliaGPGAuthentication");
    }

    /** Starts the sign-in and answers the account screen with resultCode; returns that screen's request code. */
    private int signIn(int resultCode) {
        auth.signIn();
        EngineHost.idle();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        // The result goes back with an empty Intent. The returned request code lets callers check
        // that the screen really was the sign-in screen.
        activity.receiveResult(screen.intent, resultCode, new Intent());
        EngineHost.idle();
        return screen.requestCode;
    }

    /** The events on channel once there are count of them (worker threads post the saved-games calls). */
    private static List<String> await(String channel, int count) throws InterruptedException {
        // Polls at most 300 rounds of 10 ms, about three seconds, running idle each round. If the
        // count is never reached, the short list comes back and the caller's get(index) throws,
        // which fails the test.
        for (int i = 0; i < 300 && EngineCalls.emitted(channel).size() < count; i++) {
            Thread.sleep(10);
            EngineHost.idle();
        }
        return EngineCalls.emitted(channel);
    }

    private static JSONObject event(String channel, int index) throws Exception {
        return new JSONObject(await(channel, index + 1).get(index));
    }

    private AldeliaGPGAchievements achievements() {
        AldeliaGPGAchievements a = (AldeliaGPGAchievements) AldeLia.loadPlugin("com/aldelia/plugin/AldeliaGPGAchievements");
        assertTrue(a.nativeInit("{\"achievements\":[{\"name\":\"win\",\"id\":\"ACH_WIN\"},"
                + "{\"name\":\"coins\",\"id\":\"ACH_COINS\",\"incremental\":true},{\"name\":\"no id\"}]}"));
        return a;
    }

    /** The stand-in keeps scores across tests: each test names its own leaderboard id. */
    private AldeliaGPGLeaderboards leaderboards(String id) {
        AldeliaGPGLeaderboards l = (AldeliaGPGLeaderboards) AldeLia.loadPlugin("com/aldelia/plugin/AldeliaGPGLeaderboards");
        assertTrue(l.nativeInit("{\"leaderboards\":[{\"name\":\"high\",\"id\":\"" + id + "\"}]}"));
        return l;
    }

    private AldeliaGPGSavedGames savedGames() {
        AldeliaGPGSavedGames s = (AldeliaGPGSavedGames) AldeLia.loadPlugin("com/aldelia/plugin/AldeliaGPGSavedGames");
        assertTrue(s.nativeInit(new JSON()));
        return s;
    }

    @Test
    public void signInThroughTheAccountScreenConnectsThePlugins() throws Exception {
        AldeliaGPGAchievements a = achievements();
        // Not connected before sign-in. Afterwards both this instance and a newly loaded one
        // report connected.
        assertFalse(a.isConnected());
        assertEquals(AldeliaGPGContants.RC_SIGN_IN, signIn(Activity.RESULT_OK));
        assertEquals(AldeliaGPGContants.GPS_CONNECTED, event(AUTH, 0).getInt("type"));
        assertTrue(a.isConnected());
        assertTrue(achievements().isConnected());
    }

    @Test
    public void cancelledSignInIsAnErrorAndOtherResultsAreNotClaimed() throws Exception {
        signIn(Activity.RESULT_CANCELED);
        assertEquals(AldeliaGPGContants.GPS_CONNECTION_ERROR, event(AUTH, 0).getInt("type"));
        assertFalse(auth.isConnected());
        // The authentication plug-in returns false for a result with the achievements request
        // code, leaving that result to other handlers.
        assertFalse(auth.onActivityResult(AldeliaGPGContants.RC_REQUEST_ACHIEVEMENT, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void achievementsAreUpdatedAndListed() throws Exception {
        signIn(Activity.RESULT_OK);
        AldeliaGPGAchievements a = achievements();
        a.unlock("win");
        a.increment("coins", 3);
        a.setSteps("coins", 7);
        a.reveal("win");
        a.loadAchievements(true);
        a.showAchievements();
        EngineHost.idle();
        List<String> events = EngineCalls.emitted(ACH);
        assertEquals(5, events.size());
        // The expected types follow the call order: unlock 9, increment 7, setSteps 3, reveal 5,
        // loadAchievements 2. showAchievements opens a screen and adds no event, so there are five
        // events.
        int[] types = {9, 7, 3, 5, 2};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], new JSONObject(events.get(i)).getInt("type"));
        }
        assertEquals("ACH_WIN", event(ACH, 0).getString("achievement_id"));
        JSONArray list = new JSONArray(event(ACH, 4).getString("json_achievements"));
        JSONObject win = list.getJSONObject(0), coins = list.getJSONObject(1);
        assertEquals("ACH_WIN", win.getString("id"));
        // "win" carries no current_steps field, while "coins" has 7 steps after increment 3 and
        // then setSteps 7. setSteps therefore sets the count instead of adding to it.
        assertEquals(0, win.getInt("state"));
        assertFalse(win.has("current_steps"));
        assertEquals("ACH_COINS", coins.getString("id"));
        assertEquals(1, coins.getInt("state"));
        assertEquals(7, coins.getInt("current_steps"));
        assertEquals(AldeliaGPGContants.RC_REQUEST_ACHIEVEMENT, activity.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementMistakes() throws Exception {
        AldeliaGPGAchievements a = achievements();
        a.unlock("win");
        signIn(Activity.RESULT_OK);
        a.unlock("no id");
        a.unlock("coins");
        a.increment("win", 1);
        EngineHost.idle();
        // Four misuses, made before and after sign-in, yield only two events, both of type 1.
        assertEquals(2, EngineCalls.emitted(ACH).size());
        assertEquals(1, event(ACH, 0).getInt("type"));
        assertEquals(1, event(ACH, 1).getInt("type"));
    }

    @Test
    public void scoresAreSubmittedReadAndShown() throws Exception {
        signIn(Activity.RESULT_OK);
        AldeliaGPGLeaderboards l = leaderboards("LB_SHOWN");
        // Each submit is idled before the next so the two results come back in order. 300 is best
        // in all three spans, and the lower 200 is best in none.
        l.submitScore("high", 300);
        EngineHost.idle();
        l.submitScore("high", 200);
        EngineHost.idle();
        l.getMyScore("high", 2, 0);
        l.getPlayerCenteredScores("high", 0, 1, 5);
        l.showLeaderboard("high");
        l.showAllLeaderboards();
        EngineHost.idle();
        JSONObject first = event(LB, 0), second = event(LB, 1), mine = event(LB, 2), centered = event(LB, 3);
        assertTrue(first.getBoolean("alltime_best") && first.getBoolean("weekly_best") && first.getBoolean("daily_best"));
        assertFalse(second.getBoolean("alltime_best") || second.getBoolean("weekly_best") || second.getBoolean("daily_best"));
        // The kept best of 300 is returned, not the last submit of 200. The player-centred row
        // also shows 300 at rank 1.
        assertEquals(1, mine.getInt("type"));
        assertEquals(300, mine.getLong("score"));
        assertEquals(3, centered.getInt("type"));
        JSONObject row = new JSONArray(centered.getString("jsonScores")).getJSONObject(0);
        assertEquals(300, row.getLong("score"));
        assertEquals(1, row.getLong("rank"));
        Set<String> boards = new HashSet<>();
        // Two screens are started: showLeaderboard passes "LB_SHOWN", and showAllLeaderboards
        // passes an empty id. A set is compared because the test does not fix their order.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult board = activity.getNextStartedActivityForResult();
            assertEquals(AldeliaGPGContants.RC_REQUEST_LEADERBOARD, board.requestCode);
            boards.add(board.intent.getStringExtra("leaderboard_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("LB_SHOWN", "")), boards);
    }

    @Test
    public void leaderboardMistakesAndArgumentMapping() throws Exception {
        AldeliaGPGLeaderboards l = leaderboards("LB_MAPPED");
        l.showLeaderboard("high");
        signIn(Activity.RESULT_OK);
        l.getMyScore("low", 0, 0);
        l.submitScore("high", 10);
        EngineHost.idle();
        // Any time span but daily and weekly is all-time, any collection but social is public; the events echo the input.
        l.getMyScore("high", 7, 5);
        l.showLeaderboard("low");
        EngineHost.idle();
        assertEquals(5, event(LB, 0).getInt("type"));
        // Event 1 comes from getMyScore on the unknown name "low". Event 2 is the submit, so the
        // mapped request is read at index 3.
        JSONObject wrong = event(LB, 1);
        assertEquals(2, wrong.getInt("type"));
        assertEquals("Wrong leaderboard", wrong.getString("error_desc"));
        JSONObject mapped = event(LB, 3);
        assertEquals(1, mapped.getInt("type"));
        assertEquals(7, mapped.getInt("time_span"));
        assertEquals(5, mapped.getInt("collection_type"));
        assertEquals(10, mapped.getLong("score"));
        // Showing the unknown name "low" opens the leaderboard screen with an empty id instead of
        // failing.
        assertEquals("", activity.getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
    }

    @Test
    public void savedGamesKeepTextAndBytes() throws Exception {
        signIn(Activity.RESULT_OK);
        AldeliaGPGSavedGames s = savedGames();
        s.saveGameData("text slot", "level=3");
        // Waiting for the save event before loading matters because the calls run on worker
        // threads and could otherwise overtake each other.
        await(SG, 1);
        // Loading by the upper-case name still finds the slot saved in lower case.
        s.loadGameData("TEXT SLOT");
        JSONObject loaded = event(SG, 1);
        assertEquals(0, loaded.getInt("type"));
        assertEquals("level=3", loaded.getString("data"));
        s.deleteGameData("text slot");
        // Waits for the save, load and delete events. Loading the deleted slot then gives empty
        // data rather than an error.
        await(SG, 3);
        s.loadGameData("text slot");
        assertEquals("", event(SG, 3).getString("data"));
        s.saveGameDataInfo("bytes slot", new byte[] {1, 2, 3});
        assertEquals(4, event(SG, 4).getInt("type"));
        s.getGameDataInfo("bytes slot");
        // getGameDataInfo yields two events: type 3 carrying the stored bytes as text, then type 5
        // at index 6.
        JSONObject info = event(SG, 5);
        assertEquals(3, info.getInt("type"));
        assertEquals("AQID", info.getString("bytes"));
        assertEquals(5, event(SG, 6).getInt("type"));
        s.fetchGameDataNames();
        JSONObject names = event(SG, 7);
        assertEquals(6, names.getInt("type"));
        assertTrue(names.getJSONArray("names").toString().contains("\"bytes slot\""));
    }

    @Test
    public void savedGamesWhileNotSignedInAnswerWithTheCallsType() throws Exception {
        AldeliaGPGSavedGames s = savedGames();
        s.fetchGameDataNames();
        JSONObject names = event(SG, 0);
        assertEquals(6, names.getInt("type"));
        // Even while signed out, each call answers with its own type plus an error text: 6 for the
        // names request and 4 for the byte save.
        assertEquals("GoogleApiClient is not connected yet.", names.getString("error"));
        s.saveGameDataInfo("x", new byte[0]);
        assertEquals(4, event(SG, 1).getInt("type"));
    }

    @Test
    public void conflictsAreResolvedForThreeRoundsThenTheSaveLands() throws Exception {
        signIn(Activity.RESULT_OK);
        AldeliaGPGSavedGames s = savedGames();
        // Four saves opened together: the three later commits become conflicts of the first.
        for (int i = 0; i < 4; i++) {
            s.saveGameData("race", "v" + i);
        }
        // The pause lets the four saves run against each other before waiting for their four
        // events.
        Thread.sleep(200);
        await(SG, 4);
        // A fifth save after the conflicts reports an empty error, and loading afterwards returns
        // its value.
        s.saveGameData("race", "final");
        JSONObject saved = event(SG, 4);
        assertEquals("", saved.getString("error"));
        s.loadGameData("race");
        assertEquals("final", event(SG, 5).getString("data"));
    }
}
