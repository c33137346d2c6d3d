/*
 * Wraps one BillingClient. startSetup creates and connects it, and each later flow (inventory,
 * purchase, consume) is guarded by mAsyncOperation, which flagStartAsync sets and the flow's final
 * callback clears. A purchase spans two callbacks: the SKU details answer opens the billing
 * screen, and the store's result arrives in onPurchasesUpdated. There the signature is checked
 * against mPublicKey before endPurchase reports it. mPurchaseListener marks the pending purchase
 * and is cleared by endPurchase, so that listener receives one report.
 */
package com.aldelia.plugin.playphoneutil.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.aldelia.plugin.Security;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing helper over the Play Billing client: setup, inventory, purchase and consume
 * flows, each answered through its listener with the store's response code (0 ok, 1 cancelled,
 * 7 already owned, ...) or a helper code. One flow runs at a time: starting another throws
 * IllegalStateException until it ends or flagEndAsync is called.
 */
public class IabHelper implements PurchasesUpdatedListener {
    static final String TAG = "IabHelper";
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKey;
    private boolean mDebug = false;
    private BillingClient mClient;
    /**
     * Name of the running flow, or null when none runs. It appears in the exception text when a
     * second flow is started.
     */
    private String mAsyncOperation = null;
    /**
     * Request code of the pending purchase, matched in handleActivityResult.
     */
    private int mRequestCode;
    /**
     * Non-null from launchPurchaseFlow until endPurchase or dispose.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    private void logDebug(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    private static IabResult result(BillingResult r) {
        // A successful result gets the fixed message "OK" instead of the client's debug message.
        return new IabResult(r.getResponseCode(), r.getResponseCode() == 0 ? "OK" : r.getDebugMessage());
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // mClient is set only here and cleared only by dispose. Setup can therefore run again
        // after dispose, but not before it.
        if (mClient != null) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The helper itself is the purchases listener, so every purchase update goes to
        // onPurchasesUpdated.
        mClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logDebug("Setup finished: " + billingResult.getResponseCode());
                // The listener gets the setup result whatever its code. A later disconnect is only
                // logged and starts no reconnection.
                listener.onIabSetupFinished(result(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");
            }
        });
    }

    private void flagStartAsync(String operation) {
        if (mClient == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation);
        }
        // A flow whose callback never arrives leaves this set until flagEndAsync is called.
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        // Owned purchases come synchronously from the client's local query, before any details are
        // requested. A SKU listed twice keeps the last purchase.
        for (com.android.billingclient.api.Purchase p
                : mClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            inv.purchases.put(p.getSku(), new Purchase(p));
        }
        List<String> skus = new ArrayList<String>();
        // Details are requested for the owned SKUs plus moreSkus, skipping empty names and
        // duplicates. Example: owned [a] and moreSkus [a, b] query [a, b]. When querySkuDetails is
        // false the list stays empty.
        if (querySkuDetails) {
            skus.addAll(inv.purchases.keySet());
            for (String sku : moreSkus) {
                if (sku.length() > 0 && !skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        mClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<com.android.billingclient.api.SkuDetails> list) {
                // A null list still ends the flow, and the inventory then holds only purchases.
                if (list != null) {
                    for (com.android.billingclient.api.SkuDetails d : list) {
                        inv.details.put(d.getSku(), new SkuDetails(d));
                    }
                }
                // The flag is cleared before the listener runs, so the listener may start the next
                // flow itself.
                flagEndAsync();
                listener.onQueryInventoryFinished(result(billingResult), inv);
            }
        });
    }

    public void launchPurchaseFlow(final Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        flagStartAsync("launchPurchaseFlow");
        // Both are kept for later callbacks: onPurchasesUpdated and handleActivityResult end this
        // purchase through them.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP).build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<com.android.billingclient.api.SkuDetails> list) {
                // Drops a details answer for a purchase that has already ended or been replaced,
                // e.g. cancelled through handleActivityResult, or after dispose.
                if (mPurchaseListener != listener) {
                    return;
                }
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    endPurchase(result(billingResult), null);
                } else if (list == null || list.isEmpty()) {
                    // An OK answer with no details means the store does not know the SKU, so it is
                    // reported as ITEM_UNAVAILABLE.
                    endPurchase(new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Unknown SKU"), null);
                } else {
                    BillingResult launched = mClient.launchBillingFlow(act,
                            BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                    // A successful launch leaves the purchase pending, and its outcome arrives in
                    // onPurchasesUpdated.
                    if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        endPurchase(result(launched), null);
                    }
                }
            }
        });
    }

    private void endPurchase(IabResult result, Purchase purchase) {
        // The listener is taken and cleared before the flag ends and before it is called. A
        // listener that starts a new purchase is therefore not cleared afterward.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
        // Updates that arrive while no purchase is pending are ignored.
        if (mPurchaseListener == null) {
            return;
        }
        // Only the first purchase in the update is reported.
        final Purchase purchase = (list == null || list.isEmpty()) ? null : new Purchase(list.get(0));
        if (purchase == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                || mPublicKey == null || mPublicKey.length() == 0) {
            endPurchase(result(billingResult), purchase);
            return;
        }
        Security.verifyPurchase(mPublicKey, purchase.purchase.getOriginalJson(), purchase.purchase.getSignature(),
                new Security.VerificationListener(purchase.purchase) {
                    @Override
                    public void onSignatureVerificationFailed(com.android.billingclient.api.Purchase p, String error) {
                        // A failed check reports -1003 and still hands over the purchase, so the
                        // caller can see which one failed.
                        endPurchase(new IabResult(IABHELPER_VERIFICATION_FAILED,
                                "Signature verification failed for sku " + p.getSku() + ": " + error), purchase);
                    }

                    @Override
                    public void onSignatureVerificationSuccess(com.android.billingclient.api.Purchase p) {
                        endPurchase(new IabResult(0, "Success"), purchase);
                    }
                });
    }

    /**
     * The store answers through onPurchasesUpdated; a cancelled result for the pending purchase's
     * request code ends that purchase here as cancelled by the helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pending purchase's request code is claimed, and any other result is left to
        // other handlers.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        // Other result codes are claimed but end nothing, because onPurchasesUpdated delivers the
        // outcome. After a cancel here, mPurchaseListener is null, so a later update for this
        // purchase is ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            endPurchase(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // A null purchase is answered at once with ITEM_NOT_OWNED and does not take the async
        // flag.
        if (purchase == null) {
            listener.onConsumeFinished(null, new IabResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                    "No purchase to consume."));
            return;
        }
        flagStartAsync("consume");
        mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Cleared before the listener runs, as in the inventory flow.
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, result(billingResult));
                    }
                });
    }

    /** The SKUs of every purchase the store lists as owned. */
    public ArrayList<String> getAllPurchases() throws RemoteException {
        // Throws RemoteException when setup has not produced a ready client. Otherwise it reads
        // the local purchase list synchronously.
        if (mClient == null || !mClient.isReady()) {
            throw new RemoteException("Billing service is not connected.");
        }
        ArrayList<String> skus = new ArrayList<String>();
        for (com.android.billingclient.api.Purchase p
                : mClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            skus.add(p.getSku());
        }
        return skus;
    }

    public void dispose() {
        logDebug("Disposing.");
        // Afterward startSetup may run again. Callbacks still pending find mPurchaseListener null.
        mClient = null;
        mPurchaseListener = null;
        mAsyncOperation = null;
    }
}
