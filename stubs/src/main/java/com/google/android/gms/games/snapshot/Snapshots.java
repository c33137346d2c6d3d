// Stand-in for Google Play Games services' Snapshots API (not the real SDK): saved games kept in memory.
// A commit of a snapshot opened before another commit of the same name is queued as a conflict; an
// open then reports STATUS_SNAPSHOT_CONFLICT (4004) with the oldest queued one, and resolveConflict
// stores the snapshot it is given and reports the next queued conflict, if any.
package com.google.android.gms.games.snapshot;

import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Snapshots {
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

    private static final Map<String, Snapshot> saved = new LinkedHashMap<>();
    private static final Map<String, Deque<Snapshot>> conflicts = new HashMap<>();

    public static class LoadSnapshotsResult implements Result {
        private final List<SnapshotMetadata> metadata;

        LoadSnapshotsResult(List<SnapshotMetadata> metadata) {
            this.metadata = metadata;
        }

        public AbstractDataBuffer<SnapshotMetadata> getSnapshots() {
            return new AbstractDataBuffer<>(metadata);
        }

        @Override
        public Status getStatus() {
            // Always succeeds here; the real load can fail, for example when the network is down.
            return new Status(0);
        }
    }

    public static class OpenSnapshotResult implements Result {
        private final int status;
        private final Snapshot snapshot;
        private final Snapshot conflicting;

        OpenSnapshotResult(int status, Snapshot snapshot, Snapshot conflicting) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflicting = conflicting;
        }

        public Snapshot getSnapshot() { return snapshot; }
        public Snapshot getConflictingSnapshot() { return conflicting; }
        public String getConflictId() { return snapshot.metadata.name; }

        @Override
        public Status getStatus() {
            return new Status(status);
        }
    }

    public static class CommitSnapshotResult implements Result {
        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    private static Snapshot copy(Snapshot s) {
        return new Snapshot(s.metadata, s.contents.bytes, s.version);
    }

    /** Opens the saved version of name, or reports its oldest queued conflict. Callers hold the lock. */
    private static OpenSnapshotResult openSaved(String name, boolean createIfMissing) {
        Snapshot current = saved.get(name);
        if (current == null && !createIfMissing) {
            return new OpenSnapshotResult(STATUS_SNAPSHOT_NOT_FOUND, null, null);
        }
        Snapshot opened = current == null ? new Snapshot(new SnapshotMetadata(name, 0, Build.MODEL), new byte[0], 0) : copy(current);
        Deque<Snapshot> queued = conflicts.get(name);
        if (queued != null && !queued.isEmpty()) {
            return new OpenSnapshotResult(STATUS_SNAPSHOT_CONFLICT, opened, copy(queued.peek()));
        }
        return new OpenSnapshotResult(0, opened, null);
    }

    /**
     * forceReload is ignored, since saved games live only in memory here; in the real API true
     * drops cached data and fetches from the server.
     */
    public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(client, () -> {
            List<SnapshotMetadata> metadata = new ArrayList<>();
            synchronized (saved) {
                for (Snapshot s : saved.values()) {
                    metadata.add(s.metadata);
                }
            }
            return new LoadSnapshotsResult(metadata);
        });
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
        return new PendingResult<>(client, () -> {
            synchronized (saved) {
                return openSaved(name, createIfMissing);
            }
        });
    }

    /**
     * The change is ignored: the committed metadata holds only the name, commit time and device
     * model, whereas the real API applies the change's description, cover image and played time.
     */
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        return new PendingResult<>(client, () -> {
            synchronized (saved) {
                String name = snapshot.metadata.name;
                Snapshot current = saved.get(name);
                int version = current == null ? 0 : current.version;
                Snapshot committed = new Snapshot(new SnapshotMetadata(name, System.currentTimeMillis(), Build.MODEL),
                        snapshot.contents.bytes, version + 1);
                if (snapshot.version == version) {
                    saved.put(name, committed);
                } else {
                    conflicts.computeIfAbsent(name, k -> new ArrayDeque<>()).add(committed);
                }
            }
            return new CommitSnapshotResult();
        });
    }

    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        snapshot.contents.bytes = null;
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        return new PendingResult<>(client, () -> {
            synchronized (saved) {
                conflicts.get(conflictId).poll();
                Snapshot current = saved.get(conflictId);
                int version = current == null ? 1 : current.version + 1;
                saved.put(conflictId, new Snapshot(snapshot.metadata, snapshot.contents.bytes, version));
                return openSaved(conflictId, true);
            }
        });
    }
}
