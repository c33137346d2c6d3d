/*
 * Connects Google Play Games leaderboards to native code. nativeInit turns a JSON config into a
 * map from leaderboard name to id, and each JNI-callable method looks a name up in that map,
 * checks the sign-in client and then calls LeaderboardsClient asynchronously. The on* helpers post
 * every outcome to the GL thread and emit it through NativeBridge as an NBEvent, whose type field
 * tells the native side what kind of event it is. The LeaderboardsClient is built lazily from the
 * signed-in account and then cached. nativeInit must fill the map first; until then every name is
 * reported as a wrong leaderboard.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.aldelia.jnibridge.NativeBridge;
import com.aldelia.reflect.JNICallable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboard plugin on top of AldeliaGPGBase, which supplies _apiClient and receives the shared
 * part of the configuration.
 */
public class AldeliaGPGLeaderboards extends AldeliaGPGBase {

    private static final String TAG = "AldeliaGPGLeaderboards";
    public AldeliaGPGLeaderboards(Context ctx) {
        super(ctx);
    }

    /**
     * Returns false only when the string is not valid JSON, and in that case the base class is
     * never initialised. A missing leaderboard list or an invalid entry is only logged, and the
     * method still returns true.
     */
    public boolean nativeInit(String json) {
        JSON config = null;
        try {
            JSONObject jconfig = new JSONObject(json);
            config = JsonUtils.jsonToAldeLiaJson(jconfig);
        }
        catch(JSONException x) {
            AldeliaLog.e(TAG, "nativeInit error %s.", x.getLocalizedMessage());
            return false;
        }

        // The base class receives the whole converted config before this class reads its own
        // "leaderboards" section from it.
        super.nativeInit(config);

        JSON[] entries = config.get("leaderboards").getArrayElements();
        if (null != entries) {
            for (JSON e : entries) {
                String id = e.get("id").getStringValue();
                String name = e.get("name").getStringValue();
                // An entry whose id or name converts to an empty string is skipped, so it can
                // never be looked up later.
                if (id.equals("") || name.equals("")) {
                    AldeliaLog.e(TAG, "A leaderboard entry is invalid. No id or name.");
                }
                else {
                    // Entries are keyed by name, so two entries with the same name leave only the
                    // id of the later one.
                    _leaderboardEntries.put(name, new LeaderboardEntry(id, name));
                }
            }
        }
        else {
            AldeliaLog.i(TAG, "Leaderboard info is null.");
        }

        return true;
    }

    /**
     * Cached client, assigned only inside getLBClient and only while it is still null, so it stays
     * tied to the account that was signed in at first use.
     */
    private LeaderboardsClient leaderboardsClient;

    /**
     * Returns null when there is no signed-in account. Otherwise it builds the client on the first
     * call and reuses it after that. The query and show methods check for null and then emit the
     * not-connected event or simply return.
     */
    private LeaderboardsClient getLBClient() {
        if(null == _apiClient.getSignInAccount())
            return null;

        if(null == leaderboardsClient) {
            leaderboardsClient = Games.getLeaderboardsClient(AldeLia.getContext(), _apiClient.getSignInAccount());
        }

        return leaderboardsClient;
    }

    /**
     * Pairs the Play Games leaderboard id with the name the native side uses to refer to it.
     */
    public static class LeaderboardEntry {
        public LeaderboardEntry(String _id, String _name) {
            id = _id;
            name = _name;
        }
        public String id;
        public String name;
    }

    /**
     * Name-to-entry table filled by nativeInit and read only through getLeaderboardIdByName.
     */
    protected HashMap<String, LeaderboardEntry> _leaderboardEntries = new HashMap<String, LeaderboardEntry>();

    /**
     * Returns null for any name that nativeInit did not register. Callers treat that as the "Wrong
     * leaderboard" case (error code 2) or as an unknown leaderboard.
     */
    protected String getLeaderboardIdByName(String name) {
        LeaderboardEntry entry = _leaderboardEntries.get(name);
        if(null != entry) {
            return entry.id;
        }

        return null;
    }

    /**
     * Plugin name given to NativeBridge.emit for every event this class sends.
     */
    public static final String NB_PLUGIN_LEADERBOARD = "GPGLeaderboards";

