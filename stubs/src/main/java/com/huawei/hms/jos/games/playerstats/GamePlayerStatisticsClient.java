// Stand-in for Huawei Game Service (not the real SDK): statistics of the play sessions reported for the player.
package com.huawei.hms.jos.games.playerstats;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.GameData;

public class GamePlayerStatisticsClient {
    private final GameData data;

    public GamePlayerStatisticsClient(GameData data) {
        this.data = data;
    }

    /**
     * isRealTime is ignored; every figure comes from the sessions counted in GameData, not from
     * the server.
     */
    public Task<GamePlayerStatistics> getGamePlayerStatistics(boolean isRealTime) {
        int average = data.sessions == 0 ? 0 : (int) (data.playedMillis / 60000 / data.sessions);
        int days = data.lastPlayed == 0 ? 0 : (int) ((System.currentTimeMillis() - data.lastPlayed) / 86400000L);
        return Task.fromResult(new GamePlayerStatistics(average, days, data.sessions));
    }
}
