// Stand-in for Phunware Location Messaging (not the real SDK): the app's campaign messages and geozones, in memory.
package com.phunware.locationmessaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.phunware.core.PwCoreSession;
import com.phunware.locationmessaging.entities.Geozone;
import com.phunware.locationmessaging.entities.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * build() makes the SDK for one app; until then every request fails. The inbox and
 * the geozones stand for what the app's campaigns hold on the server: a test puts them there with
 * MessageManager.send and LocationManager.addGeozone. Answers come on the main looper.
 */
public class LocationMessaging {
    public static class Builder {
        private long appId;
        private PwCoreSession.Environment environment = PwCoreSession.Environment.PROD;

        public Builder(Context context) {
        }

        public Builder appId(long appId) {
            this.appId = appId;
            return this;
        }

        public Builder environment(PwCoreSession.Environment environment) {
            this.environment = environment;
            return this;
        }

        public LocationMessaging build() {
            sdk = new LocationMessaging();
            built = true;
            return sdk;
        }
    }

    public static class LocationManager {
        private final List<Geozone> geozones = new ArrayList<Geozone>();
        private boolean started;

        public synchronized void start() {
            started = true;
        }

        public synchronized void stop() {
            started = false;
        }

        public synchronized boolean isStarted() {
            return started;
        }

        public synchronized void getAvailableGeozones(Callback<List<Geozone>> callback) {
            answer(callback, new ArrayList<Geozone>(geozones), null);
        }

        public synchronized void addGeozone(Geozone zone) {
            geozones.add(zone);
        }
    }

    public static class MessageManager {
        private final List<Message> inbox = new ArrayList<Message>();

        public synchronized void getMessages(Callback<List<Message>> callback) {
            answer(callback, new ArrayList<Message>(inbox), null);
        }

        public synchronized void setMessageRead(long campaignId, Callback<Message> callback) {
            Message message = find(campaignId);
            if (message != null) {
                message.setRead();
            }
            answer(callback, message, message == null ? new IllegalArgumentException("no message " + campaignId) : null);
        }

        public synchronized void setMessageDeleted(long campaignId, Callback<Void> callback) {
            Message message = find(campaignId);
            inbox.remove(message);
            answer(callback, null, message == null ? new IllegalArgumentException("no message " + campaignId) : null);
        }

        public synchronized void send(Message message) {
            inbox.add(message);
        }

        private Message find(long campaignId) {
            for (Message message : inbox) {
                if (message.campaignId() == campaignId) {
                    return message;
                }
            }
            return null;
        }
    }

    private static LocationMessaging sdk = new LocationMessaging();
    private static boolean built;

    private final LocationManager locations = new LocationManager();
    private final MessageManager messages = new MessageManager();

    public static LocationManager locationManager() {
        return sdk.locations;
    }

    public static MessageManager messageManager() {
        return sdk.messages;
    }

    private static <T> void answer(final Callback<T> callback, final T data, Throwable failure) {
        final Throwable error = built ? failure : new IllegalStateException("LocationMessaging is not built");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (error == null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(error);
                }
            }
        });
    }
}
