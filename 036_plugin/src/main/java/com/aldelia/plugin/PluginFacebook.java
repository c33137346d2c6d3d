/*
 * Keeps one bridge per Context and routes Facebook login and share callbacks to the
 * FacebookShareUnit set on it. configure must run first. It initializes the SDK, creates the
 * CallbackManager that login, the share dialog and onActivityResult all share, and registers the
 * bridge for activity events through AldeLia. A share builds its content from the info map, then
 * posts it directly or shows the dialog, and the result becomes a SocialShareState on the unit.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Facebook bridge of FacebookShareUnit: login with a publish permission, and share through the API
 * (mode 1) or the share dialog (mode 2). Login and share results go back to the unit.
 */
public class PluginFacebook implements PluginListener {
    private static PluginFacebook sInstance;
    private final Context mContext;
    /**
     * Set by configure. onActivityResult passes every result through it, and that is how the SDK's
     * login and dialog screens report back.
     */
    private CallbackManager mCallbackManager;
    /**
     * Receives every login and share result, so it must be set before the first callback arrives.
     */
    private FacebookShareUnit mShareUnit;

    private PluginFacebook(Context ctx) {
        mContext = ctx;
    }

    // One bridge per Activity.
    public static PluginFacebook getInstance(Context ctx) {
        // A different Context replaces the stored bridge, dropping its share unit and callback
        // manager.
        if (null == sInstance || sInstance.mContext != ctx) {
            sInstance = new PluginFacebook(ctx);
        }
        return sInstance;
    }

    public void setShareUnit(FacebookShareUnit unit) {
        mShareUnit = unit;
    }

    public void configure() {
        FacebookSdk.sdkInitialize(mContext);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Success reports an empty message. Cancel reports "cancelled", and an error
                // reports its toString.
                mShareUnit.onLogin(true, "");
            }

            @Override
            public void onCancel() {
                mShareUnit.onLogin(false, "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                mShareUnit.onLogin(false, error.toString());
            }
        });
        AldeLia.addListener(this);
    }

    public boolean isLoggedIn() {
        // Logged in means the SDK holds a current access token. Its permissions are not checked.
        return null != AccessToken.getCurrentAccessToken();
    }

    public void logInWithPublishPermissions(String permission, int shareType) {
        LoginManager.getInstance().logInWithPublishPermissions((Activity) mContext, Collections.singletonList(permission));
    }

    public boolean canPresent(Map<String, String> info) {
        // Asks the dialog about the content class this info map would produce, so the answer can
        // differ for a photo share and a link share.
        return ShareDialog.canShow(content(info).getClass());
    }

    public void share(Map<String, String> info, int mode) {
        // One callback serves both modes and maps the SDK's three outcomes to Success, Cancelled
        // or Fail with the error text.
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                mShareUnit.notifyShareState(SocialShareResponse.SocialShareState.SocialShareStateSuccess, "");
            }

            @Override
            public void onCancel() {
                mShareUnit.notifyShareState(SocialShareResponse.SocialShareState.SocialShareStateCancelled, "");
            }

            @Override
            public void onError(FacebookException error) {
                mShareUnit.notifyShareState(SocialShareResponse.SocialShareState.SocialShareStateFail, error.toString());
            }
        };
        // Mode 1 posts without any UI. Any other mode shows the dialog, whose result comes back
        // through mCallbackManager in onActivityResult.
        if (1 == mode) {
            ShareApi.share(content(info), callback);
        } else {
            ShareDialog dialog = new ShareDialog((Activity) mContext);
            dialog.registerCallback(mCallbackManager, callback);
            dialog.show(content(info));
        }
    }

    // "type" 2 is a local image, posted as a photo; otherwise the text and link are posted.
    private ShareContent content(Map<String, String> info) {
        if ("2".equals(info.get("type"))) {
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(info.get("image")))).build();
            return new SharePhotoContent.Builder().addPhoto(photo).build();
        }
        // An absent or empty "link" leaves the content URL unset, and "text" becomes the quote.
        String link = info.get("link");
        return new ShareLinkContent.Builder()
                .setQuote(info.get("text"))
                .setContentUrl(null == link || link.isEmpty() ? null : Uri.parse(link))
                .build();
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
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the callback manager does not recognise return false so other listeners can take
        // them.
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
