// Stand-in for Twitter Kit 3 (not the real SDK): posts a status for the active session, in memory.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.mock.Calls;

public class StatusesService {
    private final SessionManager<TwitterSession> sessionManager;
    private long lastId;

    public StatusesService(SessionManager<TwitterSession> sessionManager) {
        this.sessionManager = sessionManager;
    }

    public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
                              Double latitude, Double longitude, String placeId,
                              Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
        if (null == sessionManager.getActiveSession()) {
            return Calls.failure(new IOException("no signed-in session"));
        }
        // Only status is used, and ids count up from 1 here; Twitter assigns the real ids.
        return Calls.response(new Tweet(++lastId, status));
    }
}
