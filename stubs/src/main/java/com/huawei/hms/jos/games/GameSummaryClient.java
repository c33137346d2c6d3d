// Stand-in for Huawei Game Service (not the real SDK): describes this app as the service sees it.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.gamesummary.GameSummary;
import com.huawei.hms.support.api.entity.auth.Scope;

public class GameSummaryClient {
    private final Activity activity;
    private final GameData data;

    GameSummaryClient(Activity activity, GameData data) {
        this.activity = activity;
        this.data = data;
    }

    public Task<GameSummary> getGameSummary() {
        if (data == null) {
            return GameData.fail(GameData.NOT_SIGNED_IN, "not signed in");
        }
        boolean saves = false;
        for (Scope s : data.account.getAuthorizedScopes()) {
            saves |= GameScopes.DRIVE_APP_DATA.getScopeUri().equals(s.getScopeUri());
        }
        return Task.fromResult(new GameSummary(activity.getPackageName(),
                String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())),
                saves, data.achievements.size(), data.bestScores.size()));
    }

    /**
     * Same as getGameSummary here; the real local call reads the summary cached on the device.
     */
    public Task<GameSummary> getLocalGameSummary() {
        return getGameSummary();
    }
}
