// Stand-in for Google Play Games services' LeaderboardScoreBuffer (not the real SDK).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
    LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        super(scores);
    }
}
