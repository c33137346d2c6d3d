// Stand-in for Huawei Ads Kit (not the real SDK): callbacks of a rewarded ad load.
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardAdFailedToLoad(int errorCode) {}
    public void onRewardedLoaded() {}
}
