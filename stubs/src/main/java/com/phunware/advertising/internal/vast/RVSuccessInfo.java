// Stand-in for Phunware Advertising (not the real SDK): the reward of a rewarded video watched to its end.
package com.phunware.advertising.internal.vast;

import java.util.HashMap;

public class RVSuccessInfo {
    private final int amount;
    private final String currencyId;
    private final int remainingViews;
    private final HashMap<String, String> customData;

    public RVSuccessInfo(int amount, String currencyId, int remainingViews, HashMap<String, String> customData) {
        this.amount = amount;
        this.currencyId = currencyId;
        this.remainingViews = remainingViews;
        this.customData = customData;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public int getRemainingViews() {
        return remainingViews;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }
}
