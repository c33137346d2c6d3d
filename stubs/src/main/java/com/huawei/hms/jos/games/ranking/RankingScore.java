// Stand-in for Huawei Game Service (not the real SDK): one player's score in a ranking.
package com.huawei.hms.jos.games.ranking;

import com.huawei.hms.jos.games.player.Player;

public class RankingScore {
    private final int timeDimension;
    private final long rawScore;
    private final String scoreTips;
    private final long timestamp;
    private final Player owner;

    public RankingScore(int timeDimension, long rawScore, String scoreTips, long timestamp, Player owner) {
        this.timeDimension = timeDimension;
        this.rawScore = rawScore;
        this.scoreTips = scoreTips;
        this.timestamp = timestamp;
        this.owner = owner;
    }

    public int getTimeDimension() { return timeDimension; }
    public long getPlayerRawScore() { return rawScore; }
    public String getRankingDisplayScore() { return String.valueOf(rawScore); }
    public String getScoreTips() { return scoreTips; }
    public long getScoreTimestamp() { return timestamp; }
    public Player getScoreOwnerPlayer() { return owner; }
    /** The local player is the ranking's only player. */
    public long getPlayerRank() { return 1; }
    public String getDisplayRank() { return "1"; }
    public int describeContents() { return 0; }
}
