// Stand-in for the Amazon In-App Purchasing SDK (not the real SDK): a local store that answers on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The local user is signed in with the device's country as marketplace. Purchases fail (the user
 * did not pay) unless a test calls setPurchasesPaid(true); paid receipts are kept, and
 * getPurchaseUpdates(false) returns those that no earlier call returned.
 */
public final class PurchasingService {
    /**
     * Always true here. The real SDK sets it from whether the app runs in the sandbox test
     * environment.
     */
    public static final boolean IS_SANDBOX_MODE = true;

    private static final UserData USER = new UserData("local-user", Locale.getDefault().getCountry());
    private static PurchasingListener listener;
    private static boolean paid = false;
    private static final List<Receipt> receipts = new ArrayList<Receipt>();
    private static final Set<String> fulfilled = new HashSet<String>();
    private static int updatesSent = 0;
    private static int requests = 0;

    private PurchasingService() {
    }

    /** Test hook: whether the next purchases are paid (true) or fail unpaid (false, the default). */
    public static void setPurchasesPaid(boolean pay) {
        paid = pay;
    }

    /** Whether notifyFulfillment marked this receipt fulfilled. */
    public static synchronized boolean isFulfilled(String receiptId) {
        return fulfilled.contains(receiptId);
    }

    public static void registerListener(Context context, PurchasingListener l) {
        listener = l;
    }

    private static synchronized String nextId() {
        return "request-" + (++requests);
    }

    /**
     * Request ids are plain strings here, while the real SDK returns RequestId objects.
     */
    public static String getUserData() {
        final String id = nextId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER));
            }
        });
        return id;
    }

    public static String getProductData(final Set<String> skus) {
        String id = nextId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Map<String, Product> products = new HashMap<String, Product>();
                for (String sku : skus) {
                    products.put(sku, new Product(sku));
                }
                // Every requested SKU comes back as a product and none is unavailable. The real
                // store lists unknown SKUs as unavailable.
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                        new HashSet<String>(), products));
            }
        });
        return id;
    }

    public static String purchase(final String sku) {
        final String id = nextId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!paid) {
                    listener.onPurchaseResponse(new PurchaseResponse(id, USER, null, PurchaseResponse.RequestStatus.FAILED));
                    return;
                }
                Receipt receipt;
                synchronized (PurchasingService.class) {
                    receipt = new Receipt("receipt-" + (receipts.size() + 1), sku);
                    receipts.add(receipt);
                }
                listener.onPurchaseResponse(new PurchaseResponse(id, USER, receipt, PurchaseResponse.RequestStatus.SUCCESSFUL));
            }
        });
        return id;
    }

    public static String getPurchaseUpdates(final boolean reset) {
        final String id = nextId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                List<Receipt> page;
                synchronized (PurchasingService.class) {
                    page = new ArrayList<Receipt>(receipts.subList(reset ? 0 : updatesSent, receipts.size()));
                    updatesSent = receipts.size();
                }
                // hasMore is always false here, so all receipts come in one page.
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, page, false));
            }
        });
        return id;
    }

    /**
     * The result argument is ignored, and the receipt is always marked fulfilled.
     */
    public static synchronized String notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfilled.add(receiptId);
        return nextId();
    }
}
