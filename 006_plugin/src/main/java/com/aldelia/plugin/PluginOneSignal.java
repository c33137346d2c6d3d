/*
 * Wraps the static OneSignal SDK for the plugin layer, with nativeInit setting the SDK up from a
 * JSON config and registering the handler for opened notifications. Most setters pass straight
 * through to OneSignal. The query methods (getTags, idsAvailable, postNotificationWithJsonString)
 * return nothing and instead deliver results later through the shared AldeLiaOneSignalListener,
 * which turns them into native events. The PluginListener lifecycle hooks are empty.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges OneSignal calls to AldeLia. Every asynchronous result is forwarded through mListener
 * rather than returned to the caller.
 */
public class PluginOneSignal implements PluginListener {

    private static final String PLUGIN_LOG_TAG = "PluginOneSignal";
    private boolean mDebug = true;
    private Context mContext;
    private AldeLiaOneSignalListener mListener;

    public PluginOneSignal(Context ctx) {
        mContext = ctx;
        mListener = new AldeLiaOneSignalListener();
    }

    /**
     * Returns false only when config is null; otherwise it initializes OneSignal and returns true.
     * The keys vibrate, sound and notifications_when_active are optional and are applied only when
     * present. For example, {"vibrate": false} disables vibration and leaves sound at the SDK's
     * own setting.
     */
    public boolean nativeInit(JSON config) {
        if (null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        if (config.get("id") == JSON.EmptyJSON || config.get("project_number") == JSON.EmptyJSON) {
            Log.d(PLUGIN_LOG_TAG, "config does not have id.");
        }

        String onesignal_google_project_number = config.get("project_number").getStringValue();
        String onesignal_app_id = config.get("id").getStringValue();

        OneSignal.init(mContext, onesignal_google_project_number, onesignal_app_id, new ExampleNotificationOpenedHandler());
        if (config.get("vibrate") != JSON.EmptyJSON) {
            OneSignal.enableVibrate(config.get("vibrate").getBooleanValue());
        }

        if (config.get("sound") != JSON.EmptyJSON) {
            OneSignal.enableSound(config.get("sound").getBooleanValue());
        }

        if (config.get("notifications_when_active") != JSON.EmptyJSON) {
            OneSignal.enableNotificationsWhenActive(config.get("notifications_when_active").getBooleanValue());
        }
        return true;
    }

    public void setLogLevel(int logLevel, int visualLogLevel) {
        OneSignal.setLogLevel(logLevel, visualLogLevel);
    }

    public void sendTag(String key, String value) {
        OneSignal.sendTag(key, value);
    }

    public void getTags() {
        // The result arrives asynchronously; the tags object is serialized to a JSON string and
        // forwarded as the message of a kOnGetTags event.
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                mListener.onGetTags(tags.toString());
            }
        });
    }

    public void deleteTag(String key) {
        OneSignal.deleteTag(key);
    }

    public void idsAvailable() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                mListener.onIdsAvailable(userId, registrationId);
            }
        });
    }

    public void enableInAppAlertNotification(boolean enable) {
        OneSignal.enableInAppAlertNotification(enable);
    }

    public void setSubscription(boolean enable) {
        OneSignal.setSubscription(enable);
    }


    public void postNotificationWithJsonString(String jsonString) {
        try {
            // The string is parsed before anything is posted, so malformed JSON throws here and
            // OneSignal is never called.
            OneSignal.postNotification(new JSONObject(jsonString), new OneSignal.PostNotificationResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    // A null result on either path is replaced by the fixed text so the event
                    // message is never null; success and failure are told apart only by the
                    // boolean.
                    mListener.onPostNotification(true, (result != null ? result.toString() : "UNKNOW ERROR"));
                }

                @Override
                public void onFailure(JSONObject result) {
                    mListener.onPostNotification(false, (result != null ? result.toString() : "UNKNOW ERROR"));
                }
            });
        } catch (JSONException e) {
            // On malformed jsonString the trace is printed and no onPostNotification call is made,
            // so the native side receives no event for this request.
            e.printStackTrace();
        }
    }

    public void promptLocation() {
        OneSignal.promptLocation();
    }

    /**
     * Registered by nativeInit; a null additionalData is forwarded as an empty string, matching
     * the event's default.
     */
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
            mListener.onNotification(isActive, message, additionalData != null ? additionalData.toString() : "");
        }
    }

    //
    // PluginListener
    //
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Returns false, as does onActivityResult; the other lifecycle hooks do nothing.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        return false;
    }
    //
    // End of PluginListener
    //
}
