/*
 * Wraps the Google Play Billing client for a native game layer. Product definitions parsed from
 * JSON in initIAP decide which SKUs are queried, bought, consumed or acknowledged, and every
 * result goes back through static IAPWrapper callbacks. initIAP must run first and its
 * asynchronous connection must succeed, because every public action returns early while the
 * billing client is null or not ready. Live purchases arrive through onPurchasesUpdated and
 * restores through a chained purchase-history query ending in onPurchaseHistoryResponse; both hop
 * to the GL thread and meet in handlePurchaseResult. Owned purchases are cached in mPurchaseList
 * under mPurchaseListLock, and consume and acknowledge callbacks look them up there by token.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's purchases listener in initIAP and as the history listener for restore
 * queries, so both library callbacks land in the methods at the end of this class.
 */
public class AldeLiaIABBillingClient implements InterfaceIAP, PurchasesUpdatedListener, PurchaseHistoryResponseListener{
    private static final String TAG = "AldeLiaIABBillingClient";

    private Context mContext = null;
    /**
     * Reset to empty each time a connection attempt starts on the main thread, and set to a
     * response description when setup fails or the service disconnects; read through
     * getInitializedErrMsg.
     */
    private String _initializedErrMsg = "";
    /**
     * When true, or when no key was given, purchases are reported straight away with their JSON
     * and signature instead of going through Security.verifyPurchase.
     */
    private boolean userSideVerification = false;
    /**
     * Defaults to true; governs whether consumables are consumed automatically after a successful
     * purchase and when the store answers ITEM_ALREADY_OWNED.
     */
    private boolean autoConsume = true;
    private BillingClient billingClient = null;
    /**
     * Taken from the "key" entry of the initIAP map; a null or empty value skips signature
     * verification in purchaseVerifiAndNotify.
     */
    private String publicKey = null;
    /**
     * This id and the profile id below are added to the billing flow only when non-empty; their
     * setters store the values as given.
     */
    private String obfuscatedAccountId = "";
    private String obfuscatedProfileId = "";

    /**
     * One configured product: name is its key in the "items" JSON, sku is the store id from "id",
     * and type is one of the three constants below, which decides INAPP versus SUBS queries and
     * consume versus acknowledge.
     */
    private class IABProduct {
        public static final int CONSUMABLE = 0;
        public static final int NON_CONSUMABLE = 1;
        public static final int SUBSCRIPTION = 2;

        public String name;
        public String sku;
        public int type;
    }
    /**
     * Keyed by product name, but lookups by name and by sku both scan the values ignoring case, so
     * the first match wins when two entries collide.
     */
    private ConcurrentHashMap<String, IABProduct> mProductMap = new ConcurrentHashMap<String, IABProduct>();
    private List<SkuDetailsParams> mSkuDetailQueryList = new Vector<SkuDetailsParams>();
    /**
     * FIFO of sku types still to query during a restore; each successful history response takes
     * the next one until the list is empty.
     */
    private List<String> mPurchaseHistoryQueryList = new Vector<String>();
    /**
     * Cache of SKU details that addSkuDetailList replaces per sku and getSkuDetails searches.
     */
    private List<SkuDetails> mSkuDetailList = new Vector<SkuDetails>();
    /**
     * Holds purchased items only, one per order id, sorted newest first. Every read or write goes
     * through mPurchaseListLock because library callbacks, the GL thread and Timer threads all
     * touch it.
     */
    private List<Purchase> mPurchaseList = new Vector<Purchase>();
    private ReentrantLock mPurchaseListLock = new ReentrantLock();

    public AldeLiaIABBillingClient(Context ctx) {
        if (null != mContext) {
            Log.d(TAG, "AldeLiaIABBillingClient just need init once");
            return;
        }
        // The context is later cast to Activity to launch the billing flow, so purchase needs an
        // Activity here.
        mContext = ctx;
    }

    public void initStore(String storeName) {
    }

