// Stand-in for Huawei IAP (not the real SDK): the store answers unpaid (every payment is cancelled) unless a test's own
// payWith(key) makes it pay; it then signs each purchase with that key (SHA256withRSA, base64) and keeps what was bought.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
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
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IapClient {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_FAILED = -1;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_OWNED = 60051;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    private static final int CONSUMABLE = 0;
    private static final int SUBSCRIPTION = 2;
    private static final int NOT_SIGNED_IN = 60050;

    private static class Purchase {
        String productId;
        int priceType;
        String token;
        String data;
        String signature;
        boolean consumed;
    }

    private final Activity activity;
    private PrivateKey payingKey;
    private JSONObject pendingOrder;
    private final List<Purchase> purchases = new ArrayList<>();

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** A test's own call: from now on payments go through, signed with this key; null makes the store unpaid again. */
    public void payWith(PrivateKey key) {
        payingKey = key;
    }

    /** Ready while the app is signed in; signed out, the sign-in screen resolves it. */
    public Task<IsEnvReadyResult> isEnvReady() {
        // Only sign-in is checked here; the real isEnvReady also fails where the account's country
        // or region does not offer in-app purchases.
        if (!HuaweiIdAuthManager.isSignedIn(activity)) {
            Intent signIn = new Intent("com.huawei.hms.account.SIGN_IN");
            return Task.fromException(new IapApiException(new Status(NOT_SIGNED_IN, "account not signed in", signIn)));
        }
        return Task.fromResult(new IsEnvReadyResult(ORDER_STATE_SUCCESS));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        // Every id asked for gets a product, even one never configured, whereas the real store
        // answers only with products set up for the app.
        for (String id : req.getProductIds()) {
            list.add(new ProductInfo(id, req.getPriceType()));
        }
        return Task.fromResult(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return paymentScreen(order(req.getProductId(), req.getPriceType(), null), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        JSONObject order = order(req.getProductId(), req.getPriceType(), req.getDeveloperPayload());
        try {
            order.put("productName", req.getProductName()).put("amount", req.getAmount())
                    .put("currency", req.getCurrency()).put("country", req.getCountry());
        } catch (JSONException e) {
            return Task.fromException(e);
        }
        return paymentScreen(order, sign(order.toString()));
    }

    /** The payment screen answers the order that opened it last. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // The data Intent is never read, unlike the real SDK, which takes the result from the
        // Intent the payment screen returns; opening two purchases before parsing leaves only the
        // later one to answer.
        JSONObject order = pendingOrder;
        pendingOrder = null;
        if (order == null) {
            return new PurchaseResultInfo(ORDER_STATE_FAILED, null, null);
        }
        if (payingKey == null) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
        }
        Purchase p = new Purchase();
        p.productId = order.optString("productId");
        p.priceType = order.optInt("kind");
        for (Purchase owned : purchases) {
            if (!owned.consumed && owned.productId.equals(p.productId)) {
                return new PurchaseResultInfo(ORDER_PRODUCT_OWNED, null, null);
            }
        }
        p.token = UUID.randomUUID().toString();
        try {
            order.put("purchaseToken", p.token).put("orderId", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
        } catch (JSONException e) {
            return new PurchaseResultInfo(ORDER_STATE_FAILED, null, null);
        }
        p.data = order.toString();
        p.signature = sign(p.data);
        purchases.add(p);
        return new PurchaseResultInfo(ORDER_STATE_SUCCESS, p.data, p.signature);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (Purchase p : purchases) {
            if (!p.consumed && p.priceType == CONSUMABLE && p.token.equals(req.getPurchaseToken())) {
                p.consumed = true;
                return Task.fromResult(new ConsumeOwnedPurchaseResult(ORDER_STATE_SUCCESS, "success"));
            }
        }
        return Task.fromException(new IapApiException(new Status(ORDER_PRODUCT_NOT_OWNED, "product not owned", null)));
    }

    /**
     * The whole list comes back at once, with no continuation token to page through as the real
     * obtainOwnedPurchases has.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return owned(req.getPriceType(), false);
    }

    /** The history: consumed purchases, and every subscription. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        return owned(req.getPriceType(), true);
    }

    private Task<OwnedPurchasesResult> owned(int priceType, boolean records) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.priceType == priceType && (records ? p.consumed || priceType == SUBSCRIPTION : !p.consumed)) {
                data.add(p.data);
                signatures.add(p.signature);
            }
        }
        return Task.fromResult(new OwnedPurchasesResult(data, signatures));
    }

    private JSONObject order(String productId, int priceType, String developerPayload) {
        JSONObject order = new JSONObject();
        try {
            order.put("productId", productId).put("kind", priceType).put("developerPayload", developerPayload);
        } catch (JSONException e) {
            // the keys are fixed and the values plain, so put does not fail
        }
        return order;
    }

    private Task<PurchaseIntentResult> paymentScreen(JSONObject order, String signature) {
        pendingOrder = order;
        Intent screen = new Intent("com.huawei.hms.iap.PAY").putExtra("order", order.toString());
        return Task.fromResult(new PurchaseIntentResult(new Status(ORDER_STATE_SUCCESS, "success", screen), order.toString(), signature));
    }

    /** An empty signature while unpaid: no key, nothing signed. */
    private String sign(String content) {
        if (payingKey == null) {
            return "";
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(payingKey);
            s.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
