// Stand-in for Phunware Location Messaging (not the real SDK): a geozone of the app's campaigns.
package com.phunware.locationmessaging.entities;

public class Geozone {
    private final long id;
    private final String name;
    private final String locationCode;
    private final boolean inside;
    private final boolean monitored;

    public Geozone(long id, String name, String locationCode, boolean inside, boolean monitored) {
        this.id = id;
        this.name = name;
        this.locationCode = locationCode;
        this.inside = inside;
        this.monitored = monitored;
    }

    public long id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String locationCode() {
        return locationCode;
    }

    public boolean isInside() {
        return inside;
    }

    public boolean isMonitored() {
        return monitored;
    }

    @Override
    public String toString() {
        return "Geozone{id=" + id + ", name=" + name + ", code=" + locationCode + "}";
    }
}
