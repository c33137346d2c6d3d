// Stand-in for the YouTube Android Player API (not the real library): builds the intents that start the YouTube app's standalone player, a host program that is not rebuilt here, and reads the result it returns.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class YouTubeStandalonePlayer {
    public static final String ACTION_PLAY = "com.google.android.youtube.api.StandalonePlayerActivity.START";
    public static final String PLAYER_PACKAGE = "com.google.android.youtube";
    public static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

    private YouTubeStandalonePlayer() {
    }

    private static Intent createIntent(Activity activity, String developerKey, int startIndex, int startTimeMillis,
            boolean autoplay, boolean lightboxMode) {
        return new Intent(ACTION_PLAY).setPackage(PLAYER_PACKAGE)
                .putExtra("developer_key", developerKey)
                .putExtra("app_package", activity.getPackageName())
                .putExtra("start_index", startIndex)
                .putExtra("start_time_millis", startTimeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode);
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int startTimeMillis,
            boolean autoplay, boolean lightboxMode) {
        return createIntent(activity, developerKey, 0, startTimeMillis, autoplay, lightboxMode)
                .putExtra("video_id", videoId);
    }

    public static Intent createPlaylistIntent(Activity activity, String developerKey, String playlistId, int startIndex,
            int startTimeMillis, boolean autoplay, boolean lightboxMode) {
        return createIntent(activity, developerKey, startIndex, startTimeMillis, autoplay, lightboxMode)
                .putExtra("playlist_id", playlistId);
    }

    public static Intent createVideosIntent(Activity activity, String developerKey, List<String> videoIds, int startIndex,
            int startTimeMillis, boolean autoplay, boolean lightboxMode) {
        return createIntent(activity, developerKey, startIndex, startTimeMillis, autoplay, lightboxMode)
                .putStringArrayListExtra("video_ids", new ArrayList<String>(videoIds));
    }

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent result) {
        String name = result == null ? null : result.getStringExtra(EXTRA_INITIALIZATION_RESULT);
        try {
            return YouTubeInitializationResult.valueOf(name);
        } catch (RuntimeException e) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
    }
}
