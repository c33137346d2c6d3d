/*
 * Shows share UI on the main thread and reports results to native code through
 * PluginShareEvent.sendEventToNative. showSharePanel lists platform names in a dialog and reports
 * which one was picked or that the panel was cancelled. nativeShare sends a system ACTION_SEND
 * chooser built from title, text, link and an optional image. The panel title and cancel label
 * default to "Share To" and "Cancel" and must be set before showing to take effect. The listener
 * callbacks are all no-ops.
 */
package com.aldelia.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Map;

public class PluginSocialShare implements PluginListener {

    private Context mContext;
    private String[] mPlatforms;
    private String mPanelTitle;
    private String mPanelCancel;
    public PluginSocialShare(Context ctx)
    {
        mContext = ctx;

        AldeLia.addListener(this);

        mPanelTitle = "Share To";
        mPanelCancel = "Cancel";
    }
    public void setSharePanelTitle(String title)
    {
        mPanelTitle = title;
    }

    public void setSharePanelCancel(String cancel)
    {
        mPanelCancel = cancel;
    }

    /**
     * The array is kept in a field because the click handler reads it later on the main thread.
     */
    public void showSharePanel(String[] platforms)
    {
        mPlatforms = platforms;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mPanelTitle)
                            .setItems(mPlatforms, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped row's index into mPlatforms. For
                                    // {"twitter","email"}, tapping the second row sends "email".
                                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateSelected, "", mPlatforms[which]);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(mPanelCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cancel button and an outside-touch or back cancel both
                                    // report SelectCancelled with an empty platform, so native
                                    // code sees one cancel state.
                                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateSelectCancelled, "", "");
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateSelectCancelled, "", "");
                                }
                            })
                            .show();
                }catch(Exception ex) {
                    // A failure to show the panel is only logged, and no event is sent to native
                    // code.
                    AldeliaLog.d("PluginShare", "show social share panel fail:" + ex.toString());
                }
            }
        };

        AldeLia.runOnMainThread(r);
    }

    /**
     * Builds the intent on the main thread. Success means only that the chooser was started.
     */
    public void nativeShare(Map<String, String> shareInfo)
    {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    String image = shareInfo.get("image");
                    if (null != image && !image.isEmpty()) {

                        // The type is fixed to image/png, whatever the file's extension.
                        shareIntent.setType("image/png");
                        File f = new File(shareInfo.get("image"));

                        // Uses the package name plus ".fileprovider" as the authority. If no such
                        // provider is set up, getUriForFile throws and a failure event is sent.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else {
                        shareIntent.setType("text/plain");
                    }


                    String title = shareInfo.get("title");
                    String targetText = shareInfo.get("text");
                    String targetLink = shareInfo.get("link");
                    String shareText = null;
                    if (null != targetText) {
                        shareText = targetText;
                    }

                    // Joins text and link with one space: text "Hi" and link "L" give "Hi L". A
                    // link alone gives "L", and with neither, no EXTRA_TEXT is added.
                    if (null != targetLink) {
                        if (null == shareText) {
                            shareText = targetLink;
                        } else {
                            shareText += " ";
                            shareText += targetLink;
                        }
                    }


                    if (null != title) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    }


                    if (null != shareText) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }

                    // NEW_TASK is set on the chooser intent too, because that is the intent
                    // actually started, and mContext may not be an Activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(Intent.createChooser(shareIntent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateSuccess, "", "platform_native");
                }
                catch (Exception ex) {
                    PluginShareEvent.sendEventToNative(SocialShareResponse.SocialShareState.SocialShareStateFail, ex.toString(), "platform_native");
                }

            }
        };

        AldeLia.runOnMainThread(r);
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
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {return false;}
}
