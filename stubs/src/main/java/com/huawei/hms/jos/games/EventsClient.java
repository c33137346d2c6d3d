// Stand-in for Huawei Game Service (not the real SDK): adds up the amounts reported for each event.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.event.Event;

import java.util.ArrayList;
import java.util.List;

public class EventsClient {
    private final GameData data;

    EventsClient(GameData data) {
        this.data = data;
    }

    public void grow(String eventId, int amount) {
        Event e = data.events.get(eventId);
        data.events.put(eventId, new Event(eventId, (e == null ? 0 : e.getValue()) + amount, data.player));
    }

    public Task<List<Event>> getEventList(boolean forceReload) {
        // Lists only events that grow has reported, and ignores forceReload; the real list holds
        // every configured event.
        return Task.fromResult((List<Event>) new ArrayList<>(data.events.values()));
    }

    public Task<List<Event>> getEventListByIds(boolean forceReload, String... eventIds) {
        List<Event> list = new ArrayList<>();
        for (String id : eventIds) {
            if (data.events.containsKey(id)) {
                list.add(data.events.get(id));
            }
        }
        return Task.fromResult(list);
    }
}
