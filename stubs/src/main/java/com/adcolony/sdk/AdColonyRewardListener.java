// Stand-in for the AdColony SDK (not the real SDK): receives rewards.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
