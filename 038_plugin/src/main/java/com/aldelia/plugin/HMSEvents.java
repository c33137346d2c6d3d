/*
 * Maps event names from a configuration to ids, and forwards event increments and event queries to
 * the games EventsClient. configure fills mEventMap keyed by name, and grow and reqEvents pass
 * every name or id through findEventId, so callers may use either. Each public call first goes
 * through getClient, which builds the client lazily from mHWId, so calls do nothing until mHWId is
 * set. Query results arrive asynchronously on the task listeners, are turned into a JSON string by
 * listEvent2Json, and go out through sendToNative.
 */
package com.aldelia.plugin;

import android.content.Context;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.EventsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMSEvents extends HMSBase{
    private static final String TAG = "HMSEvents";
    /**
     * Created on the first getClient call made after mHWId is set, then reused; stays null while
     * mHWId is null.
     */
    private EventsClient mClient;

    /**
     * One configured event; only id is read back, through findEventId.
     */
    private class EventEntry {
        public String id;
        public String name;
    }

    /**
     * Keyed by event name, so a later entry with the same name replaces the earlier one.
     */
    private Map<String, EventEntry> mEventMap = new HashMap<String, EventEntry>();


    public HMSEvents(Context ctx) {
        super(ctx);
    }

    @Override
    public void configure(JSON config) {
        if (null == config) {
            logd(TAG, "config is null");
            return;
        }

        // Expects an "events" array of objects, each with "id" and "name" strings.
        JSON [] events = config.get("events").getArrayElements();
        if (null == events) {
            return;
        }

        for (JSON event : events) {
            String id = event.get("id").getStringValue();
            String name = event.get("name").getStringValue();
            // An entry missing either field is skipped and the rest of the configuration still
            // loads.
            if (id.equals("") || name.equals("")) {
                logd(TAG, "An event entry is invalid. No id or name.");
                continue;
            }

            EventEntry en = new EventEntry();
            en.id = id;
            en.name = name;
            mEventMap.put(name, en);
        }
    }

    /**
     * Resolves nameOrId to an id and increments that event by amount; an unconfigured name is sent
     * as-is and treated as an id.
     */
    public void grow(String nameOrId, int amount) {
        EventsClient client = getClient();
        if (null == client) {
            return;
        }

        String eid = findEventId(nameOrId);
        if (null == eid) {
            return;
        }

        client.grow(eid, amount);
    }

    /**
     * nameOrIds is comma-separated, e.g. "coins, e42" becomes the id configured for "coins" (or
     * "coins" itself) plus "e42"; null or empty requests every event.
     */
    public void reqEvents(boolean fromServer, String nameOrIds) {
        EventsClient client = getClient();
        if (null == client) {
            return;
        }

        // Requested event ids
        List<String> evtIds = new ArrayList<String>();

        // Parse and convert each event name to event id
        String [] eids = null;
        if (nameOrIds != null && nameOrIds.length() > 0)
            eids = nameOrIds.split(",");

        if (eids != null ) {
            for (String eid : eids) {
                evtIds.add(findEventId(eid));
            }
        }

        Task<List<Event>> task = null;
        // No parsed entries selects the unfiltered query; any entry switches to the by-ids query.
        if (0 == evtIds.size()) {
            task = client.getEventList(fromServer);
        } else {
            String [] evtIdArray = evtIds.toArray(new String [evtIds.size()]);
            task = client.getEventListByIds(fromServer, evtIdArray);
        }

        task.addOnSuccessListener(new OnSuccessListener<List<Event>>() {
            @Override
            public void onSuccess(List<Event> data) {
                // Both callbacks pass 1 as the first argument; the second is 0 here and 1 in
                // onFailure.
                HMSResult rst = HMSResult.createEventResult(1, 0);
                rst.jsonInfo = listEvent2Json(data);
                sendToNative(rst);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, HMSResult.createEventResult(1, 1));
            }
        });
    }

    /**
     * Builds {"events":[...]} with one object per event, the player converted by
     * HMSUtils.player2Json; null or empty input gives "{}", and a JSONException gives an empty
     * string.
     */
    private String listEvent2Json(List<Event> events) {
        String jsonStr = "{}";
        if (null == events || 0 == events.size()) {
            return jsonStr;
        }

        try {
            JSONObject obj = new JSONObject();
            JSONArray evts = new JSONArray();
            for (Event event : events) {
                JSONObject evt = new JSONObject();
                evt.put("eventId", event.getEventId());
                evt.put("name", event.getName());
                evt.put("value", event.getValue());
                evt.put("description", event.getDescription());
                evt.put("describeContents", event.describeContents());
                evt.put("localeValue", event.getLocaleValue());
                evt.put("thumbnailUri", event.getThumbnailUri());
                evt.put("isVisible", event.isVisible());
                evt.put("gamePlayer", HMSUtils.player2Json(event.getGamePlayer()));
                evts.put(evt);
            }

            obj.put("events", evts);
            jsonStr = obj.toString();
        } catch (JSONException e) {
            jsonStr = "";
        }

        return jsonStr;
    }

    /**
     * While mHWId is null this logs and returns null, which every caller treats as a silent no-op.
     */
    private EventsClient getClient() {
        if (null == mClient) {
            if (null == mHWId) {
                logd(TAG, "hwid is null, not login?");
                return null;
            }
            mClient = Games.getEventsClient(getActivity(), mHWId);
        }
        return mClient;
    }

    /**
     * Trims the input, then returns the configured id when it matches a name, otherwise the
     * trimmed input, e.g. " e42" becomes "e42".
     */
    private String findEventId(String nameOrId) {
        nameOrId = nameOrId.trim();
        if (mEventMap.containsKey(nameOrId)) {
            return mEventMap.get(nameOrId).id;
        }
        return nameOrId;
    }

}
