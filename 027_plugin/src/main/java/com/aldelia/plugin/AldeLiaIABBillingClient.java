/*
 * Wraps the Google Play Billing client behind the InterfaceIAP calls. initIAP turns a JSON item
 * list into a product catalog and connects to the store once; requestProducts, purchase,
 * consumeProduct, restorePurchase and getPurchaseHistory then query the store and answer through
 * IAPWrapper callbacks. Every store call needs a client that is built and ready, and without one
 * the public methods only log. Purchases arrive through onPurchasesUpdated or the restore chain,
 * and both feed handlePurchaseResult. That method caches fully purchased items in mPurchaseList,
 * acknowledges them, may consume them and verifies them. The catalog in mProductMap decides
 * whether a SKU is in-app or a subscription, and whether it is consumed or only acknowledged.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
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
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is set as the billing client's purchase listener and is passed as the history
 * listener for the chained queries that restorePurchase starts.
 */
public class AldeLiaIABBillingClient implements InterfaceIAP, PurchasesUpdatedListener , PurchaseHistoryResponseListener {
    private static final String TAG = "AldeLiaIABBillingClient";
    private Context mContext = null;
    /**
     * An empty or null key makes purchaseVerifiAndNotify skip signature checking and report
     * purchases directly.
     */
    private String publicKey = null;
    /**
     * Cleared at the start of each client setup, then filled by a failed setup or a disconnect;
     * getInitializedErrMsg returns it.
     */
    private String _initializedErrMsg = "";
    private boolean userSideVerification = false;
    /**
     * Defaults to true, so consumable purchases are consumed right after acknowledgement unless
     * the caller turns this off.
     */
    private boolean autoConsume = true;

    private BillingClient billingClient = null;
    /**
     * Attached to acknowledge and consume requests only when non-empty.
     */
    private String developerPlayload = "";
    /**
     * accountId and developerId are added to the billing flow parameters only when non-empty.
     */
    private String accountId = "";
    private String developerId = "";
    /**
     * Zero means "not set": the builder is given childDirected and underAgeOfConsent only when
     * they are non-zero, and a missing or non-numeric input also gives zero.
     */
    private int childDirected = 0;
    private int underAgeOfConsent = 0;

    /**
     * Catalog entry. name is the key used in the items JSON, sku is the store product id, and type
     * is one of the three constants below, which getSkuList and getSkuType map to INAPP or SUBS.
     */
    private class IABProduct {
        public String name;
        public String sku;
        public static final int CONSUMABLE   = 0;
        public static final int NON_CONSUMABLE = 1;
        public static final int SUBSCRIPTION   = 2;
        public int type;
    }

    /**
     * Keyed by the catalog name. Lookups by SKU scan the values and compare without regard to
     * case.
     */
    private ConcurrentHashMap<String, IABProduct> mProductMap = new ConcurrentHashMap<String, IABProduct>();
    private List<SkuDetailsParams>  mSkuDetailQueryList = new Vector<SkuDetailsParams>();
    /**
     * Queue of SKU types for the restore chain: restorePurchase fills it, and each successful
     * history response pops the next type until the queue is empty.
     */
    private List<String>  mPurchaseHistoryQueryList = new Vector<String>();
    private List<SkuDetails> mSkuDetailList = new Vector<SkuDetails>();
    /**
     * Cache of purchases in the PURCHASED state only, kept newest first and unique by order id.
     * The lock guards the compound read-modify-sort steps that the Vector's own per-call locking
     * does not cover.
     */
    private List<Purchase> mPurchaseList = new Vector<Purchase>();
    private ReentrantLock mPurchaseListLock = new ReentrantLock();
    private List<String> mConsumeToken = new Vector<>();
    /**
     * True while a toConsum request is in flight; later toConsum calls return without issuing a
     * request until the response clears it.
     */
    private boolean mConsumeing = false;
    /**
     * The SKU last handed to launchBillingFlow; the ITEM_ALREADY_OWNED branch of
     * handlePurchaseResult consumes it again.
     */
    private String mCurPurchaseItem = "";
    /**
     * Counts finished history queries for getPurchaseHistory; the second response (count 2) sends
     * the merged result.
     */
    private int  purchaseHistoryFlag;
    private List<PurchaseHistoryRecord> purchaseHistory;