    /**
     * Expects info to hold "items", a JSON object mapping product names to objects with "id" and
     * an optional "type", plus "key". The productsMap argument is not read.
     */
    public synchronized void initIAP(Map<String,String> info, String productsMap) {
        // Clearing first means a parse error part way leaves only the entries read before it, and
        // publicKey keeps its old value because the exception skips the key assignment.
        mProductMap.clear();
        try {
            JSONObject item_data = new JSONObject(info.get("items"));
            for (int i = 0; i < item_data.names().length(); i++) {
                IABProduct product = new IABProduct();
                
                product.name = item_data.names().getString(i);
                JSONObject obj = item_data.getJSONObject(product.name);
                product.sku = obj.getString("id");
                
                if (obj.has("type")) {
                    // Type matching is by lowercase prefix: "Non-Consumable" becomes
                    // "non-consumable" and maps to NON_CONSUMABLE, "subscription" or "subs" map to
                    // SUBSCRIPTION, and anything else, including "consumable", maps to CONSUMABLE.
                    String type_str = obj.getString("type").toLowerCase();
                    if (type_str.startsWith("non")) {
                        product.type = IABProduct.NON_CONSUMABLE;
                    } else if (type_str.startsWith("subs")) {
                        product.type = IABProduct.SUBSCRIPTION;
                    } else {
                        product.type = IABProduct.CONSUMABLE;
                    }
                } else {
                    product.type = IABProduct.CONSUMABLE;
                }
                mProductMap.put(product.name, product);
            }
            publicKey = info.get("key");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Only the first call builds the client; later calls just reload the product map and key.
        if (null != billingClient) {
            Log.w(TAG, "Billingclient has inited");
            return;
        }

        final AldeLiaIABBillingClient self = this;
        // The client is built on the main thread. The null check inside repeats the outer one
        // because the runnable runs later, and another queued call may have built the client
        // first.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                self._initializedErrMsg = "";
                if (self.billingClient != null) {
                    return;
                }

                BillingClient.Builder builder = BillingClient.newBuilder(self.mContext);
                // Pending purchases are enabled before build(), and this object is the listener,
                // so purchase updates reach onPurchasesUpdated.
                builder.enablePendingPurchases();
                builder.setListener(self);

                self.billingClient = builder.build();
                if (!self.billingClient.isReady()) {
                    Log.d(TAG, "BillingClient: Start connection...");

                    self.billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();

                            Log.d(TAG, "onBillingSetupFinished: responseCode="+responseCode);

                            // Initialization is reported only once setup finishes. A later
                            // disconnect reports onInitialized(false) again, and nothing here
                            // reconnects.
                            if(BillingClient.BillingResponseCode.OK == responseCode) {
                                IAPWrapper.onInitialized(true);
                            }else {
                                self._initializedErrMsg = "onBillingSetupFinished: responseCode="+responseCode;
                                IAPWrapper.onInitialized(false);
                            }        
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.d(TAG, "onBillingServiceDisconected");

                            self._initializedErrMsg = "onBillingServiceDisconected";
                            IAPWrapper.onInitialized(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries INAPP details, then SUBS details from inside that callback, collecting both into one
     * list; the native side gets a result only when both steps answer OK.
     */
    public synchronized void requestProducts() {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        // Filled by both callbacks in order, INAPP details first and then SUBS.
        final List<SkuDetails> skuDetailsList = new Vector<SkuDetails>();

        // An empty SKU list makes querySkuDetails answer OK with a null list at once, so a
        // catalogue with no in-app items still goes on to subscriptions.
        List<String> skus = getSkuList(BillingClient.SkuType.INAPP);
        querySkuDetails(skus, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList_) {
                // On failure the chain stops with only a log line, and IAPWrapper.onRequestResult
                // is never called.
                if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                    Log.w(TAG, "query SkuDetails failed:" + billingResult.getResponseCode()
                            +" "+billingResult.getDebugMessage());
                    return;
                }
                
                if (null != skuDetailsList_) {
                    skuDetailsList.addAll(skuDetailsList_);
                }

                List<String> skus = getSkuList(BillingClient.SkuType.SUBS);
                querySkuDetails(skus, BillingClient.SkuType.SUBS, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList_) {
                        if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                            Log.w(TAG, "query SkuDetails failed:" + billingResult.getResponseCode()
                                    + " " + billingResult.getDebugMessage());
                            return;
                        }

                        if (null != skuDetailsList_) {
                            skuDetailsList.addAll(skuDetailsList_);
                        }

                        // The JSON is built and sent on the GL thread.
                        AldeLia.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                sendSkuDetailListToNative(skuDetailsList);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * quantity is not read.
     */
    public void purchase(String name, int quantity) {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        // A configured product name is turned into its sku; otherwise the argument is taken as a
        // sku itself. Either way the sku must appear in the product map, because getSkuType
        // returns empty for unknown skus and the call then ends with only an error log and no
        // callback.
        String skuHolder = getSkuByName(name);
        if (0 == skuHolder.length()) {
            skuHolder = name;
        }
        final String sku = skuHolder;
        final String sku_type = getSkuType(sku);
        if (0 == sku_type.length()) {
            Log.e(TAG, "can't find product:"+sku+" type");
            return;
        }

        List<String> skuList= new Vector<String>();
        skuList.add(sku);
        // Details are fetched fresh for this one sku because launching the flow needs its
        // SkuDetails object.
        querySkuDetails(skuList, sku_type, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                    IAPWrapper.onPayResult(AldeLiaIABBillingClient.this, 1,
                            getDescriptionOfResult(billingResult));
                    return;
                }

                if (null == skuDetailsList || 0 == skuDetailsList.size()) {
                    Log.e(TAG, "can't get sku detail, please check product id");

                    IAPWrapper.onPayResult(AldeLiaIABBillingClient.this, 1,
                            "can't get sku detail, please check product id");
                    return;
                }

                // Only details whose sku equals ours exactly launch a flow; a sku that differs
                // from the returned one only in case matches nothing here, and no callback
                // follows.
                for (SkuDetails detail : skuDetailsList) {
                    if (!sku.equals(detail.getSku())) {
                        continue;
                    }

                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(detail);
                    if (0 != obfuscatedAccountId.length()) {
                        builder.setObfuscatedAccountId(obfuscatedAccountId);
                    }
                    if (0 != obfuscatedProfileId.length()) {
                        builder.setObfuscatedProfileId(obfuscatedProfileId);
                    }

                    // Remembered so handlePurchaseResult can consume it when a later update
                    // reports ITEM_ALREADY_OWNED.
                    mCurPurchaseItem = sku;
                    BillingResult respResult = billingClient.launchBillingFlow((Activity)mContext, builder.build());
                    Log.d(TAG, "launchBillingFlow result code:" + respResult.getResponseCode());

                    // Non-OK launch codes are only logged here, except that an owned consumable
                    // with auto consume on is consumed through consumeProduct so it can be bought
                    // again.
                    if (BillingClient.BillingResponseCode.OK != respResult.getResponseCode()) {
                        if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == respResult.getResponseCode()
                                && isAutoConsume() && isConsumable(sku)) {
                            consumeProduct(sku);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts a chain of history queries: INAPP first, then SUBS from onPurchaseHistoryResponse,
     * which ends by loading current purchases and reporting them as a restore.
     */
    public void restorePurchase() {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        // Both types are appended to whatever is still queued, so a second call before the first
        // chain finishes makes the chain longer.
        mPurchaseHistoryQueryList.add(BillingClient.SkuType.INAPP);
        mPurchaseHistoryQueryList.add(BillingClient.SkuType.SUBS);
        if (mPurchaseHistoryQueryList.size() > 0) {
            String s = mPurchaseHistoryQueryList.get(0);
            mPurchaseHistoryQueryList.remove(0);
            billingClient.queryPurchaseHistoryAsync(s, this);
        }
    }

    public String getVersion() {
        return "0.0.1";
    }

    public String getInitializedErrMsg() {
        return _initializedErrMsg;
    }

    public void enableUserSideVerification(boolean enable) {
        userSideVerification = enable;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    public void setAutoConsume(boolean enable) {
        autoConsume = enable;
    }

    /**
     * name may be a product name or a raw sku. The cache is first refreshed from the client's
     * INAPP purchases. The newest cached purchase with that sku is then consumed when its product
     * is consumable and acknowledged otherwise, and a sku with no cached purchase ends with a
     * debug log.
     */
    public void consumeProduct(String name) {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        if (null == name || 0 == name.length()) {
            return;
        }

        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        addPurchaseList(result.getPurchasesList());

        String sku = getSkuByName(name);
        if (0 == sku.length()) {
            sku = name;
        }
        Purchase purchase = findPurchaseBySku(sku);
        if (null == purchase) {
            Log.d(TAG, "can't find purchase");
            return;
        }

        // Unknown skus count as not consumable, so their purchases are acknowledged.
        if (isConsumable(sku)) {
            consumProductByToken(purchase.getPurchaseToken());
        } else {
            acknowledgeProductByToken(purchase.getPurchaseToken());
        }
    }

    /**
     * Accumulates records from the two history queries of getPurchaseHistory, with no duplicate
     * tokens; it is also the monitor both callbacks synchronize on.
     */
    private List<PurchaseHistoryRecord> purchaseHistory;
    /**
     * Counts finished history callbacks. The merged list is sent once the count passes 1, that is,
     * after both the INAPP and the SUBS answers.
     */
    private int purchaseHistoryFlag = 0;

    /**
     * Runs the INAPP and SUBS history queries in parallel and reports one merged JSON once both
     * have answered. Records are merged whatever the response code, and a null list just adds
     * nothing, so a failed query still lets the report go out.
     */
    public void getPurchaseHistory() {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        if (null == purchaseHistory) {
            purchaseHistory = new Vector<PurchaseHistoryRecord>();
        }
        // Clearing the list and resetting the counter before the queries start keeps results of a
        // previous call out; a call made while an earlier pair is still running shares the same
        // list and counter.
        purchaseHistory.clear();

        purchaseHistoryFlag = 0;
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult responseResult,
                                                          List<PurchaseHistoryRecord> purchasesList) {
                        synchronized (purchaseHistory) {
                            purchaseHistoryAddIf(purchaseHistory, purchasesList);
                            purchaseHistoryFlag++;
                            if (purchaseHistoryFlag > 1) {
                                handlePurchaseHistory(purchaseHistory);
                            }
                        }
                    }
        });

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult responseResult,
                                                          List<PurchaseHistoryRecord> purchasesList) {
                        synchronized (purchaseHistory) {
                            purchaseHistoryAddIf(purchaseHistory, purchasesList);
                            purchaseHistoryFlag++;
                            if (purchaseHistoryFlag > 1) {
                                handlePurchaseHistory(purchaseHistory);
                            }
                        }
                    }
        });
    }

    /**
     * Nothing is stored; the call only logs.
     */
    public void setDeveloperPayload(String payload) {
        Log.d(TAG, "setDeveloperPayload is removed");
    }

    public void setObfuscatedAccountId(String id) {
        obfuscatedAccountId = id;
    }

    public void setDeveloperId(String id) {
        Log.d(TAG, "setDeveloperId is removed");
    }

    public void setObfuscatedProfileId(String id) {
        obfuscatedProfileId = id;
    }

    /**
     * Linear scan by purchase token, so merging n records into a list of m costs up to n times m
     * comparisons.
     */
    private boolean isPurchaseExistInHistory(List<PurchaseHistoryRecord> purchases, PurchaseHistoryRecord p) {
        for(PurchaseHistoryRecord pc : purchases) {
            if (pc.getPurchaseToken().equals(p.getPurchaseToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends each record whose token is not yet in purchases; a null on either side does nothing.
     */
    private synchronized void purchaseHistoryAddIf(List<PurchaseHistoryRecord> purchases,
                                                   List<PurchaseHistoryRecord> records) {
        if (null == records || null == purchases) {
            return;
        }

        for(PurchaseHistoryRecord pc : records) {
            if (!isPurchaseExistInHistory(purchases, pc)) {
                purchases.add(pc);
            }
        }
    }

    /**
     * Builds {"purchaseHistory":[...]} from each record's original JSON. A record whose JSON fails
     * to parse is logged and left out, so it cannot fail the whole report.
     */
    private synchronized void handlePurchaseHistory(List<PurchaseHistoryRecord> purchaseList) {
        JSONObject jObj = new JSONObject();
        JSONArray jArr = new JSONArray();
        for (PurchaseHistoryRecord p : purchaseList) {
            try {
                jArr.put(new JSONObject(p.getOriginalJson()));
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        try {
            jObj.put("purchaseHistory", jArr);
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }

        IAPWrapper.onPurchaseHistory(jObj.toString());
    }

    /**
     * Returns an empty string for OK and otherwise the numeric code, a space and the library's
     * debug message; this string is the description every IAPWrapper callback receives.
     */
    private String getDescriptionOfResult(BillingResult result) {
        if (BillingClient.BillingResponseCode.OK == result.getResponseCode()) {
            return "";
        }
        return "" + result.getResponseCode() + " " + result.getDebugMessage();
    }

    /**
     * Maps a response code to a short text and prefixes the number for anything but OK, with
     * unlisted codes falling back to "error". It only builds the synthetic ERROR result in
     * querySkuDetails.
     */
    private String getDescriptionOfError(int e) {
        String s = "";

        switch (e) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                s = "feature not support";
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                s = "user canceled";
                break;
            }
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                s = "service unavailable";
                break;
            }
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                s = "billing unavailable";
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                s = "item unavailable";
                break;
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                s = "developer error";
                break;
            }
            case BillingClient.BillingResponseCode.ERROR: {
                s = "error";
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                s = "item already owned";
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                s = "item not owned";
                break;
            }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                s = "service disconnected";
                break;
            }
            case BillingClient.BillingResponseCode.OK: {
                s = "";
                break;
            }
            default: {
                s = "error";
                break;
            }
        }

        if (BillingClient.BillingResponseCode.OK == e) {
            return s;
        } else {
            return "" + e + " " + s;
        }
    }

    /**
     * An INAPP type, compared ignoring case, collects consumable and non-consumable skus; any
     * other type string collects subscriptions.
     */
    private List<String> getSkuList(String skuType) {
        List<String> skus = new Vector<String>();
        for(IABProduct value : mProductMap.values()) {
            if (skuType.equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
                if (IABProduct.CONSUMABLE == value.type || IABProduct.NON_CONSUMABLE == value.type) {
                    skus.add(value.sku);
                }
            } else if (IABProduct.SUBSCRIPTION == value.type) {
                skus.add(value.sku);
            }
        }
        return skus;
    }

    /**
     * Returns the query type of a configured sku, matched ignoring case, or empty when the sku is
     * not configured; purchase treats empty as a missing product.
     */
    private String getSkuType(String sku) {
        for(IABProduct value : mProductMap.values()) {
            if (value.sku.equalsIgnoreCase(sku)) {
                if(IABProduct.CONSUMABLE == value.type || IABProduct.NON_CONSUMABLE == value.type) {
                    return BillingClient.SkuType.INAPP;
                } else {
                    return BillingClient.SkuType.SUBS;
                }
            }
        }
        return "";
    }

    /**
     * Returns empty, not null, for an unknown name; callers test its length and fall back to using
     * the name as the sku.
     */
    private String getSkuByName(String name) {
        for(IABProduct value : mProductMap.values()) {
            if (value.name.equalsIgnoreCase(name)) {
                return value.sku;
            }
        }
        return "";
    }

    /**
     * Sku of the last flow launched by purchase. It starts empty, and consumeProduct returns early
     * on an empty name.
     */
    private String mCurPurchaseItem = "";
    /**
     * Only CONSUMABLE counts. The first product with this sku, ignoring case, decides, and an
     * unknown sku gives false.
     */
    private boolean isConsumable(String sku) {
        for(IABProduct value : mProductMap.values()) {
            if (value.sku.equalsIgnoreCase(sku)) {
                if(IABProduct.CONSUMABLE == value.type) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Shared outcome path for live purchases (isRestore false, result through onPayResult) and
     * restores (isRestore true, result through onRestoreComplete); it runs on the GL thread.
     */
    private void handlePurchaseResult(BillingResult billingResult, List<Purchase> list, boolean isRestore) {
        Log.d(TAG, "handlePurchaseResult:"+getDescriptionOfResult(billingResult));

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
            {
                Log.d(TAG, "billing response ok");

                // The cache is updated before notifying, so later consume and acknowledge
                // callbacks can find these purchases by token.
                addPurchaseList(list);

                if (!isRestore) {
                    purchaseVerifiAndNotify(list);
                } else {
                    mPurchaseListLock.lock();
                    try {
                        // A restore reports every cached purchase with code 3, including INAPP
                        // ones loaded just before the SUBS query and any left from earlier
                        // purchases, then sends one completion.
                        for (Purchase purchase : mPurchaseList) {
                            IAPWrapper.onPayResult(this, 3, purchase.getSku(),
                                    purchase.getOriginalJson(), purchase.getSignature(),
                                    purchase.getOrderId());
                        }
                    } catch (Exception e) {
                    } finally {
                        mPurchaseListLock.unlock();
                    }
                    IAPWrapper.onRestoreComplete(true, "");
                }
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED:
            {
                Log.i(TAG, "User canceled the purchase");

                if (!isRestore) {
                    IAPWrapper.onPayResult(this, 2, getDescriptionOfResult(billingResult));
                } else {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfResult(billingResult));
                }
                break;
            }

            // After the optional consuming this case has no break, so it falls through and also
            // reports the result through the default branch.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            {
                if (isAutoConsume()) {
                    // purchase list maybe empty, if so, use helper function to fill it
                    if (null != list) {
                        for (Purchase p : list) {
                            if (Purchase.PurchaseState.PURCHASED != p.getPurchaseState()) {
                                continue;
                            }
                            // Each purchased token is handed to toConsum, and then the last
                            // launched sku is consumed through the cached purchase list as well.
                            toConsum(p.getPurchaseToken());
                        }
                    }

                    consumeProduct(mCurPurchaseItem);
                }
            }
            default:
            {
                if (!isRestore) {
                    IAPWrapper.onPayResult(this, 1,
                            getDescriptionOfResult(billingResult));
                } else {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfResult(billingResult));
                }
            }
        }
    }

    /**
     * Replaces any cached detail with the same sku and then appends the new one; the scan runs
     * backwards so removing by index does not skip entries.
     */
    private void addSkuDetailList(List<SkuDetails> details) {
        if (null == details) {
            return;
        }
        for(SkuDetails detail : details) {
            for (int i = mSkuDetailList.size() - 1; i >= 0; --i) {
                if (mSkuDetailList.get(i).getSku().equals(detail.getSku())) {
                    mSkuDetailList.remove(i);
                }
            }
            mSkuDetailList.add(detail);
        }
    }

    /**
     * Answers synchronously in two cases, so callers must accept null lists: ERROR with a null
     * list when there is no client, and OK with a null list when there are no ids. Otherwise the
     * library answers asynchronously.
     */
    private void querySkuDetails(List<String> productIds, String type, SkuDetailsResponseListener listener) {
        if (null == billingClient) {
            listener.onSkuDetailsResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .setDebugMessage(getDescriptionOfError(BillingClient.BillingResponseCode.ERROR))
                    .build(), null);
            return;
        }

        if (0 == productIds.size()) {
            listener.onSkuDetailsResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.OK)
                            .setDebugMessage("").build(), null);
            return;
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(productIds).setType(type).build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, listener);
    }

    private SkuDetails getSkuDetails(String sku) {
        for(SkuDetails detail : mSkuDetailList) {
            if (detail.getSku().equals(sku)) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Only PURCHASED entries are kept. An entry whose order id is already cached replaces the old
     * one, and then the whole list is resorted. Any exception inside the loop is swallowed, and
     * the lock is still released.
     */
    private void addPurchaseList(List<Purchase> purchases) {
        if (null == purchases) {
            return;
        }

        mPurchaseListLock.lock();
        try {
            for (Purchase purchase : purchases) {
                if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                    continue;
                }
                // Backward scan so removal by index stays correct.
                for (int i = mPurchaseList.size() - 1; i >= 0; --i) {
                    if (mPurchaseList.get(i).getOrderId().equals(purchase.getOrderId())) {
                        mPurchaseList.remove(i);
                    }
                }
                mPurchaseList.add(purchase);
            }
        } catch (Exception e) {
        } finally {
            mPurchaseListLock.unlock();
        }

        // Sorting takes the lock again on its own, after this method has released it.
        sortPurchaseList();
    }

    /**
     * Orders newest first. For purchase times 100 and 200 the difference is -100, the comparator
     * returns 1, and the 200 purchase comes first. The long difference is tested for sign rather
     * than cast to int, so large gaps keep their order.
     */
    private void sortPurchaseList() {
        mPurchaseListLock.lock();
        try {
            Collections.sort(mPurchaseList, new Comparator<Purchase>() {
                @Override
                public int compare(Purchase o1, Purchase o2) {
                    long result = o1.getPurchaseTime() - o2.getPurchaseTime();
                    if (result < 0) {
                        return 1;
                    } else if (result > 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
        } finally {
            mPurchaseListLock.unlock();
        }
    }

    /**
     * Handles each purchased entry in turn: acknowledge it, optionally schedule a consume, then
     * report it. Entries in any other state are skipped without a callback, and a null list
     * reports code 1.
     */
    private void purchaseVerifiAndNotify(List<Purchase> purchases) {
        if (null == purchases) {
            IAPWrapper.onPayResult(this, 1, "purchase failed");
            return;
        }

        for (Purchase purchase : purchases) {
            if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                continue;
            }

            // Every purchased item is acknowledged, consumables included, before any consume is
            // scheduled.
            acknowledgeProductByToken(purchase.getPurchaseToken());

            if (isConsumable(purchase.getSku())) {
                Log.d(TAG, "auto consume flag:" + autoConsume);

                if (autoConsume) {
                    Log.d(TAG, "consume product:" + purchase.getSku());
                    final String ptoken = purchase.getPurchaseToken();

                    // The consume runs 1000 ms later on a new Timer thread, after the acknowledge
                    // request has gone out; its outcome arrives through onConsumed.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            consumProductByToken(ptoken);
                        }
                    }, 1000);
                }
            }

            Log.d(TAG, "user side verification:" + userSideVerification);
            // Without a key the purchase is reported with its raw JSON and signature even when
            // user side verification is off.
            if (userSideVerification || TextUtils.isEmpty(publicKey)) {
                Log.d(TAG, "user side verification enable");
                IAPWrapper.onPayResult(this, 0, purchase.getSku(),
                        purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
            } else {
                Log.d(TAG, "user side verification disable");
                // With a key the report waits for the listener: success gives code 0 with the
                // purchase data, and failure gives code 1 with the error text.
                Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature(),
                new Security.VerificationListener(purchase) {
                    @Override
                    public void onSignatureVerificationFailed(Purchase purchase, String error) {
                        Log.d(TAG, "verify " + purchase.getSku() + " failed:" + error);
                        IAPWrapper.onPayResult(AldeLiaIABBillingClient.this,
                                1,
                                "Signature verification failed for sku, error:"+error);
                    }

                    @Override
                    public void onSignatureVerificationSuccess(Purchase purchase) {
                        Log.d(TAG, "verify success " + purchase.getSku());
                        IAPWrapper.onPayResult(AldeLiaIABBillingClient.this,
                                0,
                                purchase.getSku(), purchase.getOriginalJson(),
                                purchase.getSignature(), purchase.getOrderId());
                    }
                });
            }
        }
    }

    /**
     * Returns the first match ignoring case, which is the newest purchase for that sku because the
     * list is sorted newest first, or null when there is none.
     */
    private Purchase findPurchaseBySku(String sku) {
        mPurchaseListLock.lock();
        try {
            for (Purchase p : mPurchaseList) {
                if (p.getSku().equalsIgnoreCase(sku)) {
                    return p;
                }
            }
        } catch (Exception e) {
        } finally {
            mPurchaseListLock.unlock();
        }
        return null;
    }

    /**
     * Lets consume callbacks map the returned token back to its cached purchase.
     */
    private Purchase findPurchaseByToken(String token) {
        mPurchaseListLock.lock();
        try {
            for (Purchase p : mPurchaseList) {
                if (p.getPurchaseToken().equalsIgnoreCase(token)) {
                    return p;
                }
            }
        } catch (Exception e) {
        } finally {
            mPurchaseListLock.unlock();
        }
        return null;
    }

    /**
     * The answer is only logged, and no IAPWrapper callback is made. Like the consume methods,
     * this needs a built client.
     */
    private synchronized void acknowledgeProductByToken(String purchaseToken) {
        if (null == purchaseToken || 0 == purchaseToken.length()) {
            return;
        }

        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken);
        billingClient.acknowledgePurchase(builder.build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "Acknowledga product " +
                        "response code:" + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Reports onConsumed for any response code, with an empty description for OK and the code and
     * message otherwise; a token missing from the cache gives only an error log.
     */
    private synchronized void consumProductByToken(String purchaseToken) {
        if (null == purchaseToken || 0 == purchaseToken.length()) {
            return;
        }

        ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseResult, String purchaseToken) {
                Log.d(TAG, "consume product " +
                        "response code:" + responseResult.getResponseCode());
                Purchase p = findPurchaseByToken(purchaseToken);
                if (null == p) {
                    Log.e(TAG, "Consume success, but not find purchase");
                    return;
                }

                IAPWrapper.onConsumed(p.getSku(), p.getOriginalJson(), p.getSignature(), p.getOrderId(),
                        getDescriptionOfResult(responseResult));
            }
        });
    }

