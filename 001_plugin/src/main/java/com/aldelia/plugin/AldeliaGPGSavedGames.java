/*
 * Connects Google Play Games snapshot storage to native code through NativeBridge. The load, save,
 * delete and listing calls each start a new thread that checks the shared _apiClient and then
 * issues an asynchronous Snapshots load or open. Results come back as SGEvent objects emitted on
 * the GPGSavedGames channel. Loads list snapshot metadata, then open each matching snapshot and
 * read it. Saves open the snapshot, creating it if missing, and pass the result through
 * processSnapshotOpenResult, which settles conflicts by newest timestamp, before writing and
 * committing. A missing or disconnected client yields an event of the requested type with an error
 * text instead.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.aldelia.jnibridge.NativeBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every snapshot call uses _apiClient from AldeliaGPGBase. It is read without locking both on the
 * worker threads started here and inside the result callbacks.
 */
public class AldeliaGPGSavedGames extends AldeliaGPGBase {

  private static final String TAG = "AldeliaGPGSavedGame";
  /**
   * Channel name passed to every NativeBridge.emit in this class, so the native listener must be
   * registered under this exact string.
   */
  private static final String NB_PLUGIN_SAVEDGAMES = "GPGSavedGames";

  /**
   * Payload emitted to the native side. Its fields are public and the callbacks fill them in after
   * construction, so only type, name, data and error are guaranteed non-null. deviceName, bytes
   * and names stay null unless an Info load or the name listing sets them.
   */
  public static class SGEvent {
    public int                  type;
    public String               name;
    public String               data;
    public String               deviceName;
    public long                 lastModifyTimestamp;
    public byte[]               bytes;
    public String               error;
    public String[]             names;

    /**
     * Event type codes. Save events echo the requested key, and load events carry the snapshot
     * unique name.
     */
    public static final int EVT_LOAD          = 0;
    public static final int EVT_SAVE          = 1;
    public static final int EVT_LOAD_NEW      = 3;
    public static final int EVT_SAVE_NEW      = 4;
    public static final int EVT_LOAD_FINISH   = 5;
    public static final int EVT_NAMES         = 6;

    /**
     * Replaces a null name, data or error with an empty string, so an empty error means success.
     * For example, new SGEvent(EVT_LOAD, key, null, null) yields data "" and error "".
     */
    public SGEvent(int type, String name, String data, String error) {
      this.type = type;
      this.name = name;
      this.data = data;
      this.error = error;
      if( null == this.name)
        this.name = "";
      if( null == this.data)
        this.data = "";
      if( null == this.error)
        this.error = "";
    }

    public int getType() {
      return type;
    }

    public String getName() {
      return name;
    }

    public String getData() {
      return data;
    }

    public String getError() {
      return error;
    }

    public String getDeviceName() {
      return  deviceName;
    }

    public long getLastModifyTimestamp() {
      return lastModifyTimestamp;
    }

    public byte[] getDataBytes() {
      return bytes;
    }

    public String[] getNames() {
      return  names;
    }

  }

  public AldeliaGPGSavedGames(Context ctx) {
    super(ctx);
  }

  /**
   * Returns true whatever the base initialisation does.
   */
  @Override
  public boolean nativeInit(JSON config) {
    super.nativeInit(config);
    return true;
  }

