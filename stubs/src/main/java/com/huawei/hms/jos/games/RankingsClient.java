// Stand-in for Huawei Game Service (not the real SDK): keeps the player's best score in each ranking it submits to.
package com.huawei.hms.jos.games;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.ranking.Ranking;
import com.huawei.hms.jos.games.ranking.RankingScore;
import com.huawei.hms.jos.games.ranking.RankingVariant;
import com.huawei.hms.jos.games.ranking.ScoreSubmissionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankingsClient {
    public static class RankingScores {
        private final Ranking ranking;
        private final List<RankingScore> scores;

        public RankingScores(Ranking ranking, List<RankingScore> scores) {
            this.ranking = ranking;
            this.scores = scores;
        }

        public Ranking getRanking() { return ranking; }
        public List<RankingScore> getRankingScores() { return scores; }
    }

    /** Daily, weekly and all-time. */
    private static final int TIME_DIMENSIONS = 3;
    private final GameData data;

    RankingsClient(GameData data) {
        this.data = data;
    }

    public Task<Integer> getRankingSwitchStatus() {
        // The switch lives only in GameData here, whereas the SDK reads and sets it through the
        // game service.
        return Task.fromResult(data.rankingSwitch);
    }

    public Task<Integer> setRankingSwitchStatus(int status) {
        data.rankingSwitch = status;
        return Task.fromResult(status);
    }

    public Task<ScoreSubmissionInfo> submitScoreWithResult(String rankingId, long score) {
        return submitScoreWithResult(rankingId, score, null);
    }

    public Task<ScoreSubmissionInfo> submitScoreWithResult(String rankingId, long score, String scoreTips) {
        // One best score per ranking serves all three time dimensions, so unlike the service a
        // daily or weekly best is never reset when its period ends.
        Long best = data.bestScores.get(rankingId);
        boolean isBest = best == null || score > best;
        if (isBest) {
            data.bestScores.put(rankingId, score);
            data.scoreTips.put(rankingId, scoreTips);
            data.scoreTimes.put(rankingId, System.currentTimeMillis());
        }
        ScoreSubmissionInfo.Result[] results = new ScoreSubmissionInfo.Result[TIME_DIMENSIONS];
        for (int i = 0; i < TIME_DIMENSIONS; i++) {
            results[i] = new ScoreSubmissionInfo.Result(score, isBest, scoreTips);
        }
        return Task.fromResult(new ScoreSubmissionInfo(data.player.getPlayerId(), rankingId, results));
    }

    public Task<Intent> getTotalRankingsIntent() {
        return Task.fromResult(new Intent("com.huawei.hms.games.SHOW_RANKINGS"));
    }

    public Task<Intent> getRankingIntent(String rankingId, int timeDimension) {
        return Task.fromResult(new Intent("com.huawei.hms.games.SHOW_RANKINGS").putExtra("rankingId", rankingId)
                .putExtra("timeDimension", timeDimension));
    }

    public Task<List<Ranking>> getRankingSummary(boolean realTime) {
        List<Ranking> list = new ArrayList<>();
        for (String id : data.bestScores.keySet()) {
            list.add(ranking(id));
        }
        return Task.fromResult(list);
    }

    public Task<Ranking> getRankingSummary(String rankingId, boolean realTime) {
        return data.bestScores.containsKey(rankingId) ? Task.fromResult(ranking(rankingId)) : notFound(rankingId);
    }

    public Task<RankingScore> getCurrentPlayerRankingScore(String rankingId, int timeDimension) {
        return data.bestScores.containsKey(rankingId) ? Task.fromResult(score(rankingId, timeDimension)) : notFound(rankingId);
    }

    public Task<RankingScores> getPlayerCenteredRankingScores(String rankingId, int timeDimension, int maxResults, boolean realTime) {
        return scores(rankingId, timeDimension, 0, maxResults);
    }

    public Task<RankingScores> getMoreRankingScores(String rankingId, long offsetPlayerRank, int maxResults, int pageDirection, int timeDimension) {
        return scores(rankingId, timeDimension, offsetPlayerRank, maxResults);
    }

    public Task<RankingScores> getRankingTopScores(String rankingId, int timeDimension, int maxResults, long offsetPlayerRank, int pageDirection) {
        return scores(rankingId, timeDimension, offsetPlayerRank, maxResults);
    }

    /** The local player is the only one ranked, so a page holds its score when the page starts at the top. */
    private Task<RankingScores> scores(String rankingId, int timeDimension, long offset, int maxResults) {
        if (!data.bestScores.containsKey(rankingId)) {
            return notFound(rankingId);
        }
        List<RankingScore> page = offset <= 0 && maxResults > 0
                ? Collections.singletonList(score(rankingId, timeDimension)) : new ArrayList<RankingScore>();
        return Task.fromResult(new RankingScores(ranking(rankingId), page));
    }

    private Ranking ranking(String rankingId) {
        List<RankingVariant> variants = new ArrayList<>();
        for (int i = 0; i < TIME_DIMENSIONS; i++) {
            variants.add(new RankingVariant(i, data.bestScores.get(rankingId), data.scoreTips.get(rankingId)));
        }
        return new Ranking(rankingId, variants);
    }

    private RankingScore score(String rankingId, int timeDimension) {
        return new RankingScore(timeDimension, data.bestScores.get(rankingId), data.scoreTips.get(rankingId),
                data.scoreTimes.get(rankingId), data.player);
    }

    private static <T> Task<T> notFound(String rankingId) {
        return GameData.fail(GameData.NOT_FOUND, "ranking not found: " + rankingId);
    }
}
