/*
 * Wraps the static OneSignal SDK behind instance methods, using the stored Context only for
 * initialisation. nativeInit reads settings from a JSON config and passes two inner handler
 * classes to OneSignal.init, so received and opened notifications later reach mListener. The other
 * setters forward straight to the SDK. Tag lookups, id lookups and posted notifications are
 * answered asynchronously through anonymous handlers that call the same listener. The
 * PluginListener lifecycle callbacks are empty.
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

/**
 * Wraps the static OneSignal API for one Context and forwards every OneSignal callback to
 * AldeLiaOneSignalListener as strings.
 */
public class PluginOneSignal implements PluginListener {

  private Context mContext;
  private boolean mDebug = true;
  private static final String PLUGIN_LOG_TAG = "PluginOneSignal";
  /**
   * Created once in the constructor and shared by both handler classes and every anonymous
   * callback, so all SDK events go to this one listener instance.
   */
  private AldeLiaOneSignalListener mListener;

  // Gets called when a notification is received.
  private class ExampleNotificationReceivedHandler
      implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
      // stringify serialises the notification, so the listener receives plain text rather than SDK
      // objects.
      mListener.onNotificationReceived(notification.stringify());
    }
  }

  // Gets called when a notification is opened.
  private class ExampleNotificationOpenedHandler
      implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
      mListener.onNotificationOpened(result.stringify());
    }
  }


  public PluginOneSignal(Context ctx) {
    mContext = ctx;
    mListener = new AldeLiaOneSignalListener();
  }

  /**
   * Returns false for a null config; otherwise it calls OneSignal.init and returns true. An
   * optional key is applied only when config.get does not return the JSON.EmptyJSON sentinel,
   * which is compared by reference.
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

    // The Google project number comes before the app id in this call. Registering both handlers
    // here is what routes later notification events to mListener.
    OneSignal.init(mContext, onesignal_google_project_number, onesignal_app_id,
        new ExampleNotificationOpenedHandler(), new ExampleNotificationReceivedHandler());
    if (config.get("vibrate") != JSON.EmptyJSON) {
      OneSignal.enableVibrate(config.get("vibrate").getBooleanValue());
    }
    if (config.get("sound") != JSON.EmptyJSON) {
      OneSignal.enableSound(config.get("sound").getBooleanValue());
    }
    // true shows notifications that arrive while the app is in focus as normal notifications, and
    // false hides them. enableInAppAlertNotification writes the same setting, so whichever runs
    // last decides.
    if (config.get("notifications_when_active") != JSON.EmptyJSON) {
      boolean notify = config.get("notifications_when_active").getBooleanValue();
      if (notify) {
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
      } else {
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);
      }
    }
    return true;
  }

  public void setLogLevel(int nLogLevel, int nVisualLogLevel) {
    OneSignal.setLogLevel(nLogLevel, nVisualLogLevel);
  }

  public void sendTag(String key, String value) {
    OneSignal.sendTag(key, value);
  }

  public void getTags() {
    OneSignal.getTags(new OneSignal.GetTagsHandler() {
      @Override
      public void tagsAvailable(JSONObject tags) {
        // A null tag set is reported as the string {}, so the listener always gets JSON object
        // text.
        mListener.onGetTags(tags != null ? tags.toString() : "{}");
      }
    });
  }

  public void deleteTag(String key) {
    OneSignal.deleteTag(key);
  }

  public void idsAvailable() {
    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
      @Override
      public void idsAvailable(String playerId, String registrationId) {
        // Both ids are passed on unchanged, null values included.
        mListener.onIdsAvailable(playerId, registrationId);
      }
    });
  }

  // Shows notifications received while the app is in focus as an in-app alert, or not at all.
  public void enableInAppAlertNotification(boolean enable) {
    if (enable) {
      OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
    } else {
      OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);
    }
  }

  public void setSubscription(boolean enable) {
    OneSignal.setSubscription(enable);
  }

  /**
   * If jsonString does not parse, the JSONException is printed and the listener gets no
   * onPostNotification call.
   */
  public void postNotificationWithJsonString(String jsonString) {
    try {
      JSONObject jsonObject = new JSONObject(jsonString);
      OneSignal.postNotification(
          jsonObject,
          new OneSignal.PostNotificationResponseHandler() {
            @Override
            public void onFailure(JSONObject response) {
              // The boolean tells failure from success. In both branches a null response is
              // replaced by a fixed error string.
              mListener.onPostNotification(
                  false, response != null ? response.toString() : "UNKNOW ERROR");
            }

            @Override
            public void onSuccess(JSONObject response) {
              mListener.onPostNotification(
                  true, response != null ? response.toString() : "UNKNOW ERROR");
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

  public void consentGranted(boolean enabled) {
    // Forwards to OneSignal.provideUserConsent, whose name differs from this method's.
    OneSignal.provideUserConsent(enabled);
  }

  public boolean requiresUserPrivacyConsent() {
    // Reads the current setting from the SDK each time; nothing is cached here.
    return OneSignal.requiresUserPrivacyConsent();
  }

  // <editor-fold desc="PluginListener">
  @Override
  public void onStart() {

  }

  /**
   * Like onStart, the lifecycle callbacks do nothing, so OneSignal state changes only through the
   * methods above.
   */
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

  /**
   * Returns false without acting on the event; onActivityResult below does the same.
   */
  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
  // </editor-fold>
}
