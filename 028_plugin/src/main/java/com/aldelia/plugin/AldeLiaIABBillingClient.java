/*
 * Connects the Play Billing library to the IAPWrapper callbacks. The constructor builds and
 * connects a BillingClient on the main thread and reports the outcome through
 * IAPWrapper.onInitialized. initIAP then fills mProductMap from a JSON catalog, which every later
 * sku, type and consumability lookup reads, so it must run before the product, purchase and
 * consume calls. Sku detail and restore queries are chained: one query is sent, and each OK
 * response sends the next queued one until the combined result is reported. Purchase outcomes
 * arrive in onPurchasesUpdated, are merged into mPurchaseList, optionally consumed and
 * signature-checked, and then reported through IAPWrapper.onPayResult.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is its own listener for sku details, purchase updates and restore history, so the
 * chained queries all report back through the callback methods at the end of the class.
 */
public class AldeLiaIABBillingClient implements InterfaceIAP, SkuDetailsResponseListener, PurchasesUpdatedListener, PurchaseHistoryResponseListener {
    private static final String TAG = "AldeLiaIABBillingClient";

    /**
     * One catalog entry. CONSUMABLE and NON_CONSUMABLE both map to the INAPP sku type, and
     * SUBSCRIPTION maps to SUBS.
     */
    private class IABProduct {
        public static final int CONSUMABLE = 0;
        public static final int NON_CONSUMABLE = 1;
        public static final int SUBSCRIPTION = 2;

        /**
         * name is the key from the catalog's "items" object, and sku is that entry's "id" value.
         */
        public String name;
        public String sku;
        public int type;
    }

    private Context mContext = null;
    private String publicKey = null;
    /**
     * When true, or when no public key was supplied, purchases are reported without the
     * Security.verifyPurchase check.
     */
    private boolean userSideVerification = false;
    /**
     * When true, consumable purchases are consumed as soon as a purchase succeeds.
     */
    private boolean autoConsume = true;
    private BillingClient billingClient = null;
    /**
     * Keyed by product name, and cleared and refilled on each initIAP call.
     */
    private ConcurrentHashMap<String, IABProduct> mProductMap = new ConcurrentHashMap<>();
    // Pending sku detail queries, sent one at a time
    private List<SkuDetailsParams> mSkuDetailQueryList = new ArrayList<>();
    // Pending purchase history queries, sent one at a time
    private List<String> mPurchaseHistoryQueryList = new ArrayList<>();
    /**
     * Merged sku details with one entry per sku. A later response replaces an earlier entry for
     * the same sku.
     */
    private List<SkuDetails> mSkuDetailList = new ArrayList<>();
    /**
     * Purchases seen so far, with one entry per order id. It is used to find purchase tokens for
     * consumption and to list purchases on restore.
     */
    private List<Purchase> mPurchaseList = new ArrayList<>();
    /**
     * Buffer for getPurchaseHistory, created on first use. It is also the lock shared by that
     * method's two callbacks.
     */
    private List<Purchase> purchaseHistory;
    /**
     * Counts the INAPP and SUBS history responses received. The second response triggers the
     * report.
     */
    private int purchaseHistoryFlag;

    @Override
    public String getVersion() { return "0.0.1"; }

    @Override
    public void enableUserSideVerification(boolean enable) {
        userSideVerification = enable;
    }

    @Override
    public boolean isAutoConsume() {
        return autoConsume;
    }

    @Override
    public void setAutoConsume(boolean enable) { autoConsume = enable;}

