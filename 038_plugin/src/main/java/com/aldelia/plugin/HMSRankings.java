/*
 * Bridges the HMS Games rankings API to the native side. `configure` fills `mRankingMap` from a
 * config list, so callers can name a ranking by its configured name or by its raw id. Each request
 * method follows the same path: get the lazily built client, resolve the id, start an asynchronous
 * `Task`, and attach success and failure listeners. Each listener wraps its outcome in an
 * `HMSResult` under the ranking event, with `iVal` 0 for success and 1 for failure. Showing a
 * ranking reports success only later, through `onActivityResult`, when the opened screen returns.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.RankingsClient;
import com.huawei.hms.jos.games.ranking.Ranking;
import com.huawei.hms.jos.games.ranking.RankingScore;
import com.huawei.hms.jos.games.ranking.ScoreSubmissionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HMSRankings extends HMSBase {
    private static final String TAG = "HMSRankings";
    /**
     * Built on first use by `getClient` and kept for later calls, so a later change to `mHWId` is
     * not picked up once this is set.
     */
    private RankingsClient mClient;

    /**
     * Pairs a configured ranking's display name with the id that the rankings API expects.
     */
    private class RankingEntry {
        public String id;
        public String name;
    }
    /**
     * Keyed by name, not id, so `findRankingId` can turn a configured name into its id.
     */
    private Map<String, RankingEntry> mRankingMap = new HashMap<>();

    public HMSRankings(Context ctx) {
        super(ctx);
    }

    /**
     * Must run before any request for name lookups to work; without it, every `nameOrId` is passed
     * through as an id.
     */
    @Override
    public void configure(JSON config) {
        if (null == config) {
            logd(TAG, "config is null");
            return;
        }
        // A config with no usable `"rankings"` array leaves the map untouched and returns early.
        JSON[] rankings = config.get("rankings").getArrayElements();
        if (null == rankings) {
            return;
        }
        for (JSON ach : rankings) {
            String id = ach.get("id").getStringValue();
            String name = ach.get("name").getStringValue();
            // An entry with an empty id or empty name is skipped, so it can't map a name to a
            // blank id.
            if (id.equals("") || name.equals("")) {
                logd(TAG, "a ranking entry is invalid. No id or name.");
                continue;
            }
            RankingEntry en = new RankingEntry();
            en.id = id;
            en.name = name;
            // Entries sharing a name overwrite each other, so the last one in the array wins.
            mRankingMap.put(name, en);
        }
    }

    /**
     * The `TYPE_*` values in this class match the ranking type numbers declared in `HMSResult`,
     * which identify the operation to the native side.
     */
    private final static int TYPE_RANKING_GET_SWITCH_STATUS	= 1;
    public void getRankingSwitchStatus() {
        // With no client (no `mHWId`), the method returns quietly and no result of any kind
        // reaches native code.
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        Task<Integer> task = client.getRankingSwitchStatus();
        task.addOnSuccessListener(new OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer statusValue) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_GET_SWITCH_STATUS, 0);
                // The fixed locale keeps the number's format independent of the device's default
                // locale; a status of 1 gives `{"switchStatus": 1 }`.
                rst.setJsonInfo(String.format(Locale.CHINA,"{\"switchStatus\": %d }", statusValue));
                sendToNative(rst);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_GET_SWITCH_STATUS, 1));
            }
        });
    }

    private final static int TYPE_RANKING_SET_SWITCH_STATUS = 2;
    public void setRankingSwitchStatus(int state) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        // Reports the status value returned by the task rather than the requested `state`, so
        // native code sees what was actually applied.
        client.setRankingSwitchStatus(state)
            .addOnSuccessListener(new OnSuccessListener<Integer>() {
                @Override
                public void onSuccess(Integer statusValue) {
                    HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_SET_SWITCH_STATUS, 0);
                    rst.setJsonInfo(String.format(Locale.CHINA,"{\"switchStatus\": %d }", statusValue));
                    sendToNative(rst);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    handleException(e, HMSResult.createRankingResult(TYPE_RANKING_SET_SWITCH_STATUS, 1));
                }
        });
    }

    private final static int TYPE_RANKING_SUBMIT_SCORE = 3;
    /**
     * Sends the submitted score's details back as JSON under type 3.
     */
    public void submitScoreWithResult(String nameOrId, long score, String unit) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        Task<ScoreSubmissionInfo> scoreTask = null;
        // A non-empty unit picks the overload that takes a unit; an empty string falls back to the
        // one without it.
        if (unit.length() > 0)
            scoreTask = client.submitScoreWithResult(rid, score, unit);
        else
            scoreTask = client.submitScoreWithResult(rid, score);
        scoreTask.addOnSuccessListener(new OnSuccessListener<ScoreSubmissionInfo>() {
            @Override
            public void onSuccess(ScoreSubmissionInfo ssi) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_SUBMIT_SCORE, 0);
                JSONObject json = HMSUtils.scoreSubmissionInfo2Json(ssi);
                // If conversion yields no JSON, the success result is still sent, with `jsonInfo`
                // left null.
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        }) ;
        scoreTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_SUBMIT_SCORE, 1));
            }
        });
    }

    private final static int TYPE_RANKING_SHOW = 4;
    /**
     * Added to `HMSRequestCode`'s base to form the activity request code, so `onActivityResult`
     * can recognise the return from this screen.
     */
    private final static int REQ_CODE_SHOW_RANKINGS = 801;
    /**
     * Success is not sent here; it arrives only when the launched screen returns through
     * `onActivityResult`.
     */
    public void showRanking(String nameOrId, int timeDimension) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        Task<Intent> intentTask = null;
        // an empty id shows all rankings
        if (0 == rid.length()) {
            intentTask = client.getTotalRankingsIntent();
        } else {
            // `timeDimension` applies only to a single ranking; the all-rankings branch above
            // ignores it.
            intentTask = client.getRankingIntent(rid, timeDimension);
        }

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // A null intent ends the flow without sending a success or a failure result.
                if (null == intent) {
                    return;
                }
                // Any exception while getting the activity or starting it becomes a type 4 failure
                // result.
                try {
                    Activity act = getActivity();
                    act.startActivityForResult(intent, HMSRequestCode.getReqCode(REQ_CODE_SHOW_RANKINGS));
                } catch (Exception e) {
                    logd(TAG, "show ranking list:" + e.toString());
                    handleException(e, HMSResult.createRankingResult(TYPE_RANKING_SHOW, 1));
                }
            }
        });
        intentTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_SHOW, 1));
            }
        });
    }

    private final static int TYPE_RANKING_LIST = 5;
    /**
     * Requests the summary of every ranking; the one-ranking overload below reports under the same
     * type 5, so native code tells the two apart by the shape of `jsonInfo`.
     */
    public void reqRankingSummary(boolean realTime) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        Task<List<Ranking>> task = client.getRankingSummary(realTime);
        task.addOnSuccessListener(new OnSuccessListener<List<Ranking>>() {
            @Override
            public void onSuccess(List<Ranking> rankings) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_LIST, 0);
                JSONObject json = HMSUtils.rankings2Json(rankings);
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_LIST, 1));
            }
        });
    }
    /**
     * Same as the overload above, but for one resolved ranking, converted with `ranking2Json`
     * instead of `rankings2Json`.
     */
    public void reqRankingSummary(String nameOrId, boolean realTime) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        Task<Ranking> task = client.getRankingSummary(rid, realTime);
        task.addOnSuccessListener(new OnSuccessListener<Ranking>() {
            @Override
            public void onSuccess(Ranking r) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_LIST, 0);
                JSONObject json = HMSUtils.ranking2Json(r);
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_LIST, 1));
            }
        });
    }

    private final static int TYPE_RANKING_CUR_PLAYER_SCORE = 6;
    /**
     * Fetches only the signed-in player's own entry in one ranking for the given time dimension.
     */
    public void reqCurPlayerRankingScore(String nameOrId, int timeDimension) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        Task<RankingScore> task = client.getCurrentPlayerRankingScore(rid, timeDimension);
        task.addOnSuccessListener(new OnSuccessListener<RankingScore>() {
            @Override
            public void onSuccess(RankingScore score) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_CUR_PLAYER_SCORE, 0);
                JSONObject json = HMSUtils.rankingScore2Json(score);
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_CUR_PLAYER_SCORE, 1));
            }
        });
    }

    private final static int TYPE_RANKING_PLAYER_CENTERED_RANKING_SCORES = 7;
    /**
     * Asks for a page of `pageSize` scores around the current player's position in the ranking.
     */
    public void reqPlayerCenteredRankingScores(String nameOrId, int timeDimension, int pageSize, boolean realTime) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        Task<RankingsClient.RankingScores> task = client.getPlayerCenteredRankingScores(rid, timeDimension, pageSize, realTime);
        task.addOnSuccessListener(new OnSuccessListener<RankingsClient.RankingScores>() {
            @Override
            public void onSuccess(RankingsClient.RankingScores scores) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_PLAYER_CENTERED_RANKING_SCORES, 0);
                JSONObject json = HMSUtils.rankingScores2Json(scores);
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_PLAYER_CENTERED_RANKING_SCORES, 1));
            }
        });
    }

    private final static int TYPE_RANKING_MORE_RANKING_SCORES = 8;
    public void reqMoreRankingScores(String nameOrId, int timeDimension, long offset, int pageSize, int pageDirection) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        // The client takes these arguments in the order (id, offset, pageSize, pageDirection,
        // timeDimension), not in this method's parameter order.
        Task<RankingsClient.RankingScores> task = client.getMoreRankingScores(rid, offset, pageSize, pageDirection, timeDimension);
        task.addOnSuccessListener(new OnSuccessListener<RankingsClient.RankingScores>() {
            @Override
            public void onSuccess(RankingsClient.RankingScores scores) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_MORE_RANKING_SCORES, 0);
                JSONObject json = HMSUtils.rankingScores2Json(scores);
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_MORE_RANKING_SCORES, 1));
            }
        });
    }

    private final static int TYPE_RANKING_TOP_SCORES = 9;
    public void reqRankingTopScores(String nameOrId, int timeDimension, long offset, int pageSize, int pageDirection) {
        RankingsClient client = getClient();
        if (null == client) {
            return;
        }
        String rid = findRankingId(nameOrId);
        // Here the client order is (id, timeDimension, pageSize, offset, pageDirection), unlike
        // `getMoreRankingScores` above, though both wrappers share one parameter order.
        Task<RankingsClient.RankingScores> task = client.getRankingTopScores(rid, timeDimension, pageSize, offset, pageDirection);
        task.addOnSuccessListener(new OnSuccessListener<RankingsClient.RankingScores>() {
            @Override
            public void onSuccess(RankingsClient.RankingScores scores) {
                HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_TOP_SCORES, 0);
                JSONObject json = HMSUtils.rankingScores2Json(scores);
                if (null != json) {
                    rst.setJsonInfo(json.toString());
                }
                sendToNative(rst);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createRankingResult(TYPE_RANKING_TOP_SCORES, 1));
            }
        });
    }

    // maps a configured ranking name to its id; anything else is taken as an id
    private String findRankingId(String nameOrId) {
        // With an entry named "best" holding id "X1", "best" gives "X1" while "X1" itself is
        // passed through unchanged; a name lookup wins over an id that happens to match a name.
        if (mRankingMap.containsKey(nameOrId)) {
            return mRankingMap.get(nameOrId).id;
        }
        return nameOrId;
    }

    private RankingsClient getClient() {
        // Until sign-in supplies `mHWId`, this returns null on each call, and each request method
        // then returns without doing anything.
        if (null == mClient) {
            if (null == mHWId) {
                logd(TAG, "hwid is null, not login?");
                return null;
            }
            mClient = Games.getRankingsClient(getActivity(), mHWId);
        }

        return mClient;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets other handlers claim request codes that are not this one.
        if (HMSRequestCode.getReqCode(REQ_CODE_SHOW_RANKINGS) != requestCode)
            return false;

        // The `resultCode` is not checked, so any return from the rankings screen is reported as a
        // type 4 success.
        HMSResult rst = HMSResult.createRankingResult(TYPE_RANKING_SHOW, 0);
        sendToNative(rst);
        return true;
    }

}
