// Stand-in for Google Play Games services' Achievements API (not the real SDK): keeps the achievements
// that calls touch in memory, so a load lists what earlier calls wrote.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    private static final Map<String, Achievement> achievements = new LinkedHashMap<>();

    public static class UpdateAchievementResult implements Result {
        @Override
        public Status getStatus() {
            // Always success in this stub; the real result can report a failure, such as an
            // unknown id.
            return new Status(0);
        }
    }

    public static class LoadAchievementsResult implements Result {
        private final List<Achievement> loaded;

        LoadAchievementsResult(List<Achievement> loaded) {
            this.loaded = loaded;
        }

        public AbstractDataBuffer<Achievement> getAchievements() {
            return new AbstractDataBuffer<>(loaded);
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    /** Changes one achievement: steps are added (or raised to at least setTo), state lowered to at most newState. */
    private static PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int addSteps, int setTo, int newState) {
        return new PendingResult<>(client, () -> {
            synchronized (achievements) {
                Achievement a = achievements.computeIfAbsent(id, Achievement::new);
                if (addSteps != 0 || setTo != 0) {
                    // In this stub any achievement given steps becomes incremental; the real API
                    // fails on a standard one.
                    a.type = Achievement.TYPE_INCREMENTAL;
                    a.currentSteps = Math.min(Achievement.TOTAL_STEPS, Math.max(a.currentSteps + addSteps, setTo));
                }
                boolean complete = a.currentSteps == Achievement.TOTAL_STEPS;
                a.state = Math.min(a.state, complete ? Achievement.STATE_UNLOCKED : newState);
                a.lastUpdated = System.currentTimeMillis();
            }
            return new UpdateAchievementResult();
        });
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, id, 0, 0, Achievement.STATE_UNLOCKED);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, numSteps, 0, Achievement.STATE_REVEALED);
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
        return update(client, id, 0, 0, Achievement.STATE_REVEALED);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, 0, numSteps, Achievement.STATE_REVEALED);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(client, () -> {
            List<Achievement> copies = new ArrayList<>();
            synchronized (achievements) {
                // This stub lists only the achievements that earlier calls touched; the real load
                // lists every achievement defined for the game.
                for (Achievement a : achievements.values()) {
                    copies.add(new Achievement(a));
                }
            }
            return new LoadAchievementsResult(copies);
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
