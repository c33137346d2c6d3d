/*
 * Keeps a table that maps configured achievement names to Play Games ids and serves the native
 * side's achievement requests through Games.Achievements. Each outcome is reported back as an
 * NBEvent emitted on the GPGAchievements channel through NativeBridge. nativeInit must run first:
 * it fills the name table, and through the base class it fetches the shared authentication client.
 * Each per-achievement call resolves the name to an entry, requires a connected client, and starts
 * an immediate API call. Its result callback then emits either a success event or an error event.
 * A disconnected client and an unknown name both produce the same bare API_ERROR event.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

public class AldeliaGPGAchievements extends AldeliaGPGBase {
    /**
     * Request code passed to startActivityForResult in showAchievements, so the returned result
     * can be matched to the achievements screen.
     */
    public static final int RC_REQUEST_ACHIEVEMENT      = 19300;

    public static final String GPS_TAG = "GPGAchievement";
    /**
     * Channel name used for every NativeBridge.emit in this class.
     */
    public static final String NB_PLUGIN_ACHIEVEMENTS   = "GPGAchievements";

    /**
     * Keyed by the configured name, not the Play Games id, because every JNI entry point receives
     * names. Filled only by nativeInit, and a later config entry with a duplicate name replaces
     * the earlier one.
     */
    protected HashMap<String, AchievementEntry> _achievementEntries = new HashMap<String, AchievementEntry>();

    /**
     * One configured achievement. The incremental flag decides whether unlock or increment will
     * accept it.
     */
    public static class AchievementEntry {
        public String id;
        public String name;
        public boolean incremental;

        public AchievementEntry(String id, String name, boolean incremental) {
            this.id = id;
            this.name = name;
            this.incremental = incremental;
        }
    }

    /**
     * Flat payload handed to NativeBridge for every outcome. Each factory sets only the fields
     * that matter for its type, and the rest keep Java defaults (null, 0, false). In error events,
     * error_code is API_ERROR when the service returned a failed status, and the literal 2 when
     * the call itself threw.
     */
    public static class NBEvent {
        /**
         * Used both as an event type and as the error_code value for failed service statuses.
         */
        public static final int API_ERROR               = 1;
        public static final int OP_ACHIEVEMENTS_LOADED  = 2;
        public static final int OP_SET_STEPS            = 3;
        public static final int OP_SET_STEPS_ERROR      = 4;
        public static final int OP_REVEAL               = 5;
        public static final int OP_REVEAL_ERROR         = 6;
        public static final int OP_INCREMENT            = 7;
        public static final int OP_INCREMENT_ERROR      = 8;
        public static final int OP_UNLOCK               = 9;
        public static final int OP_UNLOCK_ERROR         = 10;

        public int          type;
        public boolean      force_reload;
        public String       json_achievements;
        public String       achievement_name;
        public String       achievement_id;
        public int          steps;
        public int          error_code;
        public String       error_desc;

        public NBEvent(int type) {
            this.type = type;
        }

        /**
         * Carries no name, id or code, so the receiver cannot tell which operation or which cause
         * produced it.
         */
        public static NBEvent NewAPIErrorEvent() {
            return new NBEvent(API_ERROR);
        }

        /**
         * json_achievements is the serialized JSON array built in loadAchievements, and
         * force_reload echoes the request flag.
         */
        public static NBEvent NewAchievementsLoadedEvent(boolean force_reload, String json_achievements) {
            NBEvent e           = new NBEvent(OP_ACHIEVEMENTS_LOADED);
            e.force_reload      = force_reload;
            e.json_achievements = json_achievements;
            return e;
        }

        public static NBEvent NewSetStepsEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e           = new NBEvent(OP_SET_STEPS);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            e.steps             = steps;
            return e;
        }

        /**
         * error_desc is "Code: <status>" for failed statuses (for example "Code: 5"), or the
         * exception message for thrown calls.
         */
        public static NBEvent NewSetStepsErrorEvent(String achievement_name, String achievement_id, int steps,
                                        int error_code, String error_desc) {
            NBEvent e           = new NBEvent(OP_SET_STEPS_ERROR);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            e.steps             = steps;
            e.error_code        = error_code;
            e.error_desc        = error_desc;
            return e;
        }

        public static NBEvent NewRevealEvent(String achievement_name, String achievement_id) {
            NBEvent e           = new NBEvent(OP_REVEAL);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            return e;
        }

        public static NBEvent NewRevealEventError(String achievement_name, String achievement_id,
                                                  int error_code, String error_desc) {
            NBEvent e           = new NBEvent(OP_REVEAL_ERROR);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            e.error_code        = error_code;
            e.error_desc        = error_desc;
            return e;
        }

        public static NBEvent NewIncrementEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e           = new NBEvent(OP_INCREMENT);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            e.steps             = steps;
            return e;
        }

        public static NBEvent NewIncrementErrorEvent(String achievement_name, String achievement_id, int steps,
                                                     int error_code, String error_desc) {
            NBEvent e           = new NBEvent(OP_INCREMENT_ERROR);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            e.steps             = steps;
            e.error_code        = error_code;
            e.error_desc        = error_desc;
            return e;
        }

        public static NBEvent NewUnlockEvent(String achievement_name, String achievement_id) {
            NBEvent e           = new NBEvent(OP_UNLOCK);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            return e;
        }

        public static NBEvent NewUnlockErrorEvent(String achievement_name, String achievement_id,
                                                  int error_code, String error_desc) {
            NBEvent e           = new NBEvent(OP_UNLOCK_ERROR);
            e.achievement_id    = achievement_id;
            e.achievement_name  = achievement_name;
            e.error_code        = error_code;
            e.error_desc        = error_desc;
            return e;
        }

        /**
         * Read-only accessors over the public fields, one per field.
         */
        public int getType() {
            return type;
        }

        public boolean forceReload() {
            return force_reload;
        }

        public String JSONAchievements() {
            return json_achievements;
        }

        public String achievementName() {
            return achievement_name;
        }

        public String achievementId() {
            return achievement_id;
        }

        public int steps() {
            return steps;
        }

        public int errorCode() {
            return error_code;
        }

        public String errorDesc() {
            return error_desc;
        }
    }

    public AldeliaGPGAchievements(Context ctx) {
        super(ctx);
    }

    /**
     * Reads cfg.services.achievements, an array of objects with id, name and incremental. Entries
     * with an empty id or name are logged and skipped. For example,
     * {"id":"id1","name":"first_win","incremental":false} is stored under "first_win". Returns
     * true even when nothing was loaded.
     */
    public boolean nativeInit(JSON cfg) {
        // Fetches the shared API client and applies the debug log level before the table is built.
        super.nativeInit(cfg);

        JSON [] achievements = cfg.get("services").get("achievements").getArrayElements();
        if(null != achievements) {
            for (JSON achievement : achievements) {
                String id = achievement.get("id").getStringValue();
                String name = achievement.get("name").getStringValue();
                boolean incremental = achievement.get("incremental").getBooleanValue();
                if (id.equals("") || name.equals("")) {
                    AldeliaLog.e(GPS_TAG, "An achievement entry is invalid. No id or name.");
                    continue;
                }
                _achievementEntries.put(name, new AchievementEntry(id, name, incremental));
            }
        }
        else {
            // A missing array leaves the table empty, so every later name lookup fails and reports
            // API_ERROR.
            AldeliaLog.i(GPS_TAG, "Achievements info is null.");
        }
        return true;
    }

    /**
     * Returns null for names that nativeInit did not store.
     */
    protected AchievementEntry getAchievementByName(String name) {
        return _achievementEntries.get(name);
    }

    /**
     * False when no authentication plugin has been injected yet or when its client is
     * disconnected.
     */
    protected boolean checkOperation() {
        if(null == _apiClient || !_apiClient.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Returns null both when the client is unusable and when the name is unknown. Callers cannot
     * tell these apart, so both are reported as not connected.
     */
    protected AchievementEntry checkOperation(String achievement) {
        if(!checkOperation()) {
            return null;
        }
        return getAchievementByName(achievement);
    }

    /**
     * Unlocks a non-incremental achievement by name. Success emits OP_UNLOCK. A failed status
     * emits OP_UNLOCK_ERROR with API_ERROR and the status code in the description. An exception
     * thrown while starting the call emits OP_UNLOCK_ERROR with code 2.
     */
    @JNICallable
    public void unlock(String achievement) {
        AchievementEntry ae = checkOperation(achievement);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        // Incremental entries are only logged here, and no event is emitted, so native code gets
        // no reply for this case.
        if (ae.incremental) {
            AldeliaLog.e(GPS_TAG, "Tried to Unlock incremental achievement: %s", achievement);
            return;
        }

        // Copied into a final local so the anonymous callback can report the id.
        final String id = ae.id;
        try {
            Games.Achievements.unlockImmediate(_apiClient.getAPI(), id).setResultCallback
                    (new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            int code = updateAchievementResult.getStatus().getStatusCode();
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.e(GPS_TAG, "Error unlocking achievement %s with error: %d",
                                        achievement, code);
                                onAchievementUnlockError(achievement, id, NBEvent.API_ERROR, "Code: " + code);
                            } else {
                                // newly only feeds the debug log below. The emitted event is the
                                // same whether or not this status was seen.
                                boolean newly = code == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED;
                                onAchievementUnlocked(achievement, id);

                                AldeliaLog.d(GPS_TAG, "Achievement unlocked. newly: %d", newly ? 1 : 0);
                            }
                        }
                    });
        }
        catch(Exception e) {
            // Covers failures while issuing the request, before any callback exists.
            onAchievementUnlockError(achievement, id, 2, e.getMessage());
            AldeliaLog.d(GPS_TAG, "Achievement unlock error %s", e.getLocalizedMessage());
        }
    }

    /**
     * Adds increment steps to an incremental achievement by name. The amount is echoed as steps in
     * both the success and error events. Non-incremental entries are logged and dropped without an
     * event.
     */
    @JNICallable
    public void increment(final String achievement_name, final int increment) {
        AchievementEntry ae = checkOperation(achievement_name);
        if(ae == null) {
            onAPIClientNotConnected();
            return;
        }

        if(!ae.incremental) {
            AldeliaLog.e(GPS_TAG, "Tried to increment non incremental achievement %s", achievement_name);
            return;
        }

        final String id = ae.id;
        try {
            Games.Achievements.incrementImmediate(_apiClient.getAPI(), id, increment)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            int code = updateAchievementResult.getStatus().getStatusCode();
                            if(!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.d(GPS_TAG, "Error unlocking achievement %s with increment and error: %d",
                                        achievement_name, increment, code);
                                // The real status code travels only inside the description text,
                                // and error_code stays API_ERROR.
                                onIncrementAchievementError(achievement_name, id, increment, NBEvent.API_ERROR, "Code: " + code);
                            }
                            else {
                                onIncrementAchievement(achievement_name, id, increment);
                            }
                        }
                    });
        }
        catch(Exception e) {
            // The log text says unknown achievement, but this path is reached only after the name
            // was found in the table.
            onIncrementAchievementError(achievement_name, id, increment, 2, e.getMessage());
            AldeliaLog.d(GPS_TAG, "incrementAchievement for unknown achievement: %s", achievement_name);
        }
    }

    /**
     * Reveals an achievement by name. Unlike unlock and increment, there is no incremental check,
     * so either kind is accepted.
     */
    @JNICallable
    public void reveal(final String achievement_name) {
        AchievementEntry ae = checkOperation(achievement_name);
        if(null == ae) {
            onAPIClientNotConnected();
            return;
        }

        final String id = ae.id;

        try {
            Games.Achievements.revealImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    if(!updateAchievementResult.getStatus().isSuccess()) {
                        int code = updateAchievementResult.getStatus().getStatusCode();
                        AldeliaLog.d(GPS_TAG, "Error revealing achievement %s:%s error code %d.",
                                achievement_name, id, code);
                        onRevealAchievementError(achievement_name, id, NBEvent.API_ERROR, "Code: " + code);
                    }
                    else {
                        onRevealAchievement(achievement_name, id);
                    }
                }
            });
        }
        catch(Exception x) {
            // Code 2 marks an exception thrown while issuing the request, matching the other
            // operations.
            onRevealAchievementError(achievement_name, id, 2, x.getMessage());
        }
    }

    /**
     * Sets the absolute step count of an achievement by name. There is no incremental check here,
     * and steps is passed through unchanged and echoed in both events.
     */
    @JNICallable
    public void setSteps(final String achievement_name, final int steps) {
        AchievementEntry ae = checkOperation(achievement_name);
        if(null == ae) {
            onAPIClientNotConnected();
            return;
        }

        final String id = ae.id;

        try {
            Games.Achievements.setStepsImmediate(_apiClient.getAPI(), id, steps)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            if(!updateAchievementResult.getStatus().isSuccess()) {
                                int code = updateAchievementResult.getStatus().getStatusCode();
                                AldeliaLog.d(GPS_TAG, "Error revealing achievement %s:%s error code %d.",
                                        achievement_name, id, code);
                                // Emits OP_SET_STEPS_ERROR with API_ERROR and the status code in
                                // the description, mirroring reveal.
                                onSetStepsError(achievement_name, id, steps, NBEvent.API_ERROR, "Code: " + code);
                            }
                            else {
                                onSetSteps(achievement_name, id, steps);
                            }
                        }
                    });
        }
        catch(Exception x) {
            onSetStepsError(achievement_name, id, steps, 2, x.getMessage());
        }
    }

    /**
     * Loads all achievements for the signed-in player. Only the connection is checked, since no
     * name lookup is involved. force_reload is passed to the service and echoed back in
     * OP_ACHIEVEMENTS_LOADED.
     */
    @JNICallable
    public void loadAchievements(final boolean force_reload) {
        if(!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }
        Games.Achievements.load(_apiClient.getAPI(), force_reload).setResultCallback(
                new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
                        // On a failed status, only a bare API_ERROR event goes out. The status
                        // code is logged but not sent to native code.
                        if(!loadAchievementsResult.getStatus().isSuccess()) {
                            AldeliaLog.e(GPS_TAG, "Error loading achievements with error: %d",
                                    loadAchievementsResult.getStatus().getStatusCode());
                            NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAPIErrorEvent());
                            return;
                        }
                        // Builds one JSON object per achievement with fixed keys, then sends the
                        // whole list as a single JSON array string.
                        ArrayList<JSON> achievements = new ArrayList<JSON>();
                        for(Achievement achievement : loadAchievementsResult.getAchievements()) {
                            JSON jachivevement = new JSON();
                            jachivevement.put("id", new JSON(achievement.getAchievementId()));
                            jachivevement.put("name", new JSON(achievement.getName()));
                            jachivevement.put("xp_value", new JSON(achievement.getXpValue()));
                            jachivevement.put("last_updated_timestamp", new JSON(achievement.getLastUpdatedTimestamp()));
                            jachivevement.put("description", new JSON(achievement.getDescription()));
                            jachivevement.put("state", new JSON(achievement.getState()));
                            jachivevement.put("type", new JSON(achievement.getType()));
                            // Missing image URIs become empty strings, so every object always
                            // carries both image keys.
                            jachivevement.put("unlocked_image_uri",
                                            new JSON(achievement.getUnlockedImageUri() != null?
                                                achievement.getUnlockedImageUri().toString() : ""));
                            jachivevement.put("revealed_image_uri",
                                            new JSON(achievement.getRevealedImageUri() != null?
                                                achievement.getRevealedImageUri().toString() : ""));
                            // Step fields are present only for incremental achievements, so native
                            // parsing must treat them as optional.
                            if(achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                jachivevement.put("formatted_current_steps", new JSON(achievement.getFormattedCurrentSteps()));
                                jachivevement.put("formatted_total_steps", new JSON(achievement.getFormattedTotalSteps()));
                                jachivevement.put("current_steps", new JSON(achievement.getCurrentSteps()));
                                jachivevement.put("total_steps", new JSON(achievement.getTotalSteps()));
                            }
                            achievements.add(jachivevement);
                        }
                        // The list is converted to a JSON[] so it serializes as a JSON array
                        // rather than an object.
                        JSON ret = new JSON(achievements.toArray(new JSON[achievements.size()]));
                        onAchievementsLoaded(force_reload, ret.toString());
                    }
                });
    }

    /**
     * Opens the system achievements screen. No event is emitted on success. An
     * IllegalStateException is only logged.
     */
    @JNICallable
    public void showAchievements() {
        if(!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        // Requires AldeLia's context to be an Activity. The result comes back through
        // onActivityResult tagged with RC_REQUEST_ACHIEVEMENT.
        try {
            ((Activity) AldeLia.getContext()).startActivityForResult(Games.Achievements
                    .getAchievementsIntent(_apiClient.getAPI()), RC_REQUEST_ACHIEVEMENT);
        }
        catch (IllegalStateException e) {
            AldeliaLog.e(GPS_TAG, "showAchievements: Api client is not connected.");
        }
    }

    /**
     * Shared reply for a disconnected client or an unknown achievement name.
     */
    protected void onAPIClientNotConnected() {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAPIErrorEvent());
    }

    //Callbacks
    protected void onAchievementsLoaded(boolean force_reload, String json_achievements) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewAchievementsLoadedEvent(force_reload, json_achievements));
    }

    protected void onSetSteps(String achievement_name, String achievement_id, int steps) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewSetStepsEvent(achievement_name, achievement_id, steps));
    }

    protected void onSetStepsError(String achievement_name, String achievement_id, int steps,
                                   int error_code, String error_description) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewSetStepsErrorEvent(achievement_name, achievement_id, steps, error_code, error_description));
    }

    protected void onRevealAchievement(String achievement_name, String achievement_id) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewRevealEvent(achievement_name, achievement_id));
    }

    protected void onRevealAchievementError(String achievement_name, String achievement_id,
                                            int error_code, String error_description) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewRevealEventError(achievement_name, achievement_id, error_code, error_description));
    }

    protected void onIncrementAchievement(String achievement_name, String achievement_id, int increment) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewIncrementEvent(achievement_name, achievement_id, increment));
    }

    protected void onIncrementAchievementError(String achievement_name, String achievement_id, int increment,
                                               int error_code, String error_desc) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewIncrementErrorEvent(achievement_name, achievement_id, increment, error_code, error_desc));
    }

    protected void onAchievementUnlocked(String achievement_name, String achievement_id) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewUnlockEvent(achievement_name, achievement_id));
    }

    protected void onAchievementUnlockError(String achievement_name, String achievement_id,
                                            int error_code, String error_desc) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                NBEvent.NewUnlockErrorEvent(achievement_name, achievement_id, error_code, error_desc));
    }
}
