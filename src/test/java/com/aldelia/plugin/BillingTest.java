/*
 * Tests the three store plug-ins, Amazon, Google Play Billing and Playphone, as the engine drives
 * them through InterfaceIAP. Each store is loaded by its slash-separated class path and
 * initialized with info() and a comma-separated id list. Stores answer with JSON events on
 * IAPWrapper.CHANNEL, which events() filters by name and flattens into [code, fields...]. The
 * store SDKs used here refuse payment until setPurchasesPaid(true) is called, so each test that
 * buys turns it on and unpaid() turns it off afterwards. Purchases can name a product by store id,
 * such as coins_100, or by config key, such as coins.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;
import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.playphone.psgn.PSGN;
import com.playphone.psgn.PSGNConst;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String AMAZON = "com/aldelia/plugin/AldeLiaAmazon";
    private static final String PLAY = "com/aldelia/plugin/AldeLiaIABBillingClient";
    private static final String PLAYPHONE = "com/aldelia/plugin/AldeLiaPlayphone";
    /**
     * Maps config keys to store ids and types, with the type spelled in mixed case for
     * NonConsumable.
     */
    private static final String ITEMS = "{\"coins\":{\"id\":\"coins_100\",\"type\":\"consumable\"},"
            + "\"noads\":{\"id\":\"no_ads\",\"type\":\"NonConsumable\"},\"vip\":{\"id\":\"vip_month\",\"type\":\"subscription\"}}";

    @Before
    public void start() {
        EngineHost.startActivity();
        // hasInit is static and so survives between tests; clearing it lets each test initialize
        // Playphone again.
        AldeLiaPlayphone.hasInit = false;
    }

    @After
    public void unpaid() {
        PurchasingService.setPurchasesPaid(false);
        BillingClient.setPurchasesPaid(false);
    }

    /**
     * Builds the init map every store reads: the item table, the public key under test, and the
     * Playphone secret.
     */
    private static Map<String, String> info(String key) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("items", ITEMS);
        info.put("key", key);
        info.put("skey", "playphone-secret");
        return info;
    }

    /** The IAP events of that name that reached the engine, oldest first, as [code, fields...]. */
    private static List<List<Object>> events(String name) throws Exception {
        // Idles the host first, so callbacks the stores have queued are emitted before the channel
        // is read.
        EngineHost.idle();
        List<List<Object>> found = new ArrayList<List<Object>>();
        for (String text : EngineCalls.emitted(IAPWrapper.CHANNEL)) {
            JSONObject e = new JSONObject(text);
            if (e.getString("event").equals(name)) {
                List<Object> row = new ArrayList<Object>();
                row.add(e.getInt("code"));
                JSONArray fields = e.getJSONArray("fields");
                for (int i = 0; i < fields.length(); i++) {
                    row.add(fields.get(i));
                }
                found.add(row);
            }
        }
        return found;
    }

    private static List<Object> row(Object... values) {
        List<Object> row = new ArrayList<Object>();
        for (Object v : values) {
            row.add(v);
        }
        return row;
    }

    /**
     * Sorts the ids so the check does not depend on the order in which a store lists its products.
     */
    private static String ids(String productsJson) throws Exception {
        JSONArray products = new JSONArray(productsJson);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < products.length(); i++) {
            ids.add(products.getJSONObject(i).getString("id"));
        }
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    /** The store as the engine loads and initializes it through its entry point, once it reports initialized. */
    private static InterfaceIAP store(String jniName, String key) throws Exception {
        InterfaceIAP store = (InterfaceIAP) AldeLia.loadPlugin(jniName);
        if (jniName.equals(PLAYPHONE)) {
            store.init(info(key), "coins_100,no_ads");
        } else {
            store.initIAP(info(key), "coins_100,no_ads");
        }
        // row(row(0)) means exactly one onInitialized event so far, with code 0 and no further
        // fields.
        assertEquals(row(row(0)), events("onInitialized"));
        return store;
    }

    @Test
    public void amazonAnswersBeforeInitThenListsTheProducts() throws Exception {
        InterfaceIAP amazon = (InterfaceIAP) AldeLia.loadPlugin(AMAZON);
        amazon.requestProducts();
        amazon.purchase("coins_100", 0);
        // Before initIAP, both calls answer at once with code 1 and the not-initialized message;
        // the request result also carries a trailing empty field.
        assertEquals(row(1, "Amazon IAB hasn't been initilized.", ""), events("onRequestResult").get(0));
        assertEquals(row(1, "Amazon IAB hasn't been initilized."), events("onPayResult").get(0));
        amazon.initIAP(info(""), "coins_100,no_ads");
        assertEquals(row(0), events("onInitialized").get(0));
        amazon.requestProducts();
        List<Object> result = events("onRequestResult").get(1);
        assertEquals(0, result.get(0));
        assertEquals("[coins_100, no_ads]", ids((String) result.get(2)));
    }

    @Test
    public void amazonPurchaseAnswersUnpaidByDefault() throws Exception {
        store(AMAZON, "").purchase("coins_100", 0);
        assertEquals(row(1, "coins_100"), events("onPayResult").get(0));
    }

    @Test
    public void amazonPaidPurchaseIsFulfilledAndRestoredOncePerReceipt() throws Exception {
        InterfaceIAP amazon = store(AMAZON, "");
        PurchasingService.setPurchasesPaid(true);
        amazon.purchase("no_ads", 1);
        List<Object> paid = events("onPayResult").get(0);
        // The third field is a receipt id chosen by the store SDK, so the expected row copies it
        // from the result instead of predicting it.
        assertEquals(row(0, "no_ads", paid.get(2), ""), paid);
        assertTrue(PurchasingService.isFulfilled((String) paid.get(2)));
        amazon.restorePurchase();
        amazon.restorePurchase();
        assertEquals(row(3, "no_ads"), events("onPayResult").get(1));
        // Two restores yield only one code 3 event in total, but each restore still completes with
        // code 0.
        assertEquals(2, events("onPayResult").size());
        assertEquals(row(row(0, ""), row(0, "")), events("onRestoreComplete"));
    }

    @Test
    public void playListsInAppAndSubscriptionProducts() throws Exception {
        store(PLAY, "").requestProducts();
        List<Object> result = events("onRequestResult").get(0);
        assertEquals(0, result.get(0));
        // Subscriptions are listed too, so vip_month appears although the init id list names only
        // coins_100 and no_ads.
        assertEquals("[coins_100, no_ads, vip_month]", ids((String) result.get(2)));
    }

    @Test
    public void playPurchaseIsCancelledByDefaultAndUnknownProductsAreRefused() throws Exception {
        InterfaceIAP play = store(PLAY, "");
        play.purchase("nothing", 1);
        // An unknown name produces no pay event, only a log line under the AldeLiaIABBillingClient
        // tag.
        assertEquals(0, events("onPayResult").size());
        assertTrue(ShadowLog.getLogsForTag("AldeLiaIABBillingClient").toString().contains("can't find product:nothing type"));
        play.purchase("Coins", 1);
        // Coins, in different case from the key coins, still resolves to a product, and the unpaid
        // purchase comes back as code 2.
        assertEquals(row(row(2, "1 purchase not paid")), events("onPayResult"));
    }

    @Test
    public void playPaidConsumableIsSignedCheckedAndConsumed() throws Exception {
        // Initializing with the store's own public key lets the signature check pass.
        AldeLiaIABBillingClient play = (AldeLiaIABBillingClient) store(PLAY, BillingClient.getStorePublicKey());
        BillingClient.setPurchasesPaid(true);
        play.setObfuscatedAccountId("account-7");
        play.purchase("coins", 1);
        List<Object> paid = events("onPayResult").get(0);
        assertEquals(0, paid.get(0));
        assertEquals("coins_100", paid.get(1));
        JSONObject json = new JSONObject((String) paid.get(2));
        assertEquals("account-7", json.getString("obfuscatedAccountId"));
        // The fifth field must equal the orderId found inside the purchase JSON held in the third
        // field.
        assertEquals(json.getString("orderId"), paid.get(4));
        // Consumption completes after a delay, so the test waits before reading onConsumed.
        Thread.sleep(1200);
        assertEquals(row(row(0, "coins_100", paid.get(2), paid.get(3), paid.get(4), "")), events("onConsumed"));
    }

    @Test
    public void playRejectsAPurchaseSignedWithAnotherKey() throws Exception {
        // A freshly generated key is not the one the purchase is signed with, so verification must
        // fail.
        InterfaceIAP play = store(PLAY, otherKey());
        BillingClient.setPurchasesPaid(true);
        play.purchase("no_ads", 1);
        List<Object> result = events("onPayResult").get(0);
        assertEquals(1, result.get(0));
        assertTrue(((String) result.get(1)).startsWith("Signature verification failed"));
    }

    @Test
    public void playRestoreReportsEachOwnedItemOncePerCall() throws Exception {
        InterfaceIAP play = store(PLAY, "");
        BillingClient.setPurchasesPaid(true);
        play.purchase("noads", 1);
        play.purchase("vip", 1);
        play.restorePurchase();
        play.restorePurchase();
        List<String> restored = new ArrayList<String>();
        for (List<Object> e : events("onPayResult")) {
            restored.add(e.get(0) + " " + e.get(1));
        }
        java.util.Collections.sort(restored);
        // The list is sorted because event order is not fixed; each of the two restores reports
        // each owned item once with code 3, after the two code 0 purchases.
        assertEquals("[0 no_ads, 0 vip_month, 3 no_ads, 3 no_ads, 3 vip_month, 3 vip_month]", restored.toString());
        assertEquals(row(row(0, ""), row(0, "")), events("onRestoreComplete"));
    }

    @Test
    public void playConsumesOnRequestWhenAutoConsumeIsOff() throws Exception {
        AldeLiaIABBillingClient play = (AldeLiaIABBillingClient) store(PLAY, "");
        // With auto-consume off, a consumable stays unconsumed until consumeProduct is called with
        // its key.
        play.setAutoConsume(false);
        BillingClient.setPurchasesPaid(true);
        play.purchase("coins", 1);
        List<Object> paid = events("onPayResult").get(0);
        assertEquals(0, events("onConsumed").size());
        play.consumeProduct("coins");
        assertEquals(row(row(0, "coins_100", paid.get(2), paid.get(3), paid.get(4), "")), events("onConsumed"));
    }

    @Test
    public void playHistoryListsEveryPurchaseOfBothTypes() throws Exception {
        AldeLiaIABBillingClient play = (AldeLiaIABBillingClient) store(PLAY, "");
        BillingClient.setPurchasesPaid(true);
        play.purchase("noads", 1);
        play.purchase("vip", 1);
        EngineHost.idle();
        play.getPurchaseHistory();
        // The second field holds a JSON object whose purchaseHistory array lists the purchases in
        // the order they were made.
        JSONArray history = new JSONObject((String) events("onPurchaseHistory").get(0).get(1)).getJSONArray("purchaseHistory");
        assertEquals(2, history.length());
        assertEquals("no_ads", history.getJSONObject(0).getString("productId"));
        assertEquals("vip_month", history.getJSONObject(1).getString("productId"));
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String otherKey() throws Exception {
        // NO_WRAP gives the key as a single line of Base64 for the init map.
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void securityAcceptsAGoodSignatureAndRejectsATamperedOne() throws Exception {
        KeyPair keys = keys();
        String data = "{\"productId\":\"no_ads\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        // DEFAULT inserts line breaks, so the first verifyPurchase call only succeeds if the key
        // and signature are accepted with wrapped Base64.
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        final List<String> answers = new ArrayList<String>();
        // Records which callback fired for each call, in order; answers is read straight after the
        // calls, so both callbacks must run synchronously.
        Security.VerificationListener listener = new Security.VerificationListener(null) {
            @Override
            public void onSignatureVerificationFailed(com.android.billingclient.api.Purchase p, String error) {
                answers.add("failed");
            }

            @Override
            public void onSignatureVerificationSuccess(com.android.billingclient.api.Purchase p) {
                answers.add("ok");
            }
        };
        Security.verifyPurchase(key, data, signature, listener);
        // Altered data must fail against the original signature, and so must a key string that is
        // not Base64 key material.
        Security.verifyPurchase(key, data.replace("no_ads", "coins"), signature, listener);
        Security.verifyPurchase("not a key", data, signature, listener);
        assertEquals("[ok, failed, failed]", answers.toString());
    }

    @Test
    public void playphoneAnswersBeforeInitThenSetsUpAndListsTheProducts() throws Exception {
        InterfaceIAP playphone = (InterfaceIAP) AldeLia.loadPlugin(PLAYPHONE);
        playphone.requestProducts();
        playphone.restorePurchase();
        assertEquals(row(1, "Playphone IAB hasn't been initilized.", ""), events("onRequestResult").get(0));
        // A restore before init also completes at once, with code 1 and the same message.
        assertEquals(row(row(1, "Playphone IAB hasn't been initilized.")), events("onRestoreComplete"));
        playphone.init(info(""), "coins_100,no_ads");
        assertEquals(row(row(0)), events("onInitialized"));
        // Init also makes PSGN show its icon and lists the products without a further request,
        // which is why that result sits at index 1.
        assertTrue(PSGN.hasDone(PSGNConst.PSGN_SHOW_ICON));
        List<Object> result = events("onRequestResult").get(1);
        assertEquals(0, result.get(0));
        assertEquals("[coins_100, no_ads]", ids((String) result.get(2)));
    }

    @Test
    public void playphonePurchaseIsCancelledByDefaultOrByTheActivityResult() throws Exception {
        InterfaceIAP playphone = store(PLAYPHONE, "");
        playphone.purchase("coins_100", 0);
        assertEquals(row(row(2, "purchase not paid")), events("onPayResult"));
        playphone.purchase("coins_100", 0);
        // Delivers a cancelled activity result for RC_REQUEST to the host activity, and the
        // plug-in turns it into the "User cancelled." event.
        ReflectionHelpers.callInstanceMethod(EngineHost.controller.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, AldeLiaPlayphone.RC_REQUEST),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ReflectionHelpers.ClassParameter.from(android.content.Intent.class, new android.content.Intent()));
        assertEquals(row(2, "User cancelled."), events("onPayResult").get(1));
        // The second purchase yields exactly one event: the cancellation that comes from the
        // activity result.
        assertEquals(2, events("onPayResult").size());
    }

    @Test
    public void playphonePaidItemsAreConsumedOrKeptAndRestored() throws Exception {
        InterfaceIAP playphone = store(PLAYPHONE, BillingClient.getStorePublicKey());
        BillingClient.setPurchasesPaid(true);
        playphone.purchase("coins_100", 0);
        EngineHost.idle();
        playphone.purchase("no_ads", 1);
        EngineHost.idle();
        playphone.restorePurchase();
        // The consumable is consumed when bought, so the restore reports only no_ads, with code 3.
        assertEquals(row(row(0, "coins_100"), row(0, "no_ads"), row(3, "no_ads")), events("onPayResult"));
        assertEquals(row(row(0, "")), events("onRestoreComplete"));
    }

    @Test
    public void playphoneKeepsScoresAchievementsAndDebug() throws Exception {
        AldeLiaPlayphone playphone = (AldeLiaPlayphone) store(PLAYPHONE, "");
        playphone.submitScore("weekly-coins", 40);
        playphone.submitScore("weekly-coins", 75);
        playphone.getLeaderboard("weekly-coins");
        playphone.unlock("first-win");
        playphone.setDebug(true);
        EngineHost.idle();
        JSONObject scores = new JSONObject(EngineCalls.emitted(LeaderboardWrapper.CHANNEL).get(0)).getJSONObject("scores");
        // The lower score 40 does not replace 75 in either period.
        assertEquals(75, scores.getInt("all_time"));
        assertEquals(75, scores.getInt("today"));
        assertTrue(PSGN.Achievements.isUnlocked("first-win"));
        assertEquals("1", PSGN.getProperty("GXDEBUG"));
    }
}
