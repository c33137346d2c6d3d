// Stand-in for the Bee7 SDK (not the real SDK): a reward the game wall grants.
package com.bee7.sdk.common;

public class Reward {
    private final String appId;
    private final int bee7Points;
    private final int virtualCurrencyAmount;
    private final boolean capped;
    private final long campaignId;
    private final boolean videoReward;

    public Reward(String appId, int bee7Points, int virtualCurrencyAmount, boolean capped, long campaignId, boolean videoReward) {
        this.appId = appId;
        this.bee7Points = bee7Points;
        this.virtualCurrencyAmount = virtualCurrencyAmount;
        this.capped = capped;
        this.campaignId = campaignId;
        this.videoReward = videoReward;
    }

    public String getAppId() {
        return appId;
    }

    public int getBee7Points() {
        return bee7Points;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    public boolean isCapped() {
        return capped;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public boolean isVideoReward() {
        return videoReward;
    }

    @Override
    public String toString() {
        return "Reward{app=" + appId + ", points=" + bee7Points + ", amount=" + virtualCurrencyAmount
                + ", campaign=" + campaignId + ", capped=" + capped + ", video=" + videoReward + "}";
    }
}
