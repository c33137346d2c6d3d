/*
 * Connects share requests to the Twitter SDK and reports each result to native code through
 * PluginShareEvent.sendEventToNative. init reads a key and secret and initializes Twitter on the
 * main thread, and it must run before any share. share posts plain text through the REST API and
 * runs an authorization first when there is no active session token. shareDialog opens the
 * TweetComposer with text, image and link. mShareInfo is written by the public calls and read
 * later on the main thread. mAuthClient lets onActivityResult complete an authorization.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Map;

public class PluginShareTwitterConnector implements PluginListener {

    // Log.{verbose, debug, info, warn, error, assert}
    // adb logcat -s <TAG>
    private static final String PLUGIN_LOG_TAG = "PluginShare";
    private Context mContext = null;
    private Oper mOperation = Oper.OperNone;
    /**
     * Holds the most recent share map. A second call made before the queued runnable runs replaces
     * it, so both runnables then read the newer map.
     */
    private Map<String, String> mShareInfo = null;
    /**
     * Created lazily on the first authorization and kept, so that onActivityResult can forward the
     * login result to it.
     */
    TwitterAuthClient mAuthClient = null;


    private enum Oper {
        OperNone,
        OperShareDirect,
        OperShareDialog,
    }



    public PluginShareTwitterConnector(Context ctx) {
        mContext = ctx;
        mOperation = Oper.OperNone;

        // Registering is what lets onActivityResult reach this object while an authorization is
        // pending.
        AldeLia.addListener(this);
    }

    /**
     * Expects a config of the form {"params": {"key": ..., "secret": ...}}. It returns false for a
     * null config, missing params, or an empty key or secret. True only means initialization was
     * scheduled: an SDK failure inside the runnable is logged and never reported.
     */
    public boolean init(JSON config) {

        final String tagKey = "key";
        final String tagSecret = "secret";
        if (null == config || config.isNull()) {
            AldeliaLog.d(PLUGIN_LOG_TAG, "twitter config is null");
            return false;
        }

        final JSON thirdPartConfig = config.get("params");
        if (null == thirdPartConfig || thirdPartConfig.isNull()) {
            AldeliaLog.d(PLUGIN_LOG_TAG, "twitter config is null");
            return false;
        }

        final String key = thirdPartConfig.get(tagKey).getStringValue();
        final String secret = thirdPartConfig.get(tagSecret).getStringValue();

        if (0 == key.length() || 0 == secret.length()) {
            AldeliaLog.d(PLUGIN_LOG_TAG, "twitter config key or secret is null");
            return false;
        }


        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    TwitterConfig alTwitterConfig = new TwitterConfig.Builder(mContext)
                            .logger(new DefaultLogger(Log.DEBUG))
                            .twitterAuthConfig(new TwitterAuthConfig(key, secret))
                            .debug(false)
                            .build();
                    Twitter.initialize(alTwitterConfig);
                }
                catch (Exception ex) {
                    AldeliaLog.d(PLUGIN_LOG_TAG, "twitter init fail:" + ex.toString());
                }
            }
        };

        // The SDK is initialized asynchronously on the main thread, so init returns before Twitter
        // is ready.
        AldeLia.runOnMainThread(r);

        return true;
    }
    /**
     * Native-side source of the FileProvider authority, used only when attaching an image on
     * Android N and later.
     */
    private native String getAuthorities();

    /**
     * On the main thread, posts directly when a session token exists. Otherwise it authorizes
     * first, and the authorization callback then posts the same mShareInfo.
     */
    public void share(Map<String, String> shareInfo) {

        mShareInfo = shareInfo;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAuthentication()) {
                        shareRequest();
                    }
                    else {
                        mOperation = Oper.OperShareDirect;
                        authenticationRequest();
                    }
                }
                catch (Exception ex) {
                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, ex.toString());
                }
            }
        };

        AldeLia.runOnMainThread(r);
    }

    /**
     * No session check is made here, because the composer handles sign-in itself.
     */
    public void shareDialog(Map<String, String> shareInfo) {

        mShareInfo = shareInfo;

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    // Any exception escaping the request is reported to native code as a failure.
                    shareDialogRequest();;
                }
                catch (Exception ex) {
                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, ex.toString());
                }
            }
        };


        AldeLia.runOnMainThread(r);
    }

    /**
     * Clearing the active session makes isAuthentication return false, so the next share triggers
     * authorization again.
     */
    public void logout() {
        if (null == TwitterCore.getInstance().getSessionManager()) {
            return;
        }
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }


    /**
     * True only when the session manager, the active session, its auth token and the token string
     * are all non-null.
     */
    private boolean isAuthentication() {
        if (null == TwitterCore.getInstance().getSessionManager()) {
            return false;
        }

        TwitterSession t = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (null == t) {
            return false;
        }

        TwitterAuthToken authToken = t.getAuthToken();
        if (null == authToken) {
            return false;
        }
        else {
            if (null == authToken.token) {
                return false;
            }
        }

        return true;
    }

    private void authenticationRequest() {
       
        if (null == mAuthClient) {
            mAuthClient = new TwitterAuthClient();
        }

        // The context must be an Activity. Otherwise the cast throws, and share's runnable catches
        // it and reports a failure. The login screen's result comes back through onActivityResult.
        mAuthClient.authorize((Activity)mContext, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, "authen fail:" + e.toString());
            }

            @Override
            public void success(Result<TwitterSession> result) {

                // Logs the user id and name through the trace channel, then posts. Exceptions
                // raised here, including any from shareRequest, are dropped, so no event reaches
                // native code for them.
                try {
                    JSON js = new JSON();
                    js.put("twitter_id", String.valueOf(result.data.getUserId()));
                    js.put("twitter_username", result.data.getUserName());
                    AldeliaLog.trace("share", "share", js.toString());

                    shareRequest();
                }
                catch (Exception ex) {
                    // ignore the ex
                }
            }
        });
    }

    /**
     * Posts only the text as a status update. The image is logged as unsupported, and the link is
     * not sent at all. A missing text key fails at once, without any network call.
     */
    private void shareRequest() {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        StatusesService statusesService = twitterApiClient.getStatusesService();

        String t = mShareInfo.get("text");
        if (null == t) {
            PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, "share text is null");
            return;
        }

        String i = mShareInfo.get("image");
        if (null != i) {
            Log.w(PLUGIN_LOG_TAG, "share directly is not support image, ignore this field");
        }

        // Every optional update parameter is null or false, so only the status text is sent.
        // enqueue runs the call asynchronously, and its callback sends the success or failure
        // event.
        statusesService.update(t, null, null, null, null, null, false, false, null)
                .enqueue(new Callback<Tweet>() {
                    @Override
                    public void failure(TwitterException e) {
                        PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, "share fail:" + e.toString());

                    }

                    @Override
                    public void success(Result<Tweet> result) {
                        PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateSuccess, "");
                    }
                });
    }

    /**
     * Adds each non-empty field to the composer builder. Any exception, such as a missing image
     * file or a malformed link, is reported as a failure. Success is never reported here, because
     * show only opens the composer.
     */
    private void shareDialogRequest() {

        String t = mShareInfo.get("text");
        String i = mShareInfo.get("image");
        String url = mShareInfo.get("link");

        TweetComposer.Builder builder = new TweetComposer.Builder(mContext);
        try {
            if (null != t && t.length() > 0) {
                 builder = builder.text(t);
            }
            if (null != i && i.length() > 0) {
                File file = new File(i);
                // Checking the file first turns a bad path into a clear FileNotFoundException
                // before a URI is built.
                if (!file.exists()) {
                    throw new FileNotFoundException("image:" + i);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = getAuthorities();
                    if (null == authority || 0 == authority.length()) {
                        throw new Exception("must set file provider authorities. please check aldelia::PluginShare::setFileProviderAuthorities");
                    }
                    Uri uri = FileProvider.getUriForFile(mContext, authority, file);
                    builder = builder.image(uri);
                }
                else {
                    builder = builder.image(Uri.fromFile(file));
                }
                
                
            }
            if (null != url && url.length() > 0) {
                // A link that is not a valid URL throws MalformedURLException, which the catch
                // below reports.
                builder = builder.url(new URL(url));
            }


            builder.show();
        }
        catch (Exception ex) {
            PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, ex.toString());
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {return false;}

    /**
     * Forwarding lets TwitterAuthClient finish a pending authorization and fire its callback.
     * False is returned even when the result belonged to it.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mAuthClient) {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

}
