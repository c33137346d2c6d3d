/*
 * An achievement plug-in is set up once from a string, then unlocks achievements one id at a time;
 * the setup step is optional.
 */
package com.aldelia.plugin;

/**
 * A plug-in that unlocks the player's achievements.
 */
public interface InterfaceAchievement {
    default void initAchievement(String achievements) {
    }

    void unlock(String achievementId);
}
