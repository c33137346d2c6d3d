// Stand-in for Huawei Game Service (not the real SDK): the player's achievements, made by the calls that reach them.
package com.huawei.hms.jos.games;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {
    private final GameData data;

    AchievementsClient(GameData data) {
        this.data = data;
    }

    public Task<List<Achievement>> getAchievementList(boolean forceReload) {
        // Lists only achievements that some call here has touched, and ignores forceReload; the
        // real list holds every achievement configured for the game.
        return Task.fromResult((List<Achievement>) new ArrayList<>(data.achievements.values()));
    }

    public Task<Intent> getShowAchievementListIntent() {
        return Task.fromResult(new Intent("com.huawei.hms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<Void> visualizeWithResult(String id) {
        Achievement a = get(id);
        if (a.getState() == Achievement.STATE_HIDDEN) {
            put(a, a.getType(), a.getReachedSteps(), Achievement.STATE_VISUALIZED);
        }
        return Task.fromResult(null);
    }

    /** Adds steps; zero or fewer steps cannot grow it. */
    public Task<Boolean> growWithResult(String id, int steps) {
        Achievement a = get(id);
        if (steps <= 0) {
            return Task.fromResult(false);
        }
        put(a, Achievement.TYPE_GROW, a.getReachedSteps() + steps, Math.min(a.getState(), Achievement.STATE_VISUALIZED));
        return Task.fromResult(true);
    }

    /** Sets the steps reached; steps never go back. */
    public Task<Boolean> makeStepsWithResult(String id, int steps) {
        Achievement a = get(id);
        if (steps <= a.getReachedSteps()) {
            return Task.fromResult(false);
        }
        put(a, Achievement.TYPE_GROW, steps, Math.min(a.getState(), Achievement.STATE_VISUALIZED));
        return Task.fromResult(true);
    }

    public void reach(String id) {
        Achievement a = get(id);
        put(a, a.getType(), a.getReachedSteps(), Achievement.STATE_REACHED);
    }

    private Achievement get(String id) {
        Achievement a = data.achievements.get(id);
        return a != null ? a : new Achievement(id, Achievement.TYPE_NORMAL, 0, Achievement.STATE_HIDDEN, data.player);
    }

    private void put(Achievement a, int type, int steps, int state) {
        data.achievements.put(a.getId(), new Achievement(a.getId(), type, steps, state, data.player));
    }
}
