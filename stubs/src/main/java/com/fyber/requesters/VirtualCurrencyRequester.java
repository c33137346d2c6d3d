// Stand-in for the Fyber SDK 8 (not the real SDK): the currency server. It keeps the coins granted in memory, and each request answers, on the main looper, with those granted since the last one.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {
    public static final String CURRENCY_ID = "coins";

    private static double granted;
    private static double claimed;
    private static int transactions;
    private final VirtualCurrencyCallback callback;
    private String currencyId = CURRENCY_ID;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    static void grant(double coins) {
        granted += coins;
        transactions++;
    }

    public VirtualCurrencyRequester forCurrencyId(String currencyId) {
        this.currencyId = currencyId;
        return this;
    }

    /**
     * Answers from the in-memory counters; the SDK asks the currency server over the network.
     */
    public void request(Context context) {
        Requester.post(new Runnable() {
            @Override
            public void run() {
                if (!Fyber.isStarted()) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (!CURRENCY_ID.equals(currencyId)) {
                    callback.onError(new VirtualCurrencyErrorResponse("Unknown currency id " + currencyId));
                } else {
                    double delta = granted - claimed;
                    claimed = granted;
                    callback.onSuccess(new VirtualCurrencyResponse(delta, CURRENCY_ID, "Coins", "transaction-" + transactions));
                }
            }
        });
    }
}
