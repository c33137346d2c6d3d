// Stand-in for Google Play Games services' ScoreSubmissionData (not the real SDK): whether a submitted
// score is a new best, for each time span (0 daily, 1 weekly, 2 all time).
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    public static final class Result {
        public final boolean newBest;

        Result(boolean newBest) {
            this.newBest = newBest;
        }
    }

    final Result[] results = new Result[3];

    public Result getScoreResult(int timeSpan) {
        return results[timeSpan];
    }
}
