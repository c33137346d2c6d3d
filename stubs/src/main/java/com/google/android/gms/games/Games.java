// Stand-in for Google Play Games services' Games entry point (not the real SDK): the in-memory
// achievements, leaderboards and saved games of the local player.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Api API = new Api();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Snapshots Snapshots = new Snapshots();

    /** The stand-in shows no popups, so where they would go does not matter. */
    public static void setViewForPopups(GoogleApiClient client, View view) {
    }
}
