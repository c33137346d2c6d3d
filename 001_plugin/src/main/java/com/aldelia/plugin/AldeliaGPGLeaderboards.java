/*
 * Maps leaderboard names to Google Play Games leaderboard ids read from a JSON configuration. It
 * then offers JNI-callable operations to open leaderboard screens, submit scores, load the current
 * player's score and load a page of scores centered on the player. Results, errors and the
 * disconnected case are reported asynchronously: each builds an NBEvent and emits it through
 * NativeBridge on the "GPGLeaderboards" channel. nativeInit must run before the name-based calls,
 * because they resolve names through _leaderboardEntries and treat a name missing there as an
 * unknown leaderboard. Connection state comes from _apiClient and isConnected, which are inherited
 * from the base class.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AldeliaGPGLeaderboards extends AldeliaGPGBase {
    public static final String
            NB_PLUGIN_LEADERBOARD = "GPGLeaderboards";
    /**
     * Keyed by the configured leaderboard name and filled only by nativeInit. A second entry with
     * the same name replaces the first, because put overwrites.
     */
    protected HashMap<String, LeaderboardEntry> _leaderboardEntries = new HashMap<String, LeaderboardEntry>();

    public static class LeaderboardEntry {
        public LeaderboardEntry(String _id, String _name) {
            id = _id;
            name = _name;
        }

        public String id;
        public String name;
    }

    /**
     * A single event class carries every kind of leaderboard event. The type field records which
     * constructor ran: 0 score submitted, 1 my score loaded, 2 my score error, 3 centered scores
     * loaded, 4 centered scores error, 5 client not connected. Fields that a constructor does not
     * set keep their defaults: null strings, 0 numbers, false flags.
     */
    public static class NBEvent {
        // API client not connected
        public NBEvent() { super(); type = 5; }

        // score submitted
        public NBEvent(String leaderboard_name, String leaderboard_id, long _score, boolean _alltime_best, boolean _weekly_best, boolean _daily_best) {
            type = 0;
            this.leaderboard_id = leaderboard_id;
            leaderboard = leaderboard_name;
            score = _score;
            alltime_best = _alltime_best;
            weekly_best = _weekly_best;
            daily_best = _daily_best;
        }

        // my score loaded
        public NBEvent(String leaderboard_name, String leaderboard_id, int time_span, int collection_type, long _score) {
            type = 1;
            leaderboard = leaderboard_name;
            this.leaderboard_id = leaderboard_id;
            this.time_span = time_span;
            this.collection_type = collection_type;
            score = _score;
        }

        // my score error
        public NBEvent(String leaderboard_name, String leaderboard_id, int time_span, int collection_type, int error_code_, String err) {
            type = 2;
            leaderboard = leaderboard_name;
            this.leaderboard_id = leaderboard_id;
            this.time_span = time_span;
            this.collection_type = collection_type;
            error_code = error_code_;
            error_desc = err;
        }

        // player centered scores loaded
        public NBEvent(String leaderboard_name, String leaderboard_id, int time_span, int collection_type, String _centered_scores) {
            type = 3;
            leaderboard = leaderboard_name;
            this.leaderboard_id = leaderboard_id;
            this.time_span = time_span;
            this.collection_type = collection_type;
            json_scores = _centered_scores;
        }

        // player centered scores error; the type argument is not used
        public NBEvent(int type_, String leaderboard_name, String leaderboard_id, int time_span, int collection_type, int error_code_, String err) {
            type = 4;
            leaderboard = leaderboard_name;
            this.leaderboard_id = leaderboard_id;
            this.time_span = time_span;
            this.collection_type = collection_type;
            error_code = error_code_;
            error_desc = err;
        }

        public int type;

        public int getType() {
            return type;
        }

        /**
         * @return Leaderboard name
         */
        public String getLeaderboardName() {
            return leaderboard;
        }

        public String leaderboard;
        /**
         * Set only for type 3, where it holds a JSON array string of score objects. It is
         * package-private, so outside code reads it through getJsonScores.
         */
        String json_scores;

        /**
         * @return leaderboard id
         */
        public String getLeaderboardId() {
            return leaderboard_id;
        }

        public String leaderboard_id;

        public long getScore() {
            return score;
        }

        /**
         * Only types 0 and 1 assign a score, so the other event kinds report 0.
         */
        public long score = 0;

        public int getTimeSpan() {
            return time_span;
        }

        public int time_span;

        public int getCollectionType() {
            return collection_type;
        }

        public int collection_type;

        public int getErrorCode() {
            return error_code;
        }

        public int error_code;
        public String error_desc;

        public String getErrorDescription() {
            return error_desc;
        }

        public boolean isAllTimeBest() {
            return alltime_best;
        }

        /**
         * The three best flags are assigned only by the score-submitted constructor. They stay
         * false for every other event kind, and also when the submission result could not be read.
         */
        public boolean alltime_best = false;

        public boolean isWeekBest() {
            return weekly_best;
        }

        public boolean weekly_best = false;

        public boolean isDayBest() {
            return daily_best;
        }

        public boolean daily_best = false;

        public String getJsonScores() {
            return json_scores;
        }
    }

    public AldeliaGPGLeaderboards(Context ctx) {
        super(ctx);
    }

    /**
     * To initiate leaderboards, and pass in a "JSON", which holds a list of leaderboards. Each leaderboard
     * is stored by its name, so the leaderboard api calls only need the leaderboard name as identifier.
     *
     * @param configString - the leaderboard configuration as a JSON string.
     * @return true if success. false if the configuration can't be parsed. Error message will be printed
     * in sdklog.
     */
    public boolean nativeInit(String configString) {
        // If the string fails to parse, the method logs the error and returns false before the
        // base class is initialized, so a bad configuration changes no state.
        JSONObject json = null;
        JSON config = null;
        try {
            json = new JSONObject(configString);
            config = JsonUtils.jsonToAldeLiaJson(json);
        } catch (JSONException e) {
            AldeliaLog.e("AldeliaPlay", "nativeInit error %s.", e.getLocalizedMessage());
            return false;
        }
        // The base class receives the whole converted configuration before any leaderboard entries
        // are read from it.
        super.nativeInit(config);

        // A null array result is logged at info level, and the method still returns true with no
        // leaderboards registered.
        JSON[] leaderboards = config.get("leaderboards").getArrayElements();
        if (leaderboards != null) {
            for (JSON lb : leaderboards) {
                String id = lb.get("id").getStringValue();
                String name = lb.get("name").getStringValue();
                // An entry with an empty id or name is logged and skipped, while the valid entries
                // around it are still registered. This does not change the true result.
                if (!id.equals("") && !name.equals("")) {
                    _leaderboardEntries.put(name, new LeaderboardEntry(id, name));
                } else {
                    AldeliaLog.e("AldeliaPlay", "A leaderboard entry is invalid. No id or name.");
                }
            }
        } else {
            AldeliaLog.i("AldeliaPlay", "Leaderboard info is null.");
        }

        return true;
    }

    /**
     * Returns null for any name not registered by nativeInit. Callers treat null as "wrong
     * leaderboard".
     */
    protected String getLeaderboardIdByName(String leaderboard_name) {
        LeaderboardEntry le = _leaderboardEntries.get(leaderboard_name);
        if (null != le)
            return le.id;
        return null;
    }

    /**
     * To show a specific leaderboard by the name. Please use the name given in the leaderboard configuration.
     * It will use the configured id to open the leaderboard UI.
     *
     * @param name - the leaderboard name
     */
    @JNICallable
    public void showLeaderboard(final String name) {
        // Checks for a null client first, so isConnected is never called on null.
        // showLeaderBoardImpl then re-checks the connection through isConnected.
        if (null != _apiClient && _apiClient.isConnected()) {
            showLeaderBoardImpl(name);
        } else {
            AldeliaLog.d("AldeliaPlay", "Show leaderboard w/o api client.");
            onAPIClientNotConnected();
        }
    }

    /**
     * To show a list of all leaderboards.
     */
    @JNICallable
    public void showAllLeaderboards() {
        // No connection check happens here, because showAllLeaderboardsImpl performs it itself.
        showAllLeaderboardsImpl();
    }

    /**
     * To submit a score of a certain leaderboard. The leaderboard with the name input will be used.
     * The score value will be set to the leaderboard.
     *
     * @param leaderboard_name - the leaderboard name. Use the name you input through init list.
     * @param score            - the score value for the leaderboard.
     */
    @JNICallable
    public void submitScore(final String leaderboard_name, final long score) {
        // The lookup and the submission run later on the main thread, so this method returns
        // before anything is submitted. Any outcome reaches the caller only as an emitted event or
        // a log line.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != _apiClient && _apiClient.isConnected()) {
                    final String id = getLeaderboardIdByName(leaderboard_name);
                    if (null != id) {
                        try {
                            // The submission is asynchronous, and onResult runs once the service
                            // answers. If this call throws, or the name is unknown, only a log
                            // line is written and no event is emitted.
                            final PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(_apiClient.getAPI(), id, score);
                            result.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                                @Override
                                public void onResult(@NonNull Leaderboards.SubmitScoreResult submitScoreResult) {
                                    // The flags start false so an event is always emitted, even if
                                    // reading the score data throws. For example, if the all-time
                                    // result reads true and then the weekly lookup throws, the
                                    // event carries all-time true and weekly and daily false.
                                    boolean alltime_best = false;
                                    boolean week_best = false;
                                    boolean day_best = false;
                                    try {
                                        ScoreSubmissionData sd = submitScoreResult.getScoreData();
                                        // time spans: 2 all time, 1 weekly, 0 daily
                                        alltime_best = sd.getScoreResult(2).newBest;
                                        week_best = sd.getScoreResult(1).newBest;
                                        day_best = sd.getScoreResult(0).newBest;
                                    } catch (Exception x) {
                                        AldeliaLog.e("AldeliaPlay", "Can't get score result.");
                                    }
                                    // The event is emitted whether or not the flags were read. Its
                                    // id is the one resolved from the name before submitting.
                                    onScoreSubmited(leaderboard_name, id, score, alltime_best, week_best, day_best);
                                    AldeliaLog.d("AldeliaPlay", "Submit score on leaderboard %s. score %d.", leaderboard_name, score);
                                }
                            });
                        } catch (IllegalStateException e) {
                            AldeliaLog.e("AldeliaPlay", "SubmitScore: Api client is not connected.");
                        } catch (Exception e) {
                            AldeliaLog.e("AldeliaPlay", "SubmitScore: Unknown error: %s.", e.toString());
                        }
                    } else {
                        AldeliaLog.e("AldeliaPlay", "Submit score to unknown leaderboard: '%s'.", leaderboard_name);
                    }
                } else {
                    AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
                    onAPIClientNotConnected();
                }
            }
        });
    }

    @JNICallable
    public void getPlayerCenteredScores(final String leaderboard_name,
                                        final int _time_span,
                                        final int _collection_type,
                                        final int number_of_entries) {

        // The name is resolved before the connection check. An unknown name therefore yields error
        // code 2 with id "unknown" even when the client is disconnected.
        final String id = getLeaderboardIdByName(leaderboard_name);
        if (null != id) {
            if (isConnected()) {
                AldeliaLog.d("AldeliaPlay", "getPlayerCenteredScores start");
                // The arguments are normalized before the request, but the emitted events carry
                // the caller's original values. For example, a time span of 7 is requested as 2
                // (all time), yet the event reports 7, while the debug logs show 2.
                int time_span = getTimeSpan(_time_span);
                int collection_type = getCollectionType(_collection_type);
                // number_of_entries is passed through unchanged. The final true asks the service
                // to reload the scores instead of using cached data.
                Games.Leaderboards.loadPlayerCenteredScores(_apiClient.getAPI(),
                        id,
                        time_span,
                        collection_type,
                        number_of_entries,
                        true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(@NonNull Leaderboards.LoadScoresResult scoreResult) {
                        // A status code of 0 is success. Any other status, or a null buffer, is
                        // reported as error code 1.
                        if (0 == scoreResult.getStatus().getStatusCode() && scoreResult.getScores() != null) {
                            LeaderboardScoreBuffer buffer = scoreResult.getScores();
                            ArrayList<JSON> leaderboard_scores = new ArrayList<>();
                            // Each score becomes one JSON object. A missing holder image URI is
                            // stored as an empty string so that both image keys are always
                            // present.
                            for (LeaderboardScore lscore : buffer) {
                                JSON leaderboard_score = new JSON();
                                leaderboard_score.put("display_rank", new JSON(lscore.getDisplayRank()));
                                leaderboard_score.put("display_score", new JSON(lscore.getDisplayScore()));
                                leaderboard_score.put("rank", new JSON(lscore.getRank()));
                                leaderboard_score.put("score", new JSON(lscore.getRawScore()));
                                leaderboard_score.put("holder_display_name", new JSON(lscore.getScoreHolderDisplayName()));
                                leaderboard_score.put("hires_imageuri", new JSON(lscore.getScoreHolderHiResImageUri() != null ? lscore.getScoreHolderHiResImageUri().toString() : ""));
                                leaderboard_score.put("lowres_imageuri", new JSON(lscore.getScoreHolderIconImageUri() != null ? lscore.getScoreHolderIconImageUri().toString() : ""));
                                leaderboard_score.put("tag", new JSON(lscore.getScoreTag()));
                                leaderboard_score.put("timestamp_millis", new JSON(lscore.getTimestampMillis()));
                                leaderboard_scores.add(leaderboard_score);
                            }
                            // The array is built from the copied values before the buffer is
                            // released, because the buffer's entries must not be read after
                            // release.
                            JSON ret = new JSON(leaderboard_scores.toArray(new JSON[leaderboard_scores.size()]));
                            buffer.release();
                            String _ret = ret.toString();
                            AldeliaLog.d("AldeliaPlay", "getPlayerCenteredScores %s, time span %d, collection type %d = %s", leaderboard_name,
                                    time_span, collection_type, _ret);
                            // The leaderboard name, resolved id and original span and collection
                            // arguments are passed back so the native side can match this event to
                            // its request.
                            onPlayerCenteredScores(leaderboard_name, id, _time_span, _collection_type, _ret);
                        } else {
                            AldeliaLog.d("AldeliaPlay", "getPlayerCenteredScores %s, time span %d, collection type %d error.", leaderboard_name, time_span, collection_type);
                            onPlayerCenteredScoresError(leaderboard_name, id,
                                    _time_span, _collection_type, 1, "Can't get score");
                        }
                    }
                });
            } else {
                onAPIClientNotConnected();
            }
        } else {
            // Error code 2 marks an unregistered name. Because no id exists, the literal "unknown"
            // is sent in its place.
            onPlayerCenteredScoresError(leaderboard_name, "unknown",
                    _time_span, _collection_type, 2, "Wrong leaderboard");
            AldeliaLog.d("AldeliaPlay", "getPlayerCenteredScores %s, time span %d, collection type %d error. wrong leaderboard.", leaderboard_name, _time_span, _collection_type);
        }
    }

    // 0 and 1 pass through, anything else maps to 2
    private int getTimeSpan(final int _time_span) {
        // Any value other than 0 or 1, including negative numbers, selects 2, the all-time span
        // listed in submitScore.
        int time_span;
        switch (_time_span) {
            case 0:
                time_span = 0;
                break;
            case 1:
                time_span = 1;
                break;
            default:
                time_span = 2;
                break;
        }
        return time_span;
    }

    // 1 passes through, anything else maps to 0
    private int getCollectionType(final int _collection_type) {
        // Any value other than 1 selects 0, so collection_type can only be 0 or 1 when it reaches
        // the service.
        int collection_type;
        switch (_collection_type) {
            case 1:
                collection_type = 1;
                break;
            default:
                collection_type = 0;
                break;
        }
        return collection_type;
    }

    @JNICallable
    public void getMyScore(final String leaderboard_name,
                           final int _time_span,
                           final int _collection_type) {
        // Follows the same order as getPlayerCenteredScores. An unknown name gives error code 2
        // with id "unknown" before the connection is checked, and the event echoes the caller's
        // unnormalized span and collection values.
        final String id = getLeaderboardIdByName(leaderboard_name);
        if (null != id) {
            if (isConnected()) {
                AldeliaLog.d("AldeliaPlay", "MyScore start");
                int time_span = getTimeSpan(_time_span);
                int collection_type = getCollectionType(_collection_type);
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_apiClient.getAPI(),
                        id,
                        time_span,
                        collection_type).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                        // A null result, a non-zero status and a null score are all reported the
                        // same way, as error code 1 "Can't get score".
                        if (scoreResult != null && 0 == scoreResult.getStatus().getStatusCode() && scoreResult.getScore() != null) {
                            // The raw numeric score is sent, not the formatted display string.
                            long _score = scoreResult.getScore().getRawScore();
                            onGetMyScore(leaderboard_name, id, _time_span, _collection_type, _score);
                            AldeliaLog.d("AldeliaPlay", "MyScore in leaderboard %s, time_span %d collection_type %d. result: %d", leaderboard_name, _time_span, _collection_type, _score);
                        } else {
                            onGetMyScoreError(leaderboard_name, id, _time_span, _collection_type, 1, "Can't get score");
                            AldeliaLog.d("AldeliaPlay", "MyScore in leaderboard %s, time_span %d collection_type %d. error.", leaderboard_name, _time_span, _collection_type);
                        }
                    }
                });
            } else {
                onAPIClientNotConnected();
            }
        } else {
            onGetMyScoreError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");
            AldeliaLog.d("AldeliaPlay", "MyScore in leaderboard %s, time_span %d collection_type %d. wrong leaderboard.", leaderboard_name, _time_span, _collection_type);
        }
    }

    /**
     * The context is cast to Activity so the screen can be started for a result under
     * RC_REQUEST_LEADERBOARD. Only IllegalStateException is caught here, so the context must be an
     * Activity.
     */
    protected void showAllLeaderboardsImpl() {
        if (isConnected()) {
            try {
                ((Activity) AldeLia.getContext()).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(_apiClient.getAPI()), AldeliaGPGContants.RC_REQUEST_LEADERBOARD);
            } catch (IllegalStateException e) {
                AldeliaLog.e("AldeliaPlay", "ShowAllLeaderboard: Api client is not connected.");
            }
        } else {
            onAPIClientNotConnected();
        }
    }

    protected void showLeaderBoardImpl(String leaderboard_name) {
        if (isConnected()) {
            // The connection is checked before the name lookup. A disconnected client therefore
            // gets the not-connected event even for an unknown name.
            String id = getLeaderboardIdByName(leaderboard_name);
            if (null != id) {
                try {
                    ((Activity) AldeLia.getContext()).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(_apiClient.getAPI(), id), AldeliaGPGContants.RC_REQUEST_LEADERBOARD);
                } catch (IllegalStateException e) {
                    AldeliaLog.e("AldeliaPlay", "ShowLeaderboard: Api client is not connected.");
                }
            } else {
                AldeliaLog.e("AldeliaPlay", "Requesting unknown leaderboard: '%s'.", leaderboard_name);
                // An unknown name falls back to the list of all leaderboards. That call runs its
                // own connection check.
                showAllLeaderboards();
            }
        } else {
            onAPIClientNotConnected();
        }
    }

    protected void onAPIClientNotConnected() {
        // The no-argument constructor gives type 5 with every other field at its default. Every
        // path that finds the client unavailable reports it this way.
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent());
    }


    protected void onScoreSubmited(String leaderboard_name, String leaderboard_id, long score, boolean alltime_best, boolean week_best, boolean day_best) {
        // Emits a type 0 event carrying the submitted score and the three new-best flags.
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, leaderboard_id, score, alltime_best, week_best, day_best));
    }

    protected void onGetMyScoreError(String leaderboard_name, String leaderboard_id, int time_span, int collection_type, int code, String reason) {
        // The six-argument constructor with an int code and a String reason is the "my score
        // error" form, type 2.
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, leaderboard_id, time_span, collection_type, code, reason));
    }

    protected void onGetMyScore(String leaderboard_name, String leaderboard_id, int time_span, int collection_type, long score) {
        // The long score argument selects the "my score loaded" constructor, type 1.
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, leaderboard_id, time_span, collection_type, score));
    }


    protected void onPlayerCenteredScoresError(String leaderboard_name, String leaderboard_id,
                                               int time_span, int collection_type, int code, String reason) {
        // The leading 1000 only selects the centered-scores error constructor over the type 2 one,
        // which has the same remaining parameters. The emitted event has type 4.
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(1000,
                leaderboard_name, leaderboard_id, time_span, collection_type, code, reason));
    }

    protected void onPlayerCenteredScores(String leaderboard_name, String leaderboard_id,
                                          int time_span, int collection_type,
                                          String json_elements) {
        // A String fifth argument selects the type 3 constructor, which stores the JSON array
        // string for getJsonScores.
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name,
                leaderboard_id, time_span, collection_type, json_elements));
    }
}
