/*
 * Connects Google Play Games achievements to native code through NativeBridge. nativeInit parses a
 * JSON config string into a map from achievement name to entry, and through the base class it
 * looks up the shared authentication client. Each JNI-callable operation then finds the entry by
 * name, checks that the client is connected and starts an immediate Games API call. The call's
 * result arrives later in a callback that emits an NBEvent on the "GPGAchievements" channel.
 * nativeInit must run first: until it does, the map is empty and every name lookup fails, which
 * emits API_ERROR. A call that sends an incremental achievement to unlock, or a non-incremental
 * one to increment, is only logged and emits no event.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Achievement manager for AldeliaPlay
 */
public class AldeliaGPGAchievements extends AldeliaGPGBase {
    /**
     * Channel name that every notification method of this class passes to NativeBridge.emit.
     */
    public final static String NB_PLUGIN_ACHIEVEMENTS = "GPGAchievements";

    /**
     * One configured achievement. name is the key that callers pass in, id is the Play Games id
     * sent to the API, and incremental decides whether unlock or increment accepts the entry.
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
     * Payload emitted to native code. type holds one of the constants below, and only the fields
     * set by the matching factory are meaningful; the other fields keep Java defaults (0, false,
     * null).
     */
    public static class NBEvent {
        public static final int API_ERROR = 1;
        public static final int OP_ACHIEVEMENTS_LOADED = 2;
        public static final int OP_SET_STEPS = 3;
        public static final int OP_SET_STEPS_ERROR = 4;
        public static final int OP_REVEAL = 5;
        public static final int OP_REVEAL_ERROR = 6;
        public static final int OP_INCREMENT = 7;
        public static final int OP_INCREMENT_ERROR = 8;
        public static final int OP_UNLOCK = 9;
        public static final int OP_UNLOCK_ERROR = 10;

        public int type;
        public String achievement_name;
        public String achievement_id;
        public boolean force_reload;
        public String json_achievements;
        public int steps;
        /**
         * In this class, error_code 1 means the Games call returned a failed status, with
         * error_desc set to "Code: <status>". Error code 2 means starting the call threw, with
         * error_desc set to the exception message.
         */
        public int error_code;
        public String error_desc;

        public NBEvent(int type) {
            this.type = type;
        }

        /**
         * Carries no data. It is emitted when the client is not connected, when an achievement
         * name is not in the config, or when loading achievements fails.
         */
        public static NBEvent NewAPIErrorEvent() {
            return new NBEvent(API_ERROR);
        }

        /**
         * json_achievements is the serialized JSON array built in loadAchievements. force_reload
         * echoes the flag the caller passed.
         */
        public static NBEvent NewAchievementsLoadedEvent(boolean force_reload, String json_achievements) {
            NBEvent e = new NBEvent(OP_ACHIEVEMENTS_LOADED);
            e.force_reload = force_reload;
            e.json_achievements = json_achievements;
            return e;
        }

        public static NBEvent NewSetStepsEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e = new NBEvent(OP_SET_STEPS);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            return e;
        }

