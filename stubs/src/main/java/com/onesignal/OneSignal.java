// Stand-in for the OneSignal Android SDK 3 (not the real SDK): a local push service that answers on the main looper.
package com.onesignal;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * init starts the SDK with its default settings and makes this device a new player of the app (a
 * new player id; a push token only with a project number). postNotification sends to the players it lists, or to segment "All": one that
 * reaches this device while it is subscribed is received (NotificationReceivedHandler) and shown as
 * the in-focus option says: an in-app alert (the default) whose button opens it
 * (NotificationOpenedHandler), a tray notification, or nothing. Other settings are kept as given.
 */
public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    private static Context context;
    private static String userId;
    private static String registrationId;
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static final Map<String, String> tags = new HashMap<String, String>();
    private static final List<IdsAvailableHandler> waitingForIds = new ArrayList<IdsAvailableHandler>();
    private static boolean requiresConsent;
    private static boolean consent;

    public static OSInFocusDisplayOption inFocusDisplaying = OSInFocusDisplayOption.InAppAlert;
    public static boolean vibrate = true;
    public static boolean sound = true;
    public static boolean subscribed = true;
    public static boolean locationPrompted;
    public static String email;
    public static String externalUserId;
    public static int logLevel;
    public static int visualLogLevel;

    public static synchronized void init(Context ctx, String googleProjectNumber, String oneSignalAppId,
                                         NotificationOpenedHandler opened, NotificationReceivedHandler received) {
        context = ctx;
        openedHandler = opened;
        receivedHandler = received;
        tags.clear();
        inFocusDisplaying = OSInFocusDisplayOption.InAppAlert;
        vibrate = sound = subscribed = true;
        // A new random player id at every init; the SDK keeps one player id per install, given by
        // its server.
        userId = oneSignalAppId == null || oneSignalAppId.isEmpty() ? null : UUID.randomUUID().toString();
        // Built from the project number here; the SDK gets its registration token from the push
        // service.
        registrationId = userId == null || googleProjectNumber == null || googleProjectNumber.isEmpty()
                ? null : googleProjectNumber + ":" + UUID.randomUUID();
        if (userId != null) {
            for (IdsAvailableHandler handler : waitingForIds) {
                idsAvailable(handler);
            }
            waitingForIds.clear();
        }
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption option) {
        inFocusDisplaying = option;
    }

    public static void setLogLevel(int logCatLevel, int visualLevel) {
        // Only stored here; the SDK changes its logcat and on-screen logging by these levels.
        logLevel = logCatLevel;
        visualLogLevel = visualLevel;
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized void deleteTag(String key) {
        tags.remove(key);
    }

    public static synchronized void getTags(final GetTagsHandler handler) {
        // Only tags set through this class since the last init are returned; the SDK fetches the
        // player's tags from its server.
        final JSONObject result = new JSONObject(tags);
        post(new Runnable() {
            public void run() {
                handler.tagsAvailable(result);
            }
        });
    }

    /** Answers once this device is a player (at once after init). */
    public static synchronized void idsAvailable(final IdsAvailableHandler handler) {
        if (userId == null) {
            waitingForIds.add(handler);
            return;
        }
        final String user = userId;
        final String token = registrationId;
        post(new Runnable() {
            public void run() {
                handler.idsAvailable(user, token);
            }
        });
    }

    public static void setEmail(String address) {
        // Only stored here; the SDK sends the address to its server.
        email = address;
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static void promptLocation() {
        // Only sets a flag here; the SDK asks the user for location permission.
        locationPrompted = true;
    }

    public static void setRequiresUserPrivacyConsent(boolean required) {
        requiresConsent = required;
    }

    public static void provideUserConsent(boolean granted) {
        consent = granted;
    }

    /** Whether the SDK waits for the user's consent: it is required and not given. */
    public static boolean requiresUserPrivacyConsent() {
        return requiresConsent && !consent;
    }

    /**
     * Needs "contents" and players: "include_player_ids", or "included_segments" with "All". The
     * answer is {"id","recipients"}, or {"errors":[...]} when no subscribed player is reached.
     */
    public static synchronized void postNotification(JSONObject notification, final PostNotificationResponseHandler handler) {
        final JSONObject response = new JSONObject();
        int recipients = 0;
        try {
            JSONArray players = notification.optJSONArray("include_player_ids");
            // Only this device can be reached here; the SDK sends through its server to every
            // listed player or segment.
            boolean reached = players != null && players.toString().contains("\"" + userId + "\"")
                    || String.valueOf(notification.optJSONArray("included_segments")).contains("\"All\"");
            if (userId != null && subscribed && reached && notification.has("contents")) {
                recipients = 1;
                response.put("id", UUID.randomUUID().toString()).put("recipients", recipients);
                deliver(new OSNotification(response.getString("id"), notification, inFocusDisplaying));
            } else {
                response.put("errors", new JSONArray().put("All included players are not subscribed"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final boolean sent = recipients > 0;
        post(new Runnable() {
            public void run() {
                if (sent) {
                    handler.onSuccess(response);
                } else {
                    handler.onFailure(response);
                }
            }
        });
    }

    private static void deliver(final OSNotification notification) {
        final NotificationReceivedHandler received = receivedHandler;
        final NotificationOpenedHandler opened = openedHandler;
        final Context ctx = context;
        post(new Runnable() {
            public void run() {
                if (received != null) {
                    received.notificationReceived(notification);
                }
                if (notification.displayType == OSInFocusDisplayOption.InAppAlert) {
                    new AlertDialog.Builder(ctx).setTitle(notification.title).setMessage(notification.body)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (opened != null) {
                                        opened.notificationOpened(new OSNotificationOpenResult(notification));
                                    }
                                }
                            }).show();
                } else if (notification.displayType == OSInFocusDisplayOption.Notification) {
                    NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(new NotificationChannel("onesignal", "Push", NotificationManager.IMPORTANCE_DEFAULT));
                    manager.notify(notification.notificationID.hashCode(), new Notification.Builder(ctx, "onesignal")
                            .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(notification.title)
                            .setContentText(notification.body).build());
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