    @Override
    public void consumeProduct(String consumeProductName) {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        // Owned in-app purchases are refreshed here so that a purchase from an earlier session can
        // still be found for consumption.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        addPurchaseList(result.getPurchasesList());

        String sku = getSkuByName(consumeProductName);
        // An unknown name yields an empty string, so the argument itself is then treated as a sku.
        // consumeProduct therefore accepts either a catalog name or a sku.
        if (0 == sku.length()) {
            sku = consumeProductName;
        }

        // Only CONSUMABLE entries pass this check. A sku that is not in the catalog also fails it.
        if (!isConsumable(sku)) {
            Log.d(TAG, sku + " is not consumeable");
            return;
        }

        Purchase purchase = findPurchaseBySku(sku);
        if (null == purchase) {
            Log.d(TAG, "can't find purchase");
            return;
        }

        // The consumption result is only logged. No IAPWrapper callback is sent for it.
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (BillingClient.BillingResponse.OK == responseCode) {
                    Log.d(TAG, "consume success");
                } else {
                    Log.d(TAG, "consume failed:"+responseCode);
                }
            }
        });
    }

    @Override
    public void getPurchaseHistory() {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }
        if (null == purchaseHistory) {
            purchaseHistory = new ArrayList<Purchase>();
        }
        purchaseHistory.clear();
        // The counter is reset so that the combined report fires once both responses of this call
        // have arrived. Each response is appended whatever its responseCode.
        purchaseHistoryFlag = 0;
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                // Both callbacks lock the same list so that appending and counting cannot
                // interleave. Whichever response arrives second raises the counter to 2 and sends
                // the merged list.
                synchronized (purchaseHistory) {
                    purchaseHistory.addAll(purchasesList);
                    purchaseHistoryFlag++;
                    if (purchaseHistoryFlag > 1) {
                        handlePurchaseHistory(purchaseHistory);
                    }
                }
            }
        });
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                synchronized (purchaseHistory) {
                    purchaseHistory.addAll(purchasesList);
                    purchaseHistoryFlag++;
                    if (purchaseHistoryFlag > 1) {
                        handlePurchaseHistory(purchaseHistory);
                    }
                }
            }
        });
    }

    /**
     * Wraps each purchase's original JSON into an array under "purchaseHistory", giving
     * {"purchaseHistory":[{...},{...}]}. A purchase whose JSON fails to parse is logged and left
     * out, and the others are still reported.
     */
    private synchronized void handlePurchaseHistory(List<Purchase> purchaseHistory) {
        JSONObject jObj = new JSONObject();
        JSONArray jArr = new JSONArray();
        for (Purchase p : purchaseHistory) {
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

    public AldeLiaIABBillingClient(Context ctx) {
        if (null != mContext) {
            Log.d(TAG, "AldeLiaIABBillingClient just need init once");
            return;
        }

        mContext = ctx;

        final AldeLiaIABBillingClient self = this;
        // The BillingClient is built and connected on the main thread. The null check stops a
        // second client being built if the runnable runs again.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != self.billingClient) {
                    return;
                }
                // Registering this instance as the listener routes launchBillingFlow results to
                // onPurchasesUpdated.
                self.billingClient = BillingClient.newBuilder(self.mContext).setListener(self).build();

                if (!self.billingClient.isReady()) {
                    Log.d(TAG, "BillingClient: Start connection...");
                    self.billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                            Log.d(TAG, "onBillingSetupFinished:" + billingResponseCode);
                            // Only an OK setup reports true. A later disconnection reports false
                            // through the same callback.
                            if (BillingClient.BillingResponse.OK == billingResponseCode) {
                                IAPWrapper.onInitialized(true);
                            } else {
                                IAPWrapper.onInitialized(false);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.d(TAG, "onBillingServiceDisconected");
                            IAPWrapper.onInitialized(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initStore(String extraInfo) {
    }

    /**
     * "items" is a JSON object whose keys are product names and whose values hold "id" and an
     * optional "type", while "key" holds the public key. For example,
     * {"coins":{"id":"c1","type":"consumable"},"vip":{"id":"v1","type":"subs"}} gives coins as
     * CONSUMABLE and vip as SUBSCRIPTION.
     */
    @Override
    public synchronized void initIAP(Map<String, String> productInfo, String callback) {
        mProductMap.clear();
        try {
            JSONObject item_data = new JSONObject(productInfo.get("items"));
            for (int i = 0; i < item_data.names().length(); i++) {
                IABProduct product = new IABProduct();
                product.name = item_data.names().getString(i);
                JSONObject obj = item_data.getJSONObject(product.name);
                product.sku = obj.getString("id");
                if (obj.has("type")) {
                    // The type is matched by lowercase prefix. "Non-Consumable" starts with "non"
                    // and becomes NON_CONSUMABLE, "Subscription" starts with "subs" and becomes
                    // SUBSCRIPTION, and anything else, or a missing type, becomes CONSUMABLE.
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
            // The public key is read only after every item has parsed. A JSONException leaves the
            // map with whatever entries were added before it and leaves publicKey unchanged.
            publicKey = productInfo.get("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one query for the INAPP skus (consumable and non-consumable) and one for the SUBS
     * skus, skipping any empty list, and sends the first. onSkuDetailsResponse sends the remaining
     * query and then reports the merged list.
     */
    @Override
    public synchronized void requestProducts() {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        SkuDetailsParams params = null;

        List<String> skus = getSkuList(BillingClient.SkuType.INAPP);
        if (skus.size() > 0) {
            params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
            mSkuDetailQueryList.add(params);
        }

        skus = getSkuList(BillingClient.SkuType.SUBS);
        if (skus.size() > 0) {
            params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build();
            mSkuDetailQueryList.add(params);
        }

        // A catalog with no skus returns here without calling any IAPWrapper callback.
        if (0 == mSkuDetailQueryList.size()) {
            Log.w(TAG, "sku detail query list size is 0");
            return;
        }
        try {
            params = mSkuDetailQueryList.remove(0);
            billingClient.querySkuDetailsAsync(params, this);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void purchase(String productName, int quantity) {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        // productName is matched against catalog skus, not names, and the same string is passed to
        // setSku, so callers pass a sku here. An empty result means the sku is not in the catalog.
        String skuType = getSkuType(productName);
        if (0 == skuType.length()) {
            Log.e(TAG, "can't find product:" + productName +" type");
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productName).setType(skuType).build();
        // mContext must be an Activity for this cast. Only a launch failure is reported here, and
        // the purchase outcome arrives later in onPurchasesUpdated.
        int respCode = billingClient.launchBillingFlow((Activity)mContext, params);
        Log.d(TAG, "launchBillingFlow result code:" + respCode);
        if (BillingClient.BillingResponse.OK != respCode) {
            IAPWrapper.onPayResult(this, 1, getDescriptionOfError(respCode));
        }
    }

    /**
     * Queues history queries for INAPP and SUBS and sends the first one. onPurchaseHistoryResponse
     * sends the SUBS query and then collects the owned purchases.
     */
    @Override
    public void restorePurchase() {
        if (null == billingClient || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }
        mPurchaseHistoryQueryList.add(BillingClient.SkuType.INAPP);
        mPurchaseHistoryQueryList.add(BillingClient.SkuType.SUBS);
        if (mPurchaseHistoryQueryList.size() > 0) {
            String s = mPurchaseHistoryQueryList.get(0);
            mPurchaseHistoryQueryList.remove(0);
            billingClient.queryPurchaseHistoryAsync(s, this);
        }
    }

    /**
     * Returns an empty string for OK. Any other code gives the number, a space and the text, so
     * ITEM_ALREADY_OWNED gives its code followed by " item already owned". Codes not listed give
     * the code followed by " error".
     */
    private String getDescriptionOfError(int errorCode) {
        String description = "";
        switch (errorCode) {
            case BillingClient.BillingResponse.OK:
                description = "";
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                description = "user canceled";
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                description = "service unavailable";
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                description = "billing unavailable";
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                description = "item unavailable";
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                description = "developer error";
                break;
            case BillingClient.BillingResponse.ERROR:
                description = "error";
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                description = "item already owned";
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                description = "item not owned";
                break;
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                description = "feature not support";
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                description = "service disconnected";
                break;
            default:
                description = "error";
                break;
        }
        if (BillingClient.BillingResponse.OK == errorCode) {
            return description;
        }

        return errorCode + " " + description;
    }

    /**
     * The INAPP type collects consumable and non-consumable skus. Any other type string collects
     * subscription skus.
     */
    private List<String> getSkuList(String type) {
        List<String> skus = new ArrayList<>();
        for (IABProduct value : mProductMap.values()) {
            if (type.equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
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
     * Compares skus case-insensitively, and the first matching entry decides the type. Returns an
     * empty string when nothing matches.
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

    /**
     * Compares names case-insensitively. The empty string returned on no match is what triggers
     * consumeProduct's sku fallback.
     */
    private String getSkuByName(String consumeProductName) {
        for (IABProduct value : mProductMap.values()) {
            if (value.name.equalsIgnoreCase(consumeProductName)) {
                return value.sku;
            }
        }

        return "";
    }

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
     * Shared by new purchases (isRestore false) and restores (isRestore true). OK merges the
     * purchases into mPurchaseList. A restore then reports each known purchase with code 3 and
     * completes, while a new purchase goes on to consumption and verification.
     */
    private void handlePurchaseResult(int responseCode, List<Purchase> purchaseList, boolean isRestore) {
        Log.d(TAG, "handlePurchaseResult:" + responseCode);
        switch (responseCode) {
            case BillingClient.BillingResponse.OK:
                Log.d(TAG, "purchase success");
                addPurchaseList(purchaseList);
                if (isRestore) {
                    final AldeLiaIABBillingClient self = this;
                    // A restore reports every purchase in mPurchaseList, including purchases that
                    // were merged earlier, such as those added by consumeProduct. On restore, a
                    // failed signature check is only logged.
                    for (Purchase purchase : mPurchaseList) {
                        if (!userSideVerification && !TextUtils.isEmpty(publicKey)) {
                            Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature(), new Security.VerificationListener(purchase) {
                                @Override
                                public void onSignatureVerificationFailed(Purchase purchase, String reason) {
                                    Log.w(TAG, "Signature verification failed for restored sku, error:" + reason);
                                }

                                @Override
                                public void onSignatureVerificationSuccess(Purchase purchase) {
                                    IAPWrapper.onPayResult(self, 3, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
                                }
                            });
                        } else {
                            IAPWrapper.onPayResult(self, 3, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
                        }
                    }
                    IAPWrapper.onRestoreComplete(true, "");
                } else {
                    purchaseVerifiAndNotify(purchaseList);
                }
                break;
            // A cancelled restore completes with false, and a cancelled purchase reports code 2.
            case BillingClient.BillingResponse.USER_CANCELED:
                Log.i(TAG, "User canceled the purchase");
                if (isRestore) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfError(responseCode));
                } else {
                    IAPWrapper.onPayResult(this, 2, getDescriptionOfError(responseCode));
                }
                break;
            // Every other code reports a restore failure or payment code 1, together with the
            // error description.
            default:
                if (isRestore) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfError(responseCode));
                } else {
                    IAPWrapper.onPayResult(this, 1, getDescriptionOfError(responseCode));
                }
        }
    }

    /**
     * Ignores a null list. For each new detail, existing entries with the same sku are removed,
     * scanning backwards so removals do not shift indices still to be visited, and then the detail
     * is appended.
     */
    private void addSkuDetailList(List<SkuDetails> skuDetailsList) {
        if (null == skuDetailsList) {
            return;
        }

        for (SkuDetails details : skuDetailsList) {
            for (int i = mSkuDetailList.size() - 1; i >= 0; i--) {
                if (mSkuDetailList.get(i).getSku().equals(details.getSku())) {
                    mSkuDetailList.remove(i);
                }
            }

            mSkuDetailList.add(details);
        }
    }

    /**
     * Applies the same replace-then-append rule as the sku details list, keyed by order id. A null
     * list is ignored.
     */
    private void addPurchaseList(List<Purchase> purchaseList) {
        if (null == purchaseList) {
            return;
        }
        for (Purchase purchase : purchaseList) {
            for (int i = mPurchaseList.size() - 1; i >= 0; i--) {
                if (mPurchaseList.get(i).getOrderId().equals(purchase.getOrderId())) {
                    mPurchaseList.remove(i);
                }
            }

            mPurchaseList.add(purchase);
        }
    }

    /**
     * A null list, such as an OK response with no purchases, is reported as failure code 1. Each
     * purchase may be consumed first and is then reported with code 0, either after the signature
     * check or directly.
     */
    private void purchaseVerifiAndNotify(List<Purchase> purchaseList) {
        if (null == purchaseList) {
            IAPWrapper.onPayResult(this, 1, "purchase failed");
            return;
        }
        for (Purchase purchase: purchaseList) {
            final AldeLiaIABBillingClient self = this;
            if (autoConsume && isConsumable(purchase.getSku())) {
                billingClient.consumeAsync(purchase.getPurchaseToken(), (responseCode, purchaseToken) -> {
                    // The token lookup only shapes the log message. handlePurchaseResult merged
                    // these purchases before calling here, so their tokens are normally found.
                    Purchase p = findPurchaseByToken(purchaseToken);
                    if (null == p) {
                        Log.d(TAG, "consume failed:"+responseCode);
                    } else {
                        Log.d(TAG, "consume " + p.getSku() + " response:" + responseCode);
                    }
                });
            }

            // The library-side signature check runs only when user-side verification is off and a
            // public key was given. A failed check is reported as code 1 with the reason.
            if (!userSideVerification && !TextUtils.isEmpty(publicKey)) {
                Log.d(TAG, "user side verification disable");
                Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature(), new Security.VerificationListener(purchase) {
                    @Override
                    public void onSignatureVerificationFailed(Purchase purchase, String reason) {
                        IAPWrapper.onPayResult(self, 1, "Signature verification failed for sku, error:"+reason);
                    }

                    @Override
                    public void onSignatureVerificationSuccess(Purchase purchase) {
                        IAPWrapper.onPayResult(self, 0, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
                    }
                });
            } else {
                Log.d(TAG, "user side verification enable");
                IAPWrapper.onPayResult(self, 0, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
            }
        }
    }

    /**
     * Returns the first purchase whose sku matches case-insensitively, or null if none does.
     */
    private Purchase findPurchaseBySku(String sku) {
        for (Purchase p : mPurchaseList) {
            if (p.getSku().equalsIgnoreCase(sku)) {
                return p;
            }
        }
        return null;
    }

    private Purchase findPurchaseByToken(String token) {
        for (Purchase p : mPurchaseList) {
            if (p.getPurchaseToken().equalsIgnoreCase(token)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Converts each detail to a JSON object and reports the whole array with code 0. priceValue
     * divides micros by one million, so 1990000 micros becomes 1.99. A JSONException is logged and
     * no callback is sent.
     */
    private void sendSkuDetailListToNative() {
        try {
            JSONArray jList = new JSONArray();
            for (SkuDetails details : mSkuDetailList) {
                JSONObject obj = new JSONObject();
                obj.put("id", details.getSku());
                obj.put("title", details.getTitle());
                obj.put("desc", details.getDescription());
                obj.put("price", details.getPrice());
                obj.put("currencyCode", details.getPriceCurrencyCode());
                obj.put("priceValue", details.getPriceAmountMicros()/1000000.0);
                jList.put(obj);
            }
            IAPWrapper.onRequestResult(this, 0, "", jList.toString());
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * purchases can be null, and purchaseVerifiAndNotify reports that case as a failure.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        handlePurchaseResult(responseCode, purchases, false);
    }

    /**
     * Drives the restore chain. The history list itself is not used, only its response code. Once
     * the queue is empty, owned INAPP purchases are merged, and the SUBS query's result and
     * response code decide the restore outcome.
     */
    @Override
    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
        if (BillingClient.BillingResponse.OK == responseCode) {
            if (mPurchaseHistoryQueryList.size() > 0) {
                String s = mPurchaseHistoryQueryList.get(0);
                mPurchaseHistoryQueryList.remove(0);
                billingClient.queryPurchaseHistoryAsync(s, this);
            } else {
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                addPurchaseList(result.getPurchasesList());

                result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                handlePurchaseResult(result.getResponseCode(), result.getPurchasesList(), true);

            }
        } else {
            // A failed step drops the remaining queued queries and completes the restore with
            // false.
            mPurchaseHistoryQueryList.clear();
            handlePurchaseResult(responseCode, null, true);
        }
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        Log.d(TAG, "onSkuDetailsResponse:" + responseCode);
        switch (responseCode) {
            // Each OK response merges its details and either sends the next queued query or, when
            // none remain, reports everything gathered.
            case BillingClient.BillingResponse.OK:
                addSkuDetailList(skuDetailsList);
                if (mSkuDetailQueryList.size() > 0) {
                    SkuDetailsParams params = mSkuDetailQueryList.get(0);
                    mSkuDetailQueryList.remove(0);
                    billingClient.querySkuDetailsAsync(params, this);
                } else {
                    sendSkuDetailListToNative();
                }
                break;
            default:
                // A failed query reports code 1 with the error description and an empty product
                // list.
                IAPWrapper.onRequestResult(this, 1, getDescriptionOfError(responseCode), "");
                break;
        }
    }
}
