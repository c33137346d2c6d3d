/*
 * Bridges Google Play Games leaderboards to a native side. nativeInit loads a name-to-id table
 * from the config's services.leaderboards array, and each named request resolves the caller's
 * leaderboard name through that table before using the shared _apiClient. A request either opens
 * the Play Games leaderboard activity or starts an asynchronous submit or load, and that call's
 * callback turns the result into an NBEvent. Outcomes, including a disconnected client, are
 * reported by emitting an NBEvent on the GPGLeaderboards channel through NativeBridge; its type
 * field tells the receiver which fields are filled. nativeInit must run before any lookup, since
 * until then every name resolves to null.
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
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

public class AldeliaGPGLeaderboards extends AldeliaGPGBase {

    /**
     * Config record pairing a leaderboard's Play Games id with the name callers use; stored in
     * _leaderboardEntries under that name.
     */
    public static class LeaderboardEntry
    {
        public String id;
        public String name;

        public LeaderboardEntry(String _id, String _name)
        {
            this.id = _id;
            this.name = _name;
        }
    }

    /**
     * Request code passed to startActivityForResult by both leaderboard UI launches.
     */
    public final static int   RC_REQUEST_LEADERBOARD = 19200;
    public final static String GPS_TAG = "GPGLeaderboard";
    /**
     * Channel name under which every NBEvent from this class is emitted.
     */
    public static final String NB_PLUGIN_LEADERBOARD = "GPGLeaderboards";
    /**
     * Filled by nativeInit and read by getLeaderboardIdByName. It is keyed by name, so a duplicate
     * name in the config replaces the earlier entry.
     */
    protected HashMap<String, LeaderboardEntry> _leaderboardEntries = new HashMap<String, LeaderboardEntry>();

    /**
     * Payload emitted to NativeBridge. Each constructor fixes type and fills only its own fields,
     * so a receiver should read fields according to type: 0 score submitted, 1 own score loaded, 2
     * own score error, 3 centered scores JSON, 4 centered scores error, 5 client not connected.
     * Fields a constructor does not set keep Java defaults (0, false, null).
     */
    public  static class NBEvent {
        public    int       type;
        public    String    leaderboard;
        public    String    leaderboard_id;
        public    long      score;
        public    boolean   alltime_best;
        public    boolean   weekly_best;
        public    boolean   daily_best;
        public    int       error_code;
        public    String    error_desc;
        public    int       time_span;
        public    int       collection_type;
        String json_scores;

        /**
         * Type 5, emitted by onAPIClientNotConnected; carries no leaderboard fields.
         */
        public NBEvent() {
            this.score = 0;
            this.alltime_best = false;
            this.weekly_best = false;
            this.daily_best = false;
            this.type = 5;
        }

        /**
         * Type 0, the score submission outcome; the three flags mirror newBest for the all-time,
         * weekly and daily spans.
         */
        public NBEvent(String _leaderboard, String _leaderboard_id, long _score, boolean _alltime_best, boolean _week_best, boolean _day_best) {
            this.type = 0;
            this.leaderboard_id = _leaderboard_id;
            this.leaderboard = _leaderboard;
            this.score = _score;
            this.alltime_best = _alltime_best;
            this.weekly_best = _week_best;
            this.daily_best = _day_best;
        }

        /**
         * Type 1, the result of getMyScore. time_span and collection_type hold the caller's raw
         * codes, not the mapped LeaderboardVariant values.
         */
        public NBEvent(String _leaderboard, String _leaderboard_id, int _time_span, int _collection_type, long _score) {
            this.type = 1;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _leaderboard_id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.score = _score;
        }

        /**
         * Type 2, a getMyScore failure: error_code 1 for a failed load, 2 for an unknown
         * leaderboard name.
         */
        public NBEvent(String _leaderboard, String _leaderboard_id, int _time_span, int _collection_type, int _error_code, String _error_desc) {
            this.type = 2;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _leaderboard_id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.error_code = _error_code;
            this.error_desc = _error_desc;
        }

        /**
         * Type 3, getPlayerCenteredScores success; json_scores holds the serialized array of score
         * objects.
         */
        public NBEvent(String _leaderboard, String _leaderboard_id, int _time_span, int _collection_type, String _centered_scores) {
            this.type = 3;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _leaderboard_id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.json_scores = _centered_scores;
        }

        /**
         * Type 4, a getPlayerCenteredScores failure using the same error codes as type 2; the
         * stored type is always 4.
         */
        public NBEvent(int _type, String _leaderboard, String _leaderboard_id, int _time_span, int _collection_type, int _error_code, String _error_desc) {
            this.type = 4;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _leaderboard_id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.error_code = _error_code;
            this.error_desc = _error_desc;
        }

        public int getType() {
            return type;
        }

        public String getLeaderboardName() {
            return leaderboard;
        }

        public String getLeaderboardId() {
            return leaderboard_id;
        }

        public long getScore() {
            return score;
        }

        public int getTimeSpan() {
            return time_span;
        }

        public int getCollectionType() {
            return collection_type;
        }

        public int getErrorCode() {
            return error_code;
        }

        public String getErrorDescription() {
            return error_desc;
        }

        public boolean isAllTimeBest() {
            return alltime_best;
        }

        public boolean isWeekBest() {
            return weekly_best;
        }

        public boolean isDayBest() {
            return daily_best;
        }

        public String getJsonScores() {
            return json_scores;
        }
    };


    public AldeliaGPGLeaderboards(Context ctx) {
        super(ctx);
    }

    /**
     * Calls the base init first, then reads services.leaderboards from config. Entries with an
     * empty id or name are logged and skipped; the rest go into _leaderboardEntries by name.
     * Returns true even when the array is absent or every entry was rejected. Example:
     * [{id:"a",name:"x"},{id:"",name:"y"}] stores only "x".
     */
    @Override
    public boolean nativeInit(JSON config) {

        super.nativeInit(config);
        JSON[] elements = config.get("services").get("leaderboards").getArrayElements();
        if (elements != null) {
            for (JSON element : elements) {
                String id = element.get("id").getStringValue();
                String name = element.get("name").getStringValue();
                if (id.equals("") || name.equals("")) {
                    AldeliaLog.e(GPS_TAG, "A leaderboard entry is invalid. No id or name.");
                } else {
                    _leaderboardEntries.put(name, new LeaderboardEntry(id, name));
                }
            }
        }
        else {
            AldeliaLog.i(GPS_TAG, "Leaderboard info is null.");
        }
        return true;
    }

    /**
     * Returns null for an unconfigured name; each caller treats null as an unknown leaderboard.
     */
    protected String getLeaderboardIdByName(String name) {
        LeaderboardEntry ld = _leaderboardEntries.get(name);
        if (null != ld) {
            return ld.id;
        }
        return null;
    }

    /**
     * Queues the work on the main thread and returns at once. The connection check runs inside the
     * runnable, so it reflects the client state when the runnable executes. Outcomes arrive
     * through onScoreSubmited or, when not connected, onAPIClientNotConnected. An unknown name, or
     * an exception while submitting, is only logged and emits no event.
     */
    @JNICallable
    public void submitScore(final String leaderboard_name, final int score) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != _apiClient && _apiClient.isConnected()) {
                    final String leaderboard_id = getLeaderboardIdByName(leaderboard_name);
                    if (leaderboard_id != null){
                       try {
                           // submitScoreImmediate returns a PendingResult; the outcome reaches the
                           // callback set on it below.
                           PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(_apiClient.getAPI(), leaderboard_id, score);
                           result.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                               @Override
                               public void onResult(@NonNull Leaderboards.SubmitScoreResult submitScoreResult) {
                                   ScoreSubmissionData sd = submitScoreResult.getScoreData();
                                   // The flags start false so that a missing or unreadable score
                                   // result still produces an event.
                                   boolean alltime_best = false, week_best = false, day_best = false;
                                   // If sd is null or a getScoreResult call throws, flags read
                                   // before the failure keep their values and the rest stay false.
                                   // For example, a failure at the weekly read reports the real
                                   // all-time flag with weekly and daily false; the event below is
                                   // emitted either way.
                                   try {
                                       alltime_best = sd.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest;
                                       week_best = sd.getScoreResult(LeaderboardVariant.TIME_SPAN_WEEKLY).newBest;
                                       day_best = sd.getScoreResult(LeaderboardVariant.TIME_SPAN_DAILY).newBest;
                                   } catch (Exception x) {
                                       AldeliaLog.e(GPS_TAG, "Can't get score result.");
                                   }
                                   // score is an int here and is widened to the event's long
                                   // field.
                                   onScoreSubmited(leaderboard_name, leaderboard_id, score, alltime_best, week_best, day_best);
                                   AldeliaLog.d(GPS_TAG, "Result score : " + sd);
                               }
                           });
                       }catch (IllegalStateException illegalExc)
                       {
                           AldeliaLog.e(GPS_TAG, "SubmitScore: Api client is not connected.");
                       }
                       catch (Exception exc)
                       {
                           AldeliaLog.e(GPS_TAG, "SubmitScore: Unknown error: %s.", exc.toString());
                       }
                    }
                    else {
                        AldeliaLog.e(GPS_TAG, "Submit score to unknown leaderboard: '%s'.", leaderboard_name);
                    }
                }
                else {
                    AldeliaLog.d(GPS_TAG, "Submit score w/o api client.");
                    onAPIClientNotConnected();
                }
            }
        });

    }

    /**
     * Checks the connection here and again in showLeaderBoardImpl; the disconnected case emits the
     * type 5 event.
     */
    @JNICallable
    public void showLeaderboard(String leaderboard_name) {
        if (null != _apiClient && _apiClient.isConnected()) {
            showLeaderBoardImpl(leaderboard_name);
        }
        else {
            AldeliaLog.d(GPS_TAG, "Show leaderboard w/o api client.");
            onAPIClientNotConnected();
        }

    }

    /**
     * Delegates straight to showAllLeaderboardsImpl, which does its own connection check.
     */
    @JNICallable
    public void showAllLeaderboards() {
        showAllLeaderboardsImpl();
    }

    /**
     * The name lookup comes before the connection check, so an unknown name yields error code 2
     * with id "unknown" even when disconnected. On success the callback emits a type 3 event whose
     * JSON is an array of score objects. A nonzero status or a null buffer emits error code 1.
     * Events carry the caller's raw span and collection codes.
     */
    @JNICallable
    public void getPlayerCenteredScores(final String leaderboard_name, final int _time_span, final int _collection_type, int number_of_entries) {
        final String leaderboard_id = getLeaderboardIdByName(leaderboard_name);
        if (leaderboard_id != null) {
            if (null == _apiClient || ! _apiClient.isConnected()) {
                onAPIClientNotConnected();
            }
            else {
                // Converts the caller's codes to Play Games constants through getTimeSpan and
                // getCollectionType.
                int time_span = getTimeSpan(_time_span);
                int collection_type = getCollectionType(_collection_type);
                // The final true asks for a reload rather than cached data; number_of_entries is
                // passed through unchanged as the maximum count.
                Games.Leaderboards.loadPlayerCenteredScores(_apiClient.getAPI(), leaderboard_id, time_span, collection_type, number_of_entries, true)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(@NonNull Leaderboards.LoadScoresResult scoreResult) {
                                // Status code 0 is the Play services success code.
                                if (0 == scoreResult.getStatus().getStatusCode() && scoreResult.getScores() != null) {
                                    LeaderboardScoreBuffer buffer = scoreResult.getScores();
                                    ArrayList<JSON> leaderboard_scores = new ArrayList<JSON>();
                                    for (LeaderboardScore lscore : buffer) {
                                        JSON leaderboard_score = new JSON();
                                        leaderboard_score.put("display_rank", new JSON(lscore.getDisplayRank()));
                                        leaderboard_score.put("display_score", new JSON(lscore.getDisplayScore()));
                                        leaderboard_score.put("rank", new JSON(lscore.getRank()));
                                        leaderboard_score.put("score", new JSON(lscore.getRawScore()));
                                        leaderboard_score.put("holder_display_name", new JSON(lscore.getScoreHolderDisplayName()));
                                        // Missing image URIs become empty strings, so every score
                                        // object has the same keys.
                                        leaderboard_score.put("hires_imageuri", new JSON(lscore.getScoreHolderHiResImageUri() != null ? lscore.getScoreHolderHiResImageUri().toString() : ""));
                                        leaderboard_score.put("lowres_imageuri", new JSON(lscore.getScoreHolderIconImageUri() != null ? lscore.getScoreHolderIconImageUri().toString() : ""));
                                        leaderboard_score.put("tag", new JSON(lscore.getScoreTag()));
                                        leaderboard_score.put("timestamp_millis", new JSON(lscore.getTimestampMillis()));
                                        leaderboard_scores.add(leaderboard_score);
                                    }
                                    // The array is built from copied values before release, since
                                    // buffer entries must not be read after the buffer is
                                    // released.
                                    JSON ret = new JSON(leaderboard_scores.toArray(new JSON[leaderboard_scores.size()]));
                                    buffer.release();
                                    onPlayerCenteredScores(leaderboard_name, leaderboard_id, _time_span, _collection_type, ret.toString());
                                }
                                else {
                                    onPlayerCenteredScoresError(leaderboard_name, leaderboard_id, _time_span, _collection_type,  1, "Can't get score");
                                }
                            }
                        });
            }
        }
        else {
            onPlayerCenteredScoresError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");
        }
    }

    /**
     * Maps the caller's span code: 0 is daily, 1 is weekly, and any other value (for example 2 or
     * -1) is all-time.
     */
    private int getTimeSpan(int _time_span) {
        switch (_time_span) {
            case 0: return LeaderboardVariant.TIME_SPAN_DAILY;
            case 1: return LeaderboardVariant.TIME_SPAN_WEEKLY;
            default: return LeaderboardVariant.TIME_SPAN_ALL_TIME;
        }
    }

    /**
     * Maps 1 to the social collection; any other value, including 0, selects public.
     */
    private int getCollectionType(int _collection_type) {
        switch (_collection_type) {
            case 1: return LeaderboardVariant.COLLECTION_SOCIAL;
            default: return LeaderboardVariant.COLLECTION_PUBLIC;
        }
    }

    /**
     * Uses the same lookup and connection order as getPlayerCenteredScores. The callback emits a
     * type 1 event with the raw score. It emits error code 1 when the result is null, its status
     * is nonzero or getScore returns null.
     */
    @JNICallable
    public void getMyScore(final String leaderboard_name, final int _time_span, final int _collection_type) {
        final String leaderboard_id = getLeaderboardIdByName(leaderboard_name);
        if (leaderboard_id != null) {
            if (null == _apiClient || ! _apiClient.isConnected()) {
                onAPIClientNotConnected();
            }
            else {
                int time_span = getTimeSpan(_time_span);
                int collection_type = getCollectionType(_collection_type);
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_apiClient.getAPI(), leaderboard_id, time_span, collection_type)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                                if (  scoreResult != null &&0 == scoreResult.getStatus().getStatusCode() && scoreResult.getScore() != null) {
                                    onGetMyScore(leaderboard_name, leaderboard_id, _time_span, _collection_type, scoreResult.getScore().getRawScore() );
                                }
                                else {
                                    onGetMyScoreError(leaderboard_name, leaderboard_id, _time_span, _collection_type,  1, "Can't get score");
                                }
                            }
                        });
            }
        }
        else {
            onGetMyScoreError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");
        }
    }

    /**
     * Assumes the AldeLia context is an Activity, because the leaderboard UI is launched with
     * startActivityForResult.
     */
    protected void showAllLeaderboardsImpl() {
        // A disconnected client emits the type 5 event; an IllegalStateException raised while
        // building or launching the intent is logged without an event.
        if (!_apiClient.isConnected()) {
            onAPIClientNotConnected();
        }
        else {
            try {
                ((Activity)AldeLia.getContext()).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(_apiClient.getAPI()), RC_REQUEST_LEADERBOARD);
            }catch (IllegalStateException e)
            {
                AldeliaLog.e(GPS_TAG, "ShowAllLeaderboard: Api client is not connected.");

            }

        }
    }

    /**
     * An unknown name is logged and falls back to the all-leaderboards screen instead of emitting
     * an error event.
     */
    protected void showLeaderBoardImpl(String leaderboard_name) {
        if (!_apiClient.isConnected()) {
            onAPIClientNotConnected();
        }
        else {
            String leaderboard_id = getLeaderboardIdByName(leaderboard_name);
            if (leaderboard_id != null){
                try {
                    ((Activity) AldeLia.getContext()).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(_apiClient.getAPI(), leaderboard_id), RC_REQUEST_LEADERBOARD);
                }catch (IllegalStateException e)
                {
                    AldeliaLog.e(GPS_TAG, "ShowLeaderboard: Api client is not connected.");
                }

            }
            else {
                AldeliaLog.e(GPS_TAG, "Requesting unknown leaderboard: '%s'.", leaderboard_name);
                showAllLeaderboards();
            }
        }
    }

    /**
     * Emitted wherever a request finds the client unusable.
     */
    protected void onAPIClientNotConnected() {
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent());
    }

    /**
     * The int score selects the long-score constructor, which records type 0.
     */
    protected void onScoreSubmited(String leaderboard_name, String leaderboard_id, int score, boolean alltime_best, boolean week_best,boolean day_best) {
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, leaderboard_id, score, alltime_best, week_best, day_best));
    }

    /**
     * The (int, String) tail selects the constructor that records type 2.
     */
    protected void     onGetMyScoreError(String leaderboard, String leaderboard_id, int time_span,  int collection_type, int error_code, String reason) {
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard, leaderboard_id, time_span, collection_type, error_code, reason));
    }

    /**
     * A long last argument selects the type 1 constructor.
     */
    protected void     onGetMyScore(String leaderboard, String leaderboard_id, int time_span, int collection_type, long score )
    {
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard, leaderboard_id, time_span, collection_type, score ));
    }

    /**
     * The leading 1000 selects the seven-argument constructor, which records type 4.
     */
    protected void      onPlayerCenteredScoresError(String leaderboard_name, String leaderboard_id, int time_span, int collection_type, int error_code, String error_desc) {
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(1000,leaderboard_name, leaderboard_id, time_span, collection_type, error_code, error_desc ));
    }

    /**
     * A String last argument selects the type 3 constructor.
     */
    protected void      onPlayerCenteredScores(String leaderboard_name, String leaderboard_id, int time_span,  int collection_type, String json_elements) {
        NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, leaderboard_id, time_span, collection_type, json_elements ));
    }
}
