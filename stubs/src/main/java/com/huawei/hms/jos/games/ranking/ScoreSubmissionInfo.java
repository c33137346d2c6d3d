// Stand-in for Huawei Game Service (not the real SDK): what a score submission did, per time span.
package com.huawei.hms.jos.games.ranking;

public class ScoreSubmissionInfo {
    public static class Result {
        public final String displayScore;
        public final boolean isBest;
        public final long playerRawScore;
        public final String scoreTips;

        public Result(long playerRawScore, boolean isBest, String scoreTips) {
            // The display score is the raw score as plain text here, whereas the service formats
            // it by the ranking's settings.
            this.displayScore = String.valueOf(playerRawScore);
            this.isBest = isBest;
            this.playerRawScore = playerRawScore;
            this.scoreTips = scoreTips;
        }
    }

    private final String playerId;
    private final String rankingId;
    private final Result[] results;

    public ScoreSubmissionInfo(String playerId, String rankingId, Result[] results) {
        this.playerId = playerId;
        this.rankingId = rankingId;
        this.results = results;
    }

    public String getPlayerId() { return playerId; }
    public String getRankingId() { return rankingId; }

    public Result getSubmissionScoreResult(int timeDimension) {
        return timeDimension >= 0 && timeDimension < results.length ? results[timeDimension] : null;
    }
}
