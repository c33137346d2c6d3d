// Stand-in for Google Play Games services' Snapshot (not the real SDK): an opened copy of a saved
// game, with the version it was opened at.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final SnapshotMetadata metadata;
    final SnapshotContents contents;
    final int version;

    Snapshot(SnapshotMetadata metadata, byte[] bytes, int version) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
        this.version = version;
    }

    public SnapshotMetadata getMetadata() { return metadata; }
    public SnapshotContents getSnapshotContents() { return contents; }
}
