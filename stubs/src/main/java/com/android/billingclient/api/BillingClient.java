// Stand-in for the Google Play Billing Library (not the real SDK): a local store that answers on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Purchases end cancelled unless a test calls setPurchasesPaid(true). Paid purchases are signed
 * with SHA1withRSA by the store's own key (getStorePublicKey), kept owned until consumed, and
 * listed in the history for good.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build checks nothing here, so enablePendingPurchases can stay a no-op; the real builder
         * throws IllegalArgumentException when no listener is set or pending purchases are not
         * enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static boolean paid = false;
    private static KeyPair storeKey;
    private static int orders = 0;

    /** Test hook: whether the next purchases are paid (true) or cancelled (false, the default). */
    public static void setPurchasesPaid(boolean pay) {
        paid = pay;
    }

    /** The base64 public key that signs this store's purchases (the app's licence key). */
    public static synchronized String getStorePublicKey() {
        return Base64.encodeToString(key().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static synchronized KeyPair key() {
        if (storeKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                storeKey = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return storeKey;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Owned purchases and history live in each client object, so a new client starts with none,
     * unlike Play, which keeps them per account across clients.
     */
    private final List<Purchase> owned = new ArrayList<Purchase>();
    private final List<Purchase> history = new ArrayList<Purchase>();
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds on the next main-looper turn and onBillingServiceDisconnected is never
     * called here, unlike the real service, which can fail to bind or drop.
     */
    public void startConnection(final BillingClientStateListener l) {
        main.post(new Runnable() {
            public void run() {
                ready = true;
                l.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /**
     * No ready check here or in the other async calls: they answer OK even before startConnection,
     * where the real client answers SERVICE_DISCONNECTED. Every requested id also gets details,
     * while the real library answers only products the Play Console lists.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
        main.post(new Runnable() {
            public void run() {
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                for (String sku : params.skus) {
                    details.add(new SkuDetails(sku, params.type));
                }
                l.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        main.post(new Runnable() {
            public void run() {
                SkuDetails details = params.skuDetails;
                if (!paid) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                synchronized (BillingClient.this) {
                    for (Purchase p : owned) {
                        if (p.getSku().equals(details.getSku())) {
                            List<Purchase> mine = new ArrayList<Purchase>();
                            mine.add(p);
                            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), mine);
                            return;
                        }
                    }
                }
                List<Purchase> bought = new ArrayList<Purchase>();
                bought.add(buy(params));
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
            }
        });
        return result(BillingResponseCode.OK);
    }

    private synchronized Purchase buy(BillingFlowParams params) {
        SkuDetails details = params.skuDetails;
        int n = ++orders;
        Purchase purchase;
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA.LOCAL-" + n)
                    .put("packageName", context.getPackageName())
                    .put("productId", details.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + n + "-" + details.getSku())
                    .put("acknowledged", false)
                    .putOpt("obfuscatedAccountId", params.accountId)
                    .putOpt("obfuscatedProfileId", params.profileId).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key().getPrivate());
            signer.update(json.getBytes("UTF-8"));
            purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), details.type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        history.add(purchase);
        return purchase;
    }

    public synchronized Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_DISCONNECTED), ofType(owned, skuType));
    }

    private static List<Purchase> ofType(List<Purchase> purchases, String skuType) {
        List<Purchase> list = new ArrayList<Purchase>();
        for (Purchase p : purchases) {
            if (p.type.equals(skuType)) {
                list.add(p);
            }
        }
        return list;
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener l) {
        main.post(new Runnable() {
            public void run() {
                List<PurchaseHistoryRecord> records = new ArrayList<PurchaseHistoryRecord>();
                synchronized (BillingClient.this) {
                    for (Purchase p : ofType(history, skuType)) {
                        records.add(new PurchaseHistoryRecord(p));
                    }
                }
                l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
            }
        });
    }

    /**
     * Acknowledging changes nothing here: the purchase JSON keeps acknowledged false, while the
     * real library marks the purchase acknowledged.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        main.post(new Runnable() {
            public void run() {
                Purchase p = find(params.purchaseToken, false);
                l.onAcknowledgePurchaseResponse(result(p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        main.post(new Runnable() {
            public void run() {
                Purchase p = find(params.purchaseToken, true);
                l.onConsumeResponse(result(p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK),
                        params.purchaseToken);
            }
        });
    }

    private synchronized Purchase find(String token, boolean remove) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) {
                if (remove) {
                    owned.remove(p);
                }
                return p;
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        String message = code == BillingResponseCode.USER_CANCELED ? "purchase not paid"
                : code == BillingResponseCode.OK ? "" : "local store answer " + code;
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
