/*
 * Posts a tweet, or opens the tweet composer, for the text held in a share map, and reports
 * outcomes through PluginShareEvent. init reads params.key and params.secret from the config and
 * sets up Fabric with Twitter and TweetComposer on the main thread. share reuses an active session
 * when there is one; otherwise it starts the login flow, whose result arrives through
 * onActivityResult and then triggers the same status update. shareDialog skips login and only
 * opens the composer. Both entry points store the map in mShareInfo, and the posted work reads
 * that field when it runs, so a later call replaces the text an earlier pending one will read.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

import java.util.Map;

public class PluginShareTwitterConnector implements PluginListener {
    private enum Oper {
        OperNone,
        OperShareDirect,
        OperShareDialog,
    }

    private static final String PLUGIN_LOG_TAG = "PluginShare";

    /**
     * Serves as the Fabric and composer context, and is cast to Activity for login, so it has to
     * be an Activity whenever share needs to log in.
     */
    private Context mContext;
    private Oper mOperation;
    /**
     * Holds the map from the latest share or shareDialog call; only its "text" entry is read.
     */
    private Map<String, String> mShareInfo;
    /**
     * Created on the first login and kept so that onActivityResult can pass the login result to
     * it.
     */
    TwitterAuthClient mAuthClient;

    public PluginShareTwitterConnector(Context ctx){
        mContext = ctx;
        mOperation = Oper.OperNone;
        AldeLia.addListener(this);
    }

    /**
     * Returns false when the config or its params are null, or when either credential string has
     * length zero. Otherwise it returns true at once, before the posted Fabric setup runs, and a
     * setup failure is only logged.
     */
    public boolean init(JSON jsonConfig) {
        if (null == jsonConfig || jsonConfig.isNull()) {
            AldeliaLog.d(PLUGIN_LOG_TAG, "twitter config is null");
            return false;
        }

        JSON params = jsonConfig.get("params");
        if (null == params || params.isNull()) {
            AldeliaLog.d(PLUGIN_LOG_TAG, "twitter config is null");
            return false;
        }

        final String tagKey = "key";
        final String key = params.get(tagKey).getStringValue();

        final String tagSecret = "secret";
        final String secret = params.get(tagSecret).getStringValue();

        if (0 == key.length() || 0 == secret.length()) {
            AldeliaLog.d(PLUGIN_LOG_TAG, "twitter config key or secret is null");
            return false;
        }

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
                    Fabric.with(mContext, new Twitter(authConfig), new TweetComposer());
                }catch(Exception e){
                    AldeliaLog.d(PLUGIN_LOG_TAG, "twitter init fail:" + e.toString());
                }
            }
        });

        return true;
    }

    public void share(Map<String, String> shareInfo) {
        mShareInfo = shareInfo;

        // Any exception thrown in this runnable, such as a failed Activity cast during login, is
        // turned into a Fail event instead of escaping it.
        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAuthentication()) {
                        shareRequest();
                    } else {
                        mOperation = Oper.OperShareDirect;
                        authenticationRequest();
                    }
                } catch (Exception e) {
                    PluginShareEvent.sendEventToNative(
                            SocialShareResponse.SocialShareState.SocialShareStateFail,
                            e.toString());
                }
            }
        });
    }

    public void shareDialog(Map<String, String> shareInfo) {
        mShareInfo = shareInfo;

        AldeLia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    shareDialogRequest();
                }catch(Exception e){
                    PluginShareEvent.sendEventToNative(
                            SocialShareResponse.SocialShareState.SocialShareStateFail,
                            e.toString());
                }
            }
        });
    }

    /**
     * The user counts as logged in only when the session manager, its active session and that
     * session's auth token are all non-null.
     */
    private boolean isAuthentication(){
        if (null == Twitter.getSessionManager()){
            return false;
        }
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (null == session){
            return false;
        }
        TwitterAuthToken authToken = session.getAuthToken();
        if (null == authToken){
            return false;
        }

        return true;
    }

    private void authenticationRequest(){
        if (null == mAuthClient){
            mAuthClient = new TwitterAuthClient();
        }
        // The SDK opens its login screen from this Activity and delivers the result here through
        // onActivityResult. On success the status is posted; on failure a Fail event prefixed
        // "authen fail:" is sent.
        mAuthClient.authorize(
                (Activity)mContext,
                new Callback<TwitterSession>() {
                    @Override
                    public void failure(TwitterException e) {
                        PluginShareEvent.sendEventToNative(
                                SocialShareResponse.SocialShareState.SocialShareStateFail,
                                "authen fail:" + e.toString());
                    }

                    @Override
                    public void success(Result<TwitterSession> result) {
                        shareRequest();
                    }
                }
        );
    }

    /**
     * Posts the map's "text" entry as a status through the SDK's API client. When the text is
     * missing, a Fail event is sent and no request is made.
     */
    private void shareRequest(){
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        StatusesService statusesService = twitterApiClient.getStatusesService();

        String text = mShareInfo.get("text");
        if (null == text){
            PluginShareEvent.sendEventToNative(
                    SocialShareResponse.SocialShareState.SocialShareStateFail,
                    "share text is null");
            return;
        }

        // Only the status text is supplied, and every other update argument is null. Success sends
        // a Success event with an empty error string, and failure sends a Fail event prefixed
        // "share fail:"; both use the default "Twitter" platform.
        statusesService.update(
                text,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new Callback<Tweet>() {
                    @Override
                    public void failure(TwitterException e) {
                        PluginShareEvent.sendEventToNative(
                                SocialShareResponse.SocialShareState.SocialShareStateFail,
                                "share fail:" + e.toString());
                    }

                    @Override
                    public void success(Result<Tweet> result) {
                        PluginShareEvent.sendEventToNative(
                                SocialShareResponse.SocialShareState.SocialShareStateSuccess,
                                "");
                    }
                }
        );
    }

    /**
     * Opens the composer prefilled with the text. Apart from the missing-text Fail event, no event
     * is sent, because the composer's outcome is not observed here.
     */
    private void shareDialogRequest() {
        String text = mShareInfo.get("text");
        if (null == text){
            PluginShareEvent.sendEventToNative(
                    SocialShareResponse.SocialShareState.SocialShareStateFail,
                    "share text is null");
            return;
        }
        TweetComposer.Builder builder = new TweetComposer.Builder(mContext).text(text);
        builder.show();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Passes each activity result to the auth client once one exists, which is how the login
     * started in authenticationRequest completes; the method still returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != mAuthClient){
            mAuthClient.onActivityResult(requestCode, resultCode,  data);
        }

        return false;
    }
}
