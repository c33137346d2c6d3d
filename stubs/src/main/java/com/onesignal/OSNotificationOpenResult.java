// Stand-in for the OneSignal Android SDK 3 (not the real SDK): a notification the user opened.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationOpenResult {
    /**
     * No action field here; stringify always reports the action as Opened.
     */
    public final OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }

    public String stringify() {
        try {
            return new JSONObject().put("notification", notification.toJSONObject())
                    .put("action", new JSONObject().put("type", "Opened")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
