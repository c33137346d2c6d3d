// Stand-in for the Fyber SDK 8 (not the real SDK): the coins earned since the last currency request.
package com.fyber.currency;

public class VirtualCurrencyResponse {
    private final double deltaOfCoins;
    private final String currencyId;
    private final String currencyName;
    private final String latestTransactionId;

    public VirtualCurrencyResponse(double deltaOfCoins, String currencyId, String currencyName, String latestTransactionId) {
        this.deltaOfCoins = deltaOfCoins;
        this.currencyId = currencyId;
        this.currencyName = currencyName;
        this.latestTransactionId = latestTransactionId;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getLatestTransactionId() {
        return latestTransactionId;
    }
}
