// Stand-in for Google Play Games services' Achievement (not the real SDK): the state of one
// achievement of the local player. The stand-in has no console definitions: an achievement that got
// steps is incremental, with TOTAL_STEPS steps, and its name is its id.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    static final int TOTAL_STEPS = 10;

    final String id;
    int type = TYPE_STANDARD;
    int state = STATE_HIDDEN;
    int currentSteps;
    long lastUpdated;

    Achievement(String id) {
        this.id = id;
    }

    Achievement(Achievement a) {
        this(a.id);
        type = a.type;
        state = a.state;
        currentSteps = a.currentSteps;
        lastUpdated = a.lastUpdated;
    }

    public String getAchievementId() { return id; }
    public String getName() { return id; }
    /**
     * Empty and zero in this stub; the real description and XP come from the game's definitions.
     */
    public String getDescription() { return ""; }
    public long getXpValue() { return 0; }
    public long getLastUpdatedTimestamp() { return lastUpdated; }
    public int getState() { return state; }
    public int getType() { return type; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return TOTAL_STEPS; }
    public String getFormattedCurrentSteps() { return String.valueOf(currentSteps); }
    public String getFormattedTotalSteps() { return String.valueOf(TOTAL_STEPS); }
    /**
     * This stub has no images; the real achievement gives image URIs.
     */
    public Uri getUnlockedImageUri() { return null; }
    public Uri getRevealedImageUri() { return null; }
}
