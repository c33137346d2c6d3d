/*
 * Tests the Huawei HMS plug-ins for account, in-app purchases, game services, the float window and
 * ads, each loaded through AldeLia against a started activity. Every plug-in emits JSON on its own
 * channel. events() idles first and then parses all of it, and info() opens the nested "jsonInfo"
 * text. start() clears the shared account in HMSBase.mHWId and the static DATA map in Games, so no
 * sign-in or game data leaks between tests. screenReturns checks which screen a plug-in opened and
 * then answers it with result -1 through the activity's own onActivityResult.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.RequestOptions;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.archive.ArchiveDetails;
import com.huawei.hms.jos.games.archive.ArchiveSummaryUpdate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HMSTest {
    /**
     * Three products, one of each kind. The keys are the names the game uses, and the ids are the
     * store ids; purchases accept either.
     */
    private static final String IAP_ITEMS = "\"items\":{\"gems\":{\"id\":\"com.example.gems100\",\"type\":\"consumable\"},"
            + "\"noads\":{\"id\":\"com.example.noads\",\"type\":\"non_consumable\"},\"vip\":{\"id\":\"com.example.vip1m\",\"type\":\"subscription\"}}";
    private AldeLiaActivity act;

    @Before
    public void start() {
        act = EngineHost.startActivity();
        HMSBase.mHWId = null;
        // DATA is a private static map, so it is reached by reflection and emptied.
        ReflectionHelpers.<Map<?, ?>>getStaticField(Games.class, "DATA").clear();
    }

    @SuppressWarnings("unchecked")
    private <T> T load(String name) {
        // The cast is unchecked: the caller's variable type picks T, and a wrong plug-in type
        // fails at the assignment.
        return (T) AldeLia.loadPlugin("com/aldelia/plugin/" + name);
    }

    /** The events the engine received on a channel, as JSON. */
    private static List<JSONObject> events(String channel) throws Exception {
        // Idling first makes sure posted callbacks are already in the list being parsed.
        EngineHost.idle();
        List<JSONObject> list = new ArrayList<>();
        for (String text : EngineCalls.emitted(channel)) {
            list.add(new JSONObject(text));
        }
        return list;
    }

    private static JSONObject last(String channel) throws Exception {
        List<JSONObject> list = events(channel);
        // Throws when the channel has no events at all, which fails the test at that point.
        return list.get(list.size() - 1);
    }

    private static JSONObject info(JSONObject event) throws Exception {
        return new JSONObject(event.getString("jsonInfo"));
    }

    /** The screen the plug-in opened must be the one for this request code; it then returns data. */
    private void screenReturns(int requestCode, Intent data) {
        EngineHost.idle();
        // If nothing was started, getNextStartedActivityForResult gives null and the test fails
        // here. onActivityResult is protected, so it is called by reflection.
        assertEquals(requestCode, shadowOf(act).getNextStartedActivityForResult().requestCode);
        ReflectionHelpers.callInstanceMethod(act, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, -1), ClassParameter.from(Intent.class, data));
        EngineHost.idle();
    }

    private HMSAccountKit signIn(String config) throws Exception {
        HMSAccountKit kit = load("HMSAccountKit");
        kit.configure(AdMobTest.json(config));
        // Mode 0 opens no screen, so one idle is enough before reading the result.
        kit.login(0);
        EngineHost.idle();
        return kit;
    }

    private static KeyPair keys() throws Exception {
        // Each call makes a fresh RSA pair. Tests sign purchases with the private half and give
        // the plug-in the public half as its key.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    private static String base64(KeyPair pair) {
        // The X.509-encoded public key, base64 on a single line so that it fits inside the JSON
        // settings string.
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** An IAP plug-in set up with the three products, their list loaded. */
    private HMSIAP iap(KeyPair pair) throws Exception {
        HMSIAP iap = load("HMSIAP");
        iap.configure(AdMobTest.json("{\"key\":\"" + base64(pair) + "\"," + IAP_ITEMS + "}"));
        EngineHost.idle();
        iap.requestProducts();
        EngineHost.idle();
        return iap;
    }

    // Account

    @Test
    public void silentSignInReportsTheLocalPlayer() throws Exception {
        // Built from the Application rather than the activity, this login emits nothing at all.
        HMSAccountKit notActivity = new HMSAccountKit(act.getApplication());
        notActivity.login(0);
        assertTrue(events("HMSAccountKit").isEmpty());

        signIn("{\"archive\":true}");
        JSONObject e = last("HMSAccountKit");
        assertTrue(e.getBoolean("bVal"));
        assertEquals(HMSBase.mHWId.getOpenId(), info(e).getString("openId"));
        // Mode 0 yields the openId of the shared account but no idToken.
        assertFalse(info(e).has("idToken"));
    }

    @Test
    public void signInScreenGivesTheIdTokenOrTheAuthorizationCode() throws Exception {
        HMSAccountKit kit = load("HMSAccountKit");
        kit.login(1);
        // Mode 1 opens screen 19500 and yields an idToken. Mode 2, on the same screen, yields an
        // authorizationCode and no idToken.
        screenReturns(19500, new Intent());
        assertTrue(info(last("HMSAccountKit")).has("idToken"));
        kit.login(2);
        screenReturns(19500, new Intent());
        JSONObject e = info(last("HMSAccountKit"));
        assertTrue(e.has("authorizationCode"));
        assertFalse(e.has("idToken"));
    }

    @Test
    public void afterLogoutSilentSignInFails() throws Exception {
        HMSAccountKit kit = load("HMSAccountKit");
        kit.logout();
        kit.login(0);
        kit.logout();
        kit.login(0);
        List<JSONObject> e = events("HMSAccountKit");
        // Logouts emit nothing, so the two events belong to the two logins. The one after the
        // second logout fails with 2002 in its message.
        assertEquals(2, e.size());
        assertFalse(e.get(1).getBoolean("bVal"));
        assertEquals("silent signIn failed status:2002", e.get(1).getString("msg"));
    }

    // IAP

    @Test
    public void envCheckThenProductListListsEachProductOnce() throws Exception {
        HMSAccountKit kit = signIn("{}");
        kit.logout();
        HMSIAP iap = load("HMSIAP");
        iap.configure(AdMobTest.json("{}"));
        iap.requestProducts();
        // Signed out, requestProducts emits nothing and opens screen 19601 instead.
        assertTrue(events("HMSIAP").isEmpty());
        assertEquals(19601, shadowOf(act).getNextStartedActivityForResult().requestCode);
        kit.login(1);
        screenReturns(19500, new Intent());
        // After signing in through the screen, a new IAP plug-in reports type 1 with iVal 0 first.
        iap = iap(keys());
        assertEquals(1, events("HMSIAP").get(0).getInt("type"));
        assertEquals(0, events("HMSIAP").get(0).getInt("iVal"));
        // A second request after iap() already loaded the list still gives exactly three products.
        // The subscription is reported with type "subscribe".
        iap.requestProducts();
        JSONObject list = last("HMSIAP");
        assertEquals(5, list.getInt("type"));
        JSONArray products = info(list).getJSONArray("products");
        assertEquals(3, products.length());
        assertEquals("subscribe", products.getJSONObject(2).getString("type"));
    }

    @Test
    public void purchaseAnswersUnpaidByDefault() throws Exception {
        HMSIAP iap = iap(keys());
        iap.purchase("unknown");
        // An unknown name is refused with a message and opens no screen.
        assertEquals("unknown not exist", last("HMSIAP").getString("msg"));
        iap.purchase("gems");
        // Without payWith, the purchase screen ends with code 60000 and the message "cancelled".
        screenReturns(19602, new Intent());
        JSONObject e = last("HMSIAP");
        assertEquals(2, e.getInt("type"));
        assertEquals(60000, e.getInt("iVal"));
        assertEquals("cancelled", e.getString("msg"));
    }

    @Test
    public void paidPurchaseIsSignedThenConsumedAndListed() throws Exception {
        KeyPair pair = keys();
        HMSIAP iap = iap(pair);
        // The client now signs purchase data with this private key, so doCheck with the matching
        // public key passes.
        Iap.getIapClient(act).payWith(pair.getPrivate());
        iap.purchase("gems");
        screenReturns(19602, new Intent());
        JSONObject bought = info(last("HMSIAP"));
        String data = bought.getString("inAppPurchaseData");
        assertTrue(HMSCipherUtil.doCheck(data, bought.getString("inAppDataSignature"), base64(pair)));
        iap.purchase("com.example.noads");
        screenReturns(19602, new Intent());
        iap.purchase("noads");
        screenReturns(19602, new Intent());
        assertEquals(60051, last("HMSIAP").getInt("iVal"));

        String token = new JSONObject(data).getString("purchaseToken");
        iap.consume(token);
        assertEquals(0, last("HMSIAP").getInt("iVal"));
        // Consuming the same token a second time gives a type 3 event with 60052.
        iap.consume(token);
        assertEquals(3, last("HMSIAP").getInt("type"));
        assertEquals(60052, last("HMSIAP").getInt("iVal"));

        iap.requestOwnedPurchases();
        JSONArray owned = info(last("HMSIAP")).getJSONArray("ownedPurchases");
        // The consumed gems are gone from owned purchases, leaving noads. The records list still
        // holds the consumed purchase, found by its token.
        assertEquals(1, owned.length());
        assertTrue(owned.getJSONObject(0).getString("inAppPurchaseData").contains("com.example.noads"));
        iap.requestOwnedPurchaseRecords();
        JSONArray records = info(last("HMSIAP")).getJSONArray("ownedPurchaseRecords");
        assertEquals(1, records.length());
        assertTrue(records.getJSONObject(0).getString("inAppPurchaseData").contains(token));
    }

    @Test
    public void ownedPurchaseWithAForeignSignatureIsSkipped() throws Exception {
        HMSIAP iap = iap(keys());
        // Signed with a key from another pair, the purchase fails the check against the configured
        // public key and is left out of the owned list.
        Iap.getIapClient(act).payWith(keys().getPrivate());
        iap.purchase("noads");
        screenReturns(19602, new Intent());
        iap.requestOwnedPurchases();
        assertFalse(info(last("HMSIAP")).getJSONArray("ownedPurchases").length() > 0);
    }

    @Test
    public void purchaseAtAGameSetPrice() throws Exception {
        KeyPair pair = keys();
        HMSIAP iap = iap(pair);
        iap.purchaseWithPrice("not json");
        // Text that is not JSON is refused with iVal 1 before any screen opens.
        assertEquals(1, last("HMSIAP").getInt("iVal"));
        Iap.getIapClient(act).payWith(pair.getPrivate());
        iap.purchaseWithPrice("{\"productId\":\"gems500\",\"productName\":\"500 Gems\",\"amount\":\"4.99\",\"currency\":\"EUR\","
                + "\"country\":\"DE\",\"priceType\":0,\"developerPayload\":\"order-42\"}");
        screenReturns(19603, new Intent());
        JSONObject e = last("HMSIAP");
        assertEquals(0, e.getInt("iVal"));
        // The game-set price goes through screen 19603, and the developerPayload passes unchanged
        // into the purchase data.
        assertEquals("order-42", new JSONObject(info(e).getString("inAppPurchaseData")).getString("developerPayload"));
    }

    @Test
    public void signatureCheckAcceptsOnlyTheKeysOwnSignature() throws Exception {
        KeyPair pair = keys();
        java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
        s.initSign(pair.getPrivate());
        // Signs the exact UTF-8 bytes with SHA256withRSA. doCheck must reject changed data,
        // another public key and an empty key by returning false rather than throwing.
        s.update("{\"productId\":\"a\"}".getBytes("UTF-8"));
        String sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        assertTrue(HMSCipherUtil.doCheck("{\"productId\":\"a\"}", sig, base64(pair)));
        assertFalse(HMSCipherUtil.doCheck("{\"productId\":\"b\"}", sig, base64(pair)));
        assertFalse(HMSCipherUtil.doCheck("{\"productId\":\"a\"}", sig, base64(keys())));
        assertFalse(HMSCipherUtil.doCheck("{\"productId\":\"a\"}", sig, ""));
    }

    // Game services

    @Test
    public void gameCallsBeforeSignInSendNothing() throws Exception {
        ((HMSAchievement) load("HMSAchievement")).reqAchievementList();
        ((HMSEvents) load("HMSEvents")).reqEvents(true, "");
        ((HMSPlayersClient) load("HMSPlayersClient")).reqCurPlayerInfo();
        ((HMSRankings) load("HMSRankings")).getRankingSwitchStatus();
        ((HMSArchive) load("HMSArchive")).reqArchiveSummaryList(true);
        ((HMSGamePlayerStats) load("HMSGamePlayerStats")).reqGamePlayerStatistics(true);
        EngineHost.idle();
        // All plug-ins emit through NativeBridge.emit, so one empty list proves that none of the
        // six calls sent anything while signed out.
        assertTrue(EngineCalls.of("NativeBridge.emit").isEmpty());
    }

    @Test
    public void achievementsGrowStepRevealAndList() throws Exception {
        signIn("{}");
        HMSAchievement ach = load("HMSAchievement");
        // The second entry has no id, and calls by the names "A2" and "A3" below are not
        // configured names.
        ach.configure(AdMobTest.json("{\"achievements\":[{\"id\":\"5D95A0B1C2\",\"name\":\"first_win\"},{\"name\":\"no_id\"}]}"));
        ach.growAchievement("first_win", 2);
        ach.makeStepsAchievement("first_win", 5);
        // A step count of 3, below the 5 already set, reports iVal 1 and leaves reachedSteps at 5.
        ach.makeStepsAchievement("first_win", 3);
        ach.visualizeAchievement("A2");
        ach.reachAchievement("A3");
        ach.reqAchievementList();
        List<JSONObject> e = events("HMSAchievement");
        assertEquals("[4, 5, 5, 3, 1]", types(e));
        assertEquals(1, e.get(2).getInt("iVal"));
        JSONArray list = info(e.get(4)).getJSONArray("achievements");
        assertEquals("5D95A0B1C2", list.getJSONObject(0).getString("id"));
        assertEquals(5, list.getJSONObject(0).getInt("reachedSteps"));
        // The list holds three entries; the first is the configured id with its 5 steps.
        assertEquals(3, list.length());
        ach.showAchievements();
        screenReturns(19701, new Intent());
        // Closing the achievements screen 19701 reports a type 2 event.
        assertEquals(2, last("HMSAchievement").getInt("type"));
    }

    private static String types(List<JSONObject> events) throws Exception {
        // Makes the type sequence comparable as text. For example, types 4 and 5 become "[4, 5]"
        // through List.toString.
        List<Integer> t = new ArrayList<>();
        for (JSONObject e : events) {
            t.add(e.getInt("type"));
        }
        return t.toString();
    }

    @Test
    public void eventsAddUpAndReadByName() throws Exception {
        signIn("{}");
        HMSEvents ev = load("HMSEvents");
        ev.configure(AdMobTest.json("{\"events\":[{\"id\":\"E7A1B2\",\"name\":\"boss_killed\"},{\"id\":\"\",\"name\":\"x\"}]}"));
        ev.grow("boss_killed", 2);
        // Names are trimmed, so " boss_killed " adds to the same event: 2 + 3 = 5.
        ev.grow(" boss_killed ", 3);
        ev.grow("E9", 1);
        ev.reqEvents(true, "boss_killed");
        JSONArray one = info(last("HMSEvent")).getJSONArray("events");
        assertEquals(1, one.length());
        assertEquals("E7A1B2", one.getJSONObject(0).getString("eventId"));
        assertEquals(5, one.getJSONObject(0).getLong("value"));
        ev.reqEvents(false, "");
        // Asking for all events returns two entries, not one per grow call.
        assertEquals(2, info(last("HMSEvent")).getJSONArray("events").length());
    }

    @Test
    public void playerInfoAndPlaySessionsFeedTheStatistics() throws Exception {
        signIn("{}");
        HMSPlayersClient players = load("HMSPlayersClient");
        // Before reqCurPlayerInfo, a game begin emits nothing. The begin after it reports type 3
        // with a transactionId.
        players.submitGameBegin();
        assertTrue(events("HMSPlayer").isEmpty());
        players.reqCurPlayerInfo();
        EngineHost.idle();
        players.submitGameBegin();
        EngineHost.idle();
        players.submitGameEnd();
        // The first end reports 0 and the second, with no open begin, reports 7004.
        players.submitGameEnd();
        players.reqPlayerExtraInfo();
        List<JSONObject> e = events("HMSPlayer");
        assertEquals("[1, 3, 4, 4, 2]", types(e));
        assertEquals(HMSBase.mHWId.getOpenId(), info(e.get(0)).getString("playerId"));
        assertTrue(info(e.get(1)).has("transactionId"));
        assertEquals(0, e.get(2).getInt("iVal"));
        assertEquals(7004, e.get(3).getInt("iVal"));

        ((HMSGamePlayerStats) load("HMSGamePlayerStats")).reqGamePlayerStatistics(true);
        // The single completed begin and end pair counts as one online time in the statistics.
        assertEquals(1, info(last("HMSGamePlayerStats")).getInt("onlineTimes"));
    }

    @Test
    public void rankingsKeepTheBestScore() throws Exception {
        signIn("{}");
        HMSRankings r = load("HMSRankings");
        r.configure(AdMobTest.json("{\"rankings\":[{\"id\":\"R9F3C2\",\"name\":\"high_score\"}]}"));
        r.setRankingSwitchStatus(1);
        r.getRankingSwitchStatus();
        // Reading a score before any submit reports 7004.
        r.reqCurPlayerRankingScore("high_score", 2);
        r.submitScoreWithResult("high_score", 100, "pts");
        r.submitScoreWithResult("high_score", 50, "");
        r.reqRankingSummary(true);
        r.reqRankingSummary("high_score", true);
        r.reqCurPlayerRankingScore("high_score", 2);
        r.reqPlayerCenteredRankingScores("high_score", 2, 10, true);
        r.reqMoreRankingScores("high_score", 2, 1, 10, 0);
        r.reqRankingTopScores("high_score", 2, 0, 10, 0);
        List<JSONObject> e = events("HMSRanking");
        // In order: set, get, current score, two submits, two summaries, current score, centred,
        // more, top. The score of 100 stays best against the later 50.
        assertEquals("[2, 1, 6, 3, 3, 5, 5, 6, 7, 8, 9]", types(e));
        assertEquals(1, info(e.get(1)).getInt("switchStatus"));
        assertEquals(7004, e.get(2).getInt("iVal"));
        assertTrue(info(e.get(3)).getJSONArray("submissionScores").getJSONObject(0).getBoolean("isBest"));
        assertFalse(info(e.get(4)).getJSONArray("submissionScores").getJSONObject(0).getBoolean("isBest"));
        assertEquals("R9F3C2", info(e.get(5)).getJSONArray("rankings").getJSONObject(0).getString("rankingId"));
        assertEquals(100, info(e.get(7)).getLong("playerRawScore"));
        // The request with 1 as its third argument comes back without a scores key, while the
        // top-scores request lists the one kept score.
        assertFalse(info(e.get(9)).has("scores"));
        assertEquals(1, info(e.get(10)).getJSONArray("scores").length());
        r.showRanking("", 0);
        // Closing the ranking screen 19801 reports a type 4 event.
        screenReturns(19801, new Intent());
        assertEquals(4, last("HMSRanking").getInt("type"));
    }

    private static byte[] png() {
        // An 8×8 blank bitmap compressed to PNG, used as the archive cover image.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void archivesAddUpdateLoadAndRemove() throws Exception {
        signIn("{\"archive\":true}");
        HMSArchive a = load("HMSArchive");
        a.reqLimitThumbnailSize();
        a.reqLimitDetailsSize();
        a.reqAddArchive("{\"playedTime\":3600000,\"progress\":42,\"description\":\"World 2-3\",\"imageType\":\"png\"}",
                png(), new byte[] {1, 2, 3}, true);
        // The new archive's id is read from the add result and used for every later call.
        String id = info(last("HMSArchive")).getString("id");
        a.reqLoadThumbnail(id);
        JSONObject thumb = last("HMSArchive");
        assertEquals(0, thumb.getInt("iVal"));
        assertTrue(thumb.getString("bmBytes").length() > 0);
        // Without an archiveId this update does not touch the saved archive. The next update,
        // which names it, sets progress 43 and the data {4, 5}.
        a.reqUpdateArchive("{\"progress\":43}", null, new byte[] {9});
        a.reqUpdateArchive("{\"archiveId\":\"" + id + "\",\"progress\":43}", null, new byte[] {4, 5});
        a.reqLoadArchive(id, 0);
        JSONObject loaded = last("HMSArchive");
        assertEquals(43, info(loaded).getInt("currentProgress"));
        assertEquals("World 2-3", info(loaded).getString("descInfo"));
        // The loaded archive data comes back base64-encoded, without line breaks, in bmBytes.
        assertEquals(Base64.encodeToString(new byte[] {4, 5}, Base64.NO_WRAP), loaded.getString("bmBytes"));
        a.reqArchiveSummaryList(true);
        a.reqRemoveArchive(id);
        EngineHost.idle();
        a.reqRemoveArchive("gone");
        List<JSONObject> e = events("HMSArchive");
        // Ten calls give nine events. The two removes come last: the first succeeds, and the one
        // for "gone" fails with "archive not found".
        assertEquals("[1, 2, 3, 7, 8, 9, 6, 10, 10]", types(e));
        assertEquals(0, e.get(7).getInt("iVal"));
        assertEquals("archive not found", info(e.get(8)).getString("error"));
    }

    @Test
    public void archiveListScreenReportsOnTheArchiveChannel() throws Exception {
        signIn("{\"archive\":true}");
        // This archive is added straight through the Games client, so the plug-in learns of it
        // only from the screen result.
        String id = Games.getArchiveClient(act, HMSBase.mHWId).addArchive(new ArchiveDetails.Builder().build(),
                new ArchiveSummaryUpdate.Builder().setCurrentProgress(1).build(), false).getResult().getId();
        HMSArchive other = load("HMSArchive");
        other.reqShowArchives("Saves", true, true, 5);
        screenReturns(19901, new Intent());
        // Closing the list screen with an Intent that has no pick, or with no Intent at all,
        // reports type 4 each time.
        other.reqShowArchives("Saves", true, true, 5);
        screenReturns(19901, null);
        Bundle picked = new Bundle();
        picked.putString("archiveId", id);
        other.reqShowArchives("Saves", true, true, 5);
        // A picked archive comes back in a Bundle under the metadata extra and is reported as type
        // 5 with its id. The remove through that same plug-in then succeeds.
        screenReturns(19901, new Intent().putExtra("com.huawei.hms.games.ARCHIVE_METADATA", picked));
        other.reqRemoveArchive(id);
        List<JSONObject> e = events("HMSArchive");
        assertEquals("[4, 4, 5, 10]", types(e));
        assertEquals(id, info(e.get(2)).getString("id"));
        assertEquals(0, e.get(3).getInt("iVal"));
        assertTrue(events("HMSAchievement").isEmpty());
    }

    @Test
    public void gameSummaryTellsWhetherSavesAreGranted() throws Exception {
        signIn("{}");
        ((HMSAchievement) load("HMSAchievement")).growAchievement("A1", 1);
        // Signing in again, this time with archive access, keeps the achievement grown earlier in
        // the same test: the summary counts 1.
        signIn("{\"archive\":true}");
        ((HMSGameSummary) load("HMSGameSummary")).reqGameSummary(true);
        JSONObject s = info(last("HMSGameSummary"));
        assertTrue(s.getBoolean("isSaveGameEnabled"));
        assertEquals(1, s.getInt("achievementCount"));
        assertEquals(act.getPackageName(), s.getString("appId"));
    }

    @Test
    public void floatWindowFollowsTheShowFlag() {
        HMSBuoy buoy = load("HMSBuoy");
        buoy.setShowFlag(false);
        // With the flag off from the start, no window is added.
        assertNull(buoyWindow());
        buoy.setShowFlag(true);
        View window = buoyWindow();
        assertEquals(View.VISIBLE, window.getVisibility());
        buoy.setShowFlag(false);
        // Clearing the flag hides the window on the next resume.
        EngineHost.controller.pause().resume();
        assertEquals(View.GONE, window.getVisibility());
        buoy.setShowFlag(true);
        window.setVisibility(View.GONE);
        // The flag is applied again on resume, so a window hidden by hand comes back once the flag
        // is on.
        EngineHost.controller.pause().resume();
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    private View buoyWindow() {
        ArrayList<View> found = new ArrayList<>();
        // The float window is found by its content description, not by a stored reference.
        act.getWindow().getDecorView().findViewsWithText(found, "HMS float window", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    // Ads

    private HMSAd ads() throws Exception {
        HMSAd ad = load("HMSAd");
        // Five slots: a bottom banner, an interstitial, an interstitial with an empty id, a
        // rewarded video, and a "native" slot of a type the plug-in does not serve.
        ad.configure(AdMobTest.json("{\"ads\":{\"bottom_banner\":{\"id\":\"banner_slot_id\",\"type\":\"banner\",\"alignment\":\"bottom\"},"
                + "\"level_end\":{\"id\":\"inter_slot_id\",\"type\":\"interstitial\"},\"no_slot\":{\"id\":\"\",\"type\":\"interstitial\"},"
                + "\"extra_life\":{\"id\":\"reward_slot_id\",\"type\":\"rewarded_video\"},\"odd\":{\"id\":\"x\",\"type\":\"native\"}}}"));
        return ad;
    }

    private static String adEvents(String name) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject e : events("HMSAd")) {
            // Keeps only the events whose info names this slot, then reduces them to their types.
            if (info(e).getString("name").equals(name)) {
                mine.add(e);
            }
        }
        return types(mine);
    }

    @Test
    public void rewardedAndInterstitialLoadShowAndClose() throws Exception {
        HMSAd ad = ads();
        // The "native" slot is never reported as available.
        assertFalse(ad.isAvailable("odd"));
        ad.cache("extra_life");
        ad.cache("level_end");
        // The empty slot id gives a single type 2 event and nothing else.
        ad.cache("no_slot");
        EngineHost.idle();
        assertTrue(ad.isAvailable("extra_life"));
        ad.show("extra_life");
        ad.show("level_end");
        EngineHost.idle();
        // Showing the rewarded ad uses it up, so it is no longer available until it is cached
        // again.
        assertFalse(ad.isAvailable("extra_life"));
        assertEquals("[5, 4, 8, 1]", adEvents("extra_life"));
        assertEquals("[5, 4, 7, 1]", adEvents("level_end"));
        assertEquals("[2]", adEvents("no_slot"));
        // The fifth HMSAd event overall is read as the reward, with an amount of 1.
        JSONObject reward = info(events("HMSAd").get(4));
        assertEquals(1, reward.getInt("rewardAmount"));
    }

    @Test
    public void rewardedShowFailureIsAnAdEvent() throws Exception {
        HMSAd ad = ads();
        ad.cache("extra_life");
        EngineHost.idle();
        // Showing after the activity finished fails with the error "BACKGROUND" on the ads
        // channel, and nothing reaches the achievement channel.
        act.finish();
        ad.show("extra_life");
        assertEquals("[5, 2]", adEvents("extra_life"));
        assertEquals("BACKGROUND", info(last("HMSAd")).getString("error"));
        assertTrue(events("HMSAchievement").isEmpty());
    }

    @Test
    public void bannerAppearsOnCacheAndGoesOnHide() throws Exception {
        HMSAd ad = ads();
        ad.cache("bottom_banner");
        EngineHost.idle();
        // Banners are kept in the private mBannerMap by slot name, so the view is fetched by
        // reflection.
        BannerView banner = ReflectionHelpers.<Map<String, BannerView>>getField(ad, "mBannerMap").get("bottom_banner");
        assertTrue(banner.isShown());
        assertTrue(ad.isAvailable("bottom_banner"));
        banner.performClick();
        ad.hide("bottom_banner");
        EngineHost.idle();
        // hide detaches the banner from its parent rather than only hiding it.
        assertNull(banner.getParent());
        assertEquals("[5, 7, 6, 3]", adEvents("bottom_banner"));
    }

    @Test
    public void requestOptionsAccumulateAndRewardDataReachesNewRewardAds() throws Exception {
        HMSAd ad = ads();
        // Each setter adds to the shared HwAds request options, so all three values are present
        // together afterwards.
        ad.setTagForChildProtection(1);
        ad.setNonPersonalizedAd(1);
        ad.setAdContentClassification("W");
        RequestOptions ro = HwAds.getRequestOptions();
        assertEquals(Integer.valueOf(1), ReflectionHelpers.getField(ro, "tagForChildProtection"));
        assertEquals(Integer.valueOf(1), ReflectionHelpers.getField(ro, "nonPersonalizedAd"));
        assertEquals("W", ReflectionHelpers.getField(ro, "adContentClassification"));
        ad.setRewardData("level=3");
        // The empty user id is stored as null. The reward data reaches the verify config of the
        // reward ad created by the later cache.
        ad.setRewardUserId("");
        ad.cache("extra_life");
        EngineHost.idle();
        RewardAd reward = ReflectionHelpers.<Map<String, RewardAd>>getField(ad, "mRewardMap").get("extra_life");
        Object verify = ReflectionHelpers.getField(reward, "verifyConfig");
        assertEquals("level=3", ReflectionHelpers.getField(verify, "data"));
        assertNull(ReflectionHelpers.getField(verify, "userId"));
    }
}