    /**
     * Payload sent to native code. Each constructor fixes type: 5 not connected, 0 score
     * submitted, 1 my score, 2 my score error, 3 centered scores, 4 centered scores error. Types 6
     * and 7 reuse the type 3 and type 4 constructors and then overwrite type. Fields that a given
     * type does not use keep their defaults.
     */
    public static class NBEvent {
        public NBEvent() { this.type = 5; }
        public NBEvent(String _leaderboard, String _id, long _score, boolean alltime, boolean week, boolean day) {
            this.type = 0;
            this.leaderboard_id = _id;
            this.leaderboard = _leaderboard;
            this.score = _score;
            this.alltime_best = alltime;
            this.weekly_best = week;
            this.daily_best = day;
        }
        public NBEvent(String _leaderboard, String _id, int _time_span, int _collection_type, long _score) {
            this.type = 1;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.score = _score;
        }
        public NBEvent(String _leaderboard, String _id, int _time_span, int _collection_type, int err, String desc) {
            this.type = 2;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.error_code = err;
            this.error_desc = desc;
        }
        public NBEvent(String _leaderboard, String _id, int _time_span, int _collection_type, String jsonscores) {
            this.type = 3;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.json_scores = jsonscores;
        }
        /**
         * The typetype argument only selects this overload, which has the same parameter list as
         * the type 2 constructor with one extra int in front; its value is ignored and type is
         * always 4.
         */
        public NBEvent(int typetype, String _leaderboard, String _id, int _time_span, int _collection_type, int err, String desc) {
            this.type = 4;
            this.leaderboard = _leaderboard;
            this.leaderboard_id = _id;
            this.time_span = _time_span;
            this.collection_type = _collection_type;
            this.error_code = err;
            this.error_desc = desc;
        }
        public int    getType() { return type; }
        public String getLeaderboardName() { return leaderboard; }
        public String getLeaderboardId() { return leaderboard_id; }
        public long   getScore() { return score; }
        public int    getTimeSpan() { return time_span; }
        public int    getCollectionType() { return collection_type; }
        public int    getErrorCode() { return error_code; }
        public String getErrorDescription() { return error_desc; }
        public boolean isAllTimeBest() { return alltime_best; }
        public boolean isWeekBest() { return weekly_best; }
        public boolean isDayBest() { return daily_best; }
        /**
         * Every constructor overwrites this default, so 0 here only matters if the field is read
         * before construction finishes.
         */
        public int type = 0;
        public String leaderboard;
        public String leaderboard_id;
        public long score = 0;
        public int time_span;
        public int collection_type;
        public int error_code;
        public String error_desc;
        public boolean alltime_best = false;
        public boolean weekly_best = false;
        public boolean daily_best = false;
        /**
         * Package-private, unlike the other fields, and filled only for types 3 and 6, where it
         * holds the JSON array string built by the score queries.
         */
        String json_scores;

        public String getJsonScores() { return json_scores; }
    }

