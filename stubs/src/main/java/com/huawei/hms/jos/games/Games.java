// Stand-in for Huawei Game Service (not the real SDK): hands out the game clients of a signed-in player.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.playerstats.GamePlayerStatisticsClient;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.HashMap;
import java.util.Map;

public class Games {
    private static final Map<String, GameData> DATA = new HashMap<>();

    static synchronized GameData data(AuthHuaweiId account) {
        GameData d = DATA.get(account.getOpenId());
        if (d == null) {
            d = new GameData(account);
            DATA.put(account.getOpenId(), d);
        }
        d.account = account;
        return d;
    }

    /**
     * These getters ignore the activity, which the real SDK uses; clients made for the same openId
     * share one GameData, so what one records the others see.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, AuthHuaweiId account) {
        return new AchievementsClient(data(account));
    }

    public static EventsClient getEventsClient(Activity activity, AuthHuaweiId account) {
        return new EventsClient(data(account));
    }

    public static PlayersClient getPlayersClient(Activity activity, AuthHuaweiId account) {
        return new PlayersClient(data(account));
    }

    public static RankingsClient getRankingsClient(Activity activity, AuthHuaweiId account) {
        return new RankingsClient(data(account));
    }

    public static ArchivesClient getArchiveClient(Activity activity, AuthHuaweiId account) {
        return new ArchivesClient(data(account));
    }

    public static GamePlayerStatisticsClient getGamePlayerStatsClient(Activity activity, AuthHuaweiId account) {
        return new GamePlayerStatisticsClient(data(account));
    }

    public static GameSummaryClient getGameSummaryClient(Activity activity, AuthHuaweiId account) {
        return new GameSummaryClient(activity, account == null ? null : data(account));
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient(activity);
    }
}
