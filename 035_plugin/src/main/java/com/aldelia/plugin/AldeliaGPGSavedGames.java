/*
 * Bridges a game's save and load requests to Google Play Games snapshots and reports each outcome
 * as an SGEvent sent through NativeBridge.emit under one plugin name. Each public request starts a
 * new thread that checks the inherited _apiClient and then issues an asynchronous Snapshots call.
 * The chain continues in nested result callbacks: open, then conflict resolution through
 * processSnapshotOpenResult, then commit or read. Two channels exist: a string one
 * (loadGameData/saveGameData, events 0 and 1) and a byte one with metadata
 * (getGameDataInfo/saveGameDataInfo, events 3 and 4).
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.aldelia.jnibridge.NativeBridge;

import java.io.IOException;

public class AldeliaGPGSavedGames extends AldeliaGPGBase
{
    /**
     * Result record passed to the native side. The event type tells which fields carry meaning:
     * deviceName, lastModifyTimestamp and bytes are filled only by getGameDataContent, and
     * otherwise stay null or 0.
     */
    public static class SGEvent
    {
        public static final int EVT_LOAD = 0;
        public static final int EVT_SAVE = 1;
        public static final int EVT_LOAD_NEW = 3;
        public static final int EVT_SAVE_NEW = 4;
        public int type;
        public String name;
        public String data;
        public String error;
        public String deviceName;
        public long lastModifyTimestamp;
        public byte[] bytes;

        /**
         * Turns null name, data and error into "", so the receiver can read those three without
         * null checks. An empty error means success, and every failure path writes a text starting
         * with "failed:" or the not-connected message.
         */
        public SGEvent(int type, String name, String data, String error)
        {
            this.type = type;
            this.name = name;
            this.data = data;
            this.error = error;
            if (null == this.name)
            {
                this.name = "";
            }
            if (null == this.data)
            {
                this.data = "";
            }
            if (null == this.error)
            {
                this.error = "";
            }
        }

        public int getType(){
            return type;
        }
        public String getName(){
            return name;
        }
        public String getData(){
            return data;
        }
        public String getError(){
            return error;
        }
        public String getDeviceName(){
            return deviceName;
        }
        public long getLastModifyTimestamp(){
            return lastModifyTimestamp;
        }
        public byte[] getDataBytes(){
            return  bytes;
        }
    }

    private static final String TAG = "AldeliaGPGSavedGame";
    /**
     * Plugin name given to every NativeBridge.emit call in this class, so all four event types
     * share one channel and are told apart by SGEvent.type.
     */
    private static final String NB_PLUGIN_SAVEDGAMES = "GPGSavedGames";

    public AldeliaGPGSavedGames(Context ctx)
    {
        super(ctx);
    }

    /**
     * Returns true whatever the base initialisation does, and ignores config beyond passing it to
     * the base class.
     */
    public boolean nativeInit(JSON config)
    {
        super.nativeInit(config);
        return true;
    }

    /**
     * Returns at once. The worker thread only starts the request, and the result comes later as
     * one EVT_LOAD event per matching snapshot, possibly none. Separate calls run on separate
     * threads, so nothing in this class orders their events.
     */
    public void loadGameData(final String name)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGameDataReal(name);
            }
        }).start();
    }

    public void saveGameData(final String name, final String data)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveGameDataReal(name, data);
            }
        }).start();
    }

    /**
     * Lists snapshot metadata and reads each entry whose unique name matches. An empty name reads
     * every snapshot. A name that matches nothing emits no event at all, so the caller gets no
     * reply. A null name throws inside the callback at name.length().
     */
    private void loadGameDataReal(final String name)
    {
        if (null == _apiClient || !_apiClient.isConnected()) {
            AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
            onAPIClientNotConnected(SGEvent.EVT_LOAD);
            return;
        }

        // The false argument asks Play Games not to force a reload, so the listing may come from
        // its cache.
        Games.Snapshots.load(_apiClient.getAPI(), false).setResultCallback(new ResultCallback<Snapshots.LoadSnapshotsResult>() {
            @Override
            public void onResult(@NonNull Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
                for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots())
                {
                    // Matching ignores case, so "Slot1" also selects a snapshot named "slot1", and
                    // the event then carries the stored spelling.
                    if (0 == name.length()) {
                        fetchGameData(m.getUniqueName());
                    } else if (name.equalsIgnoreCase(m.getUniqueName())) {
                        fetchGameData(m.getUniqueName());
                    }
                }
            }
        });
    }

    /**
     * Opens one snapshot and emits a single EVT_LOAD event holding its contents decoded as UTF-8
     * text. An open that fails and a read that fails are both reported in error, with data left as
     * "".
     */
    private void fetchGameData(final String key)
    {
        if (null == _apiClient || !_apiClient.isConnected()) {
            AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
            onAPIClientNotConnected(SGEvent.EVT_LOAD);
            return;
        }

        Games.Snapshots.open(_apiClient.getAPI(), key, true).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
            @Override
            public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                // The event is built before the status is known, so both branches only fill in
                // data or error and share the single emit at the end.
                SGEvent evt = new SGEvent(SGEvent.EVT_LOAD, key, "", "");

                if (openSnapshotResult.getStatus().isSuccess())
                {
                    Snapshot snapshot = openSnapshotResult.getSnapshot();

                    try {
                        byte[] saveGameData = snapshot.getSnapshotContents().readFully();
                        evt.data = new String(saveGameData, "UTF-8");
                    } catch (IOException e) {
                        evt.error = "failed:" + e.toString();
                    }
                    // The snapshot was opened only for reading, so it is released without a commit
                    // and its stored contents stay unchanged.
                    Games.Snapshots.discardAndClose(_apiClient.getAPI(), snapshot);
                } else {
                    evt.error = "failed:" + openSnapshotResult.getStatus().getStatusCode();
                }
                NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
            }
        });
    }

    /**
     * Writes val into the snapshot named key, creating it if absent. It first lets
     * processSnapshotOpenResult settle conflicts, then commits, and emits exactly one EVT_SAVE
     * event whose data echoes val.
     */
    private void saveGameDataReal(final String key, final String val)
    {
        if (null == _apiClient || !_apiClient.isConnected()) {
            AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
            onAPIClientNotConnected(SGEvent.EVT_SAVE);
            return;
        }

        Games.Snapshots.open(_apiClient.getAPI(), key, true).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
            @Override
            public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                // The inner callback receives either the first open result, when there is no
                // conflict, or a result after one to three conflict resolutions.
                processSnapshotOpenResult(openSnapshotResult, 0, new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                        int status = openSnapshotResult.getStatus().getStatusCode();
                        // 0: ok, 4002: contents unavailable, 4004: unresolved conflict
                        if (status == 0 ||
                            status == 4002)
                        {
                            Snapshot snapshot = openSnapshotResult.getSnapshot();

                            // String.getBytes() encodes with the platform default charset, while
                            // fetchGameData decodes with UTF-8. Writing replaces the whole
                            // contents, so val becomes the complete saved state.
                            snapshot.getSnapshotContents().writeBytes(val.getBytes());

                            // Copies the snapshot's existing metadata unchanged, so the commit
                            // alters only the contents.
                            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        		.fromMetadata(snapshot.getMetadata())
                        		.build();

                            Games.Snapshots.commitAndClose(_apiClient.getAPI(), snapshot,
                                metadataChange).setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
                                @Override
                                public void onResult(@NonNull Snapshots.CommitSnapshotResult commitSnapshotResult) {
                                SGEvent evt = new SGEvent(SGEvent.EVT_SAVE, key, val, "");
                                    if (!commitSnapshotResult.getStatus().isSuccess())
                                    {
                                        evt.error = "failed:" + (commitSnapshotResult.getStatus().toString());
                                    }
                                    Log.d(TAG, "save game success");
                                    NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                                }
                            });
                        } else
                        if (status == 4004)
                        {
                            Log.d(TAG, "process conflict failed");
                            // Reached when conflicts were still present after the resolution
                            // attempts in processSnapshotOpenResult ran out.
                            NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(
                                    SGEvent.EVT_SAVE, key, val, "failed: process snapshot conflict failed"));
                        } else {
                            NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(
                                    SGEvent.EVT_SAVE, key, val, "failed:" + status));
                        }
                    }
                });
            }
        });
    }

    /**
     * Deleting writes an empty string, so the snapshot remains but with empty contents, and the
     * caller receives an EVT_SAVE event, not a separate delete type.
     */
    public void deleteGameData(final String key)
    {
        saveGameData(key, "");
    }

    /**
     * Resolves conflict status 4004 by recursing through resolveConflict. retryCount counts the
     * resolutions already done, and cb is invoked exactly once on every path. Any status other
     * than 4004 is passed straight to cb.
     */
    private  void processSnapshotOpenResult(final Snapshots.OpenSnapshotResult result, final int retryCount,
                                            final ResultCallback<Snapshots.OpenSnapshotResult> cb)
    {
        // Trace: the first call has retryCount 0, so retry is 1. Conflicts on every open give
        // resolutions with retry 1, 2 and 3. On the third, 3 < 3 fails, and cb gets the
        // still-conflicting result, so the caller sees 4004.
        final int retry = retryCount + 1;
        int status = result.getStatus().getStatusCode();

        // 4004: snapshot conflict, resolve by keeping the most recently modified one
        if (status == 4004)
        {
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // The newer side wins, judged by last-modified time in milliseconds. On equal
            // timestamps the snapshot from the open result is kept, not the conflicting one.
            Snapshot mResolvedSnapshot = snapshot;
            if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp())
            {
                mResolvedSnapshot = conflictSnapshot;
            }

            // Resolving can itself report a new conflict when another device wrote in the
            // meantime, which is why its result goes back through this method.
            Games.Snapshots.resolveConflict(_apiClient.getAPI(), result.getConflictId(), mResolvedSnapshot)
            .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {

                    if (retry < 3) {
                        processSnapshotOpenResult(openSnapshotResult, retry, cb);
                    } else {
                        // This passes the result given to this call, which had status 4004, not
                        // the result of the latest resolution.
                        cb.onResult(result);
                    }
                }
            });
        } else {
            cb.onResult(result);
        }
    }

    /**
     * Byte-channel counterpart of loadGameData. It uses the same case-insensitive matching and the
     * same empty-name rule, and emits one EVT_LOAD_NEW event per match with raw bytes, device name
     * and modification time.
     */
    public void getGameDataInfo(final String name)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == _apiClient || !_apiClient.isConnected()) {
                    AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
                    onAPIClientNotConnected(SGEvent.EVT_LOAD_NEW);
                    return;
                }

                // Unlike loadGameDataReal, the connection check runs only once, on the worker
                // thread. getGameDataContent uses _apiClient without checking it again.
                Games.Snapshots.load(_apiClient.getAPI(), false).setResultCallback(new ResultCallback<Snapshots.LoadSnapshotsResult>() {
                    @Override
                    public void onResult(@NonNull Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
                        for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots()) {
                            if (0 == name.length()) {
                                getGameDataContent(m.getUniqueName());
                            } else if (name.equalsIgnoreCase(m.getUniqueName())) {
                                getGameDataContent(m.getUniqueName());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Byte-channel counterpart of saveGameData. It writes data unencoded, and its EVT_SAVE_NEW
     * event leaves data as "" because the payload is binary.
     */
    public void saveGameDataInfo(final String name, final byte[] data)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == _apiClient || !_apiClient.isConnected()) {
                    AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
                    onAPIClientNotConnected(SGEvent.EVT_SAVE_NEW);
                    return;
                }

                Games.Snapshots.open(_apiClient.getAPI(), name, true).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                        processSnapshotOpenResult(openSnapshotResult, 0, new ResultCallback<Snapshots.OpenSnapshotResult>() {
                            @Override
                            public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                                int status = openSnapshotResult.getStatus().getStatusCode();
                                // 0: ok, 4002: contents unavailable, 4004: unresolved conflict
                                if (status == 0 ||
                                        status == 4002)
                                {
                                    Snapshot snapshot = openSnapshotResult.getSnapshot();

                                    // The array is written as given. An empty array leaves the
                                    // snapshot with empty contents.
                                    snapshot.getSnapshotContents().writeBytes(data);

                                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                            .fromMetadata(snapshot.getMetadata())
                                            .build();

                                    Games.Snapshots.commitAndClose(_apiClient.getAPI(), snapshot,
                                            metadataChange).setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
                                        @Override
                                        public void onResult(@NonNull Snapshots.CommitSnapshotResult commitSnapshotResult) {
                                            SGEvent evt = new SGEvent(SGEvent.EVT_SAVE_NEW, name, "", "");
                                            if (!commitSnapshotResult.getStatus().isSuccess())
                                            {
                                                evt.error = "failed:" + (commitSnapshotResult.getStatus().toString());
                                            }
                                            NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                                        }
                                    });
                                } else
                                if (status == 4004)
                                {
                                    // Same exhausted-conflict outcome as in saveGameDataReal, with
                                    // no log line here.
                                    NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(
                                            SGEvent.EVT_SAVE_NEW, name, "", "failed: process snapshot conflict failed"));
                                } else {
                                    NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(
                                            SGEvent.EVT_SAVE_NEW, name, "", "failed:" + status));
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Reads one snapshot for the byte channel and emits one EVT_LOAD_NEW event. If the read
     * throws, the metadata fields set before it stay filled, and bytes stays null.
     */
    private void getGameDataContent(final String key)
    {
        Games.Snapshots.open(_apiClient.getAPI(), key, true).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
            @Override
            public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                SGEvent evt = new SGEvent(SGEvent.EVT_LOAD_NEW, key, "", "");

                if (openSnapshotResult.getStatus().isSuccess())
                {
                    Snapshot snapshot = openSnapshotResult.getSnapshot();

                    try {
                        // Converts milliseconds to whole seconds by integer division, so 1699 ms
                        // becomes 1 s.
                        evt.lastModifyTimestamp = (snapshot.getMetadata().getLastModifiedTimestamp()) / 1000;
                        evt.deviceName = snapshot.getMetadata().getDeviceName();
                        evt.bytes = snapshot.getSnapshotContents().readFully();
                    } catch (IOException e) {
                        evt.error = "failed:" + e.toString();
                    }
                    Games.Snapshots.discardAndClose(_apiClient.getAPI(), snapshot);
                } else {
                    evt.error = "failed:" + openSnapshotResult.getStatus().getStatusCode();
                }
                NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
            }
        });
    }

    /**
     * Ignores every request and response code and always reports the activity result as handled.
     */
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        return true;
    }

    /**
     * Emits a failure event of the given type with an empty name. Receivers therefore cannot tell
     * which named request failed, only which operation kind.
     */
    protected void onAPIClientNotConnected(int type) {
    	NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(type, "", "", "GoogleApiClient is not connected yet."));
    }
}
