// Stand-in for Huawei Game Service (not the real SDK): the player's cloud saves, kept in memory.
package com.huawei.hms.jos.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.archive.Archive;
import com.huawei.hms.jos.games.archive.ArchiveDetails;
import com.huawei.hms.jos.games.archive.ArchiveSummary;
import com.huawei.hms.jos.games.archive.ArchiveSummaryUpdate;
import com.huawei.hms.jos.games.archive.OperationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ArchivesClient {
    public static final int LIMIT_THUMBNAIL_SIZE = 512 * 1024;
    public static final int LIMIT_DETAILS_SIZE = 3 * 1024 * 1024;
    /** The Bundle key under which the save list screen returns the chosen save. */
    public static final String KEY_ARCHIVE_ID = "archiveId";

    private final GameData data;

    ArchivesClient(GameData data) {
        this.data = data;
    }

    public Task<Integer> getLimitThumbnailSize() {
        return Task.fromResult(LIMIT_THUMBNAIL_SIZE);
    }

    public Task<Integer> getLimitDetailsSize() {
        return Task.fromResult(LIMIT_DETAILS_SIZE);
    }

    public Task<ArchiveSummary> addArchive(ArchiveDetails details, ArchiveSummaryUpdate update, boolean supportCache) {
        // supportCache is ignored: every save goes straight into memory, with no local cache to
        // sync later as in the real client.
        Task<OperationResult> saved = save(UUID.randomUUID().toString(), null, update, details);
        return saved.isSuccessful() ? Task.fromResult(saved.getResult().getArchive().getSummary())
                : Task.<ArchiveSummary>fromException(saved.getException());
    }

    public Task<Intent> getShowArchiveListIntent(String title, boolean allowAdd, boolean allowDelete, int maxArchive) {
        return Task.fromResult(new Intent("com.huawei.hms.games.SHOW_ARCHIVES").putExtra("title", title)
                .putExtra("allowAdd", allowAdd).putExtra("allowDelete", allowDelete).putExtra("maxArchive", maxArchive));
    }

    public Task<List<ArchiveSummary>> getArchiveSummaryList(boolean realTime) {
        List<ArchiveSummary> list = new ArrayList<>();
        // realTime is ignored; the real client uses it to ask the server rather than its local
        // cache.
        for (Archive a : data.archives.values()) {
            list.add(a.getSummary());
        }
        return Task.fromResult(list);
    }

    public Task<Bitmap> getThumbnail(String archiveId) {
        Bitmap bm = data.thumbnails.get(archiveId);
        return bm != null ? Task.fromResult(bm) : GameData.<Bitmap>fail(GameData.NOT_FOUND, "thumbnail not found");
    }

    public Task<OperationResult> updateArchive(String archiveId, ArchiveSummaryUpdate update, ArchiveDetails details) {
        Archive old = data.archives.get(archiveId);
        return old == null ? GameData.<OperationResult>fail(GameData.NOT_FOUND, "archive not found") : save(archiveId, old, update, details);
    }

    public Task<OperationResult> updateArchive(Archive archive) {
        data.archives.put(archive.getSummary().getId(), archive);
        return Task.fromResult(new OperationResult(archive));
    }

    public Task<OperationResult> loadArchiveDetails(String archiveId, int diffStrategy) {
        Archive a = data.archives.get(archiveId);
        // diffStrategy is ignored: each save has only one copy here, so no conflict between a
        // local and a cloud version ever arises to resolve.
        return a == null ? GameData.<OperationResult>fail(GameData.NOT_FOUND, "archive not found") : Task.fromResult(new OperationResult(a));
    }

    public Task<String> removeArchive(ArchiveSummary summary) {
        if (data.archives.remove(summary.getId()) == null) {
            return GameData.fail(GameData.NOT_FOUND, "archive not found");
        }
        data.thumbnails.remove(summary.getId());
        return Task.fromResult(summary.getId());
    }

    public Task<ArchiveSummary> parseSummary(Bundle bundle) {
        Archive a = bundle == null ? null : data.archives.get(bundle.getString(KEY_ARCHIVE_ID));
        return a == null ? GameData.<ArchiveSummary>fail(GameData.NOT_FOUND, "archive not found") : Task.fromResult(a.getSummary());
    }

    /** Fields the update leaves unset keep the old save's values; data over the limit is refused. */
    private Task<OperationResult> save(String id, Archive old, ArchiveSummaryUpdate update, ArchiveDetails details) {
        try {
            if (details.get().length > LIMIT_DETAILS_SIZE) {
                return GameData.fail(GameData.TOO_LARGE, "archive details too large");
            }
        } catch (IOException e) {
            return Task.fromException(e);
        }
        ArchiveSummary s = old == null ? null : old.getSummary();
        if (update.getThumbnail() != null) {
            data.thumbnails.put(id, update.getThumbnail());
        }
        ArchiveSummary summary = new ArchiveSummary(id,
                update.getDescInfo() != null ? update.getDescInfo() : s == null ? "" : s.getDescInfo(),
                update.getActiveTime() != null ? update.getActiveTime() : s == null ? 0 : s.getActiveTime(),
                update.getCurrentProgress() != null ? update.getCurrentProgress() : s == null ? 0 : s.getCurrentProgress(),
                data.thumbnails.containsKey(id), data.player);
        Archive archive = new Archive(summary, details);
        data.archives.put(id, archive);
        return Task.fromResult(new OperationResult(archive));
    }
}