    /**
     * Token list for toConsum; each call appends a token and removes the head in the same step.
     */
    private List<String> mConsumeToken = new Vector<String>();
    /**
     * Set while a consume started by toConsum is in flight and cleared in its callback.
     */
    private boolean mConsumeing = false;

    /**
     * Takes the head of mConsumeToken. When a consume started here is already running, the call
     * returns without consuming that token; otherwise it starts one consume and reports the
     * outcome like consumProductByToken.
     */
    private synchronized void toConsum(String purchaseToken) {
        if (null == purchaseToken || 0 == purchaseToken.length()) {
            return;
        }

        mConsumeToken.add(purchaseToken);
        String token = mConsumeToken.remove(0);

        if  (mConsumeing) {
            return;
        }
        mConsumeing = true;

        Log.d(TAG, "to consume product");

        ConsumeParams cp = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(cp, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseResult, String purchaseToken) {
                mConsumeing = false;

                Log.d(TAG, "consume product response code:" + responseResult.getResponseCode());
                Purchase p = findPurchaseByToken(purchaseToken);
                if (null == p) {
                    Log.e(TAG, "Consume success, but not find purchase");
                    return;
                }

                IAPWrapper.onConsumed(p.getSku(), p.getOriginalJson(), p.getSignature(), p.getOrderId(),
                        getDescriptionOfResult(responseResult));
            }
        });
    }

    /**
     * Each entry carries id, title, desc, the formatted price, the currency code and priceValue,
     * the micro amount divided by one million, so 1990000 micros becomes 1.99. A JSON error is
     * logged and nothing is sent.
     */
    private void sendSkuDetailListToNative(List<SkuDetails> skuDetailsList) {
        try {
            JSONArray jList = new JSONArray();
            for(SkuDetails detail : skuDetailsList) {
                JSONObject obj = new JSONObject();
                obj.put("id", detail.getSku());
                obj.put("title", detail.getTitle());
                obj.put("desc", detail.getDescription());
                obj.put("price", detail.getPrice());
                obj.put("currencyCode", detail.getPriceCurrencyCode());
                obj.put("priceValue", detail.getPriceAmountMicros() /1000000.0);

                jList.put(obj);
            }

            IAPWrapper.onRequestResult(this, 0, "", jList.toString());

        } catch(JSONException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Library callback for purchase flow outcomes, forwarded to the GL thread as a non-restore
     * result.
     */
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> list) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                handlePurchaseResult(billingResult, list, false);
            }
        });
    }

    /**
     * Library callback for each step of the restore chain. The history records themselves are not
     * read; the response only decides whether the chain continues.
     */
    @Override
    public void onPurchaseHistoryResponse(final BillingResult billingResult,
                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                    // While types remain queued, the next history query is started with this
                    // object as the listener again.
                    if (mPurchaseHistoryQueryList.size() > 0) {
                        String s = mPurchaseHistoryQueryList.get(0);
                        mPurchaseHistoryQueryList.remove(0);
                        billingClient.queryPurchaseHistoryAsync(s, AldeLiaIABBillingClient.this);
                    } else {
                        // After the last step, current INAPP purchases go into the cache and the
                        // SUBS query result decides the restore outcome, so its code alone picks
                        // success or failure.
                        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        addPurchaseList(result.getPurchasesList());

                        result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        handlePurchaseResult(result.getBillingResult(), result.getPurchasesList(), true);
                    }
                } else {
                    // Any failure drops the rest of the chain and reports a failed restore through
                    // the null-list path.
                    mPurchaseHistoryQueryList.clear();
                    handlePurchaseResult(billingResult, null, true);
                }
            }
        });
    }
}
