/*
 * Builds an email share intent from a map of share fields, launches it through a chooser, and
 * reports the outcome through notifyShareState inherited from SocialShareUnit. share and
 * shareDialog both go straight to sendEMail, so they behave the same.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Map;

public class EMailShareUnit extends SocialShareUnit
{
    public EMailShareUnit(Context cxt)
    {
        super(cxt);
    }

    /**
     * The configuration is ignored and the unit always reports that it is configured.
     */
    public boolean configure(JSON configInfo)
    {
        // do nothing
        return true;
    }

    public boolean share(Map<String, String> SocialShareInfo)
    {
        boolean bRtn = false;

        bRtn = sendEMail(SocialShareInfo);

        return bRtn;
    }

    public boolean shareDialog(Map<String, String> SocialShareInfo)
    {
        boolean bRtn = false;

        bRtn = sendEMail(SocialShareInfo);

        return bRtn;
    }

    /**
     * Reads the title, text, image and link keys from the map. The return value is true on both
     * paths, so callers learn the real outcome only from the SocialShareResponse passed to
     * notifyShareState.
     */
    private boolean sendEMail(Map<String, String> info)
    {
        String text = info.get("text");
        String image = info.get("image");
        String url = info.get("link");
        String title = info.get("title");

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            emailIntent.setDataAndType(emailIntent.getData(), "text/plain");
            // A missing text or link is concatenated as the literal word null.
            emailIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);

            if (null != image && !image.isEmpty()) {
                String type = "image/";
                // The MIME subtype is whatever follows the last dot: "/x/pic.jpg" gives
                // "image/jpg". With no dot, lastIndexOf returns -1, so the whole path becomes the
                // subtype.
                type += image.substring(image.lastIndexOf('.') + 1, image.length());
                emailIntent.setDataAndType(emailIntent.getData(), type);
                // The authority is the package name plus ".fileprovider". getUriForFile throws if
                // that provider or path is not configured, and the catch below reports the error
                // as a failure.
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(image)));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Success is reported as soon as the chooser starts, not when a mail is actually sent.
            mContext.startActivity(Intent.createChooser(emailIntent, "Share via Email"));

            SocialShareResponse resp = new SocialShareResponse();
            resp.state = SocialShareResponse.SocialShareState.SocialShareStateSuccess;
            resp.error = "";
            resp.platform = "EMail";

            notifyShareState(resp);
        }
        catch (Exception ex) {
            SocialShareResponse resp = new SocialShareResponse();
            resp.state = SocialShareResponse.SocialShareState.SocialShareStateFail;
            resp.error = ex.toString();
            resp.platform = "EMail";

            notifyShareState(resp);
        }

        return true;
    }
}
