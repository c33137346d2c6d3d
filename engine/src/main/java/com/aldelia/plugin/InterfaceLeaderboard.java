/*
 * Setup is optional; submitScore takes an int score, and getLeaderboard returns nothing directly.
 */
package com.aldelia.plugin;

/**
 * A plug-in that submits scores and reads leaderboards; a read answers through
 * LeaderboardWrapper.
 */
public interface InterfaceLeaderboard {
    default void initLeaderboard(String leaderboards) {
    }

    void submitScore(String leaderboardId, int score);

    void getLeaderboard(String leaderboardId);
}
