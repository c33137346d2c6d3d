// Stand-in for Huawei Ads Kit (not the real SDK): callbacks of a rewarded ad show.
package com.huawei.hms.ads.reward;

public class RewardAdStatusListener {
    public static final int ERROR_CODE_REUSED = 1;
    public static final int ERROR_CODE_NOT_LOADED = 2;
    public static final int ERROR_CODE_BACKGROUND = 3;

    public void onRewardAdClosed() {}
    public void onRewardAdFailedToShow(int errorCode) {}
    public void onRewardAdOpened() {}
    public void onRewarded(Reward reward) {}
}
