/*
 * Bridges Google Play Games leaderboards to native code: nativeInit loads a name-to-id table from
 * the init JSON, and the JNICallable methods take a leaderboard name, look up its id and call the
 * Games.Leaderboards API. Each outcome is reported by emitting an NBEvent through
 * NativeBridge.emit under NB_PLUGIN_LEADERBOARD, and the event's type tells the receiver which
 * fields are filled. The requests check that the inherited _apiClient is connected and, if it
 * isn't, emit a type 5 event instead. Load and submit results arrive later in ResultCallbacks.
 * nativeInit must have run before any name lookup can succeed.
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
   * Request code passed to startActivityForResult when a leaderboard screen is opened, so its
   * result can be told apart from other activity results.
   */
  public static final int RC_REQUEST_LEADERBOARD = 19200;
  /**
   * Name that every NBEvent from this class is emitted under through NativeBridge.emit.
   */
  public static final String NB_PLUGIN_LEADERBOARD = "GPGLeaderboards";
  private static final String LOG_TAG = "sdkboxplay";

  /**
   * Pairs a leaderboard's id with the name native code uses for it; instances are stored in
   * _leaderboardEntries.
   */
  public static class LeaderboardEntry {
    public LeaderboardEntry(String pid, String pname) {
      id = pid;
      name = pname;
    }

    public String id;
    public String name;
  }


  /**
   * Payload emitted to native code; type selects which fields carry meaning, and the rest keep
   * their defaults (0, false or null). Type 0 is a submitted score with its best flags, 1 a loaded
   * own score, 2 an own-score error, 3 player-centered scores as a JSON string, 4 a
   * player-centered error and 5 a missing or disconnected client.
   */
  public static class NBEvent {
    public int type;

    public String leaderboard; // name
    public String leaderboard_id;
    public long score = 0;
    public boolean alltime_best = false;
    public boolean weekly_best = false;
    public boolean daily_best = false;
    public int time_span;
    public int collection_type;
    public int error_code;
    public String error_desc;
    String json_scores;

    /**
     * Type 5: no leaderboard fields are set; the event only signals that the API client is missing
     * or not connected.
     */
    public NBEvent() {
      type = 5;
    }


    /**
     * Type 3: json_scores holds the serialized array built in getPlayerCenteredScores, and
     * time_span and collection_type are the caller's raw values rather than the mapped API
     * constants.
     */
    public NBEvent(
        String _leaderboard_name,
        String _leaderboard_id,
        int _time_span,
        int _collection_type,
        String _json_scores) {
      type = 3;
      leaderboard = _leaderboard_name;
      leaderboard_id = _leaderboard_id;
      time_span = _time_span;
      collection_type = _collection_type;
      json_scores = _json_scores;
    }

    // new score is the best, or not
    public NBEvent(
        String _leaderboard_name,
        String _leaderboard_id,
        long _score,
        boolean _alltime_best,
        boolean _weekly_best,
        boolean _daily_best) {
      // Type 0: the three flags are the newBest values read from the submission result, left false
      // for any that couldn't be read.
      type = 0;
      leaderboard_id = _leaderboard_id;
      leaderboard = _leaderboard_name;
      score = _score;
      alltime_best = _alltime_best;
      weekly_best = _weekly_best;
      daily_best = _daily_best;
    }

    /**
     * Type 1: score is the raw score loaded for the current player.
     */
    public NBEvent(
        String _leaderboard_name,
        String _leaderboard_id,
        int _time_span,
        int _collection_type,
        long _score) {
      type = 1;
      leaderboard = _leaderboard_name;
      leaderboard_id = _leaderboard_id;
      time_span = _time_span;
      collection_type = _collection_type;
      score = _score;
    }

    /**
     * Type 2: error_code is 1 when the load failed or returned no score, and 2 when the name
     * wasn't registered.
     */
    public NBEvent(
        String _leaderboard_name,
        String _leaderboard_id,
        int _time_span,
        int _collection_type,
        int _error_code,
        String _error_desc) {
      type = 2;
      leaderboard = _leaderboard_name;
      leaderboard_id = _leaderboard_id;
      time_span = _time_span;
      collection_type = _collection_type;
      error_code = _error_code;
      error_desc = _error_desc;
    }

    /**
     * Type 4 is used for player-centered score failures, with the same error codes 1 and 2 as type
     * 2.
     */
    public NBEvent(
        int _type,
        String _leaderboard_name,
        String _leaderboard_id,
        int _time_span,
        int _collection_type,
        int _error_code,
        String _error_desc) {
      type = 4;
      leaderboard = _leaderboard_name;
      leaderboard_id = _leaderboard_id;
      time_span = _time_span;
      collection_type = _collection_type;
      error_code = _error_code;
      error_desc = _error_desc;
    }

    public int getType() {
      return type;
    } // type: 0 is scoreSubmit, 1 is getMyScore, 5 is api client not connected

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
  }


  /**
   * Leaderboards keyed by name and filled by nativeInit; a later entry with the same name replaces
   * an earlier one. Every name lookup goes through getLeaderboardIdByName.
   */
  protected HashMap<String, LeaderboardEntry> _leaderboardEntries =
      new HashMap<String, LeaderboardEntry>();


  public AldeliaGPGLeaderboards(Context ctx) {
    super(ctx);
  }


  /**
   * Reads init_params "leaderboards" as an array of objects with "id" and "name". Entries with an
   * empty id or name are logged and skipped, and a null array only logs; true is returned in all
   * these cases.
   */
  @Override
  public boolean nativeInit(JSON init_params) {
    super.nativeInit(init_params);

    JSON[] leaderboards = init_params.get("leaderboards").getArrayElements();

    if (leaderboards != null) {
      for (JSON elem : leaderboards) {
        String id = elem.get("id").getStringValue();
        String name = elem.get("name").getStringValue();

        if (id.equals("") || name.equals("")) {
          AldeliaLog.e(LOG_TAG, "A leaderboard entry is invalid. No id or name.");
          continue;
        }

        _leaderboardEntries.put(name, new LeaderboardEntry(id, name));
      }
    } else {
      AldeliaLog.i(LOG_TAG, "Leaderboard info is null.");
    }

    return true;
  }


  /**
   * Returns the registered id for a name, or null for an unregistered name, which callers treat as
   * an error or as a fallback case.
   */
  protected String getLeaderboardIdByName(String leaderboard_name) {
    LeaderboardEntry entry = _leaderboardEntries.get(leaderboard_name);

    if (null != entry) {
      return entry.id;
    }

    return null;
  }


  /**
   * All the work, including the connection check, runs inside the Runnable handed to
   * AldeLia.runOnMainThread, so outcomes come back only as events, never to the caller. An unknown
   * name only logs and emits no event, and exceptions thrown while submitting are only logged.
   */
  @JNICallable
  public void submitScore(final String leaderboard_name, final int score) {
    AldeLia.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (null == _apiClient || !_apiClient.isConnected()) {
          AldeliaLog.d(LOG_TAG, "Submit score w/o api client.");

          onAPIClientNotConnected();
          return;
        }

        final String id = getLeaderboardIdByName(leaderboard_name);

        if (id != null) {
          try {
            PendingResult<Leaderboards.SubmitScoreResult> pendingScoreResult
                = Games.Leaderboards.submitScoreImmediate(_apiClient.getAPI(), id, score);

            pendingScoreResult
                .setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {

                  @Override
                  public void onResult(
                      @NonNull Leaderboards.SubmitScoreResult submitScoreResult) {
                    ScoreSubmissionData sd = submitScoreResult.getScoreData();
                    boolean alltime_best = false;
                    boolean week_best = false;
                    boolean day_best = false;
                    try {
                      // If one of these reads throws, the flags not yet read stay false and the
                      // event below is still emitted; for example, a throw on the weekly read
                      // keeps alltime_best but leaves week_best and day_best false.
                      alltime_best = sd.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest;
                      week_best = sd.getScoreResult(LeaderboardVariant.TIME_SPAN_WEEKLY).newBest;
                      day_best = sd.getScoreResult(LeaderboardVariant.TIME_SPAN_DAILY).newBest;
                    } catch (Exception x) {
                      AldeliaLog.e(LOG_TAG, "Can't get score result.");
                    }
                    onScoreSubmited(leaderboard_name, id, score, alltime_best, week_best, day_best);
                    AldeliaLog.d(LOG_TAG, "Submit score on leaderboard %s. score %d.", leaderboard_name, score);
                  }
                });
          } catch (IllegalStateException e) {
            AldeliaLog.e(LOG_TAG, "SubmitScore: Api client is not connected.");
          } catch (Exception e) {
            AldeliaLog.e(LOG_TAG, "SubmitScore: Unknown error: %s.", e.toString());
          }
        } else {
          AldeliaLog.e(LOG_TAG, "Submit score to unknown leaderboard: '%s'.", leaderboard_name);
        }
      }
    });
  }

  /**
   * Checks the client here, and then showLeaderBoardImpl checks it again and resolves the name;
   * unlike submitScore, this runs directly rather than through runOnMainThread.
   */
  @JNICallable
  public void showLeaderboard(final String leaderboard_name) {
    if (null == _apiClient || !_apiClient.isConnected()) {
      AldeliaLog.d(LOG_TAG, "Show leaderboard w/o api client.");

      onAPIClientNotConnected();
      return;
    }

    showLeaderBoardImpl(leaderboard_name);
  }

  /**
   * Delegates straight to showAllLeaderboardsImpl, which does its own connection check.
   */
  @JNICallable
  public void showAllLeaderboards() {
    showAllLeaderboardsImpl();
  }

  /**
   * Loads number_of_entries scores around the current player. The name is resolved before the
   * client is checked, so an unknown name gives a type 4 event with code 2 and id "unknown" even
   * while disconnected, and a known name with a disconnected client gives type 5.
   */
  @JNICallable
  public void getPlayerCenteredScores(final String leaderboard_name,
                                      final int _time_span,
                                      final int _collection_type,
                                      final int number_of_entries) {
    final String id = getLeaderboardIdByName(leaderboard_name);

    if (null != id) {
      if (null == _apiClient || !_apiClient.isConnected()) {
        onAPIClientNotConnected();
      } else {
        AldeliaLog.d(LOG_TAG, "getPlayerCenteredScores start");
        final int time_span = getTimeSpan(_time_span);
        final int collection_type = getCollectionType(_collection_type);

        // The final true asks the API to reload the scores rather than serve cached ones.
        Games.Leaderboards
            .loadPlayerCenteredScores(
                _apiClient.getAPI(),
                id,
                time_span,
                collection_type,
                number_of_entries,
                true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

          @Override
          public void onResult(@NonNull Leaderboards.LoadScoresResult scoreResult) {
            // Status code 0 means success; a non-zero status and a null buffer both emit the code
            // 1 error.
            if (0 == scoreResult.getStatus().getStatusCode()
                && scoreResult.getScores() != null) {
              LeaderboardScoreBuffer buffer = scoreResult.getScores();
              ArrayList<JSON> leaderboard_scores = new ArrayList<JSON>();
              // Each score becomes one JSON object, and missing image URIs are stored as empty
              // strings, so every object has the same keys.
              for (LeaderboardScore lscore : buffer) {
                JSON leaderboard_score = new JSON();
                leaderboard_score.put("display_rank", new JSON(lscore.getDisplayRank()));
                leaderboard_score.put("display_score", new JSON(lscore.getDisplayScore()));
                leaderboard_score.put("rank", new JSON(lscore.getRank()));
                leaderboard_score.put("score", new JSON(lscore.getRawScore()));
                leaderboard_score.put("holder_display_name", new JSON(lscore.getScoreHolderDisplayName()));
                leaderboard_score.put("hires_imageuri", new JSON(lscore.getScoreHolderHiResImageUri() == null
                    ? "" : lscore.getScoreHolderHiResImageUri().toString()));
                leaderboard_score.put("lowres_imageuri", new JSON(lscore.getScoreHolderIconImageUri() == null
                    ? "" : lscore.getScoreHolderIconImageUri().toString()));
                leaderboard_score.put("tag", new JSON(lscore.getScoreTag()));
                leaderboard_score.put("timestamp_millis", new JSON(lscore.getTimestampMillis()));

                leaderboard_scores.add(leaderboard_score);
              }

              // The buffer is released only after the loop, because the LeaderboardScore entries
              // are read from it.
              JSON ret = new JSON(leaderboard_scores.toArray(new JSON[leaderboard_scores.size()]));
              buffer.release();

              String _ret = ret.toString();
              AldeliaLog.d(LOG_TAG, "getPlayerCenteredScores %s, time span %d, collection type %d = %s",
                  leaderboard_name, time_span, collection_type, _ret);
              // The event carries the caller's _time_span and _collection_type, so native code
              // gets back the values it sent, not the mapped constants.
              onPlayerCenteredScores(leaderboard_name,
                  id, _time_span, _collection_type, _ret);
            } else {
              AldeliaLog.d(LOG_TAG, "getPlayerCenteredScores %s, time span %d, collection type %d error.",
                  leaderboard_name, time_span, collection_type);
              onPlayerCenteredScoresError(leaderboard_name,
                  id, _time_span, _collection_type, 1, "Can't get score");
            }
          }
        });
      }
    } else {
      onPlayerCenteredScoresError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");

      AldeliaLog.d(LOG_TAG, "getPlayerCenteredScores %s, time span %d, collection type %d error. wrong leaderboard.",
          leaderboard_name, _time_span, _collection_type);
    }
  }

  /**
   * Maps the native time span to the API constant: 0 is daily, 1 is weekly and anything else is
   * all-time, so 2 or -1 both load all-time scores.
   */
  private int getTimeSpan(int _time_span) {
    switch (_time_span) {
      case 0:
        return LeaderboardVariant.TIME_SPAN_DAILY;
      case 1:
        return LeaderboardVariant.TIME_SPAN_WEEKLY;
      default:
        return LeaderboardVariant.TIME_SPAN_ALL_TIME;
    }
  }

  /**
   * Passes 1 through unchanged and turns any other value into COLLECTION_PUBLIC, so 0, 2 or -5 all
   * load public scores.
   */
  private int getCollectionType(int _collection_type) {
    switch (_collection_type) {
      case 1:
        return 1;
     default:
        return LeaderboardVariant.COLLECTION_PUBLIC;
    }
  }

  /**
   * Loads the current player's score for one span and collection. As in getPlayerCenteredScores,
   * an unknown name yields code 2 with id "unknown" before the connection is checked, and a
   * connected load reports only through the callback.
   */
  @JNICallable
  public void getMyScore(final String leaderboard_name, final int _time_span, final int _collection_type) {
    final String id = getLeaderboardIdByName(leaderboard_name);

    if (null != id) {
      if (null == _apiClient || !_apiClient.isConnected()) {
        onAPIClientNotConnected();
      } else {
        AldeliaLog.d(LOG_TAG, "MyScore start");
        int time_span = getTimeSpan(_time_span);
        int collection_type = getCollectionType(_collection_type);

        Games.Leaderboards
            .loadCurrentPlayerLeaderboardScore(
                _apiClient.getAPI(),
                id,
                time_span,
                collection_type).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
          @Override
          public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {

            // A null result, a non-zero status or a null score all emit a type 2 event with code
            // 1.
            if (scoreResult == null || 0 != scoreResult.getStatus().getStatusCode()
                || scoreResult.getScore() == null) {
              onGetMyScoreError(leaderboard_name, id, _time_span, _collection_type, 1, "Can't get score");
              AldeliaLog.d(LOG_TAG, "MyScore in leaderboard %s, time_span %d collection_type %d. error.",
                  leaderboard_name, _time_span, _collection_type);
            } else {
              // getRawScore returns a long, which onGetMyScore passes on unchanged as the type 1
              // score.
              long _score = scoreResult.getScore().getRawScore();

              onGetMyScore(leaderboard_name, id, _time_span, _collection_type, _score);

              AldeliaLog.d(LOG_TAG, "MyScore in leaderboard %s, time_span %d collection_type %d. result: %d",
                  leaderboard_name, _time_span, _collection_type, _score);
            }
          }
        });
      }
    } else {

      onGetMyScoreError(leaderboard_name, "unknown", _time_span, _collection_type, 2, "Wrong leaderboard");

      AldeliaLog.d(LOG_TAG, "MyScore in leaderboard %s, time_span %d collection_type %d. wrong leaderboard.",
          leaderboard_name, _time_span, _collection_type);
    }
  }

  /**
   * Opens the list of all leaderboards with startActivityForResult and RC_REQUEST_LEADERBOARD; the
   * cast needs AldeLia.getContext() to be an Activity. An IllegalStateException from the API is
   * logged, and no event is sent.
   */
  protected void showAllLeaderboardsImpl() {
    if (null == _apiClient || !_apiClient.isConnected()) {
      onAPIClientNotConnected();
      return;
    }

    try {
      ((Activity) AldeLia.getContext())
          .startActivityForResult(Games.Leaderboards
              .getAllLeaderboardsIntent(_apiClient.getAPI()), RC_REQUEST_LEADERBOARD);
    } catch (IllegalStateException e) {
      AldeliaLog.e(LOG_TAG, "ShowAllLeaderboard: Api client is not connected.");
    }
  }

  /**
   * Opens one leaderboard's screen. An unknown name logs an error and falls back to
   * showAllLeaderboards, which checks the connection again before opening the full list.
   */
  protected void showLeaderBoardImpl(final String leaderboard_name) {
    if (!_apiClient.isConnected()) {
      onAPIClientNotConnected();
      return;
    }

    final String id = getLeaderboardIdByName(leaderboard_name);

    if (id != null) {
      try {
        ((Activity) AldeLia.getContext())
            .startActivityForResult(Games.Leaderboards
                .getLeaderboardIntent(_apiClient.getAPI(), id), RC_REQUEST_LEADERBOARD);
      } catch (IllegalStateException e) {
        AldeliaLog.e(LOG_TAG, "ShowLeaderboard: Api client is not connected.");
      }
    } else {
      AldeliaLog.e(LOG_TAG, "Requesting unknown leaderboard: '%s'.", leaderboard_name);

      showAllLeaderboards();
    }
  }

  /**
   * Emits the fieldless type 5 event, shared by every entry point that finds the client missing or
   * disconnected.
   */
  protected void onAPIClientNotConnected() {
    NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent());
  }

  /**
   * Emits type 0; the int score widens to the event's long field.
   */
  protected void onScoreSubmited(String leaderboard_name, String id, int score, boolean alltime_best, boolean week_best, boolean day_best) {
    NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, score, alltime_best, week_best, day_best));
  }

  /**
   * Emits type 2, with code 1 for a failed load and code 2 for an unknown name.
   */
  protected void onGetMyScoreError(
      String leaderboard_name, String id, int time_span, int collection_type, int code, String reason) {
    NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, time_span, collection_type, code, reason));
  }

  protected void onGetMyScore(String leaderboard_name, String id, int time_span, int collection_type, long score) {
    NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, time_span, collection_type, score));
  }

  /**
   * Emits a type 4 event, with the same code meanings as onGetMyScoreError.
   */
  protected void onPlayerCenteredScoresError(
      String leaderboard_name, String id, int time_span, int collection_type, int code, String reason) {
    NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(1000, leaderboard_name, id, time_span, collection_type, code, reason));
  }

  /**
   * Emits type 3 with the JSON string built in getPlayerCenteredScores.
   */
  protected void onPlayerCenteredScores(String leaderboard_name, String id, int time_span, int collection_type, String json_elements) {
    NativeBridge.emit(NB_PLUGIN_LEADERBOARD, new NBEvent(leaderboard_name, id, time_span, collection_type, json_elements));
  }
}
