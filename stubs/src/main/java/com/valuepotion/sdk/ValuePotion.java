// Stand-in for the ValuePotion SDK (not the real SDK): interstitials cache once the client is initialised with an id, open and close on the main looper; tracking and user data are recorded in the log (tag "ValuePotion").
package com.valuepotion.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ValuePotion {
    public interface ValuePotionListener {
        void onCachedInterstitial(ValuePotion valuePotion, String placement);

        void onClosedInterstitial(ValuePotion valuePotion, String placement);

        void onFailedToCacheInterstitial(ValuePotion valuePotion, String placement, String error);

        void onFailedToOpenInterstitial(ValuePotion valuePotion, String placement, String error);

        void onReadyToOpenInterstitial(ValuePotion valuePotion, String placement);

        void onRequestedOpen(ValuePotion valuePotion, String placement, String url);

        void onRequestedPurchase(ValuePotion valuePotion, String placement, VPPurchase purchase);

        void onRequestedReward(ValuePotion valuePotion, String placement, ArrayList<VPReward> rewards);
    }

    static final String TAG = "ValuePotion";
    private static ValuePotion instance = new ValuePotion(null);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String clientId;
    private final Set<String> cached = new HashSet<String>();
    private ValuePotionListener listener;

    private ValuePotion(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Every tracking and user-data call ends here and only writes a log line; the ValuePotion SDK
     * reports them to its servers.
     */
    private static void record(String what) {
        Log.i(TAG, what);
    }

    /**
     * The secret key and activity are ignored here.
     */
    public static void init(Activity activity, String clientId, String secretKey) {
        instance = new ValuePotion(clientId);
        record("init " + clientId);
    }

    /**
     * Only logs the sender id; no push registration is made here.
     */
    public static void initGCM(Activity activity, String senderId) {
        record("gcm " + senderId);
    }

    public static ValuePotion getInstance() {
        return instance;
    }

    public static void setTest(boolean test) {
        record("test " + test);
    }

    public void setListener(ValuePotionListener valuePotionListener) {
        listener = valuePotionListener;
    }

    public boolean hasCachedInterstitial(String placement) {
        return cached.contains(placement);
    }

    public void cacheInterstitial(Activity activity, final String placement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clientId == null || clientId.length() == 0 || placement == null) {
                    if (listener != null) {
                        listener.onFailedToCacheInterstitial(ValuePotion.this, placement, "not initialized");
                    }
                    return;
                }
                // No ad content is loaded; the placement is only marked as cached.
                cached.add(placement);
                if (listener != null) {
                    listener.onCachedInterstitial(ValuePotion.this, placement);
                }
            }
        });
    }

    /**
     * Nothing is shown here: ready is reported at once and closed on a later main-loop turn, and
     * open, purchase and reward requests never fire.
     */
    public void openInterstitial(Activity activity, final String placement) {
        if (listener == null) {
            return;
        }
        if (!cached.remove(placement)) {
            listener.onFailedToOpenInterstitial(this, placement, "no cached interstitial");
            return;
        }
        listener.onReadyToOpenInterstitial(this, placement);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosedInterstitial(ValuePotion.this, placement);
            }
        });
    }

    public void trackEvent(String eventName) {
        record("event " + eventName);
    }

    public void trackEvent(String eventName, double value) {
        record("event " + eventName + " " + value);
    }

    public void trackEvent(String category, String eventName, String label, double value) {
        record("event " + category + "/" + eventName + "/" + label + " " + value);
    }

    public void trackPurchaseEvent(String eventName, double amount, String currency, String orderId, String productId) {
        trackPurchaseEvent(null, eventName, null, amount, currency, orderId, productId, null, null);
    }

    public void trackPurchaseEvent(String eventName, double amount, String currency, String orderId, String productId,
            String campaignId, String contentId) {
        trackPurchaseEvent(null, eventName, null, amount, currency, orderId, productId, campaignId, contentId);
    }

    public void trackPurchaseEvent(String category, String eventName, String label, double amount, String currency,
            String orderId, String productId, String campaignId, String contentId) {
        record("purchase " + category + "/" + eventName + "/" + label + " " + amount + " " + currency + " order "
                + orderId + " product " + productId + " campaign " + campaignId + " content " + contentId);
    }

    public static void setUserId(String userId) {
        record("user id " + userId);
    }

    public static void setUserServerId(String serverId) {
        record("user server " + serverId);
    }

    public static void setUserBirth(String birth) {
        record("user birth " + birth);
    }

    public static void setUserGender(String gender) {
        record("user gender " + gender);
    }

    public static void setUserLevel(double level) {
        record("user level " + level);
    }

    public static void setUserFriends(double friends) {
        record("user friends " + friends);
    }

    public static void setUserAccountType(String accountType) {
        record("user account " + accountType);
    }
}
