// Stand-in for the Bee7 SDK (not the real SDK): what the game wall reports to the app.
package com.bee7.gamewall.interfaces;

import com.bee7.sdk.common.Reward;

public interface Bee7GameWallManager {
    void onGiveReward(Reward reward);

    void onAvailableChange(boolean available);

    void onVisibleChange(boolean visible, boolean isGameWall);

    boolean onGameWallWillClose();

    void onReportingId(String reportingId, long reportingIdTs);
}
