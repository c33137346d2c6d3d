/*
 * Connects the location messaging SDK to AldeLia. nativeInit checks credentials from a JSON
 * config, then on the main thread registers keys, builds LocationMessaging, starts location
 * tracking, sets mSdkReady, requests a first fetch and notifies the listener. fetchAllMessages
 * refills the cached message and zone lists from asynchronous callbacks, and onResume repeats it
 * once mSdkReady is set. getMessagesJsonString and getZonesJsonString turn whichever lists were
 * last stored into JSON array strings through listmap_to_json_string. read, remove and both
 * fetches send failures to the listener's error path.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.phunware.core.PwCoreSession;
import com.phunware.locationmessaging.Callback;
import com.phunware.locationmessaging.LocationMessaging;
import com.phunware.locationmessaging.entities.Geozone;
import com.phunware.locationmessaging.entities.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges LocationMessaging to AldeLia and registers itself for app lifecycle events. The last
 * fetched messages and geozones are cached here and refreshed on init and on every resume once
 * setup has completed.
 */
public class PluginPhunwareMessaging 
	implements PluginListener {

    private final static String PLUGIN_LOG_TAG = "PluginPhunwareMessaging";

	private Context mContext;
	private AldeLiaPhunwareMessagingListener mListener;
    /**
     * Replaced whole, not merged, by each successful getMessages callback; it starts empty, so
     * serializing before the first fetch yields "[]".
     */
    private List<Message> messages = new ArrayList<>();
    private List<Geozone> zones = new ArrayList<>();
    /**
     * Set only inside nativeInit's main-thread runnable, after the SDK has started; it gates the
     * refresh in onResume.
     */
    private boolean mSdkReady = false;

	public PluginPhunwareMessaging(Context ctx) {

		mListener = new AldeLiaPhunwareMessagingListener();

		this.mContext = ctx;
		// Registers for lifecycle callbacks so onResume can refresh the caches.
		AldeLia.addListener(this);
	}

	public void configure(JSON config) {
		this.nativeInit(config);
	}

	/**
	 * Returns true once validation passes and setup is queued, not once setup finishes; false
	 * means nothing was scheduled.
	 */
	public boolean nativeInit(JSON config) {

		String keyApiKey = "api_id";
		String keySignatureKey = "signature_key";
		String keyAccessKey = "access_key";
		String keyEncryptionKey = "encryption_key";

        if (null == config) {
            Log.e(PLUGIN_LOG_TAG, "config json is null");
            return false;
        }

        // Only zero length is checked here; an empty api_id stops setup before anything is queued.
        final String applicationId = config.get(keyApiKey).getStringValue();
        if (0 == applicationId.length()) {
            Log.e(PLUGIN_LOG_TAG, keyApiKey + " missing");
            return false;
        }

        final String signatureKey = config.get(keySignatureKey).getStringValue();
        if (0 == signatureKey.length()) {
            Log.e(PLUGIN_LOG_TAG, keySignatureKey + " missing");
            return false;
        }

        final String accessKey = config.get(keyAccessKey).getStringValue();
        if (0 == accessKey.length()) {
            Log.e(PLUGIN_LOG_TAG, keyAccessKey + " missing");
            return false;
        }

		// encryption_key and env are not length-checked; an empty env falls through getPhunwareEnv
		// to PROD.
		final String encryptionKey = config.get(keyEncryptionKey).getStringValue();

		String envType = config.get("env").getStringValue();
		final PwCoreSession.Environment env = this.getPhunwareEnv(envType);

		// The return below runs before this runnable does.
		AldeLia.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				PwCoreSession.getInstance().registerKeys(mContext, applicationId, accessKey, signatureKey, encryptionKey);
				// appId parses api_id as a base-10 long, so a non-numeric id that passed the
				// length check throws NumberFormatException inside this runnable.
				new LocationMessaging.Builder(mContext)
						.appId(Long.parseLong(applicationId, 10))
						.environment(env)
						.build();

				LocationMessaging.locationManager().start();
				// Set before fetchAllMessages, so any later resume also refreshes;
				// mListener.init() follows the fetch request, not its callbacks.
				mSdkReady = true;
                fetchAllMessages();
				mListener.init();
			}
		});

		return true;
	}

	public String deviceId() {
		return PwCoreSession.getInstance().getDeviceId();
	}

    /**
     * campaignId is parsed as a base-10 long, matching the string form getMessagesJsonString
     * emits; success is ignored and only failures reach the listener.
     */
    public void read(String campaignId) {
        LocationMessaging.messageManager().setMessageRead(Long.parseLong(campaignId, 10), new Callback<Message>() {
            @Override
            public void onSuccess(Message data) {

            }

            @Override
            public void onFailed(Throwable e) {
                mListener.error(e.getMessage());
            }
        });
    }

    /**
     * Same id format as read; only failures are reported.
     */
    public void remove(String campaignId) {
        LocationMessaging.messageManager().setMessageDeleted(Long.parseLong(campaignId, 10), new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onFailed(Throwable e) {
                mListener.error(e.getMessage());
            }
        });
    }

	/**
	 * One map per cached message: isRead stays a boolean, while campaignId becomes a string, so
	 * campaign 42 is emitted as "42".
	 */
	public String getMessagesJsonString() {

        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (Message msg: messages) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("notificationTitle", msg.notificationTitle());
            item.put("notificationMessage", msg.notificationMessage());
            item.put("promotionTitle", msg.promotionTitle());
            item.put("promotionMessage", msg.promotionMessage());
            item.put("isRead", msg.isRead());
            item.put("campaignId", String.valueOf(msg.campaignId()));
            item.put("campaignType", msg.campaignType());

            maps.add(item);
        }

		return listmap_to_json_string(maps);
	}

	/**
	 * Stops the tracking started in nativeInit, but mSdkReady stays true, so onResume keeps
	 * refreshing.
	 */
	public void stop() {
		LocationMessaging.locationManager().stop();
	}

	/**
	 * identifier is the zone id as a string, and zoneDescription is the Geozone's toString output.
	 */
	public String getZonesJsonString() {

        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (Geozone zone: zones) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("identifier", String.valueOf(zone.id()));
            item.put("name", zone.name());
            item.put("code", zone.locationCode());
            item.put("zoneDescription", zone.toString());
            item.put("inside", zone.isInside());
            item.put("monitored", zone.isMonitored());

            maps.add(item);
        }

        return listmap_to_json_string(maps);
	}

	//////////////////////////////////////////////////////////////////////////////
	// PluginListener Implement
	//////////////////////////////////////////////////////////////////////////////
	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * Refreshes the cached messages and zones each time the app comes back to the foreground,
	 * once setup has completed.
	 */
	public void onResume() {
        if (mSdkReady) {
            fetchAllMessages();
        }
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Returning false leaves the back press unconsumed.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Returning false claims no activity result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	//////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////
    // private utility
    /////////////////////////////////////////////////////////////////////////////

    private String listmap_to_json_string(List<Map<String, Object>> list) {
        // A key whose put throws JSONException is logged and skipped, but its object is still
        // added, so a bad value drops only that key.
        JSONArray json_arr = new JSONArray();
        for (final Map<String, Object> map : list) {
            JSONObject json_obj = new JSONObject();
            for (final Map.Entry<String, Object> entry : map.entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                try {
                    json_obj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            json_arr.put(json_obj);
        }

        return json_arr.toString();
    }

	/**
	 * Matching ignores case, so "Stage" gives STAGE; any other value, including empty, falls back
	 * to PROD.
	 */
	private PwCoreSession.Environment getPhunwareEnv(String envType) {
		PwCoreSession.Environment env = PwCoreSession.Environment.PROD;

		if (0 == envType.compareToIgnoreCase("dev")) {
			env = PwCoreSession.Environment.DEV;
		} else if (0 == envType.compareToIgnoreCase("stage")) {
			env = PwCoreSession.Environment.STAGE;
		} else if (0 == envType.compareToIgnoreCase("sandbox")) {
			env = PwCoreSession.Environment.SANDBOX;
		} else if (0 == envType.compareToIgnoreCase("test")) {
			env = PwCoreSession.Environment.TEST;
		}

		return env;
	}

    /**
     * Both requests go out without waiting on each other. Each success replaces its own list, so
     * messages and zones may come from different rounds. A failure keeps the old list and forwards
     * the exception message to the listener.
     */
    private void fetchAllMessages() {
        LocationMessaging.messageManager().getMessages(new Callback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> data) {
                messages = data;
            }

            @Override
            public void onFailed(Throwable e) {
                mListener.error(e.getMessage());
            }
        });

        LocationMessaging.locationManager().getAvailableGeozones(new Callback<List<Geozone>>() {
            @Override
            public void onSuccess(List<Geozone> data) {
                zones = data;
            }

            @Override
            public void onFailed(Throwable e) {
                mListener.error(e.getMessage());
            }
        });
    }
}
