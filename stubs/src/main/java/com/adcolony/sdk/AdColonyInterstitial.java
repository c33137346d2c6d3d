// Stand-in for the AdColony SDK (not the real SDK): a filled ad; show opens it, pays a rewarded zone, then closes it.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    static final String REWARD_NAME = "credits";
    static final int REWARD_AMOUNT = 10;

    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private final AdColonyAdOptions options;
    boolean shown;
    boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.options = options;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean show() {
        if (shown || expired) {
            return false;
        }
        shown = true;
        final AdColonyInterstitial ad = this;
        AdColony.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
                // Here the pop-up options decide the reward, which is always 10 credits. In the
                // real SDK the zone's server-side settings decide it.
                if (options != null && (options.confirmation || options.results) && AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward(zoneId, REWARD_NAME, REWARD_AMOUNT, true));
                }
                listener.onClosed(ad);
            }
        });
        return true;
    }
}
