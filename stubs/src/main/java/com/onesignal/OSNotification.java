// Stand-in for the OneSignal Android SDK 3 (not the real SDK): a notification this device received.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    public final String notificationID;
    /**
     * Title and body sit on the notification itself here; in the SDK they are read from its
     * payload field.
     */
    public final String title;
    public final String body;
    public final JSONObject additionalData;
    public final OneSignal.OSInFocusDisplayOption displayType;

    /** Title and body are the "en" (else the first) text of "headings" and "contents"; "data" is kept. */
    OSNotification(String id, JSONObject sent, OneSignal.OSInFocusDisplayOption displayType) {
        this.notificationID = id;
        this.title = text(sent.optJSONObject("headings"));
        this.body = text(sent.optJSONObject("contents"));
        this.additionalData = sent.optJSONObject("data");
        this.displayType = displayType;
    }

    private static String text(JSONObject languages) {
        if (languages == null || languages.length() == 0) {
            return "";
        }
        return languages.optString("en", languages.optString(languages.keys().next()));
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("displayType", displayType.ordinal()).put("payload", new JSONObject()
                    .put("notificationID", notificationID).put("title", title).put("body", body)
                    .put("additionalData", additionalData));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String stringify() {
        return toJSONObject().toString();
    }
}
