/*
 * Connects native game code to the Google Play Games achievements API. nativeInit reads the
 * achievement list from the configuration into a table keyed by name. Each JNI-callable operation
 * then looks up the name, checks that the base class's _apiClient is connected, and issues an
 * "immediate" Games.Achievements call. The asynchronous result is turned into an NBEvent and
 * passed to NativeBridge.emit under the "GPGAchievements" plugin name. nativeInit must run before
 * any name-based call, because until then every lookup misses and only an API error event comes
 * back.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds achievement operations on top of AldeliaGPGBase and uses its _apiClient for every Play
 * Games call. Its own state is only the name table below.
 */
public class AldeliaGPGAchievements extends AldeliaGPGBase {

    public static final String NB_PLUGIN_ACHIEVEMENTS =     "GPGAchievements";
    /**
     * Keyed by the configured achievement name, which native callers use, not by the Play Games
     * id. Only nativeInit writes it, and every operation except loadAchievements and
     * showAchievements depends on it.
     */
    protected HashMap<String, AchievementEntry> _achievementEntries = new HashMap<>();

    /**
     * One configured achievement. id is what gets sent to Play Games, and name is the lookup key.
     * incremental decides whether unlock or increment will accept it.
     */
    public static class AchievementEntry {
        public AchievementEntry(String id, String name, boolean incremental) {
            this.id = id;
            this.name = name;
            this.incremental = incremental;
        }

        public String id;
        public String name;
        public boolean incremental;
    }

    /**
     * One event shape serves every result the plugin emits. type says which fields matter, and the
     * others keep Java defaults. For example, an unlock event carries name and id while steps
     * stays 0 and error_desc stays null.
     */
    public static class NBEvent {
        /**
         * Types run from 1 to 10. When a Play Games status reports failure, API_ERROR's value 1 is
         * also used as the error_code. When a call throws synchronously, the error_code is the
         * literal 2 instead.
         */
        public static final int     API_ERROR =             1;
        public static final int     OP_ACHIEVEMENTS_LOADED = 2;
        public static final int     OP_SET_STEPS =          3;
        public static final int     OP_SET_STEPS_ERROR =    4;
        public static final int     OP_REVEAL =             5;
        public static final int     OP_REVEAL_ERROR =       6;
        public static final int     OP_INCREMENT =          7;
        public static final int     OP_INCREMENT_ERROR =    8;
        public static final int     OP_UNLOCK =             9;
        public static final int     OP_UNLOCK_ERROR =      10;

        /**
         * The fields are public and also exposed through the getters at the end of the class,
         * which the native side can read.
         */
        public int type;
        public boolean force_reload;
        public String achievement_name;
        public String achievement_id;
        public int steps;
        public int error_code;
        public String error_desc;
        public String json_achievements;

        public NBEvent(int type) {
            this.type = type;
        }

        /**
         * Carries only its type, with no name or id, so the receiver cannot tell which call or
         * which achievement caused it.
         */
        public static NBEvent NewAPIErrorEvent() {
            return new NBEvent(API_ERROR);
        }

        /**
         * json_achievements is the serialized array built in loadAchievements. force_reload echoes
         * the flag that the load was requested with.
         */
        public static NBEvent NewAchievementsLoadedEvent(boolean force_reload, String json_achievements) {
            NBEvent e = new NBEvent(OP_ACHIEVEMENTS_LOADED);
            e.force_reload = force_reload;
            e.json_achievements = json_achievements;
            return e;
        }

        /**
         * steps echoes the value the caller asked for. It is not read back from Play Games.
         */
        public static NBEvent NewSetStepsEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e = new NBEvent(OP_SET_STEPS);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            return e;
        }