  /**
   * Runs the load on a fresh thread. An empty name yields one EVT_LOAD per stored snapshot.
   * Otherwise only case-insensitive matches are loaded, and no event at all is emitted when
   * nothing matches.
   */
  public void loadGameData(final String name) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        loadGameDataReal(name);
      }
    }).start();
  }

  /**
   * Runs the open, resolve, write and commit chain on a fresh thread. The outcome arrives later as
   * a single EVT_SAVE event that echoes name and data.
   */
  public void saveGameData(final String name, final String data) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        saveGameDataReal(name, data);
      }
    }).start();
  }

  /**
   * Lists snapshot metadata without forcing a reload and hands each selected unique name to
   * fetchGameData, which emits its own event.
   */
  private void loadGameDataReal(final String name) {
    if(null != _apiClient && _apiClient.isConnected()) {
      Games.Snapshots.load(_apiClient.getAPI(), false).setResultCallback(
              new ResultCallback<Snapshots.LoadSnapshotsResult>() {
                @Override
                public void onResult(@NonNull Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
                  for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots()) {
                    // An empty name acts as a wildcard. A non-empty name selects every snapshot
                    // whose unique name equals it ignoring case.
                    if( 0 == name.length()) {
                      fetchGameData(m.getUniqueName());
                    } else if (name.equalsIgnoreCase(m.getUniqueName())) {
                      fetchGameData(m.getUniqueName());
                    }
                  }
                }
              }
      );
    } else {
      AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
      onAPIClientNotConnected(SGEvent.EVT_LOAD);
    }
  }

  /**
   * Opens the snapshot with create-if-missing set, so an unknown key can come back as an empty
   * snapshot rather than an error. Its contents are decoded as UTF-8 into evt.data. On failure
   * data stays "" and error holds "failed:" plus the exception text or the status code.
   */
  private void fetchGameData(final String key) {
    if(null != _apiClient && _apiClient.isConnected()) {
      Games.Snapshots.open(_apiClient.getAPI(), key, true)
              .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                  SGEvent evt = new SGEvent(SGEvent.EVT_LOAD, key, "", "");
                  if( openSnapshotResult.getStatus().isSuccess() ) {
                        Snapshot snapshot = openSnapshotResult.getSnapshot();
                        try {
                          byte[] saveGameData = snapshot.getSnapshotContents().readFully();
                          evt.data = new String(saveGameData, "UTF-8");
                        } catch (IOException e) {
                          evt.error = "failed:" + e.toString();
                        }
                        // The snapshot was only read, so it is released with discardAndClose and
                        // no commit happens.
                        Games.Snapshots.discardAndClose(_apiClient.getAPI(), snapshot);
                  } else {
                    evt.error = "failed:" + openSnapshotResult.getStatus().getStatusCode();
                  }
                  NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                }
              });
    } else {
      AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
      onAPIClientNotConnected(SGEvent.EVT_LOAD);
    }
  }

  /**
   * Chain: open with create-if-missing, let processSnapshotOpenResult settle any conflict, then
   * classify the final status. Only the write branch reaches commitAndClose, and each branch emits
   * exactly one EVT_SAVE event.
   */
  private void saveGameDataReal(final String key, final String val) {
    if(null != _apiClient && _apiClient.isConnected()) {
      Games.Snapshots.open(_apiClient.getAPI(), key, true)
              .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                  processSnapshotOpenResult(openSnapshotResult, 0, new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                      int status = openSnapshotResult.getStatus().getStatusCode();
                      // Only 0 and 4002 lead to a write, and 4004 is the unresolved conflict. Any
                      // other status is reported as a failed save.
                      if (status == 0 ||
                              status == 4002) {
                        Snapshot snapshot = openSnapshotResult.getSnapshot();
                        if (null == snapshot) {
                          NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                                  new SGEvent(SGEvent.EVT_SAVE, key, val, "failed: can't open snapshot"));
                          return;
                        }
                        // Writes the string's bytes into the opened snapshot's contents before the
                        // commit below.
                        snapshot.getSnapshotContents().writeBytes(val.getBytes());

                        // Save the snapshot.
                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .fromMetadata(snapshot.getMetadata())
                                .build();
                        // The metadata change is copied unchanged from the snapshot, so the commit
                        // stores the new contents without editing the description or other
                        // metadata. A failed commit reports "failed:" plus the status text.
                        Games.Snapshots.commitAndClose(_apiClient.getAPI(), snapshot, metadataChange)
                                .setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
                                  @Override
                                  public void onResult(@NonNull Snapshots.CommitSnapshotResult commitSnapshotResult) {
                                    SGEvent evt = new SGEvent(SGEvent.EVT_SAVE, key, val, "");
                                    if (!commitSnapshotResult.getStatus().isSuccess()) {
                                      evt.error = "failed:" + commitSnapshotResult.getStatus().toString();
                                    }
                                    android.util.Log.d(TAG, "save game success");
                                    NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                                  }
                                });
                      } else if (status == 4004) {
                        // Status 4004 can only get this far once processSnapshotOpenResult has
                        // already run three resolutions and the last result is still a conflict.
                        android.util.Log.d(TAG, "process conflict failed");
                        NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                                new SGEvent(SGEvent.EVT_SAVE, key, val, "failed: process snapshot conflict failed"));
                      } else {
                        NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                                new SGEvent(SGEvent.EVT_SAVE, key, val, "failed:" + status));
                      }
                    }
                  });
                }
              });
    } else {
      AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
      onAPIClientNotConnected(SGEvent.EVT_SAVE);
    }
  }

  /**
   * Does not remove the snapshot. It overwrites it with an empty string, so the name still appears
   * in fetchGameDataNames and a later load returns data "". The outcome is reported as EVT_SAVE.
   */
  public void deleteGameData(String key) {
    saveGameData(key, "");
  }

  /**
   * Recursively resolves conflicts (status 4004) and passes every other status straight to cb,
   * failures included, leaving the classification to the caller. retryCount is the number of
   * resolutions already run for this open.
   */
  private void processSnapshotOpenResult(final Snapshots.OpenSnapshotResult result, final int retryCount, final ResultCallback<Snapshots.OpenSnapshotResult> cb) {
    // retry is the count after the resolution about to be issued. A first conflict, called with 0,
    // resolves with retry 1, and a third chained conflict resolves with retry 3.
    int retry = retryCount + 1;
    int status = result.getStatus().getStatusCode();
    if (status == 4004) {
      Snapshot mResolvedSnapshot;
      Snapshot mSnapshot = result.getSnapshot();
      Snapshot mConflictSnapshot = result.getConflictingSnapshot();

      // Resolve the conflict
      if (mSnapshot.getMetadata().getLastModifiedTimestamp() <
              mConflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
        mResolvedSnapshot = mConflictSnapshot;
      } else {
        mResolvedSnapshot = mSnapshot;
      }
      // The conflict id ties the chosen snapshot to this conflict. The call returns a fresh open
      // result, which may itself be another conflict.
      Games.Snapshots.resolveConflict(_apiClient.getAPI(), result.getConflictId(), mResolvedSnapshot)
              .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                  // retry counts completed resolutions. After the third one, cb receives this
                  // resolution's result: a conflict still left takes the caller's conflict branch.
                  if( retry < 3) {
                    processSnapshotOpenResult(openSnapshotResult, retry, cb);
                  } else {
                    cb.onResult(openSnapshotResult);
                  }
                }
              });
    } else {
      // A non-conflict result is forwarded unchanged, so cb sees the original status code and
      // snapshot.
      cb.onResult(result);
    }
  }

  /**
   *
   * @param name game data name, empty for all
   * SGEvent.EVT_LOAD_NEW  -  get game data info
   * SGEvent.EVT_LOAD_FINISH  -  finish get all of game data info
   */
  public void getGameDataInfo(final String name) {
    // Emits one EVT_LOAD_NEW per matching snapshot, carrying raw bytes, device name and a
    // timestamp in seconds. It then emits EVT_LOAD_FINISH once every opened snapshot has reported,
    // tracked through statusMap, which getGameDataContent shares across all the callbacks.
    new Thread(new Runnable() {
      @Override
      public void run() {
        if(null != _apiClient && _apiClient.isConnected()) {
          Games.Snapshots.load(_apiClient.getAPI(), false).setResultCallback(
                  new ResultCallback<Snapshots.LoadSnapshotsResult>() {
                    @Override
                    public void onResult(@NonNull Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
                      // Each selected key is stored as false before its open is issued and set to
                      // true in its callback. If keys A and B are both registered and A reports
                      // first, B is still false and nothing finishes; B's callback then finds
                      // every entry true and emits EVT_LOAD_FINISH.
                      Map<String, Boolean> statusMap = new HashMap<String, Boolean>();
                      // With no snapshots stored, only the finish event is sent. A non-empty name
                      // that matches nothing sends neither a content nor a finish event.
                      if( 0 == loadSnapshotsResult.getSnapshots().getCount()) {
                        NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(SGEvent.EVT_LOAD_FINISH, "", "", ""));
                        return;
                      }
                      for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots()) {
                        if( 0 == name.length()) {
                          getGameDataContent(m.getUniqueName(), statusMap);
                        } else if (name.equalsIgnoreCase(m.getUniqueName())) {
                          getGameDataContent(m.getUniqueName(), statusMap);
                        }
                      }
                    }
                  }
          );
        } else {
          AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
          onAPIClientNotConnected(SGEvent.EVT_LOAD_NEW);
        }
      }
    }).start();
  }

  /**
   *
   * @param name game data name
   * @param data game data
   */
  public void saveGameDataInfo(final String name, final byte[] data) {
    // Byte-array counterpart of saveGameData, with the same open, resolve, write and commit chain.
    // It emits EVT_SAVE_NEW with data always "", since the payload is not echoed, and it adds a
    // catch for IllegalStateException.
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (null != _apiClient && _apiClient.isConnected()) {
          try {
            Games.Snapshots.open(_apiClient.getAPI(), name, true)
                    .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                      @Override
                      public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                        processSnapshotOpenResult(openSnapshotResult, 0, new ResultCallback<Snapshots.OpenSnapshotResult>() {
                          @Override
                          public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                            int status = openSnapshotResult.getStatus().getStatusCode();
                            if (status == 0 ||
                                    status == 4002) {
                              Snapshot snapshot = openSnapshotResult.getSnapshot();
                              if (null == snapshot) {
                                NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                                        new SGEvent(SGEvent.EVT_SAVE_NEW, name, "", "failed: can't open snapshot"));
                                return;
                              }

                              // The caller's array is written as is, with no text encoding step.
                              snapshot.getSnapshotContents().writeBytes(data);

                              // Save the snapshot.
                              SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                      .fromMetadata(snapshot.getMetadata())
                                      .build();
                              Games.Snapshots.commitAndClose(_apiClient.getAPI(), snapshot, metadataChange)
                                      .setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
                                        @Override
                                        public void onResult(@NonNull Snapshots.CommitSnapshotResult commitSnapshotResult) {
                                          SGEvent evt = new SGEvent(SGEvent.EVT_SAVE_NEW, name, "", "");
                                          if (!commitSnapshotResult.getStatus().isSuccess()) {
                                            evt.error = "failed:" + commitSnapshotResult.getStatus().toString();
                                          }
                                          NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                                        }
                                      });
                            } else if (status == 4004) {
                              NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                                      new SGEvent(SGEvent.EVT_SAVE_NEW, name, "", "failed: process snapshot conflict failed"));
                            } else {
                              NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                                      new SGEvent(SGEvent.EVT_SAVE_NEW, name, "", "failed:" + status));
                            }
                          }
                        });
                      }
                    });
          } catch (IllegalStateException e) {
            // Only an exception thrown while issuing the open on this worker thread is caught
            // here. Exceptions inside the later callbacks run outside this try.
            NativeBridge.emit(NB_PLUGIN_SAVEDGAMES,
                    new SGEvent(SGEvent.EVT_SAVE_NEW, name, "", "failed:" + e.toString()));
          }
        } else {
          AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
          onAPIClientNotConnected(SGEvent.EVT_SAVE_NEW);
        }
      }
    }).start();
  }

  /**
   * Has no connection check of its own and relies on getGameDataInfo having checked _apiClient
   * first. A null statusMap skips the completion tracking, so no EVT_LOAD_FINISH is sent.
   */
  private void getGameDataContent(final String key, final Map<String, Boolean> statusMap) {
    if( null != statusMap) {
      statusMap.put(key, false);
    }
    Games.Snapshots.open(_apiClient.getAPI(), key, true)
            .setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
              @Override
              public void onResult(@NonNull Snapshots.OpenSnapshotResult openSnapshotResult) {
                SGEvent evt = new SGEvent(SGEvent.EVT_LOAD_NEW, key, "", "");
                if( openSnapshotResult.getStatus().isSuccess() ) {
                  Snapshot snapshot = openSnapshotResult.getSnapshot();
                  try {
                    // Converts milliseconds to seconds with integer division, so 5000 becomes 5
                    // and 1999 becomes 1.
                    evt.lastModifyTimestamp = snapshot.getMetadata().getLastModifiedTimestamp() / 1000L;
                    evt.deviceName = snapshot.getMetadata().getDeviceName();
                    evt.bytes = snapshot.getSnapshotContents().readFully();
                  } catch (IOException e) {
                    evt.error = "failed:" + e.toString();
                  }
                  // Released without committing, because this path only reads.
                  Games.Snapshots.discardAndClose(_apiClient.getAPI(), snapshot);
                } else {
                  evt.error = "failed:" + openSnapshotResult.getStatus().getStatusCode();
                }
                NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                // The event for this key is emitted before the map is updated, so the native side
                // receives the last snapshot's content before EVT_LOAD_FINISH.
                if( null != statusMap) {
                  statusMap.put(key, true);
                  boolean finish = true;
                  // A single key still false means another open has not reported yet, so the scan
                  // stops early and no finish event is sent.
                  for (String key : statusMap.keySet()) {
                    if (!statusMap.get(key)) {
                      finish = false;
                      break;
                    }
                  }
                  if (finish) {
                    NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(SGEvent.EVT_LOAD_FINISH, "", "", ""));
                  }
                }
              }
            });
  }

  /**
   * Emits exactly one EVT_NAMES event listing every snapshot unique name in load order. If no
   * snapshots exist, the array is empty rather than null.
   */
  public void fetchGameDataNames() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        if(null != _apiClient && _apiClient.isConnected()) {
          Games.Snapshots.load(_apiClient.getAPI(), false).setResultCallback(
                  new ResultCallback<Snapshots.LoadSnapshotsResult>() {
                    @Override
                    public void onResult(@NonNull Snapshots.LoadSnapshotsResult loadSnapshotsResult) {
                      List<String> nameList = new ArrayList<String>();
                      for (SnapshotMetadata m : loadSnapshotsResult.getSnapshots()) {
                        nameList.add(m.getUniqueName());
                      }
                      SGEvent evt = new SGEvent(SGEvent.EVT_NAMES, "", "", "");
                      evt.names = nameList.toArray(new String[0]);
                      NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, evt);
                    }
                  }
          );
        } else {
          AldeliaLog.d("AldeliaPlay", "Submit score w/o api client.");
          onAPIClientNotConnected(SGEvent.EVT_NAMES);
        }
      }
    }).start();
  }

  @Override
  public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
    return true;
  }

  /**
   * Name and data are left empty, so the native side can only tell which request failed from the
   * type code.
   */
  protected void onAPIClientNotConnected(int type) {
    NativeBridge.emit(NB_PLUGIN_SAVEDGAMES, new SGEvent(type, "", "", "GoogleApiClient is not connected yet."));
  }

}
