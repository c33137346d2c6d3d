/*
 * Wraps the HMS in-app purchase client for a native host. Every public request first checks that
 * the purchase environment was confirmed ready. It then calls the client asynchronously and
 * reports each outcome through sendToNative as an HMSResult tagged with a kind number: 1
 * environment, 2 purchase, 3 consume, 4 owned purchases, 5 products, 6 purchase records. configure
 * must run first, because it starts the environment check that sets bIAPReady and fills the
 * name-to-product map that product queries are built from. Product and owned-purchase queries walk
 * the three price types one after another, gather results into shared lists, and report once after
 * the subscription step. Purchases that need the user launch a resolution activity, and its answer
 * comes back through onActivityResult.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMSIAP extends HMSBase
{
    private final static String TAG = "HMSIAP";
    /**
     * Request codes passed to startResolutionForResult. onActivityResult uses them to pick out its
     * own results and returns false for any other code, so these values must not collide with
     * codes used elsewhere in the host activity.
     */
    private final static int RCEnvCheck = 19601;
    private final static int RCPurchase = 19602;
    private final static int RCPurchaseWithPrice = 19603;

    /**
     * One item read from the config. The type constants are passed directly as IAP price types in
     * genProductInfoReq and compared with ProductInfo.getPriceType, so their values 0, 1 and 2
     * must match the client's numbering. Their order also drives the type-by-type query chains,
     * which count upward from CONSUMABLE to SUBSCRIPTION.
     */
    private class HMSIAPProduct {
        public static final int CONSUMABLE = 0;
        public static final int NON_CONSUMABLE = 1;
        public static final int SUBSCRIPTION = 2;
        public String name;
        public String sku;
        /**
         * Left at the int default 0, which is CONSUMABLE, when an item has no "type".
         */
        public int type;
    }

    /**
     * Holds the raw purchase data string and its signature exactly as returned by an
     * owned-purchase query. hmsPurchases2Json serialises these pairs.
     */
    private class HMSPurchase {
        public String purchaseData;
        public String purchaseSignature;
    }

    /**
     * Public key from the config "key" entry. While it stays empty, owned-purchase signatures are
     * accepted without a check.
     */
    private String pubKey = "";
    private boolean autoConsume = true;

    /**
     * Becomes true only in the environment-check success callback, or when the environment
     * resolution returns code 0. The shown code never sets it back to false.
     */
    private boolean bIAPReady = false;
    /**
     * Products gathered by the requestProducts chain. purchase looks items up only here, so a
     * product list must have been loaded before a purchase can find anything.
     */
    private List<ProductInfo> mProducts = new Vector<ProductInfo>();
    /**
     * Keyed by the config item name, not by sku.
     */
    private Map<String, HMSIAPProduct> mHMSIAPProductMap = new HashMap<String, HMSIAPProduct>();
    /**
     * Shared by the owned-purchase and purchase-record chains. Each public entry point clears it
     * before its chain starts filling it.
     */
    private List<HMSPurchase> ownedPurchases = new ArrayList<HMSPurchase>();

    public HMSIAP(Context ctx) {
        super(ctx);
    }

    /**
     * A null config returns before the environment check, so bIAPReady stays false and every later
     * request is only logged.
     */
    @Override
    public void configure(JSON config) {

        if (null == config) {
            logd(TAG, "config is null");
            return;
        }

        // 1.hms app gallery connect should be configured correctly
        // 2.client id should also be configured
        IAPEnvCheck();

        // 3.read iap data from the config
        JSON jVal = config.get("key");
        // The environment check above only starts an async task and bIAPReady is set later in its
        // callback. Until then, any request is logged and dropped, while the key and items here
        // are read right away.
        if (!jVal.isNull()) {
            this.pubKey = jVal.getStringValue();
        }
        
        // "items" is an object whose keys become product names; each value carries an "id" and an
        // optional "type".
        jVal = config.get("items");
        if (!jVal.isNull()) {
            Map<String, JSON> itemMap = jVal.getObjectElements();
            for (Map.Entry<String, JSON> entry : itemMap.entrySet()) {
                HMSIAPProduct product = new HMSIAPProduct();
                product.name = entry.getKey();

                // set the product id
                jVal = entry.getValue().get("id");
                // An item without an id is skipped entirely, so it never reaches the map and is
                // never queried.
                if (null == jVal) {
                    loge(TAG, "iap item id is null");
                    continue;
                } else{
                    product.sku = jVal.getStringValue();
                }

                // set product type
                jVal = entry.getValue().get("type");
                if (null != jVal) {
                    // Types are matched by case-insensitive prefix, with "non" tested before
                    // "subs". For example, "Non_Consumable" gives NON_CONSUMABLE, "subscription"
                    // gives SUBSCRIPTION, and "consumable" or any other text gives CONSUMABLE.
                    String ptype = jVal.getStringValue().toLowerCase();
                    if (ptype.startsWith("non")) {
                        product.type = HMSIAPProduct.NON_CONSUMABLE;
                    }else if (ptype.startsWith("subs")) {
                        product.type = HMSIAPProduct.SUBSCRIPTION;
                    } else {
                        product.type = HMSIAPProduct.CONSUMABLE;
                    }
                }
                // A repeated name replaces the earlier entry in the HashMap.
                mHMSIAPProductMap.put(product.name, product);
            }
        }
    }
    
    /**
     * Starts the product query chain at the consumable type. A single kind-5 result carrying every
     * gathered product is sent only after the subscription step finishes.
     */
    public void requestProducts() {
        if (!bIAPReady) {
            logd(TAG, "IAP Env is not ready");
            return;
        }
        // Cleared so that a repeated request does not append duplicates to the list purchase
        // searches.
        mProducts.clear();
        reqProductsByType(genProductInfoReq(HMSIAPProduct.CONSUMABLE));
    }
    
    /**
     * Accepts either a config item name or a sku. An item that is not in the loaded product list
     * gets a kind-2 result with code 1 and a "not exist" message.
     */
    public void purchase(final String skuOrName) {
        if (!bIAPReady) {
            logd(TAG, "IAP Env is not ready");
            return;
        }

        ProductInfo pi = getProductInfo(skuOrName);
        if (null == pi) {
            HMSResult rst = HMSResult.createIAPResult(2, 1);
            rst.setMessage(skuOrName + " not exist");
            sendToNative(rst);
            return;
        }

        // The price type comes from the loaded ProductInfo rather than from the config, so it
        // matches what the store returned.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(pi.getProductId());
        req.setPriceType(pi.getPriceType());
        reqPurchase(req);
    }

    /**
     * Takes a JSON string; absent fields default to "" and priceType to 0. For example,
     * {"productId":"x","amount":"1.00"} gives a request with currency "" and priceType 0.
     * Malformed JSON is reported as kind 2 with code 1 and the parser message.
     */
    public void purchaseWithPrice(String json) {
        if (!bIAPReady) {
            logd(TAG, "IAP Env is not ready");
            return;
        }

        JSONObject jObj = null;
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        try{
            jObj = new JSONObject(json);
            req.setCurrency(jObj.optString("currency", ""));
            req.setPriceType(jObj.optInt("priceType", 0));
            req.setSdkChannel(jObj.optString("sdkChannel", ""));
            req.setProductName(jObj.optString("productName", ""));
            req.setAmount(jObj.optString("amount", ""));
            req.setProductId(jObj.optString("productId", ""));
            req.setServiceCatalog(jObj.optString("serviceCatalog", ""));
            req.setCountry(jObj.optString("country", ""));
            req.setReservedInfor(jObj.optString("reservedInfor", ""));
            req.setDeveloperPayload(jObj.optString("developerPayload", ""));
        } catch (JSONException e) {
            HMSResult rst = HMSResult.createIAPResult(2, 1);
            rst.setMessage(e.getMessage());
            sendToNative(rst);
            return;
        }
        reqPurchaseWithPrice(req);
    }

    /**
     * Clears the shared list and runs the owned-purchase chain across all three price types. It
     * reports kind 4 with an "ownedPurchases" array.
     */
    public void requestOwnedPurchases() {
        if (!bIAPReady) {
            logd(TAG, "IAP Env is not ready");
            return;
        }
        ownedPurchases.clear();
        reqOwnedPurchasesByType(genOwnedPurchasesReq(HMSIAPProduct.CONSUMABLE));
    }

        /**
         * The token identifies one owned purchase; the outcome is reported as kind 3 whether the
         * call succeeds or fails.
         */
        public void consume(final String purchaseToken) {
        if (!bIAPReady) {
            logd(TAG, "IAP Env is not ready");
            return;
        }
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // set purchaseToken of product that has been purchased
        req.setPurchaseToken(purchaseToken);
        reqConsume(req);
    }

    /**
     * Same flow as requestOwnedPurchases, but it uses the purchase-record query and reports kind 6
     * with an "ownedPurchaseRecords" array.
     */
    public void requestOwnedPurchaseRecords() {
        if (!bIAPReady) {
            logd(TAG, "IAP Env is not ready");
            return;
        }

        ownedPurchases.clear();
        reqOwnedPurchaseRecordsByType(genOwnedPurchasesReq(HMSIAPProduct.CONSUMABLE));
    }

    // MARK:Internal  
    private void IAPEnvCheck() {
        // With no activity, the check never starts and bIAPReady stays false.
        Activity activity = getActivity();
        if (null == activity) {
            loge(TAG, "activity is null");
            return;
        }

        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Success marks the environment ready and reports kind 1 with the client's return
                // code.
                bIAPReady = true;
                sendToNative(HMSResult.createIAPResult(1, result.getReturnCode()));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // Only status code 60050 that carries a resolution launches a resolution
                    // activity, whose answer returns to onActivityResult under RCEnvCheck. Other
                    // API status codes are reported as kind 1 with that code, and non-API
                    // exceptions as code 1 with the exception message.
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(getActivity(), RCEnvCheck);
                            } catch (IntentSender.SendIntentException exp) {
                                HMSResult rst = HMSResult.createIAPResult(1, 1);
                                rst.setMessage(exp.getMessage());
                                sendToNative(rst);
                            }
                        } else {
                            sendToNative(HMSResult.createIAPResult(1, status.getStatusCode()));
                        } 
                    } else {
                        sendToNative(HMSResult.createIAPResult(1, status.getStatusCode()));
                    } 
                } else {
                    HMSResult rst = HMSResult.createIAPResult(1, 1);
                    rst.setMessage(e.getMessage());
                    sendToNative(rst);
                } 
            }
        });
    }
    
    /**
     * Collects the skus of configured products whose type equals priceType. For example, with gold
     * as consumable sku g1 and vip as subscription sku v1, priceType 0 yields [g1] and priceType 2
     * yields [v1].
     */
    private ProductInfoReq genProductInfoReq(int priceType) {
        List<String> productIdList = new ArrayList<String>();
        for (HMSIAPProduct p :mHMSIAPProductMap.values()) {
            if (priceType == p.type) {
                productIdList.add(p.sku);
            }
        }
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIdList);
        return req;
    }
    
    /**
     * Recursive step of the product chain for types 0, 1 and 2. A type with no configured skus
     * skips the client call and moves straight on. For example, a config holding only
     * subscriptions makes two local skips and then a single query for type 2.
     */
    private void reqProductsByType(final ProductInfoReq req) {
        final int priceType = req.getPriceType();
        if (req.getProductIds().isEmpty()) {
            if (priceType < HMSIAPProduct.SUBSCRIPTION) {
                reqProductsByType(genProductInfoReq(priceType + 1));
            } else {
                // Reached when the last type has no skus. It still reports everything gathered by
                // earlier steps.
                HMSResult rst = HMSResult.createIAPResult(5, 0);
                rst.setJsonInfo(products2Json(mProducts));
                sendToNative(rst);
            }
            return;
        }

        Task<ProductInfoResult> task = Iap.getIapClient(getActivity()).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the product information.
                List<ProductInfo> productList = result.getProductInfoList();
                if (null != productList && !productList.isEmpty()) {
                    // Results add up across types because mProducts is cleared only in
                    // requestProducts.
                    mProducts.addAll(productList);
                }

                // The next type is requested only from inside this callback, so the queries run
                // strictly one after another.
                if (priceType < HMSIAPProduct.SUBSCRIPTION) {
                    reqProductsByType(genProductInfoReq(priceType + 1));
                } else {
                    HMSResult rst = HMSResult.createIAPResult(5, 0);
                    rst.setJsonInfo(products2Json(mProducts));
                    sendToNative(rst);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure at any step ends the chain with a kind-5 error result. Non-API
                // exceptions use code 1, and products already gathered stay in mProducts for
                // purchase lookups.
                int retCode = 1;
                String msg = "";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    retCode = apiException.getStatusCode();
                }
                msg = e.getMessage();
                HMSResult rst = HMSResult.createIAPResult(5, retCode);
                rst.setMessage(msg);
                sendToNative(rst);
            }
        });
    }

    /**
     * Builds {"products":[...]} with one object per product in list order. Prices in micros are
     * wrapped as JSON numbers, and subscription fields are added only for the subscription price
     * type.
     */
    private String products2Json(List<ProductInfo> productInfos) {
        JSON root = new JSON();
        JSON[] jsonProducts = new JSON[productInfos.size()];
        for (int i=0; i<productInfos.size(); i++) {
            ProductInfo pi = productInfos.get(i);
            JSON jObj = new JSON();
            String value = null;

            // set product info
            jObj.put("productName", pi.getProductName());
            jObj.put("productId", pi.getProductId());
            jObj.put("productDesc", pi.getProductDesc());
            jObj.put("price", pi.getPrice());
            jObj.put("microsPrice", new JSON(pi.getMicrosPrice()));

            // An unrecognised price type falls into the default branch together with CONSUMABLE
            // and is labelled "consumable".
            switch (pi.getPriceType()){
            case HMSIAPProduct.CONSUMABLE:
            default:
                jObj.put("type", "consumable");
                break;
            case HMSIAPProduct.NON_CONSUMABLE:
                jObj.put("type", "non_consumable");
                break;
            case HMSIAPProduct.SUBSCRIPTION:
                jObj.put("type", "subscribe");
                break;
            }

            jObj.put("originalLocalPrice", pi.getOriginalLocalPrice());
            jObj.put("originalMicroPrice", new JSON(pi.getOriginalMicroPrice()));
            jObj.put("currency", pi.getCurrency());

            // set subscription info
            if (HMSIAPProduct.SUBSCRIPTION == pi.getPriceType()) {

                // The optional string fields below are added only when non-null, so the native
                // side must handle keys being absent.
                jObj.put("subPeriod", pi.getSubPeriod());

                // get intro price
                value = pi.getSubSpecialPrice();
                if (null != value) {
                    jObj.put("subSpecialPrice", value);
                }

                value = pi.getSubSpecialPrice();
                if (null != value) {
                    jObj.put("subSpecialPrice", value);
                }
                jObj.put("subSpecialPriceMicros", new JSON(pi.getSubSpecialPriceMicros()));

                // get subscription cycles
                value = pi.getSubSpecialPeriod();
                if (null != value) {
                    jObj.put("subSpecialPeriod", value);
                }
                jObj.put("subSpecialPeriodCycles", new JSON(pi.getSubSpecialPeriodCycles()));

                // get free trial period
                value = pi.getSubFreeTrialPeriod();
                if (null != value) {
                    jObj.put("subFreeTrialPeriod", value);
                }

                // get subscription group ID
                value = pi.getSubGroupId();
                if (null != value) {
                    jObj.put("subGroupId", value);
                }

                // get subscription group title
                value = pi.getSubGroupTitle();
                if (null != value) {
                    jObj.put("subGroupTitle", value);
                }
                // get subscription group rank
                jObj.put("subProductLevel",new JSON(pi.getSubProductLevel()));
            }

            jsonProducts[i] = jObj;
        }
        root.put("products", new JSON(jsonProducts));
        return root.toString();
    }

    /**
     * A config name is first turned into its sku, and any other string is treated as a sku. For
     * example, "gold" becomes "g1" before the scan. The linear scan returns the first product with
     * that id, or null when the product list is not loaded.
     */
    private ProductInfo getProductInfo(String skuOrName) {
        if (mHMSIAPProductMap.containsKey(skuOrName)) {
            skuOrName = mHMSIAPProductMap.get(skuOrName).sku;
        }

        for (int i=0; i<mProducts.size(); i++) {
            ProductInfo pi = mProducts.get(i);
            if (skuOrName.equals(pi.getProductId())) {
                return pi;
            }
        }

        return null;
    }

    /**
     * The purchase intent alone does not complete a purchase. When its status carries a
     * resolution, the checkout activity is launched with RCPurchase and the final outcome arrives
     * through onActivityResult. A failure to create the intent or launch it is reported as kind 2.
     */
    private void reqPurchase(PurchaseIntentReq req) {
        Task<PurchaseIntentResult> task = Iap.getIapClient(getActivity()).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(getActivity(), RCPurchase);
                    } catch (IntentSender.SendIntentException exp) {
                        HMSResult rst = HMSResult.createIAPResult(2, 1);
                        rst.setMessage(exp.getMessage());
                        sendToNative(rst);
                    }
                } 
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int retCode = 1;
                String msg = "";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    retCode = apiException.getStatusCode();
                }
                msg = e.getMessage();
                HMSResult rst = HMSResult.createIAPResult(2, retCode);
                rst.setMessage(msg);
                sendToNative(rst);
            }
        });
    }

    /**
     * The checkout is launched with RCPurchaseWithPrice only when HMSCipherUtil.doCheck accepts
     * the returned payment data and signature under pubKey. Its result is handled in
     * onActivityResult alongside normal purchases.
     */
    private void reqPurchaseWithPrice(PurchaseIntentWithPriceReq req) {
        Task<PurchaseIntentResult> task = Iap.getIapClient(getActivity()).createPurchaseIntentWithPrice(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                String paymentData = result.getPaymentData();
                String paymentSignature = result.getPaymentSignature();
                if(HMSCipherUtil.doCheck(paymentData, paymentSignature, pubKey))
                {
                    Status status = result.getStatus();
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(getActivity(), RCPurchaseWithPrice);
                        } catch (IntentSender.SendIntentException exp) {
                            HMSResult rst = HMSResult.createIAPResult(2, 1);
                            rst.setMessage(exp.getMessage());
                            sendToNative(rst);
                        }
                    } 
                }          
            }        
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int retCode = 1;
                String msg = "";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    retCode = apiException.getStatusCode();
                    // API failures also log the status error string before the kind-2 result is
                    // sent.
                    loge(TAG, "purchaseprice %s", status.getErrorString());
                }
                msg = e.getMessage();
                HMSResult rst = HMSResult.createIAPResult(2, retCode);
                rst.setMessage(msg);
                sendToNative(rst);
            }     
        });
    }

    /**
     * On success, the client's own return code and error message are forwarded as kind 3. Failures
     * use the API status code, or 1 for other exceptions.
     */
    private void reqConsume(ConsumeOwnedPurchaseReq req) {
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(getActivity()).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                int retCode = result.getReturnCode();
                HMSResult rst = HMSResult.createIAPResult(3, retCode);
                rst.setMessage(result.getErrMsg());
                sendToNative(rst);        
            }       
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int retCode = 1;
                String msg = "";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    retCode = apiException.getStatusCode();
                }
                msg = e.getMessage();
                HMSResult rst = HMSResult.createIAPResult(3, retCode);
                rst.setMessage(msg);
                sendToNative(rst);
            }    
        });
    }

    /**
     * Only the price type is set, so each request asks for all owned items of that one type.
     */
    private OwnedPurchasesReq genOwnedPurchasesReq(int priceType) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        return req;
    }

    /**
     * Same chain as the product query, through types 0, 1 and 2. Here the client is called for
     * every type, because there is no empty-list shortcut.
     */
    private void reqOwnedPurchasesByType(final OwnedPurchasesReq req) {
        final int priceType = req.getPriceType();

        Task<OwnedPurchasesResult> task = Iap.getIapClient(getActivity()).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if ((result != null) && (result  .getInAppPurchaseDataList() != null)) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i ++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // The signature list is read at the same index as the data list, so the
                        // two are treated as parallel.
                        String inAppSignature = result.getInAppSignature().get(i);
                        // Verify signature with public key(optional)
                        if (pubKey.isEmpty()
                                || HMSCipherUtil.doCheck(inAppPurchaseData, inAppSignature, pubKey))
                        {
                            // A purchase is kept when no key is configured or its signature passes
                            // the check. A rejected purchase is only logged and left out of the
                            // report.
                            ownedPurchases.add(createHMSPurchase(inAppPurchaseData, inAppSignature));
                        } else {
                            loge(TAG, "signature check failed");
                        }
                    }
                }

                if (priceType < HMSIAPProduct.SUBSCRIPTION) {
                    reqOwnedPurchasesByType(genOwnedPurchasesReq(priceType + 1));
                } else {
                    // Only the subscription step reports, and it sends every purchase gathered
                    // across the three types.
                    HMSResult rst = HMSResult.createIAPResult(4,0);
                    rst.setJsonInfo(hmsPurchases2Json("ownedPurchases",ownedPurchases));
                    sendToNative(rst);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int retCode = 1;
                String msg = "";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    retCode = apiException.getStatusCode();
                }
                msg = e.getMessage();
                // A failure at any type stops the chain and reports kind 4 with no purchase list.
                HMSResult rst = HMSResult.createIAPResult(4, retCode);
                rst.setMessage(msg);
                sendToNative(rst);
            }
        });
    }

    /**
     * Mirrors reqOwnedPurchasesByType with the purchase-record query and reports kind 6. It also
     * filters by signature in the same way.
     */
    private void reqOwnedPurchaseRecordsByType(final OwnedPurchasesReq req) {
        final int priceType = req.getPriceType();
        Task<OwnedPurchasesResult> task = Iap.getIapClient(getActivity()).obtainOwnedPurchaseRecord(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if ((result != null) && (result.getInAppPurchaseDataList() != null)) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        if (pubKey.isEmpty() 
                            || HMSCipherUtil.doCheck(inAppPurchaseData, inAppSignature, pubKey)) 
                        {   
                            ownedPurchases.add(createHMSPurchase(inAppPurchaseData, inAppSignature));
                        } else {
                            loge(TAG, "signature check failed");
                        }
                    }
                }

                if (priceType < HMSIAPProduct.SUBSCRIPTION) {
                    reqOwnedPurchaseRecordsByType(genOwnedPurchasesReq(priceType + 1));
                } else {
                    HMSResult rst = HMSResult.createIAPResult(6,0);
                    rst.setJsonInfo(hmsPurchases2Json("ownedPurchaseRecords",ownedPurchases));
                    sendToNative(rst);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int retCode = 1;
                String msg = "";
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    retCode = apiException.getStatusCode();
                }
                msg = e.getMessage();
                HMSResult rst = HMSResult.createIAPResult(6, retCode);
                rst.setMessage(msg);
                sendToNative(rst);
            }
        });
    }

    /**
     * Adds only the non-null data and signature fields. A JSONException yields "", which
     * onActivityResult treats as having no JSON info to attach.
     */
    private String purchaseInfo2Json(PurchaseResultInfo purchaseResultInfo)
    {
        String jsonStr = "";
        try{
            JSONObject obj = new JSONObject();
            String value = purchaseResultInfo.getInAppPurchaseData();
            if (null != value){
                obj.put("inAppPurchaseData", value);
            }
            value = purchaseResultInfo.getInAppDataSignature();
            if (null != value){
                obj.put("inAppDataSignature", value);
            }
            jsonStr = obj.toString();
        } catch (JSONException e) {
            jsonStr = "";
        }
        return jsonStr;
    }

    private HMSPurchase createHMSPurchase(String data, String signature) {
        HMSPurchase p = new HMSPurchase();
        p.purchaseData = data;
        p.purchaseSignature = signature;
        return p;
    }

    /**
     * Produces {name:[{"inAppPurchaseData":...,"inAppDataSignature":...},...]}, where an empty
     * list gives an empty array. A JSONException yields "".
     */
    private String hmsPurchases2Json(String name,List<HMSPurchase> purchases) {
        String jsonStr = "";
        try {
            JSONArray jPurchases = new JSONArray();
            for (HMSPurchase purchase :purchases) {
                JSONObject jPurchase = new JSONObject();
                jPurchase.put("inAppPurchaseData", purchase.purchaseData);
                jPurchase.put("inAppDataSignature", purchase.purchaseSignature);
                jPurchases.put(jPurchase);
            }
            JSONObject root = new JSONObject();
            root.put(name, jPurchases);
            jsonStr = root.toString();
        } catch (JSONException e) {
            jsonStr = "";
        }
        return jsonStr;
    }

    /**
     * Returns false for request codes it does not own, so the host can pass them on. For its own
     * three codes, it always sends exactly one result and returns true.
     */
    @Override
    public boolean onActivityResult(int req, int res, Intent data) {

        if (RCEnvCheck != req && RCPurchase != req && RCPurchaseWithPrice != req) {
            return false;
        }

        int rstType = 1;
        int retCode = 0;
        String msg = "";
        String jsonInfo = "";
        // The environment resolution reports as kind 1, and both purchase flows report as kind 2.
        switch (req) {
        case RCEnvCheck:
            rstType = 1;
            break;
        case RCPurchase:
        case RCPurchaseWithPrice:
            rstType = 2;
            break;
        default:
            return false;
        }

        // A missing intent is reported as code 1 and is not parsed.
        if (null == data) {
            retCode = 1;
            msg = "intent data is null";
            HMSResult rst = HMSResult.createIAPResult(rstType, retCode);
            rst.setMessage(msg);
            sendToNative(rst);
            return true;
        }

        switch(req){
        case RCEnvCheck:
            // A missing "returnCode" extra counts as failure 1. Only 0 marks the environment
            // ready.
            retCode = data.getIntExtra("returnCode", 1);
            if (retCode == 0) {
                bIAPReady = true;
            }
            break;
        case RCPurchase:
        case RCPurchaseWithPrice:
            // Both purchase flows parse the intent the same way. Code 0 attaches the purchase data
            // and signature as JSON, the listed codes get a fixed message, and any other code is
            // passed on with no message.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(getActivity()).parsePurchaseResultInfoFromIntent(data);
            retCode  = purchaseResultInfo.getReturnCode();
            switch (retCode) {
            case 60000:
                msg = "cancelled";
                break;
            case 60051:
                msg = "have owned";
                break;
            case 0:
                jsonInfo = purchaseInfo2Json(purchaseResultInfo);
                break;
            case -1:
                msg = "failed";
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        HMSResult rst = HMSResult.createIAPResult(rstType, retCode);
        // Empty message or JSON strings mean the field was never filled, so nothing is set on the
        // result.
        if (!msg.isEmpty()) {
            rst.setMessage(msg);
        }

        if (!jsonInfo.isEmpty()) {
            rst.setJsonInfo(jsonInfo);
        }

        sendToNative(rst);
        return true;
    }
}
