/*
 * Shares text to Twitter through the Fabric Twitter kit and reports the outcome to native code as
 * PluginShareEvent values. init must run first, since it registers the Twitter and TweetComposer
 * kits with Fabric on the main thread using the consumerKey and consumerSecret from the config.
 * share and shareDialog store the share map in mShareInfo and move to the main thread. share posts
 * a status directly, signing in first when no session with a token exists, while shareDialog opens
 * the composer. The auth client created for sign-in receives activity results through
 * onActivityResult.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Map;

/**
 * Registers itself with AldeLia on construction so activity results reach the Twitter auth client.
 */
public class PluginShareTwitterConnector implements PluginListener {

    private static final String PLUGIN_LOG_TAG = "PluginShare";

    private enum Oper {
        OperNone,
        OperShareDirect,
        OperShareDialog,
    }

    /**
     * Holds the map from the latest share or shareDialog call; requests read its "text" entry only
     * when they run, so a second call made before sign-in finishes changes what gets posted.
     */
    private Map<String, String> mShareInfo;
    /**
     * Must be an Activity for sign-in to work, because authenticationRequest casts it.
     */
    private Context mContext;
    private Oper mOperation;
    /**
     * Created on the first sign-in and kept so onActivityResult can forward results to it; it is
     * null until then.
     */
    TwitterAuthClient mAuthClient;

    public PluginShareTwitterConnector(Context ctx) {
        mContext = ctx;
        mOperation = Oper.OperNone;
        AldeLia.addListener(this);
    }

    public boolean init(JSON config) {
        String tagKey = "consumerKey";
        String tagSecret = "consumerSecret";

        if (null == config || config.isNull()) {
            Log.d(PLUGIN_LOG_TAG, "twitter config is null");
            return false;
        }

        final String key = config.get(tagKey).getStringValue();
        final String secret = config.get(tagSecret).getStringValue();

        // An empty key or secret rejects the config without touching Fabric.
        if (0 == key.length() || 0 == secret.length()) {
            Log.d(PLUGIN_LOG_TAG, "twitter config key or secret is null");
            return false;
        }

        // Fabric setup runs later on the main thread, so a true return only means the config was
        // accepted; a setup exception is logged, not reported to native code.
        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
                    Fabric.with(mContext, new Kit[]{new Twitter(authConfig), new TweetComposer()});
                } catch (Exception err) {
                    Log.d(PLUGIN_LOG_TAG, "twitter init fail:" + err.toString());
                }
            }
        });

        return true;
    }

    public void share(final Map<String, String> shareInfo) {
        mShareInfo = shareInfo;

        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                // Any exception thrown here, such as a failed Activity cast during sign-in,
                // becomes a ShareStateFail event carrying the exception text.
                try {
                    if (isAuthentication()) {
                        shareRequest();
                    } else {
                        mOperation = Oper.OperShareDirect;
                        authenticationRequest();
                    }
                } catch (Exception err) {
                    PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateFail, err.toString());
                }
            }
        });
    }

    public void shareDialog(final Map<String, String> shareInfo) {
        mShareInfo = shareInfo;

        AldeLia.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    // Only a missing text or an exception produces an event on this path; showing
                    // the composer emits no success or cancel event.
                    shareDialogRequest();
                } catch (Exception err) {
                    PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateFail, err.toString());
                }
            }
        });
    }

    /**
     * Counts the user as signed in only when an active session exists and that session carries an
     * auth token.
     */
    private boolean isAuthentication() {
        TwitterSession session = (TwitterSession) Twitter.getSessionManager().getActiveSession();
        if (null == session) {
            return false;
        }
        TwitterAuthToken authToken = (TwitterAuthToken) session.getAuthToken();
        if (null == authToken) {
            return false;
        }
        return true;
    }

    private void authenticationRequest() {
        if (null == mAuthClient) {
            mAuthClient = new TwitterAuthClient();
        }

        // The cast throws if mContext is not an Activity. On success the post goes out at once,
        // with no second session check.
        mAuthClient.authorize((Activity)mContext, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateFail, "authen fail:" + e.toString());
            }

            @Override
            public void success(Result<TwitterSession> result) {
                shareRequest();
            }
        });
    }


    private void shareRequest() {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        StatusesService statusesService = twitterApiClient.getStatusesService();
        String t = mShareInfo.get("text");

        if (null == t) {
            PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateFail, "share text is null");
            return;
        }

        // Only the status text is set, and every other update parameter is passed as null. Success
        // reports an empty error string, and failure reports the exception text prefixed with
        // "share fail:".
        statusesService.update(t, null, null, null, null, null, null, null, null, new Callback<Tweet>() {
            @Override
            public void failure(TwitterException e) {
                PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateFail, "share fail:" + e.toString());
            }

            @Override
            public void success(Result<Tweet> result) {
                PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateSuccess, "");
            }
        });
    }

    private void shareDialogRequest() {
        String t = mShareInfo.get("text");

        if (null == t) {
            PluginShareEvent.sendEventToNative(PluginShareEvent.ShareState.ShareStateFail, "share text is null");
            return;
        }
        TweetComposer.Builder builder = new TweetComposer.Builder(mContext)
                .text(t);
        builder.show();
    }

    /**
     * The lifecycle hooks from here down to onDestroy do nothing for this connector.
     */
    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Results are forwarded only after a sign-in has created the auth client; the method returns
     * false in both cases.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( null != mAuthClient)
        {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
};
