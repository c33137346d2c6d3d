/*
 * Shares content to Facebook through the PluginFacebook instance fetched at construction,
 * reporting outcomes as SocialShareResponse notifications tagged "Facebook". A direct share while
 * logged out stores the map and a pending type, asks fb to log in with publish permission, and
 * onLogin later replays that share or reports the login failure. Each path tags the map with a
 * "type" from its "image" value before calling fb.share with mode 1 or 2.
 */
package com.aldelia.plugin;

import android.content.Context;

import java.util.Map;

public class FacebookShareUnit extends SocialShareUnit {

    public FacebookShareUnit(Context ctx) {
        super(ctx);
        fb = PluginFacebook.getInstance(ctx);
    }

    public boolean configure(JSON cfg) {
        // Without an instance nothing is registered; the share methods call fb without a null
        // check.
        if (null == fb) {
            return false;
        }
        // Registers this unit with fb before configuring it.
        fb.setShareUnit(this);
        fb.configure();
        return true;
    }

    public boolean share(Map<String, String> info) {
        boolean bRtn = false;

        if (fb.isLoggedIn()) {
            bRtn = shareRequest(info);
        }
        else {
            // The map is kept as is, and shareType 1 makes onLogin replay it through shareRequest.
            shareInfo = shareInfoTrans(info);
            shareType = 1;
            fb.logInWithPublishPermissions("publish_actions", 1);
        }

        return bRtn;
    }

    public boolean shareDialog(Map<String, String> info) {
        boolean bRtn = false;

        setShareTypeAuto(info);

        // When fb cannot present the map, a failure is reported and false returned without
        // sharing.
        if (fb.canPresent(info)) {
            bRtn = shareDialogRequest(info);
        } else {
            notifyShareState(SocialShareResponse.SocialShareState.SocialShareStateFail, "FB Dialog share need fb app");
            bRtn = false;
        }

        return bRtn;
    }

    private boolean shareRequest(Map<String, String> info) {
        if (null == info) {
            return false;
        }

        // Clearing the pending state stops a later onLogin from replaying this share again.
        shareInfo = null;
        shareType = 0;
        setShareTypeAuto(info);
        fb.share(info, 1);
        return true;
    }

    private boolean shareDialogRequest(Map<String, String> info) {
        if (null == info) {
            return false;
        }

        shareInfo = null;
        shareType = 0;

        setShareTypeAuto(info);

        fb.share(info, 2);
        return true;
    }

    private Map<String, String> shareInfoTrans(Map<String, String> info) {
        // The same map object is returned, so later changes to it also change the stored share.
        Map<String, String> rtnInfo = info;

        return rtnInfo;
    }

    private PluginFacebook  fb;
    private Map<String, String>   shareInfo;
    private int                 shareType;
    public boolean notifyShareState(SocialShareResponse.SocialShareState state, String error) {
        SocialShareResponse resp = new SocialShareResponse();
        resp.state = state;
        resp.error = error;
        resp.platform = "Facebook";

        notifyShareState(resp);
        return true;
    }

    public void onLogin(boolean isLogin, String msg) {
        if (isLogin) {
            if (1 == shareType) {
                shareRequest(shareInfo);
            }
            else if (2 == shareType) {
                shareDialogRequest(shareInfo);
            }
        }
        else {
            this.notifyShareState(SocialShareResponse.SocialShareState.SocialShareStateFail, "Login fail:" + msg);
        }
    }

    // type "1" for no image or an image given as an http(s) URL, type "2" for a local image
    private void setShareTypeAuto(Map<String, String> info) {
        String image = info.get("image");
        if ((image.length() > 0 &&
                image.length() <= 5) ||
                (image.length() > 5 &&
                0 != "http".compareToIgnoreCase(image.substring(0, 4)))) {
            info.put("type", "2");
        }
        else {
            info.put("type", "1");
        }
    }
}
