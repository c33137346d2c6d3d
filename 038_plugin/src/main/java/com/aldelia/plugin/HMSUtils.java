/*
 * Converts objects from the HMS games SDK into org.json JSONObjects: players, player extra info,
 * player statistics, game summaries, score submissions, rankings, ranking scores and saved-game
 * archives. Composite converters build on the single-item ones. rankings2Json and
 * rankingScores2Json reuse ranking2Json, archiveSummarys2Json and archive2Json reuse
 * archiveSummary2Json, and rankingScore2Json and archiveSummary2Json embed player2Json output.
 * Every converter returns null for a null argument, skips null string and Uri fields, and adds an
 * array key only when the array has at least one entry. The methods share no state, so they can be
 * called in any order.
 */
package com.aldelia.plugin;

import android.net.Uri;

import com.huawei.hms.jos.games.RankingsClient;
import com.huawei.hms.jos.games.archive.Archive;
import com.huawei.hms.jos.games.archive.ArchiveSummary;
import com.huawei.hms.jos.games.gamesummary.GameSummary;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.playerstats.GamePlayerStatistics;
import com.huawei.hms.jos.games.ranking.Ranking;
import com.huawei.hms.jos.games.ranking.RankingScore;
import com.huawei.hms.jos.games.ranking.RankingVariant;
import com.huawei.hms.jos.games.ranking.ScoreSubmissionInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only package-private static converters and no fields, so callers elsewhere in this package
 * use it without creating an instance.
 */
