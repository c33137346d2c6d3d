/*
 * Wraps the HMS games ArchivesClient so native code can create, list, update, load and delete
 * saved games, and fetch thumbnails and size limits. Each req method gets a client from getClient,
 * which needs a logged-in mHWId, and starts an asynchronous Task. Its listeners build an HMSResult
 * holding an event number and JSON or bytes, then pass it to sendToNative. Summaries returned by
 * adding, listing or picking an archive are cached by id in mArchiveSummaryExMap, and
 * reqLoadThumbnail and reqRemoveArchive only work for ids in that cache. Update and load results
 * that report a difference go through handleConflict, which re-submits the archive with higher
 * progress while a difference is reported.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.ArchivesClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.archive.Archive;
import com.huawei.hms.jos.games.archive.ArchiveDetails;
import com.huawei.hms.jos.games.archive.ArchiveSummary;
import com.huawei.hms.jos.games.archive.ArchiveSummaryUpdate;
import com.huawei.hms.jos.games.archive.OperationResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HMSArchive extends HMSBase {

    private static final String TAG = "HMSArchive";
    /**
     * Created by the first getClient call that succeeds, then reused. It stays null while mHWId is
     * null, so every req method returns without any event reaching native code.
     */
    private ArchivesClient mClient;
    private Map<String, ArchiveSummary> mArchiveSummaryMap = new HashMap<>();
    /**
     * Maps an archive id to its latest ArchiveSummary and is filled by addArchiveSummayEx. No code
     * here removes entries, so an id stays cached after a successful reqRemoveArchive.
     */
    private Map<String, ArchiveSummaryEx> mArchiveSummaryExMap = new HashMap<>();

    public HMSArchive(Context ctx) {
      super(ctx);
    }

    /**
     * Asks the client for the thumbnail size limit and reports it as event 1; failures go to
     * handleException as event 1 with code 1.
     */
    public void reqLimitThumbnailSize()
    {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      Task<Integer> thumbnailSizeTask = client.getLimitThumbnailSize();

      thumbnailSizeTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
        @Override
        public void onSuccess(Integer integer) {
          final HMSResult rst = HMSResult.createArchiveResult(1, 0);
          // The fixed locale only controls how %d is rendered; a result of 2048 gives
          // {"limitThumbnailSize": 2048 }.
          rst.jsonInfo = String.format(Locale.CHINA, "{\"limitThumbnailSize\": %d }", integer);
          sendToNative(rst);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(1, 1));
        }
      });
    }

    /**
     * Same flow as reqLimitThumbnailSize, but for the details size limit, reported as event 2
     * under the key limitDetailsSize.
     */
    public void reqLimitDetailsSize()
    {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      Task<Integer> detailSizeTask = client.getLimitDetailsSize();

      detailSizeTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
        @Override
        public void onSuccess(Integer integer) {
          final HMSResult rst = HMSResult.createArchiveResult(2, 0);
          rst.jsonInfo = String.format(Locale.CHINA, "{\"limitDetailsSize\": %d }", integer);
          sendToNative(rst);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(2, 1));
        }
      });
    }

    /**
     * Creates a new archive from a JSON string of summary fields, optional thumbnail bytes and
     * optional save data. On success it reports the new summary as event 3 and caches it so
     * thumbnail and remove requests can find it. supportCache goes straight to addArchive.
     */
    public void reqAddArchive(String saveGameInfo, byte[] bmBytes, byte[] dataBytes, boolean supportCache) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      long playedTime = 0;
      long progress = 0;
      String description = "";
      // Null or empty bmBytes give no thumbnail, and bytes that BitmapFactory cannot decode also
      // give null, so the thumbnail is just not set.
      Bitmap bm = bytes2Bitmap(bmBytes);
      String imageType = "";

      // If saveGameInfo is not valid JSON, the constructor throws and every field keeps its
      // initial value: playedTime and progress stay 0 and are still sent, and description and
      // imageType stay empty strings and are still set. Valid JSON with missing keys yields -1 or
      // null instead, and the builder steps below skip those.
      try {
        JSONObject gi = new JSONObject(saveGameInfo);
        playedTime = gi.optLong("playedTime", -1);
        progress = gi.optLong("progress", -1);
        description = gi.optString("description", null);
        imageType = gi.optString("imageType", null);
      } catch (JSONException e) {
      }

      // Only fields that were present are set, with -1 and null as the absent markers, so a played
      // time or progress of exactly -1 is never sent.
      ArchiveSummaryUpdate.Builder b = new ArchiveSummaryUpdate.Builder();
      if (-1 != playedTime) {
        b.setActiveTime(playedTime);
      }
      if (-1 != progress) {
        b.setCurrentProgress(progress);
      }
      if (null != description) {
        b.setDescInfo(description);
      }
      if (null != bm) {
        b.setThumbnail(bm);
      }
      if (null != imageType) {
        b.setThumbnailMimeType(imageType);
      }

      ArchiveSummaryUpdate archiveSummaryUpdate = b.build();

      // The details object is built empty, and save data is attached afterwards only when
      // dataBytes is non-null.
      ArchiveDetails.Builder b2 = new ArchiveDetails.Builder();
      ArchiveDetails archiveDetails = b2.build();

      if (null != dataBytes) {
        archiveDetails.set(dataBytes);
      }

      Task<ArchiveSummary> addArchiveTask = client.addArchive(archiveDetails, archiveSummaryUpdate, supportCache);

      addArchiveTask.addOnSuccessListener(new OnSuccessListener<ArchiveSummary>() {
        @Override
        public void onSuccess(ArchiveSummary archiveSummary) {
          HMSResult rst = HMSResult.createArchiveResult(3, 0);
          // archiveSummary2Json may return null; jsonInfo is then left unset, but success is still
          // reported.
          if (null != archiveSummary) {
            JSONObject json = HMSUtils.archiveSummary2Json(archiveSummary);
            if (null != json) {
              rst.jsonInfo = json.toString();
            }
          }

          sendToNative(rst);
          // A null summary is ignored by the cache helper, so only a real summary makes the new id
          // usable by reqLoadThumbnail and reqRemoveArchive.
          addArchiveSummay(archiveSummary);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(3, 1));
        }
      });

    }

    /**
     * Fetches the intent for the archive list screen and starts it with the RCArchiveShow request
     * code. The user's choice arrives later in onActivityResult, and an exception while launching
     * is reported as event 4.
     */
    public void reqShowArchives(String title, boolean allowAdd, boolean allowDelete, int pageSize) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      Task<Intent> task = client.getShowArchiveListIntent(title, allowAdd, allowDelete, pageSize);

      task.addOnSuccessListener(new OnSuccessListener<Intent>() {
        @Override
        public void onSuccess(Intent intent) {
          try {
            // A null intent ends the request without reporting anything to native code.
            if (null == intent)
              return;

            // getActivity returns null when the context is not an Activity; the exception that
            // follows is caught below and reported through handleException.
            Activity act = getActivity();
            act.startActivityForResult(intent, HMSRequestCode.getReqCode(HMSConstants.RCArchiveShow));
          }
          catch (Exception e) {
            logd(TAG, "show archive list:" + e.toString());
            handleException(e, HMSResult.createArchiveResult(4, 0));
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(4, 1));
        }
      });
    }

    /**
     * Fetches the archive summaries, passing realTime to getArchiveSummaryList, and caches each
     * one by id before reporting the list as event 6. This is how ids become known to
     * reqLoadThumbnail and reqRemoveArchive.
     */
    public void reqArchiveSummaryList(boolean realTime) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      Task<List<ArchiveSummary>> task = client.getArchiveSummaryList(realTime);

      task.addOnSuccessListener(new OnSuccessListener<List<ArchiveSummary>>() {
        @Override
        public void onSuccess(List<ArchiveSummary> archiveSummaries) {
          // Caching comes before sendToNative, so by the time native code receives event 6 the
          // listed ids are already in mArchiveSummaryExMap.
          addArchiveSummayEx(archiveSummaries);

          HMSResult rst = HMSResult.createArchiveResult(6, 0);
          if (null != archiveSummaries) {
            JSONObject json = HMSUtils.archiveSummarys2Json(archiveSummaries);
            if (null != json) {
              rst.jsonInfo = json.toString();
            }
          }
          sendToNative(rst);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(6, 1));
        }
      });
    }

    /**
     * Only works for ids cached by reqArchiveSummaryList, reqAddArchive or a pick from the list; an
     * unknown id reports failure for event 7 without calling the client.
     */
    public void reqLoadThumbnail(String archiveId) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      ArchiveSummaryEx ase = mArchiveSummaryExMap.get(archiveId);
      if (null == ase) {
        HMSResult rst = HMSResult.createArchiveResult(7, 1);
        rst.jsonInfo = "{\"error\": \"archive not found\" }";
        sendToNative(rst);
        return;
      }

      // An archive without a thumbnail reports event 7 as a success with no bytes, so native code
      // must accept an empty result.
      if (!ase.summary.hasThumbnail()) {
        HMSResult rst = HMSResult.createArchiveResult(7, 0);
        sendToNative(rst);
        return;
      }

      Task<Bitmap> coverImageTask = client.getThumbnail(archiveId);

      coverImageTask.addOnSuccessListener(new OnSuccessListener<Bitmap>() {
        @Override
        public void onSuccess(Bitmap bitmap) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // The bitmap is re-encoded as JPEG at quality 100, whatever MIME type was set when
          // saving, and the bytes are sent in bmBytes.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
          byte[] data = baos.toByteArray();

          HMSResult rst = HMSResult.createArchiveResult(7, 0);
          rst.bmBytes = data;
          sendToNative(rst);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(7, 1));
        }
      });
    }

    /**
     * Updates the archive whose id is given as archiveId inside saveGameInfo, using the same
     * optional-field rules as reqAddArchive. A missing id or unparsable JSON only logs an error
     * and reports nothing. The outcome is event 8, either directly or after handleConflict settles
     * a difference.
     */
    public void reqUpdateArchive(String saveGameInfo, byte[] bmBytes, byte[] dataBytes) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      String archiveId = null;
      long playedTime = 0;
      long progress = 0;
      String description = "";
      Bitmap bm = bytes2Bitmap(bmBytes);
      String imageType = "";

      try {
        JSONObject gi = new JSONObject(saveGameInfo);
        archiveId = gi.optString("archiveId", null);
        playedTime = gi.optLong("playedTime", -1);
        progress = gi.optLong("progress", -1);
        description = gi.optString("description", null);
        imageType = gi.optString("imageType", null);
      } catch (JSONException e) {
      }

      if (null == archiveId) {
        loge(TAG, "archiveId is null");
        return;
      }

      ArchiveSummaryUpdate.Builder b = new ArchiveSummaryUpdate.Builder();
      if (-1 != playedTime) {
        b.setActiveTime(playedTime);
      }
      if (-1 != progress) {
        b.setCurrentProgress(progress);
      }
      if (null != description) {
        b.setDescInfo(description);
      }
      if (null != bm) {
        b.setThumbnail(bm);
      }
      if (null != imageType) {
        b.setThumbnailMimeType(imageType);
      }
      ArchiveSummaryUpdate archiveSummaryUpdate = b.build();


      ArchiveDetails.Builder b2 = new ArchiveDetails.Builder();
      ArchiveDetails archiveDetails = b2.build();
      if (null != dataBytes) {
        archiveDetails.set(dataBytes);
      }

      Task<OperationResult> task = client.updateArchive(archiveId, archiveSummaryUpdate, archiveDetails);
      task.addOnSuccessListener(new OnSuccessListener<OperationResult>() {
        @Override
        public void onSuccess(OperationResult archiveDataOrConflict) {
          // A null OperationResult is only logged, and no event 8 is sent.
          if (null == archiveDataOrConflict) {
            logd(TAG, "OperationResult is null");
            return;
          }

          // When a difference is reported, the listeners built here receive the final outcome of
          // handleConflict and turn it into event 8. On success that event carries the summary
          // JSON of the archive that was kept.
          if (archiveDataOrConflict.isDifference()) {
            //resolved
            OnSuccessListener successListener = new OnSuccessListener<OperationResult>() {
              @Override
              public void onSuccess(OperationResult operationResult) {
                if (null == operationResult)
                  return;

                if (operationResult.isDifference()) {
                  HMSResult rst = HMSResult.createArchiveResult(8, 1);
                  rst.jsonInfo = "{\"limitDetailsSize\": \"archive conflict\" }";
                  sendToNative(rst);
                }
                else {
                  HMSResult rst = HMSResult.createArchiveResult(8, 0);
                  final Archive archive = operationResult.getArchive();
                  if (null != archive) {
                    final ArchiveSummary as = archive.getSummary();
                    if (null != as) {
                      JSONObject json = HMSUtils.archiveSummary2Json(as);
                      if (null != json) {
                        rst.jsonInfo = json.toString();
                      }
                    }
                  }
                  sendToNative(rst);
                }
              }
            };

            OnFailureListener failureListener = new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                handleException(e, HMSResult.createArchiveResult(8, 1));
              }
            };

            handleConflict(archiveDataOrConflict, successListener, failureListener);
          }
          else {
            // Without a difference, success is reported with no summary JSON, unlike the conflict
            // path.
            HMSResult rst = HMSResult.createArchiveResult(8, 0);
            sendToNative(rst);
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            handleException(e, HMSResult.createArchiveResult(8, 1));
          }
        });
    }

    /**
     * Reads an archive's summary and data, passing conflictPolicy to loadArchiveDetails unchanged.
     * Differences are settled by handleConflict. Both paths report event 9 with the summary JSON
     * and data bytes filled in by setArchive2HMSResult.
     */
    public void reqLoadArchive(String archiveId, int conflictPolicy) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      Task<OperationResult> task = client.loadArchiveDetails(archiveId, conflictPolicy);

      task.addOnSuccessListener(new OnSuccessListener<OperationResult>() {
        @Override
        public void onSuccess(OperationResult archiveDataOrConflict) {
          // A null OperationResult is only logged, and no event 9 is sent.
          if (null == archiveDataOrConflict) {
            logd(TAG, "OperationResult is null");
            return;
          }

          if (archiveDataOrConflict.isDifference()) {
            //resolved
            OnSuccessListener successListener = new OnSuccessListener<OperationResult>() {
              @Override
              public void onSuccess(OperationResult operationResult) {
                if (null == operationResult)
                  return;

                if (operationResult.isDifference()) {
                  HMSResult rst = HMSResult.createArchiveResult(9, 1);
                  rst.jsonInfo = "{\"limitDetailsSize\": \"archive conflict\" }";
                  sendToNative(rst);
                }
                else {
                  HMSResult rst = HMSResult.createArchiveResult(9, 0);
                  setArchive2HMSResult(operationResult.getArchive(), rst);
                  sendToNative(rst);
                }
              }
            };

            OnFailureListener failureListener = new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                handleException(e, HMSResult.createArchiveResult(9, 1));
              }
            };

            handleConflict(archiveDataOrConflict, successListener, failureListener);
          }
          else {
            HMSResult rst = HMSResult.createArchiveResult(9, 0);
            setArchive2HMSResult(archiveDataOrConflict.getArchive(), rst);
            sendToNative(rst);
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(9, 1));
        }
      });
    }

    /**
     * Like reqLoadThumbnail, this needs the cached summary, because removeArchive takes the
     * summary, not the id.
     */
    public void reqRemoveArchive(String archiveId) {
      ArchivesClient client = getClient();
      if (null == client)
        return;

      ArchiveSummaryEx ase = mArchiveSummaryExMap.get(archiveId);
      if (null == ase) {
        HMSResult rst = HMSResult.createArchiveResult(10, 1);
        rst.jsonInfo = "{\"error\": \"archive not found\" }";
        sendToNative(rst);
        return;
      }

      Task<String> removeArchiveTask = client.removeArchive(ase.summary);

      removeArchiveTask.addOnSuccessListener(new OnSuccessListener<String>() {
        @Override
        public void onSuccess(String archiveId) {
          // The returned id is not used, and the success result carries no payload.
          HMSResult rst = HMSResult.createArchiveResult(10, 0);
          sendToNative(rst);
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          handleException(e, HMSResult.createArchiveResult(10, 1));
        }
      });
    }

    /**
     * Settles a difference by picking one archive and writing it back with updateArchive(Archive).
     * If that result still differs, it calls itself again with the same listeners; otherwise it
     * passes the result to successListener. It returns without calling either listener when there
     * is no difference, nothing to pick, no client or a null result.
     */
    private void handleConflict(final OperationResult operationResult,
                                final OnSuccessListener successListener,
                                final OnFailureListener failureListener) {
      if (null == operationResult) {
        return;
      }

      if (!operationResult.isDifference())
        return;

      // get Archive
      OperationResult.Difference archiveDifference = operationResult.getDifference();
      Archive openedArchive = archiveDifference.getRecentArchive();
      Archive serverArchive = archiveDifference.getServerArchive();

      // select the one which is globally progress higher
      Archive rstArchive = openedArchive;
      // With both copies present, the server copy wins only on strictly higher progress: server 41
      // against recent 40 picks the server copy, while 40 against 40 keeps the recent one. If one
      // copy is missing, the other is used.
      if (null != serverArchive && null != openedArchive) {
        if (serverArchive.getSummary().getCurrentProgress() > openedArchive.getSummary().getCurrentProgress()) {
          rstArchive = serverArchive;
        }
        else {
          rstArchive = openedArchive;
        }
      }
      else {
        rstArchive = null == serverArchive? openedArchive : serverArchive;
      }

      // With both copies absent the request ends with a log line only, and neither listener is
      // called.
      if (null == rstArchive) {
        logd(TAG, "select archive is null");
        return;
      }

      ArchivesClient client = getClient();
      if (null == client)
        return;

      Task<OperationResult> task = client.updateArchive(rstArchive);
      task.addOnSuccessListener(new OnSuccessListener<OperationResult>() {
        @Override
        public void onSuccess(OperationResult operationResult) {
          if (null == operationResult)
            return;

          // still has difference
          if (operationResult.isDifference()) {
            // Each new difference starts another pick-and-update round with the same listeners, so
            // only the last round reaches successListener.
            handleConflict(operationResult, successListener, failureListener);
          }
          else {
            successListener.onSuccess(operationResult);
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          failureListener.onFailure(e);
        }
      });
    }

    /**
     * Copies an archive into rst: the summary JSON goes into jsonInfo and the saved data bytes
     * into bmBytes. A null archive leaves rst untouched, and a read error sets bmBytes to null.
     */
    private void setArchive2HMSResult(Archive archive, HMSResult rst) {
      if (null == archive)
        return;

      final ArchiveSummary as = archive.getSummary();
      if (null != as) {
        JSONObject json = HMSUtils.archiveSummary2Json(as);
        if (null != json) {
          rst.jsonInfo = json.toString();
        }
      }

      final ArchiveDetails ad = archive.getDetails();
      if (null != ad) {
        try {
          rst.bmBytes = ad.get();
        } catch (IOException e) {
          rst.bmBytes = null;
        }
      }
    }

    /**
     * Null and zero-length input give null without calling BitmapFactory; other input is decoded
     * in full and still gives null if it is not an image.
     */
    private Bitmap bytes2Bitmap(byte[] b) {
      if (null == b)
        return null;

      return (b.length == 0)?
              null:
              BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Cache entry that keeps the newest summary seen for one archive id.
     */
    private class ArchiveSummaryEx {
      ArchiveSummary summary;
      byte[] thumbnail;
    }

    private void addArchiveSummayEx(List<ArchiveSummary> ass) {
      if (null == ass)
        return;

      for (ArchiveSummary as : ass) {
        addArchiveSummayEx(as);
      }
    }

    /**
     * Reuses any existing entry for the id and replaces its summary, so a repeated id keeps a
     * single entry with the newest summary.
     */
    private void addArchiveSummayEx(ArchiveSummary as) {
      if (null == as)
        return;

      ArchiveSummaryEx ase = mArchiveSummaryExMap.get(as.getId());
      if (null == ase) {
        ase = new ArchiveSummaryEx();
      }
      ase.summary = as;

      mArchiveSummaryExMap.put(as.getId(), ase);
    }

    private void addArchiveSummay(ArchiveSummary as) {
      addArchiveSummayEx(as);
    }

    /**
     * Returns the cached client, or creates one from the activity and the shared static mHWId.
     * While mHWId is null it logs and returns null, and callers then stop. Once created, the
     * client is kept even if mHWId changes later.
     */
    private ArchivesClient getClient() {
      if (null == mClient) {
        if (null == mHWId) {
          logd(TAG, "hwid is null, not login?");
          return null;
        }
        mClient = Games.getArchiveClient(getActivity(), mHWId);
      }

      return mClient;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the list screen started by reqShowArchives is handled here; any other request code
        // returns false.
        if (HMSRequestCode.getReqCode(HMSConstants.RCArchiveShow) != requestCode) {
          return false;
        }

        final ArchivesClient client = getClient();
        if (null == client)
          return true;

        // A picked archive arrives as a Bundle under ARCHIVE_METADATA. It is parsed into a
        // summary, reported as event 5 and cached, so it can then be loaded, have its thumbnail
        // fetched or be removed.
        if (null != data && data.hasExtra("com.huawei.hms.games.ARCHIVE_METADATA")) {
          Bundle bundle = data.getParcelableExtra("com.huawei.hms.games.ARCHIVE_METADATA");
          Task<ArchiveSummary> task = client.parseSummary(bundle);
          task.addOnSuccessListener(new OnSuccessListener<ArchiveSummary>() {
            @Override
            public void onSuccess(ArchiveSummary archiveSummary) {
              HMSResult rst = HMSResult.createArchiveResult(5, 0);
              if (null != archiveSummary) {
                rst.jsonInfo = HMSUtils.archiveSummary2Json(archiveSummary).toString();
              }
              sendToNative(rst);
              addArchiveSummay(archiveSummary);
            }
          }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
              handleException(e, HMSResult.createArchiveResult(5, 1));
            }
          });
        }
        else if (null != data && data.hasExtra("com.huawei.hms.games.ARCHIVE_NEW")) {
          // a new archive was requested from the list: nothing is reported
        }
        else {
          // Any other outcome, including null data, is reported as event 4 with code 0.
          HMSResult rst = HMSResult.createArchiveResult(4, 0);
          sendToNative(rst);
        }

      // True claims this request code even when no client exists and nothing was reported.
      return true;
    }
}
