// Stand-in for Huawei Game Service (not the real SDK): the current player and its play sessions.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PlayersClient {
    private final GameData data;

    PlayersClient(GameData data) {
        this.data = data;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.fromResult(data.player);
    }

    /** GAMEBEGIN opens a session and answers its transactionId; GAMEEND closes the session that id names. */
    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        if (!data.player.getPlayerId().equals(playerId)) {
            return GameData.fail(GameData.NOT_FOUND, "player not found");
        }
        long now = System.currentTimeMillis();
        String transactionId = eventId;
        if ("GAMEBEGIN".equals(eventType)) {
            transactionId = UUID.randomUUID().toString();
            data.openSessions.put(transactionId, now);
            data.sessions++;
        } else {
            Long begin = data.openSessions.remove(eventId);
            if (begin == null) {
                return GameData.fail(GameData.NOT_FOUND, "play session not found");
            }
            data.playedMillis += now - begin;
        }
        data.lastPlayed = now;
        try {
            return Task.fromResult(new JSONObject().put("transactionId", transactionId).put("eventType", eventType).toString());
        } catch (JSONException e) {
            return Task.fromException(e);
        }
    }

    /** Minutes played in closed sessions and in the one transactionId names. */
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        long played = data.playedMillis;
        Long begin = transactionId == null ? null : data.openSessions.get(transactionId);
        if (begin != null) {
            played += System.currentTimeMillis() - begin;
        }
        return Task.fromResult(new PlayerExtraInfo(data.player.getPlayerId(), (int) (played / 60000)));
    }
}
