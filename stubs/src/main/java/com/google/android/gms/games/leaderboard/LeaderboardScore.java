// Stand-in for Google Play Games services' LeaderboardScore (not the real SDK): a score of the local
// player, the only player the stand-in knows, so its rank is 1.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

public class LeaderboardScore {
    final long score;
    final long timestamp;

    LeaderboardScore(long score, long timestamp) {
        this.score = score;
        this.timestamp = timestamp;
    }

    public String getDisplayRank() { return "1"; }
    public String getDisplayScore() { return String.valueOf(score); }
    public long getRank() { return 1; }
    public long getRawScore() { return score; }
    public String getScoreHolderDisplayName() { return "Local player"; }
    public Uri getScoreHolderHiResImageUri() { return Uri.EMPTY; }
    public Uri getScoreHolderIconImageUri() { return Uri.EMPTY; }
    public String getScoreTag() { return ""; }
    public long getTimestampMillis() { return timestamp; }
}