        /**
         * error_code is 1 for a failed status or 2 for a thrown exception. error_desc is then
         * either "Code: <status>" or the exception message, which may be null.
         */
        public static NBEvent NewSetStepsErrorEvent(String achievement_name, String achievement_id,
                                                    int steps, int error_code, String error_desc) {
            NBEvent e = new NBEvent(OP_SET_STEPS_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        public static NBEvent NewRevealEvent(String achievement_name, String achievement_id) {
            NBEvent e = new NBEvent(OP_REVEAL);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            return e;
        }

        public static NBEvent NewRevealEventError(String achievement_name, String achievement_id,
                                                  int error_code, String error_desc) {
            NBEvent e = new NBEvent(OP_REVEAL_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        /**
         * steps is the increment amount that was requested, not the achievement's new total.
         */
        public static NBEvent NewIncrementEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e = new NBEvent(OP_INCREMENT);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            return e;
        }

        public static NBEvent NewIncrementErrorEvent(String achievement_name, String achievement_id, int steps,
                                                     int error_code, String error_desc) {
            NBEvent e = new NBEvent(OP_INCREMENT_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        public static NBEvent NewUnlockEvent(String achievement_name, String achievement_id) {
            NBEvent e = new NBEvent(OP_UNLOCK);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            return e;
        }

        public static NBEvent NewUnlockErrorEvent(String achievement_name, String achievement_id,
                                                  int error_code, String error_desc) {
            NBEvent e = new NBEvent(NBEvent.OP_UNLOCK_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        /**
         * Read-only accessors for the native side, one per field.
         */
        public int getType() { return this.type; }
        public boolean forceReload() { return this.force_reload; }
        public String JSONAchievements() { return this.json_achievements; }
        public String achievementName() { return this.achievement_name; }
        public String achievementId() { return this.achievement_id; }
        public int steps() { return this.steps; }
        public int errorCode() { return this.error_code; }
        public String errorDesc() { return this.error_desc; }

    }

    /**
     * The context is passed to the base class unchanged; this class keeps no reference of its own.
     */
    public AldeliaGPGAchievements(Context ctx) {
        super(ctx);
    }

    /**
     * Calls the base initialisation first, then fills the name table from the configuration's
     * "achievements" array. Each element needs "id", "name" and "incremental".
     */
    @Override
    public boolean nativeInit(JSON config) {
        super.nativeInit(config);

        // When this array is null, the table stays empty, so every later name-based call reports
        // an API error event.
        JSON[] achievements = config.get("achievements").getArrayElements();
        if (achievements != null) {
            for (JSON achievement: achievements) {
                String id = achievement.get("id").getStringValue();
                String name = achievement.get("name").getStringValue();
                boolean incremental = achievement.get("incremental").getBooleanValue();
                // An entry with an empty id or name is logged and skipped. The rest of the list is
                // still processed, so one bad entry does not block the others.
                if (id.equals("") || name.equals("")) {
                    AldeliaLog.e("sdkboxplay", "An achievement entry is invalid. No id or name.");
                }
                else {
                    // HashMap.put replaces an existing key. If two entries share a name, the later
                    // one wins. For example, name "win" listed with ids A then B maps to B.
                    _achievementEntries.put(name, new AchievementEntry(id, name, incremental));
                }
            }
        }
        else {
            AldeliaLog.i("sdkboxplay", "Achievements info is null.");
        }

        // Returns true even when entries were rejected or the list was absent. The result of
        // super.nativeInit is not used.
        return true;
    }

    protected AchievementEntry getAchievementByName(String name) {
        return _achievementEntries.get(name);
    }

    /**
     * A null client counts as not connected, so calls made before the base class creates the
     * client fail quietly here instead of throwing.
     */
    protected boolean checkOperation() {
        return null != _apiClient && _apiClient.isConnected();
    }

    /**
     * Returns null in two cases: the client is not connected, or the name is not in the table.
     * Callers cannot tell these apart and emit the same API error event for both.
     */
    protected AchievementEntry checkOperation(final String achievement) {
        if (!this.checkOperation()) {
            return null;
        }

        AchievementEntry ae = this.getAchievementByName(achievement);

        return ae;
    }

    /**
     * Unlocks a non-incremental achievement by configured name. The outcome reaches the native
     * side only as an event, emitted later from the callback or directly from the catch.
     */
    @JNICallable
    public void unlock(final String achievement) {
        final AchievementEntry ae = this.checkOperation(achievement);
        if (null == ae) {
            onAPIClientNotConnected();
        }
        else if (ae.incremental) {
            // Only logged. No event is emitted, so a native caller waiting for an unlock result
            // gets no reply in this case.
            AldeliaLog.e("sdkboxplay", "Tried to Unlock incremental achievement: %s", achievement);
        }
        else {
            final String id = ae.id;
            try {
                // unlockImmediate returns a pending result, and the callback runs later. The catch
                // below only covers exceptions thrown while starting the call, not anything
                // reported through the callback.
                Games.Achievements.unlockImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            // The status code is read before the success check so that both
                            // branches can use it.
                            int code = updateAchievementResult.getStatus().getStatusCode();
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.e("sdkboxplay", "Error unlocking achievement %s with error: %d", achievement, code);
                                onAchievementUnlockError(achievement, id, NBEvent.API_ERROR,
                                        "Code: " + code);
                            }
                            else {
                                // newly depends only on the status code equalling 3003. It is used
                                // for the log line, and the emitted unlock event does not carry
                                // it.
                                boolean newly = code == 3003;
                                onAchievementUnlocked(achievement, id);
                                AldeliaLog.d("sdkboxplay", "Achievement unlocked. newly: %d", newly ? 1 : 0);
                            }
                        }
                    });
            } catch (Exception e) {
                // Error code 2 marks a synchronous exception, as opposed to API_ERROR for a failed
                // status. The message passed along can be null.
                onAchievementUnlockError(achievement, id, 2, e.getMessage());
                AldeliaLog.d("sdkboxplay", "Achievement unlock error %s", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Adds increment steps to an incremental achievement. The amount is passed to Play Games as
     * given; no range check is made here.
     */
    @JNICallable
    public void increment(final String achievement_name, final int increment) {
        final AchievementEntry ae = this.checkOperation(achievement_name);
        if (ae == null) {
            onAPIClientNotConnected();
        }
        else if (!ae.incremental) {
            // As with unlock, a kind mismatch is only logged and no event is emitted.
            AldeliaLog.e("sdkboxplay", "Tried to increment non incremental achievement %s", achievement_name);
        }
        else {
            final String id = ae.id;
            try {
                // The final locals and parameters are captured by the callback, which reports the
                // same name, id and increment that were requested.
                Games.Achievements.incrementImmediate(_apiClient.getAPI(), id, increment)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            int code = updateAchievementResult.getStatus().getStatusCode();
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.d("sdkboxplay", "Error unlocking achievement %s with increment and error: %d",
                                        achievement_name, increment, code);
                                onIncrementAchievementError(achievement_name, id, increment,
                                        NBEvent.API_ERROR, "Code: " + code);
                            }
                            else {
                                // The success event reports the requested increment, not the total
                                // Play Games now holds. Use loadAchievements to read
                                // current_steps.
                                onIncrementAchievement(achievement_name, id, increment);
                            }
                        }
                    });

            } catch (Exception e) {
                // The log text mentions an unknown achievement, but this branch only runs after
                // the name lookup succeeded. What reaches it is an exception thrown while starting
                // the call.
                onIncrementAchievementError(achievement_name, id, increment, 2, e.getMessage());
                AldeliaLog.d("sdkboxplay", "incrementAchievement for unknown achievement: %s", achievement_name);
            }
        }
    }

    /**
     * Reveals an achievement by configured name. Unlike unlock and increment, it does not check
     * the incremental flag, so either kind is accepted.
     */
    @JNICallable
    public void reveal(final String achievement_name) {
        final AchievementEntry ae = this.checkOperation(achievement_name);
        if (null == ae) {
            this.onAPIClientNotConnected();
        }
        else {
            final String id = ae.id;
            try {
                Games.Achievements.revealImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            // The status code is read only on the failure path because the success
                            // event does not include it.
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                int code = updateAchievementResult.getStatus().getStatusCode();
                                AldeliaLog.d("sdkboxplay", "Error revealing achievement %s:%s error code %d.",
                                        achievement_name, id, code);
                                onRevealAchievementError(achievement_name, id, NBEvent.API_ERROR, "Code: " + code);
                            } else {
                                AldeliaLog.d("sdkboxplay", "Revealing achievement %s:%s ok.", achievement_name, id);
                                onRevealAchievement(achievement_name, id);
                            }
                        }
                    });
            } catch (Exception x) {
                onRevealAchievementError(achievement_name, id, 2, x.getMessage());
            }
        }
    }

    /**
     * Sets an achievement's step count to an absolute value through setStepsImmediate, in contrast
     * to increment's relative amount. The incremental flag is not checked here.
     */
    @JNICallable
    public void setSteps(final String achievement_name, final int steps) {
        final AchievementEntry ae = this.checkOperation(achievement_name);
        if (null == ae) {
            this.onAPIClientNotConnected();
        }
        else {
            final String id = ae.id;
            try {
                Games.Achievements.setStepsImmediate(_apiClient.getAPI(), id, steps)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                                    @Override
                                    public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                                        if (!updateAchievementResult.getStatus().isSuccess()) {
                                            int code = updateAchievementResult.getStatus().getStatusCode();
                                            AldeliaLog.d("sdkboxplay", "Set achievement steps error %s:%s error code %d.",
                                                    achievement_name, id, code);
                                            // The requested steps value is echoed in both the
                                            // error and success events, so the receiver can match
                                            // a result to its request.
                                            onSetStepsError(achievement_name, id, steps, NBEvent.API_ERROR,
                                                    "Code: " + code);
                                        } else {
                                            AldeliaLog.d("sdkboxplay", "Set achievement %s:%s steps %d.",
                                                    achievement_name, id, steps);
                                            onSetSteps(achievement_name, id, steps);
                                        }
                                    }
                    });
            } catch (Exception x) {
                onSetStepsError(achievement_name, id, steps, 2, x.getMessage());
            }
        }
    }

    /**
     * Loads every achievement Play Games reports for the player, including ones not in the
     * configured table. It needs only a connected client, not nativeInit's entries.
     */
    @JNICallable
    public void loadAchievements(final boolean force_reload) {
        if (!this.checkOperation()) {
            this.onAPIClientNotConnected();
        }
        else {
            AldeliaLog.d("sdkboxplay", "Load achievements.");
            // This call has no surrounding try/catch. Anything thrown while starting the load
            // reaches the JNI caller instead of becoming an event.
            Games.Achievements.load(_apiClient.getAPI(), force_reload)
                .setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
                        AldeliaLog.d("sdkboxplay", "Load achievements processing result.");
                        if (!loadAchievementsResult.getStatus().isSuccess()) {
                            AldeliaLog.e("sdkboxplay", "Error loading achievements with error: %d",
                                    loadAchievementsResult.getStatus().getStatusCode());
                            // A failed load is reported with the same API error event as a
                            // disconnected client. The force_reload flag and status code are not
                            // passed on, and the early return skips building any JSON.
                            onAPIClientNotConnected();
                            return;
                        }
                        ArrayList<JSON> achievements = new ArrayList<>();
                        for (Achievement achievement: loadAchievementsResult.getAchievements()) {
                            // Each achievement becomes one JSON object. Fields common to every
                            // type are written first, and step fields are added only for
                            // incremental ones.
                            JSON jachivevement = new JSON();
                            jachivevement.put("id", new JSON(achievement.getAchievementId()));
                            jachivevement.put("name", new JSON(achievement.getName()));
                            jachivevement.put("xp_value", new JSON(achievement.getXpValue()));
                            jachivevement.put("last_updated_timestamp", new JSON(achievement.getLastUpdatedTimestamp()));
                            jachivevement.put("description", new JSON(achievement.getDescription()));
                            jachivevement.put("state", new JSON(achievement.getState()));
                            jachivevement.put("type", new JSON(achievement.getType()));
                            // A null image URI is stored as an empty string, so both image keys
                            // are present in every object.
                            jachivevement.put("unlocked_image_uri", new JSON(
                                    (achievement.getUnlockedImageUri() != null) ?
                                    achievement.getUnlockedImageUri().toString() :
                                    ""));
                            jachivevement.put("revealed_image_uri", new JSON(
                                    (achievement.getRevealedImageUri() != null) ?
                                    achievement.getRevealedImageUri().toString() : ""));

                            // The step keys appear only on incremental achievements, so a reader
                            // must treat "current_steps" and the related keys as optional.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                jachivevement.put("formatted_current_steps", new JSON(achievement.getFormattedCurrentSteps()));
                                jachivevement.put("formatted_total_steps", new JSON(achievement.getFormattedTotalSteps()));
                                jachivevement.put("current_steps", new JSON(achievement.getCurrentSteps()));
                                jachivevement.put("total_steps", new JSON(achievement.getTotalSteps()));
                            }

                            achievements.add(jachivevement);
                        }
                        // The list is turned into one JSON array and serialized once. For example,
                        // two achievements give an array of two objects, and that string is both
                        // logged and emitted.
                        JSON ret = new JSON(achievements.toArray(new JSON[achievements.size()]));
                        AldeliaLog.d("sdkboxplay", "Load achievements processing result: " + ret.toString());
                        onAchievementsLoaded(force_reload, ret.toString());
                    }
                });
        }
    }

    /**
     * Opens the Play Games achievements screen. No event is emitted on success; any result returns
     * to the activity through onActivityResult.
     */
    @JNICallable
    public void showAchievements() {
        if (!this.checkOperation()) {
            this.onAPIClientNotConnected();
        }
        else {
            try {
                // Assumes the AldeLia context is an Activity; any other context throws
                // ClassCastException, which is not caught here. The result returns to that
                // activity with request code RC_REQUEST_ACHIEVEMENT.
                Activity activity = (Activity) AldeLia.getContext();
                activity.startActivityForResult(
                        Games.Achievements.getAchievementsIntent(_apiClient.getAPI()), AldeliaGPGContants.RC_REQUEST_ACHIEVEMENT);
            } catch (IllegalStateException x) {
                // The IllegalStateException is only logged. Unlike the not-connected branch above,
                // no API error event is emitted here.
                AldeliaLog.e("sdkboxplay", "showAchievements: Api client is not connected.");
            }
        }
    }



    /**
     * Emitted for a disconnected client, for a name missing from the configuration and for a
     * failed achievements load.
     */
    protected void onAPIClientNotConnected() {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewAPIErrorEvent());
    }

    /**
     * Each on... method below wraps one NBEvent factory and emits the event under
     * NB_PLUGIN_ACHIEVEMENTS. A subclass can override any of them to intercept a single kind of
     * result.
     */
    protected void onAchievementsLoaded(boolean force_reload, String json_achievements) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewAchievementsLoadedEvent(force_reload, json_achievements));
    }

    /**
     * Emits OP_SET_STEPS with the requested step count, called from setSteps' success callback.
     */
    protected void onSetSteps(String achievement_name, String achievement_id,
                               int steps) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewSetStepsEvent(achievement_name,
                achievement_id, steps));
    }

    /**
     * Emits OP_SET_STEPS_ERROR. It is used both for a failed status (code 1) and for an exception
     * thrown when starting the call (code 2).
     */
    protected void onSetStepsError(String achievement_name, String achievement_id,
                                    int steps, int error_code, String error_description) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewSetStepsErrorEvent(achievement_name,
                achievement_id, steps, error_code, error_description));
    }

    /**
     * Emits OP_REVEAL from reveal's success callback.
     */
    protected void onRevealAchievement(String achievement_name, String achievement_id) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewRevealEvent(achievement_name, achievement_id));
    }

    /**
     * Emits OP_REVEAL_ERROR. error_code is 1 for a failed status and 2 for a synchronous
     * exception.
     */
    protected void onRevealAchievementError(String achievement_name, String achievement_id,
                                             int error_code, String error_description) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewRevealEventError(achievement_name,
                achievement_id, error_code, error_description));
    }

    /**
     * Emits OP_INCREMENT. steps here is the requested increment amount.
     */
    protected void onIncrementAchievement(String achievement_name, String achievement_id,
                                           int steps) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewIncrementEvent(achievement_name,
                achievement_id, steps));
    }

    /**
     * Emits OP_INCREMENT_ERROR, carrying the same increment amount that was requested so the
     * native side can retry it.
     */
    protected void onIncrementAchievementError(String achievement_name, String achievement_id,
                                                int steps, int error_code, String error_desc) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewIncrementErrorEvent(achievement_name,
                achievement_id, steps, error_code, error_desc));
    }

    /**
     * Emits OP_UNLOCK from unlock's success callback, whether or not the achievement was unlocked
     * before.
     */
    protected void onAchievementUnlocked(String achievement_name, String achievement_id) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewUnlockEvent(achievement_name, achievement_id));
    }

    /**
     * Emits OP_UNLOCK_ERROR. error_code distinguishes a failed status (1) from an exception thrown
     * when starting the call (2).
     */
    protected void onAchievementUnlockError(String achievement_name, String achievement_id,
                                             int error_code, String error_desc) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS,
                AldeliaGPGAchievements.NBEvent.NewUnlockErrorEvent(achievement_name,
                achievement_id, error_code, error_desc));
    }

}
