// Stand-in for Huawei Game Service (not the real SDK): one game event and the total reported for it.
package com.huawei.hms.jos.games.event;

import android.net.Uri;

import com.huawei.hms.jos.games.player.Player;

public class Event {
    private final String eventId;
    private final long value;
    private final Player player;

    public Event(String eventId, long value, Player player) {
        this.eventId = eventId;
        this.value = value;
        this.player = player;
    }

    public String getEventId() { return eventId; }
    public String getName() { return eventId; }
    public long getValue() { return value; }
    public String getLocaleValue() { return String.valueOf(value); }
    public String getDescription() { return ""; }
    public int describeContents() { return 0; }
    public Uri getThumbnailUri() { return null; }
    public boolean isVisible() { return true; }
    public Player getGamePlayer() { return player; }
}
