/*
 * Starts playback of a single YouTube video, a playlist or a list of video ids by building
 * YouTubeStandalonePlayer intents and launching them from the host Activity. __configure must be
 * called first: it sets the developer key used by every intent and registers this object with
 * AldeLia. Each play method checks its input, builds an intent and passes it to __doIntent, which
 * launches it on the UI thread. onActivityResult handles the player's outcome and emits a boolean
 * YoutubePlayResult event through NativeBridge.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.aldelia.jnibridge.NativeBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Youtube Plugin
 */
public class PluginYoutube implements PluginListener {
    public static final String TAG = "Aldelia-Youtube";
    /**
     * The player request code is what onActivityResult matches; the service-missing code is given
     * only to the error dialog in __doIntent.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    /**
     * Static, so a later __configure call on any instance overwrites the flag for all of them.
     */
    private static boolean mDebug = false;

    /**
     * Passed to every player intent; __configure replaces it.
     */
    private String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

    private Context mContext;

    protected static void LogE(String msg, Exception e) {
        AldeliaLog.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        AldeliaLog.d(TAG, msg);
    }

    public PluginYoutube(Context ctx) {
        mContext = ctx;
    }

    /**
     * The cast assumes the constructor received an Activity; any other Context makes every play
     * call throw ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Call before any play method, because each intent reads DEVELOPER_KEY at the moment it is
     * built.
     */
    public void __configure(String developer_key, boolean debug) {
        AldeLia.addListener(this);
        DEVELOPER_KEY = developer_key;
        mDebug = debug;
    }

    // -------------------------------------------------------------------------
    // video play intents
    // -------------------------------------------------------------------------

    public void playVideo(String videoID, int startTimeMillis, boolean autoplay, boolean lightboxMode) {
        // A null or empty id logs and returns before an intent is built, so no YoutubePlayResult
        // event is emitted.
        if (videoID == null || videoID.equals("")) {
            Log.e(TAG, "Wrong video name. Won't play.");
            return;
        }
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), DEVELOPER_KEY, videoID, startTimeMillis, autoplay, lightboxMode);
        __doIntent(intent);
    }

    public void playPlayList(String playListID, int playListStartIndex, int startTimeMillis, boolean autoplay, boolean lightboxMode) {
        if (playListID == null || playListID.equals("")) {
            Log.e(TAG, "Wrong playlist name. Won't play.");
            return;
        }
        Intent intent = YouTubeStandalonePlayer.createPlaylistIntent(getActivity(), DEVELOPER_KEY, playListID, playListStartIndex, startTimeMillis, autoplay, lightboxMode);
        __doIntent(intent);
    }

    public void playVideoList(String [] video_ids,  int playListStartIndex, int startTimeMillis, boolean autoplay, boolean lightboxMode) {
        ArrayList<String> v = new ArrayList<String>();
        // A null video_ids array throws NullPointerException here. Null and empty entries are
        // dropped, so ["a", "", null, "b"] becomes ["a", "b"].
        for (String vi : video_ids) {
            if (null == vi || vi.equals("")) {
                Log.e(TAG, "Video in video list is wrong. skip for play.");
            } else {
                v.add(vi);
            }
        }

        // The start index applies to the filtered list: with the example above, index 1 selects
        // "b".
        if (v.size() == 0) {
            Log.e(TAG, "Empty video list. Won't play");
            return;
        }

        Intent intent = YouTubeStandalonePlayer.createVideosIntent(getActivity(), DEVELOPER_KEY, v, playListStartIndex, startTimeMillis, autoplay, lightboxMode);
        __doIntent(intent);
    }

    private void __doIntent(final Intent intent) {
        // The work is posted to the UI thread, so the play methods return before the activity
        // launches or any dialog appears.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (intent != null) {
                    // If no installed activity accepts the intent, the SERVICE_MISSING error
                    // dialog is shown instead, which leads to installing or updating the YouTube
                    // service.
                    if (__canResolveIntent(intent)) {
                        getActivity().startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                    } else {
                        // Could not resolve the intent - must need to install or update the YouTube API service.
                        YouTubeInitializationResult.SERVICE_MISSING
                                .getErrorDialog(getActivity(), REQ_RESOLVE_SERVICE_MISSING).show();
                    }
                }
            }
        });
    }

    private boolean __canResolveIntent(Intent intent) {
        // With flags 0 the query is unfiltered; an empty or null list means nothing can handle the
        // intent.
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    // -----------------------------------------------------------------------------
    // other callbacks
    // -----------------------------------------------------------------------------

    @Override
    public void onStart() {
        // nothing to do here.
    }

    @Override
    public void onStop() {
        // nothing to do here.
    }

    @Override
    public void onResume() {
        // nothing to do here.
    }

    @Override
    public void onPause() {
        // nothing to do here.
    }

    @Override
    public void onDestroy() {
        // nothing to do here.
    }

    @Override
    public boolean onBackPressed() {
        // nothing to do here.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the player request is answered: a non-OK result counts as failure, OK emits true below.
        if (requestCode != REQ_START_STANDALONE_PLAYER) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            // The failure reason comes from the returned data. A user-recoverable reason gets a
            // dialog; any other reason gets a long toast.
            YouTubeInitializationResult errorReason =
                    YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                String errorMessage =
                        String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

            // Both failure branches emit false. Every path through this method returns false.
            NativeBridge.emit("YoutubePlayResult", false);

        } else {
            NativeBridge.emit("YoutubePlayResult", true);
        }

        return false;
    }
}
