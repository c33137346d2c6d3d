// Stand-in for the Facebook SDK (not the real SDK): hands the content to the Facebook app's share screen, or a link to the web form.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * A photo needs the Facebook app; a link goes to the app when it is installed, else to the web form.
 * The screen is started for result, and RESULT_OK is a share, any other result a cancel.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String FACEBOOK_APP = "com.facebook.katana";
    private static final String WEB_FORM = "https://www.facebook.com/sharer/sharer.php";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class == contentType || hasApp();
    }

    private static boolean hasApp() {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any RESULT_OK counts as a share here; the SDK reads the result data and can
                // report a cancel or error from it.
                if (Activity.RESULT_OK == resultCode) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        // A plain ACTION_SEND to the Facebook app; the SDK uses its own native protocol intent.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP);
        if (content instanceof SharePhotoContent) {
            intent.setType("image/*");
            // Sends only the first photo; the SDK passes every photo in the content.
            intent.putExtra(Intent.EXTRA_STREAM, ((SharePhotoContent) content).getPhotos().get(0).getImageUrl());
        } else if (!hasApp()) {
            ShareLinkContent link = (ShareLinkContent) content;
            Uri.Builder form = Uri.parse(WEB_FORM).buildUpon().appendQueryParameter("quote", link.getQuote());
            if (null != link.getContentUrl()) {
                form.appendQueryParameter("u", link.getContentUrl().toString());
            }
            intent = new Intent(Intent.ACTION_VIEW, form.build());
        } else {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link.getQuote() + (null == link.getContentUrl() ? "" : " " + link.getContentUrl()));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
