/*
 * Opens the device's SMS app with a body joined from the share fields and reports the result
 * through notifyShareState. share and shareDialog are identical.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class SMSShareUnit extends SocialShareUnit
{
    public SMSShareUnit(Context cxt)
    {
        super(cxt);
    }

    /**
     * Configuration is ignored and always reported as successful.
     */
    public boolean configure(JSON configInfo)
    {
        // do nothing
        return true;
    }

    public boolean share(Map<String, String> SocialShareInfo)
    {
        boolean bRtn = false;

        bRtn = sendSMS(map2String(SocialShareInfo));

        return bRtn;
    }

    public boolean shareDialog(Map<String, String> SocialShareInfo)
    {
        boolean bRtn = false;

        bRtn = sendSMS(map2String(SocialShareInfo));

        return bRtn;
    }

    public boolean sendSMS(String msg)
    {
        try {
            // smsto: with no recipient leaves the user to choose one. The text travels in the
            // "sms_body" extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));

            intent.putExtra("sms_body", msg);
            mContext.startActivity(intent);

            SocialShareResponse resp = new SocialShareResponse();
            resp.state = SocialShareResponse.SocialShareState.SocialShareStateSuccess;
            resp.error = "";
            resp.platform = "SMS";

            notifyShareState(resp);
        }
        catch (Exception ex) {
            SocialShareResponse resp = new SocialShareResponse();
            resp.state = SocialShareResponse.SocialShareState.SocialShareStateFail;
            resp.error = ex.toString();
            resp.platform = "SMS";

            notifyShareState(resp);
        }


        // True on both paths; the actual outcome is only in the response passed to
        // notifyShareState.
        return true;
    }

    /**
     * Joins title, text, image and link with newlines in that fixed order. A missing key is
     * appended as "null": title "T", text "X", no image and link "L" give "T\nX\nnull\nL".
     */
    private String map2String(Map<String, String> info)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(info.get("title"));
        sb.append('\n');
        sb.append(info.get("text"));
        sb.append('\n');
        sb.append(info.get("image"));
        sb.append('\n');
        sb.append(info.get("link"));

        return sb.toString();
    }

}
