/*
 * Bridges native calls to Google Play Games achievements. nativeInit parses a JSON config string
 * into a map from achievement name to id and incremental flag. Each JNICallable operation checks
 * the connection and looks the name up in that map before calling the lazily created
 * AchievementsClient. Every asynchronous outcome becomes an NBEvent, emitted under
 * NB_PLUGIN_ACHIEVEMENTS on the GL thread. nativeInit must run first; until then the map is empty,
 * and unlock, increment, reveal and setSteps only emit an API error event.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AldeliaGPGAchievements extends AldeliaGPGBase {

    private static final String TAG = "AldeliaGPGAchievements";
    public static final String NB_PLUGIN_ACHIEVEMENTS = "GPGAchievements";

    /**
     * Context used only to build the hidden View that unlock installs as the popup view.
     */
    private Context mContext;
    /**
     * Read from "show_achievement_notification" in nativeInit. When false, unlock hides the games
     * popup before issuing the request.
     */
    private boolean mShowNotify;

    /**
     * One configured achievement: name is the key callers pass in, id is what the
     * AchievementsClient receives, and incremental decides whether unlock or increment is allowed.
     */
    public static class AchievementEntry {
        public AchievementEntry(String id, String name, boolean incremental) {
            this.id = id;
            this.name = name;
            this.incremental = incremental;
        }

        public String name;
        public String id;
        public boolean incremental;
    }

    /**
     * Payload handed to NativeBridge.emit. type holds one of the constants below, and each factory
     * fills only the fields for that type; the rest keep Java defaults (null, 0, false).
     */
    public static class NBEvent {
        public static final int API_ERROR = 1;
        public static final int OP_ACHIEVEMENTS_LOADED = 2;
        public static final int OP_SET_STEPS = 3;
        /**
         * The *_ERROR events carry error_code 1 when the task completed unsuccessfully and 2 when
         * an exception was thrown while issuing the request.
         */
        public static final int OP_SET_STEPS_ERROR = 4;
        public static final int OP_REVEAL = 5;
        public static final int OP_REVEAL_ERROR = 6;
        public static final int OP_INCREMENT = 7;
        public static final int OP_INCREMENT_ERROR = 8;
        public static final int OP_UNLOCK = 9;
        public static final int OP_UNLOCK_ERROR = 10;
        /**
         * Emitted in addition to OP_INCREMENT when incrementImmediate reports that the increment
         * unlocked the achievement.
         */
        public static final int OP_INCREMENT_UNLOCK = 11;

        public int type;
        public boolean force_reload;
        public String json_achievements;
        public String achievement_name;
        public String achievement_id;
        public int steps;
        public int error_code;
        public String error_desc;

        public NBEvent(int type) { this.type = type; }
        public static NBEvent NewAPIErrorEvent() { return new NBEvent(API_ERROR); }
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

        public static NBEvent NewIncrementErrorEvent(String achievement_name, String achievement_id, int steps, int error_code, String error_desc) {
            NBEvent e = new NBEvent(OP_INCREMENT_ERROR);
            e.achievement_id = achievement_id;
            e.achievement_name = achievement_name;
            e.steps = steps;
            e.error_code = error_code;
            e.error_desc = error_desc;
            return e;
        }

        /**
         * Carries only the name, so achievement_id stays null for this event type.
         */
        public static NBEvent NewIncrementUnlockEvent(String achievement_name) {
            NBEvent e = new NBEvent(OP_INCREMENT_UNLOCK);
            e.achievement_name = achievement_name;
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

        public int getType() { return this.type; }
        public boolean forceReload() { return this.force_reload; }
        public String JSONAchievements() { return this.json_achievements; }
        public String achievementName() { return achievement_name; }
        public String achievementId() { return achievement_id; }
        public int steps() { return steps; }
        public int errorCode() { return error_code; }
        public String errorDesc() { return error_desc; }
    }

    /**
     * Keyed by achievement name. A duplicate name in the config overwrites the earlier entry,
     * because put replaces the mapping.
     */
    protected HashMap<String, AchievementEntry> _achievementEntries;

    public AldeliaGPGAchievements(Context ctx) {
        super(ctx);
        mContext = ctx;
        _achievementEntries = new HashMap<String, AchievementEntry>();
    }

    /**
     * Created on first use by getACClient and then reused; nothing in this class clears it.
     */
    private AchievementsClient achievementsClient;

    @Override
    public boolean nativeInit (String configString) {
        // Malformed JSON logs and returns false before super.nativeInit runs, so neither the base
        // class nor this map is initialised in that case.
        JSON config = null;
        try {
            JSONObject json = new JSONObject(configString);
            config = JsonUtils.jsonToAldeLiaJson(json);
        } catch (JSONException e) {
            AldeliaLog.e(TAG, "nativeInit error %s.", e.getLocalizedMessage());
            return false;
        }

        super.nativeInit(config);

        mShowNotify = config.get("show_achievement_notification").getBooleanValue();

        // Each element is expected to have "id", "name" and "incremental" keys. A missing array is
        // logged at info level and init still succeeds.
        JSON[] achievements = config.get("achievements").getArrayElements();
        if (null != achievements) {
            for (JSON achievement : achievements) {
                String id = achievement.get("id").getStringValue();
                String name = achievement.get("name").getStringValue();
                boolean incremental = achievement.get("incremental").getBooleanValue();

                // Entries with an empty id or name are logged and skipped; every other entry is
                // stored under its name.
                if (id.equals("") || name.equals("")) {
                    AldeliaLog.e(TAG, "An achievement entry is invalid. No id or name.");
                }
                else {
                    _achievementEntries.put(name, new AchievementEntry(id, name, incremental));
                }
            }
        }
        else {
            AldeliaLog.i(TAG, "Achievements info is null.");
        }

        // Returns true even when no achievement was stored, so success does not mean any name will
        // resolve.
        return true;
    }

    /**
     * Returns null while there is no signed-in account. The operations that call this then break
     * out silently, emitting no event at all.
     */
    private AchievementsClient getACClient() {
        if (null == _apiClient.getSignInAccount()) {
            return null;
        }

        if (null == achievementsClient) {
            achievementsClient = Games.getAchievementsClient(AldeLia.getContext(), _apiClient.getSignInAccount());
        }

        return achievementsClient;
    }

    // Achievement Entry
    protected AchievementEntry getAchievementByName(String name) {
        return _achievementEntries.get(name);
    }

    protected boolean checkOperation() {
        return null != _apiClient && _apiClient.isConnected();
    }

    /**
     * Returns null both when disconnected and when the name is unknown. Callers cannot tell these
     * apart and report both as an API error event.
     */
    protected AchievementEntry checkOperation(String achievement) {
        if (!checkOperation()) {
            return null;
        }

        return getAchievementByName(achievement);
    }

    /**
     * Unlocks a non-incremental achievement by configured name. Incremental entries are only
     * logged and produce no event. On completion it emits OP_UNLOCK or OP_UNLOCK_ERROR.
     */
    @JNICallable
    public void unlock(final String achievement) {
        AchievementEntry ae = checkOperation(achievement);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        if (ae.incremental) {
            AldeliaLog.e(TAG, "Tried to Unlock incremental achievement: %s", achievement);
            return;
        }

        final String id = ae.id;
        // The do/while(false) block lets break skip the request when no client is available,
        // without a second return path.
        do {
            try {
                // hide the popup notifications when they are turned off in the config
                if (null != _apiClient && !mShowNotify) {
                    View v = new View(mContext);
                    v.setVisibility(View.GONE);
                    Games.getGamesClient(AldeLia.getContext(), _apiClient.getSignInAccount()).setViewForPopups(v);
                }
            } catch (Exception e) {
                AldeliaLog.d(TAG, "setViewForPopups error %s", e.getLocalizedMessage());
            }

            try {
                AchievementsClient aClient = getACClient();
                if (null == aClient) {
                    break;
                }
                aClient.unlockImmediate(id).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            onAchievementUnlocked(achievement, id);
                            AldeliaLog.d(TAG, "Achievement unlocked.");
                        } else {
                            Exception e = task.getException();
                            // The description falls back to an empty string when the failed task
                            // has no exception, so the error event sends just the "Error: "
                            // prefix.
                            String error = "";
                            if (null != e) {
                                error = e.getMessage();
                            }

                            AldeliaLog.e(TAG, "Error unlocking achievement %s with error: %s", achievement, error);
                            onAchievementUnlockError(achievement, id, 1, "Error: " + error);
                        }
                    }
                });
            }
            catch (Exception e) {
                onAchievementUnlockError(achievement, id, 2, e.getMessage());
                AldeliaLog.d(TAG, "Achievement unlock error %s", e.getLocalizedMessage());
            }
        }
        while (false);
    }

    /**
     * Adds increment steps to an incremental achievement. A non-incremental entry is only logged,
     * with no event. Success emits OP_INCREMENT with the requested increment, and then
     * OP_INCREMENT_UNLOCK if the task result is true.
     */
    @JNICallable
    public void increment(final String achievement_name, final int increment) {
        final AchievementEntry ae = checkOperation(achievement_name);
        if (ae == null) {
            onAPIClientNotConnected();
            return;
        }

        if (!ae.incremental) {
            AldeliaLog.e(TAG, "Tried to increment non incremental achievement %s", achievement_name);
        }
        else {
            final String id = ae.id;
            do {
                try {
                    AchievementsClient aClient = getACClient();
                    if (null == aClient) {
                        break;
                    }
                    aClient.incrementImmediate(id, increment)
                            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> task) {
                                    if (task.isSuccessful()) {
                                        onIncrementAchievement(achievement_name, id, increment);
                                        // The Boolean result is true when this increment caused
                                        // the unlock. The two events are queued in that order, so
                                        // native code sees the increment before the unlock.
                                        boolean unlocked = task.getResult();
                                        if (unlocked) {
                                            onIncrementalAchievementUnlocked(achievement_name);
                                        }
                                    } else {
                                        Exception e = task.getException();
                                        String error = "";
                                        if (null != e) {
                                            error = e.getMessage();
                                        }
                                        onIncrementAchievementError(achievement_name, id, increment, 1, error);
                                    }
                                }
                            });
                }
                catch (Exception e) {
                    // Exceptions thrown while obtaining the client or issuing the request are
                    // reported with error_code 2.
                    onIncrementAchievementError(achievement_name, id, increment, 2, e.getMessage());
                    AldeliaLog.d(TAG, "incrementAchievement for unknown achievement: %s", achievement_name);
                }

                break;
            }
            while (false);
        }
    }

    /**
     * Reveals a hidden achievement. Unlike unlock and increment, it accepts both incremental and
     * non-incremental entries.
     */
    @JNICallable
    public void reveal(final String achievement_name) {
        AchievementEntry ae = checkOperation(achievement_name);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        final String id = ae.id;
        do {
            try {
                AchievementsClient aClient = getACClient();
                if (null == aClient) {
                    break;
                }
                aClient.revealImmediate(id).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            onRevealAchievement(achievement_name, id);
                        } else {
                            Exception e = task.getException();
                            String error = "";
                            if (null != e) {
                                error = e.getMessage();
                            }
                            onRevealAchievementError(achievement_name, id, 1, error);
                        }
                    }
                });
            }
            catch (Exception x) {
                onRevealAchievementError(achievement_name, id, 2, x.getMessage());
            }
        }
        while (false);
    }

    /**
     * Sets an incremental achievement to an absolute step count. The success event echoes the
     * requested steps; the Boolean task result is not read.
     */
    @JNICallable
    public void setSteps(final String achievement_name, final int steps) {
        AchievementEntry ae = checkOperation(achievement_name);
        if (null == ae) {
            onAPIClientNotConnected();
            return;
        }

        final String id = ae.id;
        do {
            try {
                AchievementsClient aClient = getACClient();
                if (null == aClient) {
                    break;
                }
                // The incremental flag is not checked here, so a non-incremental entry is still
                // sent to setStepsImmediate and any rejection arrives as OP_SET_STEPS_ERROR.
                aClient.setStepsImmediate(id, steps).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            onSetSteps(achievement_name, id, steps);
                        } else {
                            Exception e = task.getException();
                            String error = "";
                            if (null != e) {
                                error = e.getMessage();
                            }

                            onSetStepsError(achievement_name, id, steps, 1, error);
                        }
                    }
                });
            }
            catch (Exception x) {
                onSetStepsError(achievement_name, id, steps, 2, x.getMessage());
            }
        }
        while (false);
    }

    /**
     * Loads every achievement of the game, not only the configured ones. It needs a connection but
     * no name lookup. force_reload is passed to the client and echoed in the event.
     */
    @JNICallable
    public void loadAchievements(final boolean force_reload) {
        if (!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        AldeliaLog.d(TAG, "Load achievements.");

        AchievementsClient aClient = getACClient();
        if (null == aClient) {
            return;
        }
        aClient.load(force_reload).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
            @Override
            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                // An unsuccessful task or a null buffer emits nothing, so native code gets no
                // event for a failed load.
                if (task.isSuccessful()) {
                    AchievementBuffer ab = task.getResult().get();
                    if (null != ab) {
                        // Each Achievement becomes one JSON object. Null image URIs become empty
                        // strings, and the four step fields are added only for TYPE_INCREMENTAL
                        // achievements.
                        ArrayList<JSON> achievements = new ArrayList<JSON>();
                        for (Achievement achievement : ab) {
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

                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                jachivevement.put("formatted_current_steps", new JSON(achievement.getFormattedCurrentSteps()));
                                jachivevement.put("formatted_total_steps", new JSON(achievement.getFormattedTotalSteps()));
                                jachivevement.put("current_steps", new JSON(achievement.getCurrentSteps()));
                                jachivevement.put("total_steps", new JSON(achievement.getTotalSteps()));
                            }

                            achievements.add(jachivevement);
                        }
                        // Released only after every field has been copied into JSON, because the
                        // Achievement objects read their data from this buffer.
                        ab.release();

                        // The list becomes a JSON array whose string form is sent as
                        // json_achievements, keeping the order the buffer returned.
                        JSON ret = new JSON(achievements.toArray(new JSON[achievements.size()]));

                        AldeliaLog.d(TAG, "Load achievements processing result: " + ret.toString());

                        onAchievementsLoaded(force_reload, ret.toString());
                    }
                }
            }
        });
    }

    /**
     * Requires AldeLia.getContext() to be an Activity, or the cast throws ClassCastException. That
     * cast runs in onSuccess, outside the try, which catches only IllegalStateException while
     * issuing the request.
     */
    @JNICallable
    public void showAchievements() {
        if (!checkOperation()) {
            onAPIClientNotConnected();
            return;
        }

        // Only a success listener is attached, so if the intent request fails nothing is logged or
        // emitted.
        do {
            try {
                AchievementsClient aClient = getACClient();
                if (null == aClient) {
    				break;
                }
                aClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
			((Activity)AldeLia.getContext()).startActivityForResult(intent, AldeliaGPGContants.RC_REQUEST_ACHIEVEMENT);
                    }
                });
            } catch(IllegalStateException e) {
                AldeliaLog.e(TAG, "showAchievements: Api client is not connected.");
            }

            break;
        }
        while (false);
    }

    // callbacks
    protected void onAPIClientNotConnected() {
        // Also sent for an unknown achievement name, because checkOperation(String) returns null
        // for both cases.
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAPIErrorEvent());
            }
        });
    }

    /**
     * json_achievements is the serialised array built in loadAchievements.
     */
    protected void onAchievementsLoaded(final boolean force_reload, final String json_achievements) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewAchievementsLoadedEvent(force_reload, json_achievements));
            }
        });
    }

    protected void onSetSteps(final String achievement_name, final String achievement_id, final int steps) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewSetStepsEvent(achievement_name, achievement_id, steps));
            }
        });

    }
    /**
     * error_code follows the same 1/2 convention as the other *_ERROR events, and steps is the
     * count that was requested.
     */
    protected void onSetStepsError(final String achievement_name, final String achievement_id, final int steps, final int error_code, final String error_description) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewSetStepsErrorEvent(achievement_name, achievement_id, steps, error_code, error_description));
            }
        });

    }
    protected void onRevealAchievement(final String achievement_name, final String achievement_id) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewRevealEvent(achievement_name, achievement_id));
            }
        });

    }
    protected void onRevealAchievementError(final String achievement_name, final String achievement_id, final int error_code, final String error_description) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewRevealEventError(achievement_name, achievement_id, error_code, error_description));
            }
        });

    }
    /**
     * increment is the number of steps requested, not the achievement's resulting total.
     */
    protected void onIncrementAchievement(final String achievement_name, final String achievement_id, final int increment) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementEvent(achievement_name, achievement_id, increment));
            }
        });

    }
    protected void onIncrementAchievementError(final String achievement_name, final String achievement_id, final int increment, final int error_code, final String error_desc) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementErrorEvent(achievement_name, achievement_id, increment, error_code, error_desc));
            }
        });

    }
    /**
     * Sent after onIncrementAchievement for the same call, with only the name filled in.
     */
    protected void onIncrementalAchievementUnlocked(final String achievement_name) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewIncrementUnlockEvent(achievement_name));
            }
        });
    }
    protected void onAchievementUnlocked(final String achievement_name, final String achievement_id) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewUnlockEvent(achievement_name, achievement_id));
            }
        });
    }
    /**
     * The unlock failure path passes error_desc with an "Error: " prefix, while the
     * thrown-exception path passes the raw message.
     */
    protected void onAchievementUnlockError(final String achievement_name, final String achievement_id, final int error_code, final String error_desc) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_ACHIEVEMENTS, NBEvent.NewUnlockErrorEvent(achievement_name, achievement_id, error_code, error_desc));
            }
        });
    }
}
