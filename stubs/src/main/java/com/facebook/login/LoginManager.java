// Stand-in for the Facebook SDK (not the real SDK): signs a local account in through a login screen.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The login screen is started for result; RESULT_OK signs in with the permissions asked for,
 * any other result is a cancel.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager instance = new LoginManager();
    private final ArrayList<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (Activity.RESULT_OK != resultCode) {
                    callback.onCancel();
                    return;
                }
                // Grants every permission asked for; the SDK's token holds only those the server
                // granted.
                AccessToken token = new AccessToken(new HashSet<>(requested));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        requested.clear();
        requested.addAll(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", requested), REQUEST_CODE);
    }
}
