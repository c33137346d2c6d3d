/*
 * Carries one OneSignal result to the native side. The type code says which public fields are
 * meaningful, and the getters expose them. The constructor resets every field, so unset strings
 * read as "" and booleans read as false rather than null.
 */
package com.aldelia.plugin;

public class PluginOneSignalEvent {

    /**
     * Type codes 1 to 4, one per AldeLiaOneSignalListener callback; each is stored in _type and
     * read back through getType.
     */
    public static int kOnNotification = 1;
    public static int kOnGetTags = 2;
    public static int kOnIdsAvailable = 3;
    public static int kOnPostNotification = 4;

    private int _type;
    public boolean isActive;
    public boolean success;
    public String key;
    public String message;
    public String additionalData;
    public String userId;
    public String pushToken;

    public PluginOneSignalEvent(int type) {
        _type = type;
        init();
    }

    public int getType() {
        return _type;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    private void init() {
        isActive = false;
        success = false;
        key = "";
        message = "";
        userId = "";
        pushToken = "";
        additionalData = "";
    }
}
