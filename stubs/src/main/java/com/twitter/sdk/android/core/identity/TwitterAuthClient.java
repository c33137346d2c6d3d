// Stand-in for Twitter Kit 3 (not the real SDK): signs a local account in through a login screen.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

/**
 * authorize starts the login screen for result; the screen answers with the account's
 * "screen_name", which onActivityResult turns into the active session.
 */
public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_LOGIN = "com.twitter.sdk.android.LOGIN";
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE != requestCode || null == pending) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String name = null == data ? null : data.getStringExtra("screen_name");
        if (Activity.RESULT_OK != resultCode || null == name || name.isEmpty()) {
            callback.failure(new TwitterException("authorize cancelled"));
            return;
        }
        // The token is a random UUID with no secret, and the user id is the screen name's hash
        // with its sign bit cleared; Twitter Kit gets both from the server.
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(UUID.randomUUID().toString()),
                name.hashCode() & 0x7fffffffL, name);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
