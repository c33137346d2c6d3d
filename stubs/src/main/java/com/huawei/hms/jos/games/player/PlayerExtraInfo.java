// Stand-in for Huawei Game Service (not the real SDK): the player's play time and age checks.
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final String playerId;
    private final int playerDuration;

    public PlayerExtraInfo(String playerId, int playerDuration) {
        this.playerId = playerId;
        this.playerDuration = playerDuration;
    }

    public String getPlayerId() { return playerId; }
    public int getPlayerDuration() { return playerDuration; }
    /**
     * Always true here; the SDK reports the player's actual status.
     */
    public boolean getIsAdult() { return true; }
    public boolean getIsRealName() { return true; }
}
