// Stand-in for Huawei Game Service (not the real SDK): the player's place in a ranking over one time span.
package com.huawei.hms.jos.games.ranking;

public class RankingVariant {
    private final int timeDimension;
    private final long rawScore;
    private final String scoreTips;

    public RankingVariant(int timeDimension, long rawScore, String scoreTips) {
        this.timeDimension = timeDimension;
        this.rawScore = rawScore;
        this.scoreTips = scoreTips;
    }

    public int timeDimension() { return timeDimension; }
    public long getPlayerRawScore() { return rawScore; }
    public String getPlayerDisplayScore() { return String.valueOf(rawScore); }
    public String getPlayerScoreTips() { return scoreTips; }
    /** The local player is the ranking's only player. */
    public long getPlayerRank() { return 1; }
    public String getDisplayRanking() { return "1"; }
    public long getRankTotalScoreNum() { return 1; }
}
