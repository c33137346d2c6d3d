// Stand-in for SOOMLA Grow (not the real SDK): a local Highway that connects once it has both keys, records the store and social reports in the log (tag "GrowHighway") and keeps the finished purchases for the insights.
package com.soomla.highway.lite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GrowHighway {
    static final String TAG = "GrowHighway";
    private static final GrowHighway instance = new GrowHighway();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Integer> purchaseHours = new ArrayList<Integer>();
    private boolean connected;

    public static GrowHighway getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String gameKey, String envKey, String referrer, final HighwayEventListener listener) {
        final boolean keys = gameKey != null && gameKey.length() > 0 && envKey != null && envKey.length() > 0;
        Log.i(TAG, "initialize " + gameKey + " " + envKey + " " + referrer);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHighwayInitialized();
                connected = keys;
                if (keys) {
                    listener.onHighwayConnected();
                } else {
                    listener.onHighwayDisconnected();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Hours of the day (0..23) at which purchases finished. */
    public List<Integer> getPurchaseHours() {
        return purchaseHours;
    }

    private void report(String what) {
        Log.i(TAG, what);
    }

    public void onBillingSupported() {
        report("billing supported");
    }

    public void onBillingNotSupported() {
        report("billing not supported");
    }

    public void onMarketPurchaseStarted(String productId) {
        report("purchase started " + productId);
    }

    public void onMarketPurchaseCancelled(String productId) {
        report("purchase cancelled " + productId);
    }

    public void onMarketPurchaseFailed() {
        report("purchase failed");
    }

    public void onMarketPurchaseFinished(String productId, long priceMicros, String currency) {
        purchaseHours.add(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        report("purchase finished " + productId + " " + priceMicros + " " + currency);
    }

    public void onRestoreTransactionsStarted() {
        report("restore started");
    }

    public void onRestoreTransactionsFinished(boolean success) {
        report("restore finished " + success);
    }

    public void onVerificationFailed() {
        report("verification failed");
    }

    public void onVerificationTimeout() {
        report("verification timeout");
    }

    public void onUnexpectedErrorOccurred() {
        report("unexpected error");
    }

    public void onLoginStarted(Social.Provider provider) {
        report("login started " + provider);
    }

    public void onLoginCancelled(Social.Provider provider) {
        report("login cancelled " + provider);
    }

    public void onLoginFailed(Social.Provider provider) {
        report("login failed " + provider);
    }

    public void onLoginFinished(Social.Provider provider, String profileId) {
        report("login finished " + provider + " " + profileId);
    }

    public void onLogoutStarted(Social.Provider provider) {
        report("logout started " + provider);
    }

    public void onLogoutFailed(Social.Provider provider) {
        report("logout failed " + provider);
    }

    public void onLogoutFinished(Social.Provider provider) {
        report("logout finished " + provider);
    }

    public void onGetContactsStarted(Social.Provider provider) {
        report("contacts started " + provider);
    }

    public void onGetContactsFailed(Social.Provider provider) {
        report("contacts failed " + provider);
    }

    public void onGetContactsFinished(Social.Provider provider) {
        report("contacts finished " + provider);
    }

    public void onSocialActionStarted(Social.Provider provider, Social.ActionType action) {
        report("social action started " + provider + " " + action);
    }

    public void onSocialActionCancelled(Social.Provider provider, Social.ActionType action) {
        report("social action cancelled " + provider + " " + action);
    }

    public void onSocialActionFailed(Social.Provider provider, Social.ActionType action) {
        report("social action failed " + provider + " " + action);
    }

    public void onSocialActionFinished(Social.Provider provider, Social.ActionType action) {
        report("social action finished " + provider + " " + action);
    }
}
