// Stand-in for Huawei Game Service (not the real SDK): a ranking and the player's place in it for each time span.
package com.huawei.hms.jos.games.ranking;

import android.net.Uri;

import java.util.List;

public class Ranking {
    private final String rankingId;
    private final List<RankingVariant> variants;

    public Ranking(String rankingId, List<RankingVariant> variants) {
        this.rankingId = rankingId;
        this.variants = variants;
    }

    public String getRankingId() { return rankingId; }
    public String getRankingDisplayName() { return rankingId; }
    public Uri getRankingImageUri() { return Uri.parse("content://rankings/" + rankingId); }
    /** Higher scores rank first. */
    public int getRankingScoreOrder() { return 1; }
    public List<RankingVariant> getRankingVariants() { return variants; }
}
