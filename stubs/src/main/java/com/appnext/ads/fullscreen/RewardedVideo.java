// Stand-in for the Appnext SDK (not the real SDK): a rewarded video; the reward's parameters are kept as given.
package com.appnext.ads.fullscreen;

import android.content.Context;

public class RewardedVideo extends FullScreenVideo {
    public String transactionId;
    public String userId;
    public String rewardTypeCurrency;
    public String amountRewarded;
    public String customParameter;

    public RewardedVideo(Context context, String placementId, RewardedConfig config) {
        super(context, placementId, config);
    }

    public void setRewardsTransactionId(String id) {
        transactionId = id;
    }

    public void setRewardsUserId(String id) {
        userId = id;
    }

    public void setRewardsRewardTypeCurrency(String currency) {
        rewardTypeCurrency = currency;
    }

    public void setRewardsAmountRewarded(String amount) {
        amountRewarded = amount;
    }

    public void setRewardsCustomParameter(String parameter) {
        customParameter = parameter;
    }
}
