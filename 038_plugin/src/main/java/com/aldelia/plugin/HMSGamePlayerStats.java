/*
 * Fetches the signed-in player's game statistics from the games GamePlayerStatisticsClient and
 * passes them to native code as JSON. reqGamePlayerStatistics first obtains the client through
 * getClient, which creates it lazily from mHWId and returns null until mHWId is set. The request
 * completes asynchronously, and its success listener converts the result with
 * HMSUtils.gamePlayerStatistics2Json before calling sendToNative.
 */
package com.aldelia.plugin;

import android.content.Context;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.playerstats.GamePlayerStatistics;
import com.huawei.hms.jos.games.playerstats.GamePlayerStatisticsClient;

import org.json.JSONObject;

public class HMSGamePlayerStats extends HMSBase {
    private static final String TAG = "HMSGamePlayerStats";
    private GamePlayerStatisticsClient mClient;

    public HMSGamePlayerStats(Context ctx) {
        super(ctx);
    }

    public void reqGamePlayerStatistics(boolean fromServer) {
        GamePlayerStatisticsClient client = getClient();
        if (null == client) {
            return;
        }

        // mClient is non-null here because getClient has just returned it.
        Task<GamePlayerStatistics> task = mClient.getGamePlayerStatistics(fromServer);
        task.addOnSuccessListener(new OnSuccessListener<GamePlayerStatistics>() {
            @Override
            public void onSuccess(GamePlayerStatistics gamePlayerStatistics) {
                // A null result sends nothing, so native code gets neither a success nor a failure
                // report in that case.
                if (gamePlayerStatistics == null) {
                    return;
                }

                HMSResult rst = HMSResult.createGamePlayerStatsResult(1, 0);
                JSONObject json = HMSUtils.gamePlayerStatistics2Json(gamePlayerStatistics);
                // When conversion yields null the result is still sent, just without jsonInfo.
                if (null != json) {
                    rst.jsonInfo = json.toString();
                }
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createGamePlayerStatsResult(1, 1));
            }
        });
    }

    /**
     * Caches the client after the first build; logs and returns null while mHWId is null.
     */
    private GamePlayerStatisticsClient getClient() {
        if (null == mClient) {
            if (null == mHWId) {
                logd(TAG, "hwid is null, not login?");
                return null;
            }
            mClient = Games.getGamePlayerStatsClient(getActivity(), mHWId);
        }
        return mClient;
    }
}