    @Override
    public void initStore(String store) {

    }

    public AldeLiaIABBillingClient(Context ctx) {
        if (null != mContext) {
            Log.d(TAG, "AldeLiaIABBillingClient just need init once");
            return;
        }
        mContext = ctx;
    }

    /**
     * Rebuilds the product catalog on every call but creates the billing client only once. A
     * second call refreshes items, key and age flags, then returns at the null check. A
     * JSONException on the items aborts the rest of the try, so the key and both age flags keep
     * their earlier values.
     */
    @Override
    public synchronized void initIAP(Map<String, String> info, String env) {
        mProductMap.clear();
        try {
            JSONObject item_data = new JSONObject(info.get("items"));
            // Each key of the items object is a product name whose value holds "id" and an
            // optional "type". For example {"gems":{"id":"gem_100"}} gives name "gems", sku
            // "gem_100", CONSUMABLE.
            for (int i = 0; i < item_data.names().length(); i++) {
                IABProduct product = new IABProduct();
                product.name = item_data.names().getString(i);
                JSONObject obj = item_data.getJSONObject(product.name);
                product.sku = obj.getString("id");
                if (obj.has("type")) {
                    // Classified by lowercase prefix: "Non-Consumable" becomes "non-consumable"
                    // and so NON_CONSUMABLE, "subscription" matches "subs", and any other text
                    // counts as consumable.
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
            String s = info.get("childDirected");
            try {
                // Integer.parseInt throws for a null or non-numeric value, and the catch turns
                // that into 0, which means the builder call is skipped.
                childDirected = Integer.parseInt(s);
            } catch (Exception e) {
                childDirected = 0;
            }

            s = info.get("underAgeOfConsent");
            try {
                underAgeOfConsent = Integer.parseInt(s);
            } catch (Exception e) {
                underAgeOfConsent = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != billingClient) {
            Log.w(TAG, "Billingclient has inited");
            return;
        }

        final AldeLiaIABBillingClient self = this;
        // Client creation and connection run in the Runnable given to AldeLia.runOnMainThread, so
        // billingClient is still null when initIAP returns. Callers learn the outcome only through
        // IAPWrapper.onInitialized.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                self._initializedErrMsg = "";
                // Checked again inside the Runnable because two initIAP calls can both pass the
                // outer null check before either Runnable has assigned the client.
                if (self.billingClient != null) return;

                // This instance is the purchases-updated listener, so every later purchase flow
                // result comes back through onPurchasesUpdated.
                BillingClient.Builder b = BillingClient.newBuilder(self.mContext)
                        .setListener(self)
                        .enablePendingPurchases();
                if (0 != childDirected)  b.setChildDirected(childDirected);
                if (0 != underAgeOfConsent) b.setUnderAgeOfConsent(underAgeOfConsent);

                self.billingClient = b.build();
                // A newly built client is not yet ready, so the connection is started here.
                // Success reports true, while a non-OK setup code or a disconnect reports false
                // and leaves a message in _initializedErrMsg.
                if (!self.billingClient.isReady()) {
                    Log.d(TAG, "BillingClient: Start connection...");
                    self.billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            Log.d(TAG, "onBillingSetupFinished: responseCode=" + responseCode);
                            if (BillingClient.BillingResponseCode.OK == responseCode) {
                                IAPWrapper.onInitialized(true);
                            } else {
                                self._initializedErrMsg = "onBillingSetupFinished: responseCode=" + responseCode;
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
     * Chains two detail queries, in-app first and then subscriptions, collecting both into one
     * local list that goes to native code once. A non-OK result at either step returns with only a
     * log, so no product list is sent at all.
     */
    @Override
    public synchronized void requestProducts() {
        if (null != billingClient && billingClient.isReady()) {
            final List<SkuDetails> skuDetailsList = new Vector<SkuDetails>();
            List<String> skus = getSkuList(BillingClient.SkuType.INAPP);
            querySkuDetails(skus, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList1) {
                    if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                        Log.w(TAG, "query SkuDetails failed:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        return;
                    }

                    // querySkuDetails answers with OK and a null list when the catalog has no SKUs
                    // of a type, so the null check lets the chain go on to the next step.
                    if (null != skuDetailsList1) {
                        skuDetailsList.addAll(skuDetailsList1);
                    }

                    List<String> skus = getSkuList(BillingClient.SkuType.SUBS);
                    querySkuDetails(skus, BillingClient.SkuType.SUBS, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList2) {
                            if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
                                Log.w(TAG, "query SkuDetails failed:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                                return;
                            }

                            if (null != skuDetailsList2) {
                                skuDetailsList.addAll(skuDetailsList2);
                            }

                            // The final list is handed to AldeLia.runOnGLThread instead of being
                            // sent from the billing callback.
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
        } else {
            Log.w(TAG, "billingClient is null or not ready");
        }
    }

    /**
     * Resolves a catalog name or raw SKU, fetches that one SKU's details and launches the billing
     * flow with them. The actual purchase outcome comes later through onPurchasesUpdated. The cast
     * of mContext to Activity requires the constructor to have been given an Activity.
     */
    @Override
    public void purchase(String nameOrSku, final int type) {
        if (null != billingClient && billingClient.isReady()) {
            // Name lookup ignores case. If no name matches, the argument itself is used as the
            // SKU, so both "gems" and "gem_100" reach the same product.
            String skuHolder = getSkuByName(nameOrSku);
            if (0 == skuHolder.length()) skuHolder = nameOrSku;
            final String sku = skuHolder;
            String skuType = getSkuType(sku);
            // A SKU missing from the catalog has no known type, so the call ends here with a log
            // and no IAPWrapper callback.
            if (0 == skuType.length()) {
                Log.e(TAG, "can't find product:" + sku + " type");
                return;
            }

            List<String> skuList = new Vector<String>();
            skuList.add(sku);
            querySkuDetails(skuList, skuType, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    if (BillingResponseCode.OK != billingResult.getResponseCode()) {
                        IAPWrapper.onPayResult(AldeLiaIABBillingClient.this, 1,
                                getDescriptionOfResult(billingResult));
                        return;
                    }

                    for (SkuDetails skuDetails : skuDetailsList) {
                        // The query can return several details, so only the one whose SKU matches
                        // exactly launches the flow.
                        if (sku.equals(skuDetails.getSku())) {
                            BillingFlowParams.Builder b = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                            if (0 != accountId.length()) b.setAccountId(accountId);
                            if (0 != developerId.length()) b.setDeveloperId(developerId);
                            mCurPurchaseItem = sku;
                            BillingResult respResult = billingClient.launchBillingFlow((Activity) mContext, b.build());
                            Log.d(TAG, "launchBillingFlow result code:" + respResult.getResponseCode());
                            if (BillingResponseCode.OK != respResult.getResponseCode()) {
                                // When the store already owns a consumable and auto-consume is on,
                                // consuming it here lets the next purchase attempt succeed.
                                if (BillingResponseCode.ITEM_ALREADY_OWNED == respResult.getResponseCode()) {
                                    if (isAutoConsume() && isConsumable(sku)) {
                                        consumeProduct(sku);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "billingClient is null or not ready");
        }
    }

    /**
     * Queues INAPP then SUBS, and starts only the first history query here. Each OK response in
     * onPurchaseHistoryResponse starts the next one, and after the last one the current purchases
     * are reported as a restore.
     */
    @Override
    public void restorePurchase() {
        if (null != billingClient && billingClient.isReady()) {
            mPurchaseHistoryQueryList.add(BillingClient.SkuType.INAPP);
            mPurchaseHistoryQueryList.add(BillingClient.SkuType.SUBS);
            if (mPurchaseHistoryQueryList.size() > 0) {
                String t = mPurchaseHistoryQueryList.get(0);
                mPurchaseHistoryQueryList.remove(0);
                billingClient.queryPurchaseHistoryAsync(t, this);
            }
        } else {
            Log.w(TAG, "billingClient is null or not ready");
        }
    }

    @Override
    public String getVersion() {
        return "0.0.1";
    }

    @Override
    public String getInitializedErrMsg() {
        return _initializedErrMsg;
    }

    @Override
    public void enableUserSideVerification(boolean enable) {
        userSideVerification = enable;
    }

    @Override
    public boolean isAutoConsume() {
        return autoConsume;
    }

    @Override
    public void setAutoConsume(boolean autoConsume) {
        this.autoConsume = autoConsume;
    }

    /**
     * Refreshes the cache with a blocking queryPurchases for in-app items, then finds the newest
     * cached purchase for the SKU. Consumable SKUs are consumed. Everything else, including SKUs
     * missing from the catalog (isConsumable returns false for those), is only acknowledged.
     */
    @Override
    public void consumeProduct(String nameOrSKU) {
        if (null != billingClient && billingClient.isReady()) {
            if (null == nameOrSKU || 0 == nameOrSKU.length()) return;
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            addPurchaseList(result.getPurchasesList());

            String sku = getSkuByName(nameOrSKU);
            if (0 == sku.length()) sku = nameOrSKU;
            Purchase purchase = findPurchaseBySku(sku);
            if (null == purchase) {
                Log.d(TAG, "can't find purchase");
                return;
            }

            if (isConsumable(sku)) {
                consumProductByToken(purchase.getPurchaseToken());
            } else {
                acknowledgeProductByToken(purchase.getPurchaseToken());
            }
        } else {
            Log.w(TAG, "billingClient is null or not ready");
        }
    }

    /**
     * Runs the in-app and subscription history queries at the same time and merges them into one
     * list. The response that raises purchaseHistoryFlag to 2 sends the result, whichever type
     * finishes first.
     */
    @Override
    public void getPurchaseHistory() {
        if (null != billingClient && billingClient.isReady()) {
            // The list is created once and reused, so locking on it covers callbacks from this
            // call and from any earlier call still pending.
            if (null == purchaseHistory) purchaseHistory = new Vector<PurchaseHistoryRecord>();
            purchaseHistory.clear();

            purchaseHistoryFlag = 0;
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult responseResult, List<PurchaseHistoryRecord> purchasesList) {
                        synchronized(purchaseHistory) {
                            // A failed query passes a null list, which adds nothing but still
                            // counts, so the result is still sent with whatever the other query
                            // returned.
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
                    public void onPurchaseHistoryResponse(BillingResult responseResult, List<PurchaseHistoryRecord> purchasesList) {
                        synchronized(purchaseHistory) {
                            purchaseHistoryAddIf(purchaseHistory, purchasesList);

                            purchaseHistoryFlag++;
                            if (purchaseHistoryFlag > 1) {
                                handlePurchaseHistory(purchaseHistory);
                            }
                        }
                    }
            });
        } else {
            Log.w(TAG, "billingClient is null or not ready");
        }

    }

    @Override
    public void setDeveloperPayload(String payload){
        this.developerPlayload = payload;
    }

    @Override
    public void setAccountId(String payload){
        this.accountId = payload;
    }

    @Override
    public void setDeveloperId(String payload){
        this.developerId = payload;
    }

    /**
     * Two records count as the same purchase when their purchase tokens are equal.
     */
    private boolean isPurchaseExistInHistory(List<PurchaseHistoryRecord> purchases, PurchaseHistoryRecord p) {
        for (PurchaseHistoryRecord pc : purchases) {
            if (pc.getPurchaseToken().equals(p.getPurchaseToken())) {
                return true;
            }
        }
        return false;
    }

    private synchronized void purchaseHistoryAddIf(List<PurchaseHistoryRecord> purchases, List<PurchaseHistoryRecord> l) {
        // a failed history query delivers no list
        if (null == l) return;
        for (PurchaseHistoryRecord pc : l) {
            if (!isPurchaseExistInHistory(purchases, pc)) {
                purchases.add(pc);
            }
        }
    }

    /**
     * Sends {"purchaseHistory":[...]} with each record's original JSON parsed back into an object.
     * A record whose JSON fails to parse is logged and left out, and the rest are still sent.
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
     * Returns an empty string for OK, otherwise the numeric response code, a space and the debug
     * message. An empty description therefore means success to the callers that forward it.
     */
    private String getDescriptionOfResult(BillingResult result) {
        if (BillingResponseCode.OK == result.getResponseCode()) {
            return "";
        }

        return "" + result.getResponseCode() + " " + result.getDebugMessage();
    }

    /**
     * Maps a response code to fixed text prefixed with the code, for example "<ERROR code> error".
     * OK returns an empty string, and unknown codes fall to "error".
     */
    private String getDescriptionOfError(int e) {
        String s = "";
        switch (e) {
            case BillingResponseCode.OK:
                s = "";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                s = "feature not support";
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                s = "service disconnected";
                break;
            case BillingResponseCode.USER_CANCELED:
                s = "user canceled";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                s = "service unavailable";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                s = "billing unavailable";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                s = "item unavailable";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                s = "developer error";
                break;
            case BillingResponseCode.ERROR:
                s = "error";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                s = "item already owned";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                s = "item not owned";
                break;
            default:
                s = "error";
                break;
        }

        if (BillingResponseCode.OK == e) return s;
        return e + " " + s;
    }

    /**
     * "inapp" (in any case) selects consumables and non-consumables; any other type string selects
     * subscriptions.
     */
    private List<String> getSkuList(String skuType) {
        List<String> skus = new Vector<String>();

        for (IABProduct value : mProductMap.values()) {
            if (skuType.equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
                if (IABProduct.CONSUMABLE == value.type || IABProduct.NON_CONSUMABLE == value.type) {
                    skus.add(value.sku);
                }
            } else {
                if (IABProduct.SUBSCRIPTION == value.type) {
                    skus.add(value.sku);
                }
            }
        }

        return skus;
    }

    /**
     * Returns INAPP or SUBS from the first catalog entry whose SKU matches without regard to case,
     * and an empty string for an unknown SKU, which purchase treats as "cannot buy".
     */
    private String getSkuType(String sku) {
        for (IABProduct value : mProductMap.values()) {
            if (value.sku.equalsIgnoreCase(sku)) {
                if (IABProduct.CONSUMABLE == value.type || IABProduct.NON_CONSUMABLE == value.type) {
                    return BillingClient.SkuType.INAPP;
                } else {
                    return BillingClient.SkuType.SUBS;
                }
            }
        }

        return "";
    }

    private String getSkuByName(String name) {
        for (IABProduct value : mProductMap.values()) {
            if (value.name.equalsIgnoreCase(name)) {
                return value.sku;
            }
        }

        return "";
    }

    /**
     * Only a catalog entry of type CONSUMABLE gives true; non-consumables, subscriptions and
     * unknown SKUs all give false.
     */
    private boolean isConsumable(String sku) {
        for (IABProduct value : mProductMap.values()) {
            if (value.sku.equalsIgnoreCase(sku)) {
                if (IABProduct.CONSUMABLE == value.type) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Central handler for purchase flow updates (isRestore false) and for the end of the restore
     * chain (isRestore true). It picks the IAPWrapper code by outcome: 0 delivered, 1 failed, 2
     * cancelled, 3 for each restored purchase.
     */
    private void handlePurchaseResult(BillingResult billingResult,
                                      List<Purchase> list,
                                      boolean isRestore) {
        Log.d(TAG, "handlePurchaseResult:" + getDescriptionOfResult(billingResult));
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                Log.d(TAG, "billing response ok");
                // Only PURCHASED entries are cached, so a pending purchase in the list never
                // reaches the cache.
                addPurchaseList(list);
                if (isRestore) {
                    mPurchaseListLock.lock();
                    try {
                        // The restore report covers every cached purchase, including ones cached
                        // earlier in this session, not just those in the list passed in.
                        for (Purchase purchase : mPurchaseList) {
                            IAPWrapper.onPayResult(AldeLiaIABBillingClient.this, 3,
                                    purchase.getSku(),
                                    purchase.getOriginalJson(),
                                    purchase.getSignature(),
                                    purchase.getOrderId());
                        }
                    } catch (Exception e) {
                    } finally{
                        mPurchaseListLock.unlock();
                    }
                    IAPWrapper.onRestoreComplete(true, "");
                } else {
                    purchaseVerifiAndNotify(list);
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User canceled the purchase");
                if (isRestore) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfResult(billingResult));
                } else {
                    IAPWrapper.onPayResult(this, 2,
                            getDescriptionOfResult(billingResult));
                }
                break;
            // With auto-consume on, every PURCHASED token in the list is passed to toConsum and
            // the last launched SKU is consumed. There is no break, so control falls into default,
            // which still reports failure code 1 or an unsuccessful restore.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                if (isAutoConsume()) {
                    if (null != list) {
                        for (Purchase p : list) {
                            if (Purchase.PurchaseState.PURCHASED != p.getPurchaseState()) continue;
                            toConsum(p.getPurchaseToken());
                        }
                    }
                    consumeProduct(mCurPurchaseItem);
                }
            default:
                if (isRestore) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfResult(billingResult));
                } else {
                    IAPWrapper.onPayResult(this, 1,
                            getDescriptionOfResult(billingResult));
                }
                break;
        }
    }

    /**
     * Replaces any stored details with the same SKU, so each SKU appears once and the newest
     * details win.
     */
    private void addSkuDetailList(List<SkuDetails> l) {
        if (null == l) return;
        for (SkuDetails d : l) {
            for (int i = mSkuDetailList.size() - 1; i >= 0; i--) {
                if (mSkuDetailList.get(i).getSku().equals(d.getSku())) {
                    mSkuDetailList.remove(i);
                }
            }
            mSkuDetailList.add(d);
        }
    }

    /**
     * With no client it calls back at once with ERROR; with an empty SKU list it calls back at
     * once with OK and a null list. Otherwise the listener runs when the async store query
     * finishes.
     */
    private void querySkuDetails(List<String> productIds, String type, SkuDetailsResponseListener listener) {
        if (null == billingClient) {
            listener.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(
                    BillingResponseCode.ERROR).setDebugMessage(
                    getDescriptionOfError(BillingResponseCode.ERROR)).build(), null);
            return;
        }

        if (0 == productIds.size()) {
            listener.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(
                    BillingResponseCode.OK).setDebugMessage("").build(), null);
            return;
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(productIds).setType(type).build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, listener);
    }

    private SkuDetails getSkuDetails(String sku) {
        for (SkuDetails d : mSkuDetailList) {
            if (d.getSku().equals(sku)) {
                return d;
            }
        }

        return null;
    }

    /**
     * Keeps only PURCHASED entries. An incoming purchase replaces any cached one with the same
     * order id, so repeated queries do not create duplicates. The list is then re-sorted newest
     * first.
     */
    private void addPurchaseList(List<Purchase> l) {
        if (null == l) return;
        mPurchaseListLock.lock();
        try {
            for (Purchase p : l) {
                if (Purchase.PurchaseState.PURCHASED != p.getPurchaseState()) continue;
                for (int i = mPurchaseList.size() - 1; i >= 0; i--) {
                    if (mPurchaseList.get(i).getOrderId().equals(p.getOrderId())) {
                        mPurchaseList.remove(i);
                    }
                }
                mPurchaseList.add(p);
            }
        } catch (Exception e) {
        } finally{
            mPurchaseListLock.unlock();
        }
        sortPurchaseList();
    }

    private void sortPurchaseList() {
        mPurchaseListLock.lock();
        try {
            // Sorts in descending purchase time. Example: left at 100 and right at 200 give diff
            // -100 and return 1, so the earlier purchase moves after the later one.
            Collections.sort(mPurchaseList, new Comparator(){
                public int compare(Object left, Object right){
                    long diff = ((Purchase)left).getPurchaseTime() - ((Purchase)right).getPurchaseTime();
                    if(diff < 0) return 1;
                    else if(diff > 0) return -1;
                    else return 0;
                }
            });
        } catch (Exception e) {
        } finally{
            mPurchaseListLock.unlock();
        }
    }

    /**
     * For each PURCHASED entry this acknowledges, consumes if it is consumable and auto-consume is
     * on, and then reports. Acknowledgement and consumption are requested before any signature
     * check, so they happen whatever its outcome. A null list is reported as failure code 1.
     */
    private void purchaseVerifiAndNotify(List<Purchase> purchases) {
        if (null == purchases) {
            IAPWrapper.onPayResult(this, 1,
                    "purchase failed");
            return;
        }

        for(Purchase purchase : purchases) {
            if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) continue;
            acknowledgeProductByToken(purchase.getPurchaseToken());
            if (isConsumable(purchase.getSku())) {
                Log.d(TAG, "auto consume flag:" + autoConsume);
                if (autoConsume) {
                    Log.d(TAG, "consume product:" + purchase.getSku());
                    consumProductByToken(purchase.getPurchaseToken());
                }
            }

            Log.d(TAG, "user side verification:" + userSideVerification);
            // With user-side verification on, or with no public key, the purchase is reported as
            // success with its JSON and signature, leaving verification to the caller.
            if (userSideVerification || TextUtils.isEmpty(publicKey)) {
                Log.d(TAG, "user side verification enable");
                IAPWrapper.onPayResult(this, 0,
                        purchase.getSku(),
                        purchase.getOriginalJson(),
                        purchase.getSignature(),
                        purchase.getOrderId());
            } else {
                Log.d(TAG, "user side verification disable");
                // Security.verifyPurchase answers through the listener below: failure is reported
                // with code 1 and the error text, success with code 0 and the purchase data.
                Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature(),
                        new Security.VerificationListener(purchase) {
                            @Override
                            public void onSignatureVerificationFailed(Purchase purchase, String error) {
                                Log.d(TAG, "verify " + purchase.getSku() + " failed:" + error);
                                IAPWrapper.onPayResult(AldeLiaIABBillingClient.this,
                                        1,
                                        "Signature verification failed for sku, error:" + error);
                            }

                            @Override
                            public void onSignatureVerificationSuccess(Purchase purchase) {
                                Log.d(TAG, "verify success " + purchase.getSku());
                                IAPWrapper.onPayResult(AldeLiaIABBillingClient.this,
                                        0,
                                        purchase.getSku(),
                                        purchase.getOriginalJson(),
                                        purchase.getSignature(),
                                        purchase.getOrderId());
                            }
                        });
            }
        }
    }

    /**
     * The cache is sorted newest first, so the first match without regard to case is the latest
     * purchase of that SKU. The finally block releases the lock even when the method returns from
     * inside the loop.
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
        } finally{
            mPurchaseListLock.unlock();
        }

        return null;
    }

    private Purchase findPurchaseByToken(String token) {
        mPurchaseListLock.lock();
        try {
            for (Purchase p : mPurchaseList) {
                if (p.getPurchaseToken().equalsIgnoreCase(token)) {
                    return p;
                }
            }
        } catch (Exception e) {
        } finally{
            mPurchaseListLock.unlock();
        }

        return null;
    }

    /**
     * Does nothing for an empty token. It uses billingClient without a null check, so every caller
     * reaches it only after confirming the client exists. The response is only logged.
     */
    private synchronized void acknowledgeProductByToken(String purchaseToken) {
        if (null == purchaseToken || 0 == purchaseToken.length()) return;
        AcknowledgePurchaseParams.Builder b = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken);
        if (0 != developerPlayload.length()) b.setDeveloperPayload(developerPlayload);
        billingClient.acknowledgePurchase(b.build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "Acknowledga product response code:" + billingResult.getResponseCode());
            }
        });
    }

    /**
     * The consume callback looks up the purchase by token in the cache to report it through
     * IAPWrapper.onConsumed. The callback runs for any response code, and a non-empty description
     * marks failure. A token missing from the cache gives only a log.
     */
    private synchronized void consumProductByToken(String purchaseToken) {
        if (null == purchaseToken || 0 == purchaseToken.length()) return;
        ConsumeParams.Builder b = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken);
        if (0 != developerPlayload.length()) b.setDeveloperPayload(developerPlayload);

        billingClient.consumeAsync(b.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseResult, String purchaseToken) {
                Log.d(TAG, "consume product response code:" + responseResult.getResponseCode());
                Purchase p = findPurchaseByToken(purchaseToken);
                if (null == p) {
                    Log.e(TAG, "Consume success, but not find purchase");
                    return;
                }
                IAPWrapper.onConsumed(p.getSku(),
                    p.getOriginalJson(),
                    p.getSignature(),
                    p.getOrderId(),
                    getDescriptionOfResult(responseResult));
            }
        });
    }

    /**
     * The token is appended and the head removed right away. With the list empty on entry, passing
     * T adds T and then removes T, so T is the token used. While mConsumeing is true the call
     * returns after that step, issuing no request for T.
     */
    private synchronized void toConsum(String purchaseToken) {
        if (null == purchaseToken || 0 == purchaseToken.length()) return;
        mConsumeToken.add(purchaseToken);
        purchaseToken = mConsumeToken.remove(0);

        if (mConsumeing) return; // wait for consume response
        mConsumeing = true;

        Log.d(TAG, "to consume product");
        ConsumeParams cp = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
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
                IAPWrapper.onConsumed(p.getSku(),
                    p.getOriginalJson(),
                    p.getSignature(),
                    p.getOrderId(),
                    getDescriptionOfResult(responseResult));
            }
        });
    }

    /**
     * Each product goes out as id, title, desc, price, currencyCode and priceValue. The price is
     * converted from micros, so 990000 becomes 0.99. A JSONException is only logged, and no result
     * callback is made.
     */
    private void sendSkuDetailListToNative(List<SkuDetails> skuDetailsList) {
        try {
            JSONArray jList = new JSONArray();
            for (SkuDetails skuDetail : skuDetailsList) {
                JSONObject obj = new JSONObject();
                obj.put("id", skuDetail.getSku());
                obj.put("title", skuDetail.getTitle());
                obj.put("desc", skuDetail.getDescription());
                obj.put("price", skuDetail.getPrice());
                obj.put("currencyCode", skuDetail.getPriceCurrencyCode());
                obj.put("priceValue", skuDetail.getPriceAmountMicros() / 1000000.0);
                jList.put(obj);
            }

            IAPWrapper.onRequestResult(this, 0, "", jList.toString());
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Store callback for purchase flow results. The work is passed to AldeLia.runOnGLThread and
     * handled as a normal purchase, not a restore.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                handlePurchaseResult(billingResult, purchases, false);
            }
        });
    }

    /**
     * History listener for the restore chain only; getPurchaseHistory uses its own listeners.
     */
    @Override
    public void onPurchaseHistoryResponse(final BillingResult billingResult,
                                          final List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (BillingResponseCode.OK == billingResult.getResponseCode()) {
                    // More types are queued, so the next history query is started with this
                    // instance as listener again, which keeps the chain going.
                    if (mPurchaseHistoryQueryList.size() > 0) {
                        String t = mPurchaseHistoryQueryList.get(0);
                        mPurchaseHistoryQueryList.remove(0);
                        billingClient.queryPurchaseHistoryAsync(t, AldeLiaIABBillingClient.this);
                    } else {
                        // In-app purchases are only merged into the cache. The subscription
                        // query's result then drives the restore report, which lists the whole
                        // cache with code 3.
                        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        addPurchaseList(result.getPurchasesList());

                        result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        handlePurchaseResult(result.getBillingResult(), result.getPurchasesList(), true);
                    }
                } else {
                    // Any failed step clears the remaining queue, so the chain stops and the
                    // restore is reported as unsuccessful with that step's description.
                    mPurchaseHistoryQueryList.clear();
                    handlePurchaseResult(billingResult, null, true);
                }
            }
        });
    }
}
