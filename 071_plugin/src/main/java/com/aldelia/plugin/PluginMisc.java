/*
 * Posts delayed local notifications and sends taps on them back to native code. localNotify takes
 * a stored id from getAndIncreaseCounter and builds a notification whose tap intent carries that
 * id. It then schedules the notification on its own Timer, kept in pendingTimers. cleanLocalNotify
 * cancels those timers and any posted notifications under the same lock. When the activity is
 * opened from a tap, onHandleNotification reads the id back from the intent and sends a
 * PluginMiscEvent to native code.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PluginMisc implements PluginListener {
    /**
     * ---------------------------------------------------------
     * constant var & properties
     * ---------------------------------------------------------
     */
    private static final String PLUGIN_LOG_TAG = "PluginMisc";
    private static final String PREF_NAME = "aldelia_misc_preferences";

    // local notification
    private static final String PREF_LOCAL_NOTIFICATION_COUNTER = "aldelia_misc_local_notification_counter";
    private static final String SB_LOCAL_NOTIFICATION_ID = "aldelia_misc_local_notification_id";

    /**
     * ---------------------------------------------------------
     * Class member
     * ---------------------------------------------------------
     */
    private Context mContext;
    private NotificationManager notifyManager;
    /**
     * Maps each notification id to the Timer that will post it. An entry lasts only until the
     * notification is posted or cancelled, and every access is synchronized on the map itself.
     */
    private final Map<Integer, Timer> pendingTimers = new HashMap<Integer, Timer>();

    public PluginMisc(Context ctx) {
        mContext = ctx;
        notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        AldeLia.addListener(this);
    }

    /**
     * @param config JSON object containing plugin's configuration
     */
    public void configure(JSON config) {
        nativeInit(config);
    }

    public boolean nativeInit(JSON config) {
        return true;
    }

    /**
     * ---------------------------------------------------------
     * Notification API
     * ---------------------------------------------------------
     */
     /**
      * Add a new local notification.
      * @param title - which title pass to android notificaion
      * @param content - which content to show in android notification seletion area
      * @param delayMillisecond - delay xxx millisecond then show in notification selection area.
      * @return notification id.
      */
      public int localNotify(String title, String content, int delayMillisecond) {
        final String channelId = "chanelid";
        final int icon = 0;

        if(null == notifyManager) {
            return 0;
        }

        final Activity act = (Activity) mContext;
        if(null == act) {
            return 0;
        }

        // Ids start at 1, which leaves 0 free to mean "all" in cleanLocalNotify and "no id" in
        // onHandleNotification.
        final int nid = getAndIncreaseCounter();

        Intent intent = new Intent();
        intent.setClass(mContext, act.getClass());
        intent.putExtra(SB_LOCAL_NOTIFICATION_ID, nid);

        // Using nid as the request code keeps each notification's PendingIntent separate; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the id extra of earlier notifications.
        PendingIntent clickPI = PendingIntent.getActivity(mContext, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8.0 and later a notification is only shown if its channel exists, so the
        // channel is created, named after the app label, before anything is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
                NotificationManager.IMPORTANCE_DEFAULT);
            notifyManager.createNotificationChannel(channel);
        }


        final Notification notification =  new NotificationCompat.Builder(mContext)
        .setChannelId(channelId)
        .setSmallIcon(mContext.getApplicationInfo().icon)
        .setAutoCancel(true)
        .setContentTitle(title)
        .setContentText(content)
        .setContentIntent(clickPI)
        .setDefaults(Notification.DEFAULT_ALL).build();

        final Timer timer = new Timer();
        synchronized (pendingTimers) {
            pendingTimers.put(nid, timer);
        }
          timer.schedule(new TimerTask() {
              public void run() {
                synchronized (pendingTimers) {
                    // If cleanLocalNotify removed this id, or a later call replaced its timer, the
                    // map no longer holds this timer and nothing is posted.
                    if (pendingTimers.get(nid) != timer) {
                        return;
                    }
                    pendingTimers.remove(nid);
                    // Posting inside the lock means a concurrent cleanLocalNotify either runs
                    // first and stops this post, or runs after it and cancels the posted
                    // notification.
                    notifyManager.notify(nid, notification);
                }
          };
        }, delayMillisecond);

        return nid;
      }

     /**
      * Clean notification by id, pass 0 means clean all notifications.
      * @param nid - notification id.
      */
    public void cleanLocalNotify(int nid) {
        synchronized (pendingTimers) {
            // An id of 0 cancels every pending timer and removes all notifications posted by this
            // app.
            if( 0 == nid) {
                for (Timer t : pendingTimers.values()) {
                    t.cancel();
                }
                pendingTimers.clear();
                notifyManager.cancelAll();
            }
            else {
                Timer t = pendingTimers.remove(nid);
                if (t != null) {
                    t.cancel();
                }
                // Runs whether or not a timer was found, so a notification that was already posted
                // is removed too.
                notifyManager.cancel(nid);
            }
        }
    }

    /**
     * ---------------------------------------------------------
     * Activity Handler
     * ---------------------------------------------------------
     */
    public static void onHandleNotification(Intent intent) {
        // Falls back to 0 when the intent has no id, meaning it was not started from one of these
        // notifications.
        int nid = intent.getIntExtra(SB_LOCAL_NOTIFICATION_ID, 0);
        if (0 == nid) {
            return;
        }
        PluginMiscEvent evt = new PluginMiscEvent(PluginMiscEvent.EventType.NotificationRecv,
            nid);
        evt.sendToNative();
    }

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

    public boolean onBackPressed() {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * ---------------------------------------------------------
     * private methods
     * ---------------------------------------------------------
     */
    private int getAndIncreaseCounter() {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        // Returns the stored value and saves the next one: with nothing stored, the first call
        // returns 1 and saves 2.
        int counter = pref.getInt(PREF_LOCAL_NOTIFICATION_COUNTER, 1);
        int newCounter = counter + 1;
        // wrap around before reaching the int limit
        if(newCounter > (Integer.MAX_VALUE - 10)) {
            newCounter = 1;
        }
        editor.putInt(PREF_LOCAL_NOTIFICATION_COUNTER, newCounter);

        // apply() writes in the background and exists only from API 9, so older versions use the
        // blocking commit().
        if (android.os.Build.VERSION.SDK_INT > 8) {
            editor.apply();
        }
        else {
            editor.commit();
        }
        return counter;
    }
}
