/*
 * Wraps the games PlayersClient to fetch the current player and extra player info and to submit
 * game begin and end events. Each outcome reaches native code as an HMSResult whose first argument
 * is 1 to 4 by operation and whose second is 0 on success and 1 on failure. The calls share state:
 * reqCurPlayerInfo and reqPlayerExtraInfo record mPlayerId, which both submit calls require, and
 * submitGameBegin stores the transactionId that submitGameEnd and reqPlayerExtraInfo pass along. A
 * working order is therefore reqCurPlayerInfo, then submitGameBegin, then submitGameEnd, each
 * waiting for the previous asynchronous result.
 */
package com.aldelia.plugin;

import android.content.Context;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HMSPlayersClient extends HMSBase {
    private static final String TAG = "HMSPlayersClient";
    /**
     * Event types passed to submitPlayerEvent by the begin and end calls.
     */
    private static final String GAMEBEGIN = "GAMEBEGIN";
    private static final String GAMEEND = "GAMEEND";

    /**
     * Set from the current player or extra info result; begin and end submissions are skipped
     * while it is null.
     */
    private String mPlayerId;
    /**
     * Stays null until a begin response with a transactionId field is parsed, and is not cleared
     * after end or extra-info calls use it.
     */
    private String mTransactionId;
    private PlayersClient mClient;

    public HMSPlayersClient(Context ctx) {
        super(ctx);
    }

    public void reqCurPlayerInfo() {
        PlayersClient client = getClient();
        if (null == client) {
            return;
        }

        Task<Player> playerTask = client.getCurrentPlayer();
        playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // A null player still sends a success result, leaving mPlayerId at its previous
                // value.
                if (null != player) {
                    mPlayerId = player.getPlayerId();
                }
                HMSResult rst = HMSResult.createPlayerResult(1, 0);
                JSONObject json = HMSUtils.player2Json(player);
                if (null != json) {
                    rst.jsonInfo = json.toString();
                }
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createPlayerResult(1, 1));
            }
        });
    }

    public void submitGameBegin() {
        PlayersClient client = getClient();
        if (null == client) {
            return;
        }

        if (null == mPlayerId) {
            logd(TAG, "current player is null");
            return;
        }
        // A fresh random UUID is sent with each begin submission.
        String uid = UUID.randomUUID().toString();
        Task<String> task = client.submitPlayerEvent(mPlayerId, uid, GAMEBEGIN);

        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String jsonRequest) {
                HMSResult rst = HMSResult.createPlayerResult(3, 0);
                // The raw response string goes to native code unchanged, before the transaction id
                // is extracted from it.
                rst.jsonInfo = jsonRequest;
                sendToNative(rst);
                try { // keep the transaction id for the game end event
                    JSONObject data = new JSONObject(jsonRequest);
                    // If the response is not JSON or lacks transactionId, the exception is ignored
                    // and mTransactionId keeps its earlier value.
                    mTransactionId = data.getString("transactionId");
                } catch (JSONException e) { }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createPlayerResult(3, 1));
            }
        });

    }

    public void submitGameEnd() {
        PlayersClient client = getClient();
        if (null == client) {
            return;
        }

        if (null == mPlayerId) {
            logd(TAG, "current player is null");
            return;
        }

        // Sends the transaction id kept from the last parsed begin response, together with the
        // current mPlayerId.
        Task<String> task = client.submitPlayerEvent(mPlayerId, mTransactionId, GAMEEND);
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String jsonRequest) {
                HMSResult rst = HMSResult.createPlayerResult(4, 0);
                rst.jsonInfo = jsonRequest;
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createPlayerResult(4, 1));
            }
        });
    }

    public void reqPlayerExtraInfo() {
        PlayersClient client = getClient();
        if (null == client) {
            return;
        }

        // Passes mTransactionId, which is still null if no begin response has been parsed.
        Task<PlayerExtraInfo> task = client.getPlayerExtraInfo(mTransactionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo extra) {
                if (null != extra) {
                    // Extra info also refreshes mPlayerId, which lets the begin and end calls
                    // proceed.
                    mPlayerId = extra.getPlayerId();
                }
                HMSResult rst = HMSResult.createPlayerResult(2, 0);
                JSONObject json = HMSUtils.playerExtraInfo2Json(extra);
                if (null != json) {
                    rst.jsonInfo = json.toString();
                }
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createPlayerResult(2, 1));
            }
        });
    }

    /**
     * Returns null while mHWId is null; after that the client is created once and reused.
     */
    private PlayersClient getClient() {
        if (null == mClient) {
            if (null == mHWId) {
                logd(TAG, "hwid is null, not login?");
                return null;
            }
            mClient = Games.getPlayersClient(getActivity(), mHWId);
        }
        return mClient;
    }
}
