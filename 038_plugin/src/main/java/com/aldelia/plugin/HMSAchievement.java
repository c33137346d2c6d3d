/*
 * Exposes Huawei game achievements to native code: listing them, showing the achievement screen,
 * revealing, growing, setting steps and reaching. configure builds a map from configured names to
 * achievement ids, and each action resolves its argument through findAchievementId, so callers may
 * pass either a configured name or a raw id. Every action needs a signed-in account in mHWId
 * before getClient can build the client; without one the call logs and returns without reporting
 * anything. Outcomes arrive later and are sent as achievement HMSResults tagged with an action
 * number, and failures go through handleException.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.AchievementsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.achievement.Achievement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMSAchievement extends HMSBase {

    private static final String TAG = "HMSAchievement";
    /**
     * Built by getClient on the first call made with a signed-in account, then reused for every
     * later call.
     */
    private AchievementsClient mClient;

    private class AchievementEntry {
        public String name;
        public String id;
    }

    /**
     * Keyed by configured name, not by id. If a name repeats, the last entry wins.
     */
    private Map<String, AchievementEntry> mAchievementMap = new HashMap<>();

    public HMSAchievement(Context ctx) {
        super(ctx);
    }

    @Override
    public void configure(JSON config) {
        if (null == config) {
            logd(TAG, "config is null");
            return;
        }

        JSON[] achievements = config.get("achievements").getArrayElements();
        if (null == achievements) {
            return;
        }

        for (JSON ach : achievements) {
            String id = ach.get("id").getStringValue();
            String name = ach.get("name").getStringValue();
            // An entry missing either field is skipped with an error log, and the remaining
            // entries still load.
            if (id.equals("") || name.equals("")) {
                AldeliaLog.e(TAG, "An achievement entry is invalid. No id or name.");
                continue;
            }

            AchievementEntry ae = new AchievementEntry();
            ae.id = id;
            ae.name = name;
            mAchievementMap.put(name, ae);
        }
    }

    // Result actions: 1 list, 2 show, 3 visualize, 4 grow, 5 make steps
    public void reqAchievementList() {
        AchievementsClient client = getClient();
        if (null == client) {
            return;
        }
        Task<List<Achievement>> task = client.getAchievementList(true);
        task.addOnSuccessListener(new OnSuccessListener<List<Achievement>>() {
            @Override
            public void onSuccess(List<Achievement> data) {
                // Action 1 sends the list as JSON from listAchievement2Json, which is "{}" when
                // the list is null or empty.
                HMSResult rst = HMSResult.createAchievementResult(1, 0);
                rst.jsonInfo = listAchievement2Json(data);
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createAchievementResult(1, 0));
            }
        });
    }

    public void showAchievements() {
        AchievementsClient client = getClient();
        if (null == client) {
            return;
        }

        // The screen is shown by starting the returned Intent. Its closing is reported from
        // onActivityResult, not here.
        Task<Intent> task = client.getShowAchievementListIntent();
        task.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // A null Intent ends the call silently, and no result is sent.
                if (null == intent) {
                    return;
                }
                try {
                    Activity act = getActivity();
                    // Request code 701, mapped through HMSRequestCode, must match the check in
                    // onActivityResult, or closing the screen is never reported.
                    act.startActivityForResult(intent, HMSRequestCode.getReqCode(701));
                } catch (Exception e) {
                    logd(TAG, "show achievement list:" + e.toString());
                    // An exception while starting the screen is reported the same way as a failed
                    // task, as action 2.
                    handleException(e, HMSResult.createAchievementResult(2, 0));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createAchievementResult(2, 0));
            }
        });
    }

    public void visualizeAchievement(String nameOrId) {
        AchievementsClient client = getClient();
        if (null == client) {
            return;
        }

        String achId = findAchievementId(nameOrId);
        if (null == achId) {
            logd(TAG, "not find achievement id");
            return;
        }

        Task<Void> task = client.visualizeWithResult(achId);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                // On success, action 3 is sent with no JSON payload.
                HMSResult rst = HMSResult.createAchievementResult(3, 0);
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createAchievementResult(3, 0));
            }
        });
    }

    public void growAchievement(String nameOrId, int steps) {
        AchievementsClient client = getClient();
        if (null == client) {
            return;
        }

        String achId = findAchievementId(nameOrId);
        if (null == achId) {
            logd(TAG, "not find achievement id");
            return;
        }

        Task<Boolean> task = client.growWithResult(achId, steps);
        task.addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                HMSResult rst = null;
                // A false result from the service still completes the task. It is reported as
                // action 4 with second value 1 and an error JSON, while task failures go to
                // handleException with 0.
                if (isSuccess) {
                    rst = HMSResult.createAchievementResult(4, 0);
                } else {
                    rst = HMSResult.createAchievementResult(4, 1);
                    rst.jsonInfo = "{\"error\": \"achievement can not grow\"}";
                }
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createAchievementResult(4, 0));
            }
        });
    }

    public void makeStepsAchievement(String nameOrId, int steps) {
        AchievementsClient client = getClient();
        if (null == client) {
            return;
        }

        String achId = findAchievementId(nameOrId);
        if (null == achId) {
            logd(TAG, "not find achievement id");
            return;
        }

        Task<Boolean> task = client.makeStepsWithResult(achId, steps);
        task.addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                HMSResult rst = null;
                // Same split as growAchievement, under action 5.
                if (isSuccess) {
                    rst = HMSResult.createAchievementResult(5, 0);
                } else {
                    rst = HMSResult.createAchievementResult(5, 1);
                    rst.jsonInfo = "{\"error\": \"achievement can not makeSteps\"}";
                }
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createAchievementResult(5, 0));
            }
        });
    }

    public void reachAchievement(String nameOrId) {
        AchievementsClient client = getClient();
        if (null == client) {
            return;
        }

        String achId = findAchievementId(nameOrId);
        if (null == achId) {
            logd(TAG, "not find achievement id");
            return;
        }

        // Nothing listens on this call, so native code gets no result for reaching an achievement.
        client.reach(achId);
    }

    /**
     * Serialises each achievement's fields into an "achievements" array. Null or empty input gives
     * "{}", and a JSONException gives an empty string.
     */
    private String listAchievement2Json(List<Achievement> achievements) {
        String jsonStr = "{}";

        if (null == achievements || 0 == achievements.size()) {
            return jsonStr;
        }

        try {
            JSONObject obj = new JSONObject();
            JSONArray achs = new JSONArray();

            for (Achievement achievement : achievements) {
                JSONObject ach = new JSONObject();
                ach.put("id", achievement.getId());
                ach.put("type", achievement.getType());
                ach.put("displayName", achievement.getDisplayName());
                ach.put("descInfo", achievement.getDescInfo());
                ach.put("reachedThumbnailUri", achievement.getReachedThumbnailUri());
                ach.put("visualizedThumbnailUri", achievement.getVisualizedThumbnailUri());
                ach.put("allSteps", achievement.getAllSteps());
                ach.put("reachedSteps", achievement.getReachedSteps());
                ach.put("recentUpdateTime", achievement.getRecentUpdateTime());
                ach.put("localeAllSteps", achievement.getLocaleAllSteps());
                ach.put("localeReachedSteps", achievement.getLocaleReachedSteps());
                ach.put("state", achievement.getState());
                // The player is nested using whatever HMSUtils.player2Json returns for it.
                ach.put("gamePlayer", HMSUtils.player2Json(achievement.getGamePlayer()));
                achs.put(ach);
            }
            obj.put("achievements", achs);
            jsonStr = obj.toString();
        } catch (JSONException e) {
            jsonStr = "";
        }
        return jsonStr;
    }

    // The achievement list screen was closed
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // Any result code from the achievement screen, including a cancel, is reported as action 2
        // with 0.
        if (HMSRequestCode.getReqCode(701) != requestCode) {
            return false;
        }

        HMSResult rst = HMSResult.createAchievementResult(2, 0);
        sendToNative(rst);
        return true;
    }

    private String findAchievementId(String nameOrId) {
        // Trims the argument, then returns the configured id if the trimmed text matches a
        // configured name; otherwise the trimmed text itself is used as the id. For example, with
        // an entry named "first_win" whose id is "A1", the input " first_win " resolves to "A1",
        // while "A2" passes through unchanged.
        nameOrId = nameOrId.trim();
        if (mAchievementMap.containsKey(nameOrId)) {
            return mAchievementMap.get(nameOrId).id;
        }
        return nameOrId;
    }

    private AchievementsClient getClient() {
        // The client is created only once, so a later change to mHWId does not rebuild it.
        if (null == mClient) {
            // Without a signed-in account this returns null, and the calling action returns
            // without reporting anything.
            if (null == mHWId) {
                logd(TAG, "hwid is null, not login?");
                return null;
            }
            mClient = Games.getAchievementsClient(getActivity(), mHWId);
        }
        return mClient;
    }
}
