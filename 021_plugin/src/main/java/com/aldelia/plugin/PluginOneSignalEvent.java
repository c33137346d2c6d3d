/*
 * Holds one OneSignal callback's data for the native side: a type code plus public fields that the
 * listener writes directly and the getters expose. The constructor calls init, so unused strings
 * read as "" and booleans as false, never null.
 */
package com.aldelia.plugin;

public class PluginOneSignalEvent {
    /**
     * getType returns whatever code the constructor received; these six values are the codes the
     * listener passes.
     */
    public static int kOnNotification = 1;
    public static int kOnGetTags = 2;
    public static int kOnIdsAvailable = 3;
    public static int kOnPostNotification = 4;
    public static int kOnNotificationOpened = 5;
    public static int kOnNotificationReceived = 6;

    private int _type;
    public PluginOneSignalEvent(int type) {
        this._type = type;
        init();
    }

    public int getType() { return _type; }
    public boolean isActive;
    public boolean success;
    public String key;
    public String message;
    public String additionalData;
    public String userId;
    public String pushToken;

    public boolean isActive() {
        return isActive;
    }
    public boolean isSuccess() {
        return success;
    }
    public String getKey() { return key; }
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

    /**
     * Runs once from the constructor, after the type is stored.
     */
    private void init() {
        isActive = false;
        success = false;
        key = "";
        message = "";
        userId = "";
        pushToken = "";
        additionalData = "";
    }
};