    /**
     * Does all of its work on the main thread. A missing or disconnected client emits type 5. An
     * unknown name is only logged, so the native side receives no event for it.
     */
    @JNICallable
    public void submitScore(final String leaderboard_name, final long score) {
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null == _apiClient || !_apiClient.isConnected()) {
                    AldeliaLog.d(TAG, "Submit score w/o api client.");
                    onAPIClientNotConnected();
                    return;
                }
                // The lookup happens inside the runnable, so it sees the map as it is when the
                // runnable runs on the main thread, not as it was at the time of the JNI call.
                final String id = getLeaderboardIdByName(leaderboard_name);
                if (id != null) {
                    try {
                        LeaderboardsClient lbClient = getLBClient();
                        OnSuccessListener onSuccessListener =
                                new OnSuccessListener<ScoreSubmissionData>() {
                                    @Override
                                    public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                                        boolean alltime_best = false;
                                        boolean week_best = false;
                                        boolean day_best = false;

                                        // time spans: 2 all time, 1 weekly, 0 daily
                                        try {
                                            // The three reads run in order all-time, weekly,
                                            // daily. If one of them throws, the flags already read
                                            // keep their values and the rest stay false. For
                                            // example, a failure at span 1 can still report
                                            // alltime_best true with weekly and daily false.
                                            alltime_best = scoreSubmissionData.getScoreResult(2).newBest;
                                            week_best = scoreSubmissionData.getScoreResult(1).newBest;
                                            day_best = scoreSubmissionData.getScoreResult(0).newBest;
                                        }
                                        catch (Exception x) {
                                            AldeliaLog.e(TAG, "Can't get score result.");
                                        }

                                        // Emits type 0 with the submitted raw score, not a score
                                        // read back from the server.
                                        onScoreSubmited(leaderboard_name, id,score, alltime_best, week_best, day_best);
                                        AldeliaLog.d(TAG, "Submit score on leaderboard %s. score %d.", leaderboard_name, score);
                                    }
                                };

                        // submitScoreImmediate waits for the server response, which is what makes
                        // per-span newBest results available. A failed submission is only logged
                        // and produces no native event.
                        lbClient.submitScoreImmediate(id, score)
                                .addOnSuccessListener(onSuccessListener)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        AldeliaLog.e(TAG, "SubmitScore: failed:" + e.toString());
                                    }
                                });
                    }
                    catch (IllegalStateException x) {
                        AldeliaLog.e(TAG, "SubmitScore: Api client is not connected.");
                    }
                    catch (Exception x) {
                        AldeliaLog.e(TAG, "SubmitScore: Unknown error: %s.", x.toString());
                    }
                }
                else {
                    AldeliaLog.e(TAG, "Submit score to unknown leaderboard: '%s'.", leaderboard_name);
                }
            }
        });
    }

    /**
     * Checks both for a null client and for a disconnected one before delegating, and
     * showLeaderBoardImpl then repeats the connection check.
     */
    @JNICallable
    public void showLeaderboard(String leaderboard_name) {

        if (null == _apiClient || !_apiClient.isConnected()) {
            AldeliaLog.d(TAG, "Show leaderboard w/o api client.");
            onAPIClientNotConnected();
            return;
        }

        showLeaderBoardImpl(leaderboard_name);
    }

    /**
     * Delegates with no checks of its own, so the connection test inside showAllLeaderboardsImpl
     * is the only guard.
     */
    @JNICallable
    public void showAllLeaderboards() {
        showAllLeaderboardsImpl();
    }

    /**
     * Checks the name first, so an unknown name gets error code 2 with id "unknown" even while
     * disconnected. A known name on a disconnected client gets type 5 instead.
     */
    @JNICallable
    public void getPlayerCenteredScores(String leaderboard_name, int _time_span, int _collection_type, int number_of_entries) {
        final String id = getLeaderboardIdByName(leaderboard_name);
        if (id != null) {
            if (!_apiClient.isConnected()) {
                onAPIClientNotConnected();
                return;
            }

            AldeliaLog.d(TAG, "getPlayerCenteredScores start");
            // Mapped values go to the API and the log, while the raw arguments are echoed back in
            // events. For example, a request with span 7 queries all time (2) but the event
            // carries 7.
            final int time_span = getTimeSpan(_time_span);
            final int collection_type = getCollectionType(_collection_type);

            LeaderboardsClient leaderboardsClient = getLBClient();
            if(null == leaderboardsClient) {
                onAPIClientNotConnected();
                return;
            }

            // The last argument, true, forces a reload from the server instead of using cached
            // data. number_of_entries is passed through unchanged.
            leaderboardsClient
                    .loadPlayerCenteredScores(
                            id,
                            time_span,
                            collection_type,
                            number_of_entries, true)
                    .addOnCompleteListener(
                            new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                @Override
                                public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                    if(task.isSuccessful()) {
                                        LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                        // A successful task with no data returns here without
                                        // emitting anything, so the native side gets neither a
                                        // result nor an error.
                                        if(null == scores)
                                            return;

                                        LeaderboardScoreBuffer buffer = scores.getScores();
                                        ArrayList<JSON> leaderboard_scores = new ArrayList<JSON>();
                                        // Each score becomes an object with nine keys. A missing
                                        // image URI is stored as an empty string, so both URI
                                        // fields are always strings.
                                        for (LeaderboardScore lscore : buffer) {
                                            JSON leaderboard_score = new JSON();

                                            leaderboard_score.put("display_rank", new JSON(lscore.getDisplayRank()));
                                            leaderboard_score.put("display_score", new JSON(lscore.getDisplayScore()));
                                            leaderboard_score.put("rank", new JSON(lscore.getRank()));
                                            leaderboard_score.put("score", new JSON(lscore.getRawScore()));
                                            leaderboard_score.put("holder_display_name", new JSON(lscore.getScoreHolderDisplayName()));
                                            leaderboard_score.put("hires_imageuri", new JSON(null == lscore.getScoreHolderHiResImageUri() ? "" : lscore.getScoreHolderHiResImageUri().toString()));
                                            leaderboard_score.put("lowres_imageuri", new JSON(null == lscore.getScoreHolderIconImageUri() ? "" : lscore.getScoreHolderIconImageUri().toString()));
                                            leaderboard_score.put("tag", new JSON(lscore.getScoreTag()));
                                            leaderboard_score.put("timestamp_millis", new JSON(lscore.getTimestampMillis()));

                                            leaderboard_scores.add(leaderboard_score);
                                        }
                                        // The JSON array is built from copied values before the
                                        // buffer is released, because the buffer entries must not
                                        // be read after release.
                                        JSON ret = new JSON(leaderboard_scores.toArray(new JSON[leaderboard_scores.size()]));
                                        buffer.release();

                                        String _ret = ret.toString();
                                        AldeliaLog.d(TAG, "getPlayerCenteredScores %s, time span %d, collection type %d = %s", leaderboard_name, time_span, collection_type, _ret);
                                        onPlayerCenteredScores(leaderboard_name, id, _time_span, _collection_type, _ret);
                                    }
                                    else {
                                        AldeliaLog.d(TAG, "getPlayerCenteredScores %s, time span %d, collection type %d error.", leaderboard_name, time_span, collection_type);
                                        // Code 1 means the Play Games call itself failed, as
                                        // opposed to code 2 for a name that is not configured.
                                        onPlayerCenteredScoresError(leaderboard_name, id, _time_span, _collection_type, 1, "Can't get score");
                                    }
                                }
                            });
        }
        else {
            onPlayerCenteredScoresError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");
            AldeliaLog.d(TAG, "getPlayerCenteredScores %s, time span %d, collection type %d error. wrong leaderboard.", leaderboard_name, _time_span, _collection_type);
        }
    }

    /**
     * Same flow as getPlayerCenteredScores but uses loadTopScores, which starts at the top of the
     * table instead of around the player. Successes are emitted as type 6 and failures as type 7.
     */
    @JNICallable
    public void getPlayerScores(String leaderboard_name, int _time_span, int _collection_type, int number_of_entries) {
        final String id = getLeaderboardIdByName(leaderboard_name);
        // The unknown-name check returns before the connection check, so this error is reported
        // even with no client.
        if (id == null) {
            onPlayerScoresError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");
            AldeliaLog.d(TAG, "getPlayerCenteredScores %s, time span %d, collection type %d error. wrong leaderboard.", leaderboard_name, _time_span, _collection_type);
            return;
        }

        if (!_apiClient.isConnected()) {
            onAPIClientNotConnected();
            return;
        }

        AldeliaLog.d(TAG, "getPlayerScores start");
        final int time_span = getTimeSpan(_time_span);
        final int collection_type = getCollectionType(_collection_type);

        LeaderboardsClient leaderboardsClient = getLBClient();
        if(null == leaderboardsClient) {
            onAPIClientNotConnected();
            return;
        }

        // Forced reload as in the centered query. The resulting JSON objects have the same nine
        // keys, so the native side can parse both result types the same way.
        leaderboardsClient
                .loadTopScores(
                        id,
                        time_span,
                        collection_type,
                        number_of_entries, true)
                .addOnCompleteListener(
                        new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                if(!task.isSuccessful()) {
                                    task.getException().getMessage();
                                    AldeliaLog.d(TAG, "getPlayerScores %s, time span %d, collection type %d error.", leaderboard_name, time_span, collection_type);
                                    onPlayerScoresError(leaderboard_name, id, _time_span, _collection_type, 1, "Can't get score");
                                }
                                else {
                                    LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                    // As in the centered query, a successful task with no data
                                    // returns silently with no event.
                                    if(null == scores)
                                        return;

                                    LeaderboardScoreBuffer buffer = scores.getScores();
                                    ArrayList<JSON> leaderboard_scores = new ArrayList<JSON>();
                                    for (LeaderboardScore lscore : buffer) {
                                        JSON leaderboard_score = new JSON();

                                        leaderboard_score.put("display_rank", new JSON(lscore.getDisplayRank()));
                                        leaderboard_score.put("display_score", new JSON(lscore.getDisplayScore()));
                                        leaderboard_score.put("rank", new JSON(lscore.getRank()));
                                        leaderboard_score.put("score", new JSON(lscore.getRawScore()));
                                        leaderboard_score.put("holder_display_name", new JSON(lscore.getScoreHolderDisplayName()));
                                        leaderboard_score.put("hires_imageuri", new JSON(null == lscore.getScoreHolderHiResImageUri() ? "" : lscore.getScoreHolderHiResImageUri().toString()));
                                        leaderboard_score.put("lowres_imageuri", new JSON(null == lscore.getScoreHolderIconImageUri() ? "" : lscore.getScoreHolderIconImageUri().toString()));
                                        leaderboard_score.put("tag", new JSON(lscore.getScoreTag()));
                                        leaderboard_score.put("timestamp_millis", new JSON(lscore.getTimestampMillis()));

                                        leaderboard_scores.add(leaderboard_score);
                                    }
                                    JSON ret = new JSON(leaderboard_scores.toArray(new JSON[leaderboard_scores.size()]));
                                    buffer.release();

                                    String _ret = ret.toString();
                                    AldeliaLog.d(TAG, "getPlayerCenteredScores %s, time span %d, collection type %d = %s", leaderboard_name, time_span, collection_type, _ret);
                                    onPlayerScores(leaderboard_name, id, _time_span, _collection_type, _ret);
                                }
                            }
                        });
    }

    // Maps the native time span to the Games API value: 0 daily, 1 weekly, otherwise all time.
    private int getTimeSpan(int _time_span) {
        switch (_time_span) {
            case 0:
                return 0;
            case 1:
                return 1;
            // For example, -1 or 5 both select all time.
            default:
                return 2;
        }
    }

    // Maps the native collection type to the Games API value: 1 stays 1, otherwise 0.
    private int getCollectionType(int _collection_type) {
        switch (_collection_type) {
            case 1:
                return 1;
            default:
                // For example, 0, 2 or -1 all become 0.
                return 0;
        }
    }

    /**
     * Fetches only the current player's score. It follows the same order as the other queries:
     * unknown name first (code 2), then connection, then a null client.
     */
    @JNICallable
    public void getMyScore(final String leaderboard_name, int _time_span, int _collection_type) {
        final String id = getLeaderboardIdByName(leaderboard_name);

        if (id != null) {
            if (!_apiClient.isConnected()) {
                onAPIClientNotConnected();
                return;
            }

            AldeliaLog.d(TAG, "MyScore start");
            final int time_span = getTimeSpan(_time_span);
            final int collection_type = getCollectionType(_collection_type);

            LeaderboardsClient leaderboardsClient = getLBClient();
            if(null == leaderboardsClient) {
                onAPIClientNotConnected();
                return;
            }

            // Uses the mapped span and collection for the request, while the events echo back the
            // raw _time_span and _collection_type.
            leaderboardsClient.loadCurrentPlayerLeaderboardScore(id, time_span, collection_type)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onComplete(Task<AnnotatedData<LeaderboardScore>> task) {
                            if(task.isSuccessful()) {
                                LeaderboardScore lbscore = task.getResult().get();
                                // When the player has no score, the event still reports success
                                // with score 0, so "no score yet" and a real score of 0 look the
                                // same to native code.
                                long _score = 0;
                                if (null != lbscore)
                                    _score = lbscore.getRawScore();

                                onGetMyScore(leaderboard_name, id, _time_span, _collection_type, _score);
                                AldeliaLog.d(TAG, "MyScore in leaderboard %s, time_span %d collection_type %d. result: %d",
                                        leaderboard_name, _time_span, _collection_type, _score);
                            }
                            else {
                                onGetMyScoreError(leaderboard_name, id, _time_span, _collection_type, 1, "Can't get score");
                                AldeliaLog.d(TAG, "MyScore in leaderboard %s, time_span %d collection_type %d. error.",
                                        leaderboard_name, _time_span, _collection_type);
                            }
                        }
                    });
        }
        else {
            onGetMyScoreError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");
            AldeliaLog.d(TAG, "MyScore in leaderboard %s, time_span %d collection_type %d. wrong leaderboard.",
                    leaderboard_name, _time_span, _collection_type);
        }
    }

    /**
     * The cast below requires the context returned by AldeLia.getContext to be an Activity. A null
     * client returns silently with no event, unlike the query methods.
     */
    protected void showAllLeaderboardsImpl() {

        if (!_apiClient.isConnected()) {
            onAPIClientNotConnected();
            return;
        }

        try {
            LeaderboardsClient lbClient = getLBClient();
            if(null == lbClient)
                return;
            Task<Intent> taskIntent = lbClient.getAllLeaderboardsIntent();

            taskIntent.addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    Activity activity = (Activity)AldeLia.getContext();
                    // The screen is opened for a result with request code 19200, the same code
                    // that showLeaderBoardImpl uses.
                    activity.startActivityForResult(intent, 19200);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("AldeliaGPGLeaderboards", e.toString());
                }
            });
        }
        catch (IllegalStateException x) {
            AldeliaLog.e(TAG, "ShowAllLeaderboard: Api client is not connected.");
        }
    }

    /**
     * Opens the screen for one configured leaderboard. A name that is not in the map falls back to
     * the screen listing all leaderboards.
     */
    protected void showLeaderBoardImpl(String leaderboard_name) {

        if (!_apiClient.isConnected()) {
            onAPIClientNotConnected();
            return;
        }

        final String id = getLeaderboardIdByName(leaderboard_name);
        if (id != null) {
            try {
                LeaderboardsClient lbClient = getLBClient();
                if(null == lbClient)
                    return;

                Task<Intent> taskIntent = lbClient.getLeaderboardIntent(id);
                // Only a success listener is attached here, so if the intent request fails, this
                // path emits and logs nothing.
                taskIntent.addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        Activity activity = (Activity)AldeLia.getContext();
                        activity.startActivityForResult(intent, 19200);
                    }
                });
            }
            catch (IllegalStateException x) {
                AldeliaLog.e(TAG, "ShowLeaderboard: Api client is not connected.");
            }
        }
        else {
            AldeliaLog.e(TAG, "Requesting unknown leaderboard: '%s'.", leaderboard_name);
            // Goes through the public showAllLeaderboards entry point, so the connection is
            // checked again before the all-leaderboards screen is requested.
            showAllLeaderboards();
        }
    }

    /**
     * Emits a type 5 event with no other fields set, so native code cannot tell which request hit
     * the missing connection.
     */
    protected void onAPIClientNotConnected() {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent());
            }
        });
    }

    /**
     * Like every emitter below, this posts to the GL thread so that NativeBridge.emit runs there,
     * whether the caller was a JNI call or a task listener.
     */
    protected void onScoreSubmited(final String leaderboard_name, final String id, final long score, final boolean alltime_best, final boolean week_best, final boolean day_best) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, score, alltime_best, week_best, day_best));
            }
        });
    }

    /**
     * Type 2 event. code is 1 for a failed task and 2 for a name that is not configured, and id is
     * "unknown" in the second case.
     */
    protected void onGetMyScoreError(final String leaderboard_name, final String id, final int time_span, final int collection_type, final int code, final String error) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, time_span, collection_type, code, error));
            }
        });
    }

    /**
     * Type 1 event carrying the raw score, or 0 when the player has none.
     */
    protected void onGetMyScore(final String leaderboard_name, final String id, final int time_span, final int collection_type, final long score) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, time_span, collection_type, score));
            }
        });
    }

    /**
     * The 1000 only chooses the seven-argument constructor and produces type 4. Without it, the
     * call would select the type 2 constructor with the same remaining arguments.
     */
    protected void onPlayerCenteredScoresError(final String leaderboard_name, final String id, final int time_span, final int collection_type, final int code, final String error) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(1000, leaderboard_name, id, time_span, collection_type, code, error));
            }
        });
    }

    /**
     * Type 3 event whose json_elements is the serialised JSON array of score objects.
     */
    protected void onPlayerCenteredScores(final String leaderboard_name, final String id, final int time_span, final int collection_type, final String json_elements) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, time_span, collection_type, json_elements));
            }
        });
    }

    protected void onPlayerScoresError(final String leaderboard_name, final String id, final int time_span, final int collection_type, final int code, final String error) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the type 4 constructor for its fields and then overwrites type, so
                // top-score errors reach native code as 7.
                NBEvent evt = new NBEvent(1000, leaderboard_name, id, time_span, collection_type, code, error);
                evt.type = 7;
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, evt);
            }
        });
    }

    protected void onPlayerScores(final String leaderboard_name, final String id, final int time_span, final int collection_type, final String json_elements) {
        AldeLia.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the type 3 constructor, then sets type 6 so native code can tell top
                // scores from player-centered scores.
                NBEvent evt = new NBEvent(leaderboard_name, id, time_span, collection_type, json_elements);
                evt.type = 6;
                NativeBridge.emit(NB_PLUGIN_LEADERBOARD, evt);
            }
        });
    }
}
