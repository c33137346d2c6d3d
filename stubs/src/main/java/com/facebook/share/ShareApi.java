// Stand-in for the Facebook SDK (not the real SDK): posts for the signed-in account, in memory.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (null == token || !token.getPermissions().contains("publish_actions")) {
            callback.onError(new FacebookException("publish_actions permission is needed"));
            return;
        }
        // Sends nothing; the SDK posts to the Graph API first.
        callback.onSuccess(new Sharer.Result());
    }
}