public class HMSUtils {
    /**
     * Copies the player's string fields and both image Uris (as their toString text), skipping any
     * that are null, then always adds level.
     */
    static JSONObject player2Json(Player player) {
        if (null == player) {
            return null;
        }

        // The object is created inside the try, so if a put throws, the empty catch lets the
        // method return whatever keys were added before the failure. Every converter below follows
        // this pattern.
        JSONObject obj = null;
        try {
            obj = new JSONObject();

            String s = player.getDisplayName();
            if (null != s) {
                obj.put("displayName", s);
            }
            s = player.getPlayerId();
            if (null != s) {
                obj.put("playerId", s);
            }

            s = player.getSignTs();
            if (null != s) {
                obj.put("signTs", s);
            }

            s = player.getPlayerSign();
            if (null != s) {
                obj.put("playerSign", s);
            }

            Uri uri = player.getIconImageUri();
            if (null != uri) {
                obj.put("iconImageUri", uri.toString());
            }

            uri = player.getHiResImageUri();
            if (null != uri) {
                obj.put("hiResImageUri", uri.toString());
            }

            // The level is put with no null check, so it appears in every result this method
            // returns.
            obj.put("level", player.getLevel());
        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Only playerId is null-checked. Duration and the two flags are copied as returned, so the
     * output always has these keys unless their values are null.
     */
    static JSONObject playerExtraInfo2Json(PlayerExtraInfo player) {
        if (null == player) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            String s = player.getPlayerId();
            if (null != s) {
                obj.put("playerId", s);
            }

            obj.put("playerDuration", player.getPlayerDuration());
            obj.put("isAdult", player.getIsAdult());
            obj.put("isRealName", player.getIsRealName());
        } catch (JSONException e) {

        }

        return obj;
    }

    static JSONObject gamePlayerStatistics2Json(GamePlayerStatistics gps) {
        if (null == gps) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            // Every value is copied without a null check. With org.json, putting a null object
            // value removes the key instead of storing JSON null, so a missing value simply leaves
            // its key out.
            obj.put("averageOnLineMinutes", gps.getAverageOnLineMinutes());
            // describeContents is the Parcelable flag value, exported here as an ordinary field.
            obj.put("describeContents", gps.describeContents());
            obj.put("daysFromLastGame", gps.getDaysFromLastGame());
            obj.put("onlineTimes", gps.getOnlineTimes());
            obj.put("paymentTimes", gps.getPaymentTimes());
            obj.put("totalPurchasesAmountRange", gps.getTotalPurchasesAmountRange());

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * The three numeric or boolean fields come first and are always present. The five strings and
     * two Uris are added only when non-null.
     */
    static JSONObject gameSummary2Json(GameSummary gs) {
        if (null == gs) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            obj.put("isSaveGameEnabled", gs.isSaveGameEnabled());
            obj.put("achievementCount", gs.getAchievementCount());
            obj.put("rankingCount", gs.getRankingCount());

            String s = gs.getAppId();
            if (null != s) {
                obj.put("appId", s);
            }

            s = gs.getDescInfo();
            if (null != s) {
                obj.put("descInfo", s);
            }

            s = gs.getGameName();
            if (null != s) {
                obj.put("gameName", s);
            }

            s = gs.getFirstKind();
            if (null != s) {
                obj.put("firstKind", s);
            }

            s = gs.getSecondKind();
            if (null != s) {
                obj.put("secondKind", s);
            }

            Uri uri = gs.getGameIconUri();
            if (null != uri) {
                obj.put("gameIconUri", uri.toString());
            }

            uri = gs.getGameHdImgUri();
            if (null != uri) {
                obj.put("gameHdImgUri", uri.toString());
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Produces playerId, rankingId and, when any results exist, a submissionScores array with one
     * object per result index.
     */
    static JSONObject scoreSubmissionInfo2Json(ScoreSubmissionInfo ssi) {
        if (null == ssi) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            // Neither value is null-checked, so a null id leaves its key out rather than writing
            // JSON null.
            obj.put("playerId", ssi.getPlayerId());
            obj.put("rankingId", ssi.getRankingId());

            JSONArray rstObjArr = new JSONArray();
            // The loop has no upper bound. It ends only when getSubmissionScoreResult returns
            // null. For example, results at indexes 0 and 1 followed by null at 2 give a
            // two-element array.
            for (int i = 0; ; i++) {
                ScoreSubmissionInfo.Result rst = ssi.getSubmissionScoreResult(i);
                if (null == rst) {
                    break;
                }

                JSONObject rstObj = new JSONObject();
                // The result fields are read directly from the Result object rather than through
                // getters.
                rstObj.put("displayScore", rst.displayScore);
                rstObj.put("isBest", rst.isBest);
                rstObj.put("playerRawScore", rst.playerRawScore);
                rstObj.put("scoreTips", rst.scoreTips);

                rstObjArr.put(rstObj);
            }

            // An empty result set adds no key, so callers see submissionScores as absent, not as
            // [].
            if (rstObjArr.length() > 0) {
                obj.put("submissionScores", rstObjArr);
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Converts a ranking's id, display name, image Uri and score order, then turns each
     * RankingVariant into an object in a scores array.
     */
    static JSONObject ranking2Json(Ranking ranking) {
        if (null == ranking) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            String s = ranking.getRankingId();
            if (null != s) {
                obj.put("rankingId", s);
            }

            s = ranking.getRankingDisplayName();
            if (null != s) {
                obj.put("rankingDisplayName", s);
            }

            Uri uri = ranking.getRankingImageUri();
            if (null != uri) {
                obj.put("rankingImageUri", uri.toString());
            }
            // The score order is always written, even when the id and name were skipped as null.
            obj.put("rankingScoreOrder", ranking.getRankingScoreOrder());


            // A null variant list is treated like an empty one: no scores key is written.
            List<RankingVariant> rvs = ranking.getRankingVariants();
            JSONArray jArr = new JSONArray();
            if (null != rvs) {
                for (RankingVariant rv : rvs) {
                    JSONObject jObj = new JSONObject();

                    // The same variable s is reused for each nullable string, so each check covers
                    // only the value fetched just before it.
                    s = rv.getDisplayRanking();
                    if (null != s) {
                        jObj.put("displayRanking", s);
                    }

                    s = rv.getPlayerDisplayScore();
                    if (null != s) {
                        jObj.put("playerDisplayScore", s);
                    }

                    s = rv.getPlayerScoreTips();
                    if (null != s) {
                        jObj.put("playerScoreTips", s);
                    }

                    // The four numeric variant fields are added without checks, so every variant
                    // object carries them.
                    jObj.put("playerRank", rv.getPlayerRank());
                    jObj.put("playerRawScore", rv.getPlayerRawScore());
                    jObj.put("rankTotalScoreNum", rv.getRankTotalScoreNum());
                    jObj.put("timeDimension", rv.timeDimension());

                    jArr.put(jObj);
                }
            }

            // The key is named scores even though its entries are ranking variants.
            if (jArr.length() > 0) {
                obj.put("scores",jArr);
            }
        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Wraps the list as {"rankings": [...]}. Entries for which ranking2Json returns null, such as
     * null list elements, are skipped. An empty list yields an empty object, not null.
     */
    static JSONObject rankings2Json(List<Ranking> rankings) {
        if (null == rankings) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            JSONArray jArr = new JSONArray();
            for (Ranking ranking : rankings) {
                JSONObject rankObj = ranking2Json(ranking);
                if (null == rankObj) {
                    continue;
                }

                jArr.put(rankObj);
            }

            if (jArr.length() > 0) {
                obj.put("rankings",jArr);
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Copies a single score's nullable strings when present and its numeric fields
     * unconditionally, then embeds the owning player.
     */
    static JSONObject rankingScore2Json(RankingScore rs) {
        if (null == rs) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            String s = rs.getDisplayRank();
            if (null != s) {
                obj.put("displayRank", s);
            }

            s = rs.getRankingDisplayScore();
            if (null != s) {
                obj.put("rankingDisplayScore", s);
            }

            s = rs.getScoreTips();
            if (null != s) {
                obj.put("scoreTips", s);
            }


            obj.put("timeDimension", rs.getTimeDimension());
            obj.put("playerRank", rs.getPlayerRank());
            obj.put("playerRawScore", rs.getPlayerRawScore());
            obj.put("scoreTimestamp", rs.getScoreTimestamp());
            // This first value for scoreOwnerPlayer is the raw Player object. The put below
            // replaces it with player2Json output whenever that output is non-null, so the raw
            // value remains only when the player converts to null.
            obj.put("scoreOwnerPlayer", rs.getScoreOwnerPlayer());
            obj.put("describeContents", rs.describeContents());

            JSONObject playerObj = player2Json(rs.getScoreOwnerPlayer());
            if (null != playerObj) {
                obj.put("scoreOwnerPlayer", playerObj);
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Combines ranking2Json for the ranking itself with rankingScore2Json for each score, giving
     * {"ranking": {...}, "scores": [...]}. Either key is left out when its content is null or
     * empty.
     */
    static JSONObject rankingScores2Json(RankingsClient.RankingScores rss) {
        if (null == rss) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            JSONObject rankObj = ranking2Json(rss.getRanking());
            if (null != rankObj) {
                obj.put("ranking", rankObj);
            }
            JSONArray jArr = new JSONArray();

            // Null scores are dropped because rankingScore2Json returns null for them. If every
            // entry is null, no scores key is written.
            List<RankingScore> rsList = rss.getRankingScores();
            if (null != rsList) {
                for (RankingScore rs : rsList) {
                    JSONObject rsObj = rankingScore2Json(rs);
                    if (null == rsObj) {
                        continue;
                    }
                    jArr.put(rsObj);
                }    
            }

            if (jArr.length() > 0) {
                obj.put("scores",jArr);
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Converts a saved-game summary. The id, file name and description are skipped when null,
     * while the times, progress and thumbnail flag are always written.
     */
    static JSONObject archiveSummary2Json(ArchiveSummary as) {
        if (null == as) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            String s = as.getId();
            if (null != s) {
                obj.put("id", s);
            }

            s = as.getFileName();
            if (null != s) {
                obj.put("fileName", s);
            }

            s = as.getDescInfo();
            if (null != s) {
                obj.put("descInfo", s);
            }

            obj.put("activeTime", as.getActiveTime());
            obj.put("currentProgress", as.getCurrentProgress());
            obj.put("recentUpdateTime", as.getRecentUpdateTime());
            obj.put("hasThumbnail", as.hasThumbnail());

            // The owning player is nested under gamePlayer via player2Json and left out when it
            // converts to null.
            JSONObject json = player2Json(as.getGamePlayer());
            if (null != json) {
                obj.put("gamePlayer", json);
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Mirrors rankings2Json for saved-game summaries, writing the non-null conversions under
     * archiveSummarys. A null list gives null, and an empty list gives {}.
     */
    static JSONObject archiveSummarys2Json(List<ArchiveSummary> archiveSummarys) {
        if (null == archiveSummarys) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            JSONArray jArr = new JSONArray();
            for (ArchiveSummary archiveSummary : archiveSummarys) {
                // Although named rankObj, this holds an archive summary object.
                JSONObject rankObj = archiveSummary2Json(archiveSummary);
                if (null == rankObj) {
                    continue;
                }

                jArr.put(rankObj);
            }

            if (jArr.length() > 0) {
                obj.put("archiveSummarys",jArr);
            }

        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Only the archive's summary is converted, under the key summary. The archive's contents do
     * not go into the JSON, and a null summary yields an empty object.
     */
    static JSONObject archive2Json(Archive archive) {
        if (null == archive) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();

            JSONObject json = archiveSummary2Json(archive.getSummary());
            if (null != json) {
                obj.put("summary", json);
            }

        } catch (JSONException e) {

        }

        return obj;
    }
}
