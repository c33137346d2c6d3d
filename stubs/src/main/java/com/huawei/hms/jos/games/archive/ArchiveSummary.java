// Stand-in for Huawei Game Service (not the real SDK): the description of one cloud save.
package com.huawei.hms.jos.games.archive;

import com.huawei.hms.jos.games.player.Player;

public class ArchiveSummary {
    private final String id;
    private final String descInfo;
    private final long activeTime;
    private final long currentProgress;
    private final long recentUpdateTime;
    private final boolean hasThumbnail;
    private final Player player;

    public ArchiveSummary(String id, String descInfo, long activeTime, long currentProgress, boolean hasThumbnail, Player player) {
        this.id = id;
        this.descInfo = descInfo;
        this.activeTime = activeTime;
        this.currentProgress = currentProgress;
        // The update time is the device clock when this object is built, not a time reported by
        // the game service.
        this.recentUpdateTime = System.currentTimeMillis();
        this.hasThumbnail = hasThumbnail;
        this.player = player;
    }

    public String getId() { return id; }
    public String getFileName() { return id; }
    public String getDescInfo() { return descInfo; }
    public long getActiveTime() { return activeTime; }
    public long getCurrentProgress() { return currentProgress; }
    public long getRecentUpdateTime() { return recentUpdateTime; }
    public boolean hasThumbnail() { return hasThumbnail; }
    public Player getGamePlayer() { return player; }
}
