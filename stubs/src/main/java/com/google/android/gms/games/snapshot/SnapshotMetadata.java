// Stand-in for Google Play Games services' SnapshotMetadata (not the real SDK).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    final String name;
    final long lastModified;
    final String deviceName;

    SnapshotMetadata(String name, long lastModified, String deviceName) {
        this.name = name;
        this.lastModified = lastModified;
        this.deviceName = deviceName;
    }

    public String getUniqueName() { return name; }
    public long getLastModifiedTimestamp() { return lastModified; }
    public String getDeviceName() { return deviceName; }
}
