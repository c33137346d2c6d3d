/*
 * Wraps the OneSignal Android SDK for the plugin layer: nativeInit reads a JSON config and starts
 * the SDK, and the other public methods forward calls straight to OneSignal. The SDK returns tags,
 * ids, post responses and received or opened notifications asynchronously. These come back through
 * anonymous handlers or the two inner handler classes and are passed as strings to the one
 * AldeLiaOneSignalListener made in the constructor. nativeInit is the only place here that calls
 * OneSignal.init, so it should run before the forwarding methods.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginOneSignal implements PluginListener {
    /**
     * Kept only to hand to OneSignal.init in nativeInit.
     */
    private Context mContext;
    private boolean mDebug = true;
    private static final String PLUGIN_LOG_TAG = "PluginOneSignal";
    /**
     * One listener for the plugin's lifetime; every SDK callback below reports through it.
     */
    private AldeLiaOneSignalListener mListener;

    public PluginOneSignal(Context ctx) {
        this.mContext = ctx;
        mListener = new AldeLiaOneSignalListener();
    }

    /**
     * Returns false only for a null config; any other config returns true after init, whether or
     * not the optional keys are present.
     */
    public boolean nativeInit(JSON config) {
        if(null == config) {
            Log.d(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        // Keys are looked up by path arrays and compared by identity with the JSON.EmptyJSON
        // sentinel. A missing key is only logged, and both values are still read below.
        if(config.get(new String[]{"id"}) == JSON.EmptyJSON ||
                config.get(new String[]{"project_number"}) == JSON.EmptyJSON) {
            Log.d(PLUGIN_LOG_TAG, "config does not have id.");
        }

        String onesignal_google_project_number = config.get(new String[]{"project_number"}).getStringValue();
        String onesignal_app_id = config.get(new String[]{"id"}).getStringValue();

        // Opened and received notifications reach the listener through these handlers.
        OneSignal.init(mContext, onesignal_google_project_number, onesignal_app_id, new ExampleNotificationOpenedHandler(), new ExampleNotificationReceivedHandler());

        // Each optional key is applied only when present, so an absent key leaves the SDK's own
        // setting as it was.
        if(config.get(new String[]{"vibrate"}) != JSON.EmptyJSON) {
            OneSignal.enableVibrate(config.get(new String[]{"vibrate"}).getBooleanValue());
        }

        if(config.get(new String[]{"sound"}) != JSON.EmptyJSON) {
            OneSignal.enableSound(config.get(new String[]{"sound"}).getBooleanValue());
        }

        // For example, notifications_when_active true selects the Notification display while in
        // focus, and false selects None.
        if(config.get(new String[]{"notifications_when_active"}) != JSON.EmptyJSON) {
            boolean notify = config.get(new String[]{"notifications_when_active"}).getBooleanValue();
            if(notify) {
                OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
            } else {
                OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);
            }
        }

        return true;
    }

    public void setLogLevel(int logCat, int visualLevel) {
        OneSignal.setLogLevel(logCat, visualLevel);
    }

    public void sendTag(String key, String value) {
        OneSignal.sendTag(key, value);
    }

    public void getTags() {
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject result) {
                // A null result becomes "{}", so the listener always receives a JSON object
                // string.
                mListener.onGetTags(result != null? result.toString() : "{}");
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
                // The SDK's registrationId is passed on as the event's pushToken.
                mListener.onIdsAvailable(userId, registrationId);
            }
        });
    }

    public void setEmail(String email) {
        OneSignal.setEmail(email);
    }

    public void setExternalUserId(String uid) {
        OneSignal.setExternalUserId(uid);
    }

    /**
     * Writes the same in-focus option as notifications_when_active in nativeInit, so whichever
     * call runs later decides. Here true selects InAppAlert rather than Notification.
     */
    public void enableInAppAlertNotification(boolean enable) {
        if(enable) {
            OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
        } else {
            OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);
        }
    }

    public void setSubscription(boolean enable) {
        OneSignal.setSubscription(enable);
    }

    public void postNotificationWithJsonString(String content) {

        try {
            // content must be a JSON object string. A parse failure is caught below and only
            // prints the stack trace, so no onPostNotification event follows.
            OneSignal.postNotification(new JSONObject(content), new OneSignal.PostNotificationResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Both outcomes send the response body as text, or the fixed "UNKNOW ERROR"
                    // string when it is null; only the success flag tells them apart.
                    mListener.onPostNotification(true,
                            jsonObject != null? jsonObject.toString() : "UNKNOW ERROR");
                }
                @Override
                public void onFailure(JSONObject jsonObject) {
                    mListener.onPostNotification(false,
                            jsonObject != null? jsonObject.toString() : "UNKNOW ERROR");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void promptLocation() {
        OneSignal.promptLocation();
    }

    public void setRequiresUserPrivacyConsent(boolean enabled) {
        OneSignal.setRequiresUserPrivacyConsent(enabled);
    }

    /**
     * Forwards the flag unchanged to OneSignal.provideUserConsent.
     */
    public void consentGranted(boolean enabled) {
        OneSignal.provideUserConsent(enabled);
    }

    public boolean requiresUserPrivacyConsent() {
        return OneSignal.requiresUserPrivacyConsent();
    }

    /**
     * Registered in nativeInit; it serializes each delivered notification with stringify and hands
     * the text on unparsed.
     */
    private class ExampleNotificationReceivedHandler implements  OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            mListener.onNotificationReceived(notification.stringify());
       }
    }

    /**
     * Registered in nativeInit together with the received handler; the open result is serialized
     * before it reaches the listener.
     */
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        /**
         * Forwards an opened notification to the listener as a JSON string.
         *
         * @param result The result describing the opened notification.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
          mListener.onNotificationOpened(result.stringify());

        }
    }

    /**
     * The lifecycle hooks do nothing; the SDK is driven only through the calls above.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Always returns false, as onBackPressed does; the plugin takes no action on activity results
     * or back presses.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
