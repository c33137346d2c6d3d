// Stand-in for Google Play Games services' Leaderboards API (not the real SDK): keeps the local
// player's submitted scores in memory; a time span (0 daily, 1 weekly, 2 all time) counts the scores
// since the start of this day, this week, or ever; both collections (0 public, 1 social) hold the
// local player.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    private static final Map<String, List<LeaderboardScore>> scores = new HashMap<>();

    public static class SubmitScoreResult implements Result {
        private final ScoreSubmissionData data;

        SubmitScoreResult(ScoreSubmissionData data) {
            this.data = data;
        }

        public ScoreSubmissionData getScoreData() {
            return data;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    public static class LoadPlayerScoreResult implements Result {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    public static class LoadScoresResult implements Result {
        private final LeaderboardScoreBuffer buffer;

        LoadScoresResult(LeaderboardScoreBuffer buffer) {
            this.buffer = buffer;
        }

        public LeaderboardScoreBuffer getScores() {
            return buffer;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    /** The best score in the time span, or null; like the real SDK, other spans or collections are refused. */
    private static LeaderboardScore best(String id, int timeSpan, int collection) {
        if (timeSpan < 0 || timeSpan > 2 || collection < 0 || collection > 1) {
            throw new IllegalArgumentException("Unknown time span " + timeSpan + " or collection " + collection);
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (timeSpan == 1) {
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        }
        long since = timeSpan == 2 ? 0 : start.getTimeInMillis();
        LeaderboardScore best = null;
        synchronized (scores) {
            for (LeaderboardScore s : scores.getOrDefault(id, new ArrayList<>())) {
                // This stub always ranks higher scores as better; a real leaderboard can be set so
                // that smaller scores rank higher.
                if (s.timestamp >= since && (best == null || s.score > best.score)) {
                    best = s;
                }
            }
        }
        return best;
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id, long score) {
        return new PendingResult<>(client, () -> {
            ScoreSubmissionData data = new ScoreSubmissionData();
            for (int span = 0; span < 3; span++) {
                LeaderboardScore best = best(id, span, 0);
                data.results[span] = new ScoreSubmissionData.Result(best == null || score > best.score);
            }
            synchronized (scores) {
                // This stub accepts any id and creates a board for it; the real API fails on an id
                // the game does not define.
                scores.computeIfAbsent(id, k -> new ArrayList<>()).add(new LeaderboardScore(score, System.currentTimeMillis()));
            }
            return new SubmitScoreResult(data);
        });
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String id, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return new PendingResult<>(client, () -> {
            List<LeaderboardScore> centered = new ArrayList<>();
            LeaderboardScore best = best(id, timeSpan, collection);
            // This stub holds at most the local player's best; the real load also lists other
            // players around them.
            if (best != null && maxResults > 0) {
                centered.add(best);
            }
            return new LoadScoresResult(new LeaderboardScoreBuffer(centered));
        });
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int timeSpan, int collection) {
        return new PendingResult<>(client, () -> new LoadPlayerScoreResult(best(id, timeSpan, collection)));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return getLeaderboardIntent(client, "");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", id);
    }
}
