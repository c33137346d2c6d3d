// Stand-in for Google Play Games services' SnapshotMetadataChange (not the real SDK): the stand-in
// keeps no description or play time, so a change carries nothing.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final class Builder {
        /**
         * The metadata is ignored here; the real builder copies its description and played time
         * into the change.
         */
        public Builder fromMetadata(SnapshotMetadata metadata) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
