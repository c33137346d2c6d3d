// Stand-in for Huawei Game Service (not the real SDK): one achievement of the player, as last written.
package com.huawei.hms.jos.games.achievement;

import android.net.Uri;

import com.huawei.hms.jos.games.player.Player;

public class Achievement {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_GROW = 2;
    public static final int STATE_REACHED = 1;
    public static final int STATE_VISUALIZED = 2;
    public static final int STATE_HIDDEN = 3;

    private final String id;
    private final int type;
    private final int reachedSteps;
    private final int state;
    private final long recentUpdateTime;
    private final Player player;

    public Achievement(String id, int type, int reachedSteps, int state, Player player) {
        this.id = id;
        this.type = type;
        this.reachedSteps = reachedSteps;
        this.state = state;
        this.recentUpdateTime = System.currentTimeMillis();
        this.player = player;
    }

    public String getId() { return id; }
    public String getDisplayName() { return id; }
    public String getDescInfo() { return ""; }
    public int getType() { return type; }
    /**
     * The total step count is always 0 here, even for TYPE_GROW, where the SDK gives the total set
     * for the growth achievement.
     */
    public int getAllSteps() { return 0; }
    public int getReachedSteps() { return reachedSteps; }
    public String getLocaleAllSteps() { return "0"; }
    public String getLocaleReachedSteps() { return String.valueOf(reachedSteps); }
    public int getState() { return state; }
    public long getRecentUpdateTime() { return recentUpdateTime; }
    public Uri getReachedThumbnailUri() { return null; }
    public Uri getVisualizedThumbnailUri() { return null; }
    public Player getGamePlayer() { return player; }
}
