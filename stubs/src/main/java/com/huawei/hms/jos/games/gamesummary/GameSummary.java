// Stand-in for Huawei Game Service (not the real SDK): what the service knows of this game.
package com.huawei.hms.jos.games.gamesummary;

import android.net.Uri;

public class GameSummary {
    private final String appId;
    private final String gameName;
    private final boolean saveGameEnabled;
    private final int achievementCount;
    private final int rankingCount;

    public GameSummary(String appId, String gameName, boolean saveGameEnabled, int achievementCount, int rankingCount) {
        this.appId = appId;
        this.gameName = gameName;
        this.saveGameEnabled = saveGameEnabled;
        this.achievementCount = achievementCount;
        this.rankingCount = rankingCount;
    }

    public String getAppId() { return appId; }
    public String getGameName() { return gameName; }
    /**
     * Description and categories are null here and both images are the launcher icon, whereas the
     * service returns the game's configured values.
     */
    public String getDescInfo() { return null; }
    public String getFirstKind() { return null; }
    public String getSecondKind() { return null; }
    public boolean isSaveGameEnabled() { return saveGameEnabled; }
    public int getAchievementCount() { return achievementCount; }
    public int getRankingCount() { return rankingCount; }
    public Uri getGameIconUri() { return Uri.parse("android.resource://" + appId + "/mipmap/ic_launcher"); }
    public Uri getGameHdImgUri() { return getGameIconUri(); }
}
