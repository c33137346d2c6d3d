// Stand-in for Huawei Game Service (not the real SDK): the signed-in player as the game service shows it.
package com.huawei.hms.jos.games.player;

import android.net.Uri;

public class Player {
    private final String displayName;
    private final String playerId;
    private final String signTs;
    private final int level;

    public Player(String displayName, String playerId, String signTs, int level) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.signTs = signTs;
        this.level = level;
    }

    public String getDisplayName() { return displayName; }
    public String getPlayerId() { return playerId; }
    public String getSignTs() { return signTs; }
    /**
     * Always null here; the SDK gives a signature that a server checks along with signTs.
     */
    public String getPlayerSign() { return null; }
    public Uri getIconImageUri() { return null; }
    public Uri getHiResImageUri() { return null; }
    public int getLevel() { return level; }
}
