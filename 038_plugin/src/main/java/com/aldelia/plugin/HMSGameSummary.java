/*
 * Requests the game summary, either from the server or from the local copy, and forwards it to
 * native code as JSON. reqGameSummary takes a client from getClient, chooses the server or local
 * call by fromServer, and reports through sendToNative on success or handleException on failure.
 * Its getClient has no null-return branch of its own, so the request goes ahead even before mHWId
 * is set.
 */
package com.aldelia.plugin;

import android.content.Context;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.GameSummaryClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.gamesummary.GameSummary;

import org.json.JSONObject;

public class HMSGameSummary extends HMSBase {
    private static final String TAG = "HMSGameSummary";
    private GameSummaryClient mClient;

    public HMSGameSummary(Context ctx) {
        super(ctx);
    }

    public void reqGameSummary(boolean fromServer) {
        GameSummaryClient client = getClient();
        if (null == client) {
            return;
        }

        Task<GameSummary> task = null;
        // true uses getGameSummary and false uses getLocalGameSummary; neither call takes the flag
        // itself.
        if (fromServer == true)
            task = client.getGameSummary();
        else
            task = client.getLocalGameSummary();

        task.addOnSuccessListener(new OnSuccessListener<GameSummary>() {
            @Override
            public void onSuccess(GameSummary gameSummary) {
                // A null summary ends the callback without notifying native code.
                if (gameSummary == null) {
                    return;
                }

                HMSResult rst = HMSResult.createGameSummaryResult(1, 0);
                JSONObject json = HMSUtils.gameSummary2Json(gameSummary);
                // jsonInfo stays unset when conversion returns null, but the result is still sent.
                if (null != json) {
                    rst.jsonInfo = json.toString();
                }
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createGameSummaryResult(1, 1));
            }
        });
    }

    /**
     * There is no mHWId check here, unlike the other clients. The client is built with whatever
     * mHWId holds, and is only kept for later calls once mHWId has been set.
     */
    private GameSummaryClient getClient() {
        if (null == mHWId) {
            return Games.getGameSummaryClient(getActivity(), mHWId);
        }
        if (null == mClient) {
            mClient = Games.getGameSummaryClient(getActivity(), mHWId);
        }
        return mClient;
    }
}