        public static NBEvent NewSetStepsErrorEvent(String achievement_name, String achievement_id, int steps, int error_code, String error_desc) {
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

        public static NBEvent NewRevealEventError(String achievement_name, String achievement_id, int error_code, String error_desc) {
            NBEvent e = new NBEvent(OP_REVEAL_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        public static NBEvent NewIncrementEvent(String achievement_name, String achievement_id, int steps) {
            NBEvent e = new NBEvent(OP_INCREMENT);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            return e;
        }

        /**
         * steps here is the increment that was requested, not the achievement's resulting step
         * count.
         */
        public static NBEvent NewIncrementErrorEvent(String achievement_name, String achievement_id, int steps, int error_code, String error_desc) {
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

        public static NBEvent NewUnlockErrorEvent(String achievement_name, String achievement_id, int error_code, String error_desc) {
            NBEvent e = new NBEvent(OP_UNLOCK_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        public int getType() { return type; }
        public boolean forceReload() { return force_reload; }
        public String JSONAchievements() { return json_achievements; }
        public String achievementName() { return achievement_name; }
        public String achievementId() { return achievement_id; }
        public int steps() { return steps; }
        public int errorCode() { return error_code; }
        public String errorDesc() { return error_desc; }
    }

    /**
     * Keyed by name, not by id. Filled only by nativeInit; a duplicate name in the config replaces
     * the earlier entry.
     */
    protected HashMap<String, AchievementEntry> _achievementEntries = new HashMap<String, AchievementEntry>();
    /**
     * When false, unlock points Games popups at a hidden view so the unlock banner is not visible.
     */
    private boolean mShowNotify;
    /**
     * Used only to construct that hidden popup view in unlock.
     */
    private Context mContext;

    public AldeliaGPGAchievements(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    /**
     * Returns false only when configString is not a valid JSON object; in that case the base init
     * never runs and _apiClient is not looked up. A config like
     * {"show_achievement_notification":true,"achievements":[{"id":"abc","name":"first_win","incremental":false}]}
     * yields one map entry, "first_win" mapped to id "abc".
     */
    public boolean nativeInit(String configString) {
        JSONObject json = null;
        JSON config = null;
        try {
            json = new JSONObject(configString);
            config = JsonUtils.jsonToAldeLiaJson(json);
        } catch(JSONException e) {
            AldeliaLog.e(GPG_TAG, "nativeInit error %s.", e.getLocalizedMessage());
            return false;
        }
        // Looks up the authentication plugin into the shared static _apiClient and applies the
        // debug flag. Every later connection check depends on this lookup.
        super.nativeInit(config);

        mShowNotify = config.get("show_achievement_notification").getBooleanValue();
        // A missing or non-array value gives null here. The method then logs and still returns
        // true with an empty map.
        JSON[] achievements = config.get("achievements").getArrayElements();
        if (achievements != null) {
            for (JSON achievement : achievements) {
                String id, name;
                boolean incremental;
                id = achievement.get("id").getStringValue();
                name = achievement.get("name").getStringValue();
                incremental = achievement.get("incremental").getBooleanValue();
                // Entries lacking an id or a name are skipped, so later calls with that name fail
                // lookup and emit API_ERROR.
                if (id.equals("") || name.equals("")) {
                    AldeliaLog.e(GPG_TAG, "An achievement entry is invalid. No id or name.");
                    continue;
                }

                _achievementEntries.put(name, new AchievementEntry(id, name, incremental));
            }
        } else {
            AldeliaLog.i(GPG_TAG, "Achievements info is null.");
        }
        return true;
    }

    protected AchievementEntry getAchievementByName(String name) {
        return _achievementEntries.get(name);
    }

    protected boolean checkOperation() {
        return (null != _apiClient) && _apiClient.isConnected();
    }

    /**
     * Returns null both when the client is not connected and when the name is unknown. Callers
     * cannot tell these apart, and both cases emit API_ERROR.
     */
    protected AchievementEntry checkOperation(String achievement) {
        if (!checkOperation()) {
            return null;
        }

        return getAchievementByName(achievement);
    }

    @JNICallable
    public void unlock(final String achievement) {
        // Flow: look up the entry, reject incremental entries, optionally hide popups, then start
        // unlockImmediate. The outcome is emitted from the callback, or at once if starting the
        // call throws.
        final AchievementEntry ae = checkOperation(achievement);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        // Incremental achievements must go through increment or setSteps; this rejection emits no
        // event to native code.
        if (ae.incremental) {
            AldeliaLog.e(GPG_TAG, "Tried to Unlock incremental achievement: %s", achievement);
            return;
        }

        final String id = ae.id;
        try {
            // Any failure while installing the hidden view is logged and ignored, so the unlock
            // still goes ahead.
            if ((null != _apiClient) && !mShowNotify) {
                View v = new View(mContext);
                v.setVisibility(View.GONE);
                Games.setViewForPopups(_apiClient.getAPI(), v);
            }
        } catch (Exception e) {
            AldeliaLog.d(GPG_TAG, "setViewForPopups error %s", e.getLocalizedMessage());
        }

        try {
            // setResultCallback returns immediately; onResult runs later, so the unlock event is
            // emitted after this method has returned.
            Games.Achievements.unlockImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            int code = updateAchievementResult.getStatus().getStatusCode();
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.e(GPG_TAG, "Error unlocking achievement %s with error: %d", achievement, code);
                                onAchievementUnlockError(achievement, id, 1, "Code: " + code);
                            } else {
                                // 3003: the achievement was unlocked by this call
                                boolean newly = (code == 3003);
                                // Both the newly unlocked case and the already unlocked case emit
                                // the same event. The newly flag is only logged.
                                onAchievementUnlocked(achievement, id);
                                AldeliaLog.d(GPG_TAG, "Achievement unlocked. newly: %d", newly ? 1 : 0);
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when starting the call throws, for example when _apiClient changes after the
            // connection check. It reports error_code 2.
            onAchievementUnlockError(achievement, id, 2, e.getMessage());
            AldeliaLog.d(GPG_TAG, "Achievement unlock error %s", e.getLocalizedMessage());
        }
    }

    @JNICallable
    public void increment(final String achievement_name, final int increment) {
        // Mirrors unlock but accepts only incremental entries, and passes increment to
        // incrementImmediate unchanged.
        final AchievementEntry ae = checkOperation(achievement_name);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        if (!ae.incremental) {
            AldeliaLog.e(GPG_TAG, "Tried to increment non incremental achievement %s", achievement_name);
            return;
        }

        final String id = ae.id;
        try {
            // The callback reports the requested increment back. For example, increment(name, 3)
            // emits OP_INCREMENT with steps 3, whatever the new total is.
            Games.Achievements.incrementImmediate(_apiClient.getAPI(), id, increment)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            int code = updateAchievementResult.getStatus().getStatusCode();
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                AldeliaLog.d(GPG_TAG, "Error unlocking achievement %s with increment and error: %d", achievement_name, increment, code);
                                onIncrementAchievementError(achievement_name, id, increment, 1,"Code: " + code);
                            } else {
                                onIncrementAchievement(achievement_name, id, increment);
                            }
                        }
                    });
        } catch (Exception e) {
            // Error code 2 marks an exception thrown while starting the call, as opposed to a
            // failed status (code 1) in the callback.
            onIncrementAchievementError(achievement_name, id, increment, 2,  e.getMessage());
            AldeliaLog.d(GPG_TAG, "incrementAchievement for unknown achievement: %s", achievement_name);
        }
    }

    @JNICallable
    public void reveal(final String achievement_name) {
        // No incremental check here, so either kind of achievement can be revealed.
        final AchievementEntry ae = checkOperation(achievement_name);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        final String id = ae.id;
        try {
            // The result is reported asynchronously: OP_REVEAL on success, or OP_REVEAL_ERROR with
            // code 1 and the Games status code.
            Games.Achievements.revealImmediate(_apiClient.getAPI(), id)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                int code = updateAchievementResult.getStatus().getStatusCode();
                                AldeliaLog.d(GPG_TAG, "Error revealing achievement %s:%s error code %d.", achievement_name, id, code);
                                onRevealAchievementError(achievement_name, id, 1, "Code: " + code);
                            } else {
                                AldeliaLog.d(GPG_TAG, "Revealing achievement %s:%s ok.", achievement_name, id);
                                onRevealAchievement(achievement_name, id);
                            }
                        }
                    });
        } catch(Exception x) {
            onRevealAchievementError(achievement_name, id, 2, x.getMessage());
        }
    }

    @JNICallable
    public void setSteps(final String achievement_name, final int steps) {
        // There is no incremental check at this level. steps is forwarded to setStepsImmediate as
        // given and echoed in both the success and error events.
        final AchievementEntry ae = checkOperation(achievement_name);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        final String id = ae.id;
        try {
            Games.Achievements.setStepsImmediate(_apiClient.getAPI(), id, steps)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                            if (!updateAchievementResult.getStatus().isSuccess()) {
                                int code = updateAchievementResult.getStatus().getStatusCode();
                                AldeliaLog.d(GPG_TAG, "Set achievement steps error %s:%s error code %d.", achievement_name, id, code);
                                onSetStepsError(achievement_name, id, steps, 1,"Code: " + code);
                            } else {
                                AldeliaLog.d(GPG_TAG, "Set achievement %s:%s steps %d.", achievement_name, id, steps);
                                onSetSteps(achievement_name, id, steps);
                            }
                        }
                    });
        } catch(Exception x) {
            onSetStepsError(achievement_name, id, steps, 2, x.getMessage());
        }
    }

    @JNICallable
    public void loadAchievements(final boolean force_reload) {
        // Needs only a connected client; no achievement map lookup is involved.
        if (!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        AldeliaLog.d(GPG_TAG, "Load achievements.");
        // force_reload is passed to the Games load call and also echoed back in the emitted event,
        // so native code can match the result to its request.
        Games.Achievements.load(_apiClient.getAPI(), force_reload)
                .setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
                        AldeliaLog.d(GPG_TAG, "Load achievements processing result.");
                        if (!loadAchievementsResult.getStatus().isSuccess()) {
                            AldeliaLog.e(GPG_TAG, "Load achievements error code %d.", loadAchievementsResult.getStatus().getStatusCode());
                            // A failed load emits the generic API_ERROR rather than a
                            // load-specific error event.
                            onAPIClientNotConnected();
                            return;
                        }
                        ArrayList<JSON> achievements = new ArrayList<JSON>();
                        for(Achievement achievement : loadAchievementsResult.getAchievements()) {
                            // Each achievement becomes one JSON object. Image URIs that are null
                            // are stored as an empty string, so those keys are always present.
                            JSON jachivevement = new JSON();
                            jachivevement.put("id", new JSON(achievement.getAchievementId()));
                            jachivevement.put("name", new JSON(achievement.getName()));
                            jachivevement.put("xp_value", new JSON(achievement.getXpValue()));
                            jachivevement.put("last_updated_timestamp", new JSON(achievement.getLastUpdatedTimestamp()));
                            jachivevement.put("description", new JSON(achievement.getDescription()));
                            jachivevement.put("state", new JSON(achievement.getState()));
                            jachivevement.put("type", new JSON(achievement.getType()));
                            jachivevement.put("unlocked_image_uri", new JSON(achievement.getUnlockedImageUri() != null ? achievement.getUnlockedImageUri().toString() : ""));
                            jachivevement.put("revealed_image_uri", new JSON(achievement.getRevealedImageUri() != null ? achievement.getRevealedImageUri().toString() : ""));
                            // Step fields are added only for incremental achievements, so
                            // consumers must treat the four step keys as optional.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                jachivevement.put("formatted_current_steps", new JSON(achievement.getFormattedCurrentSteps()));
                                jachivevement.put("formatted_total_steps", new JSON(achievement.getFormattedTotalSteps()));
                                jachivevement.put("current_steps", new JSON(achievement.getCurrentSteps()));
                                jachivevement.put("total_steps", new JSON(achievement.getTotalSteps()));
                            }

                            achievements.add(jachivevement);
                        }
                        // The buffer is released only after every achievement has been copied into
                        // JSON. Achievement objects from it must not be used after this line.
                        loadAchievementsResult.getAchievements().release();
                        JSON ret = new JSON(achievements.toArray(new JSON[achievements.size()]));
                        AldeliaLog.d(GPG_TAG, "Load achievements processing result: " + ret.toString());

                        // Native code receives the array as a string, for example
                        // [{"id":...,"state":...}, ...], with one element per achievement returned
                        // by the load.
                        onAchievementsLoaded(force_reload, ret.toString());
                    }
                });
    }

    @JNICallable
    public void showAchievements() {
        // No event is emitted on success. Only a disconnected client produces API_ERROR, and an
        // IllegalStateException from the intent is just logged.
        if (!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        // The cast requires the AldeLia context to be an Activity. Any other context throws
        // ClassCastException here.
        Activity theActivity = (Activity) AldeLia.getContext();
        try {
            // The request code RC_REQUEST_ACHIEVEMENT tags the Play Games achievements screen, so
            // its result can be recognized when the activity returns.
            theActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(_apiClient.getAPI()), AldeliaGPGContants.RC_REQUEST_ACHIEVEMENT);
        } catch (IllegalStateException e) {
            AldeliaLog.e(GPG_TAG, "showAchievements: Api client is not connected.");
        }
    }

    // Notifications

    protected void onAPIClientNotConnected() {
        // Each notification method wraps one NBEvent factory and emits the event on the
        // achievements channel. Subclasses can override these protected methods to change or
        // intercept reporting.
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAPIErrorEvent());
    }

    protected void onAchievementsLoaded(boolean force_reload, String json_achievements) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAchievementsLoadedEvent(force_reload, json_achievements));
    }

    protected void onSetSteps(String achievement_name, String achievement_id, int steps) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewSetStepsEvent(achievement_name, achievement_id, steps));
    }

    protected void onSetStepsError(String achievement_name, String achievement_id, int steps, int error_code, String error_description) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewSetStepsErrorEvent(achievement_name, achievement_id, steps, error_code, error_description));
    }

    protected void onRevealAchievement(String achievement_name, String achievement_id) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewRevealEvent(achievement_name, achievement_id));
    }

    protected void onRevealAchievementError(String achievement_name, String achievement_id, int error_code, String error_description) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewRevealEventError(achievement_name, achievement_id, error_code, error_description));
    }

    protected void onIncrementAchievement(String achievement_name, String achievement_id, int increment) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementEvent(achievement_name, achievement_id, increment));
    }

    protected void onIncrementAchievementError(String achievement_name, String achievement_id, int increment, int error_code, String error_desc) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementErrorEvent(achievement_name, achievement_id, increment, error_code, error_desc));
    }

    protected void onAchievementUnlocked(String achievement_name, String achievement_id) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewUnlockEvent(achievement_name, achievement_id));
    }

    protected void onAchievementUnlockError(String achievement_name, String achievement_id, int error_code, String error_desc) {
        NativeBridge.emit(AldeliaGPGAchievements.NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewUnlockErrorEvent(achievement_name, achievement_id, error_code, error_desc));
    }
}
