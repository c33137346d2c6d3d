// Stand-in for Huawei Game Service (not the real SDK): what the service keeps for one signed-in player, in memory.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.achievement.Achievement;
import com.huawei.hms.jos.games.archive.Archive;
import com.huawei.hms.jos.games.event.Event;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameData {
    /** Status of a call that names an achievement, ranking, save or play session the player does not have. */
    public static final int NOT_FOUND = 7004;
    /** Status of a call made without a signed-in player. */
    public static final int NOT_SIGNED_IN = 7001;
    /** Status of a save whose data is over the size limit. */
    public static final int TOO_LARGE = 7005;

    AuthHuaweiId account;
    final Player player;
    final Map<String, Achievement> achievements = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    int rankingSwitch = 1;
    final Map<String, Long> bestScores = new LinkedHashMap<>();
    final Map<String, String> scoreTips = new HashMap<>();
    final Map<String, Long> scoreTimes = new HashMap<>();
    final Map<String, Archive> archives = new LinkedHashMap<>();
    final Map<String, Bitmap> thumbnails = new HashMap<>();
    final Map<String, Long> openSessions = new HashMap<>();
    public int sessions;
    public long playedMillis;
    public long lastPlayed;

    GameData(AuthHuaweiId account) {
        this.account = account;
        this.player = new Player(account.getDisplayName(), account.getOpenId(), String.valueOf(System.currentTimeMillis()), 1);
    }

    static <T> Task<T> fail(int code, String message) {
        return Task.fromException(new ApiException(new Status(code, message, null)));
    }
}
