// Stand-in for Huawei Game Service (not the real SDK): the summary fields a save changes; an unset field keeps its value.
package com.huawei.hms.jos.games.archive;

import android.graphics.Bitmap;

public class ArchiveSummaryUpdate {
    private final Long activeTime;
    private final Long currentProgress;
    private final String descInfo;
    private final Bitmap thumbnail;

    ArchiveSummaryUpdate(Builder b) {
        activeTime = b.activeTime;
        currentProgress = b.currentProgress;
        descInfo = b.descInfo;
        thumbnail = b.thumbnail;
    }

    public Long getActiveTime() { return activeTime; }
    public Long getCurrentProgress() { return currentProgress; }
    public String getDescInfo() { return descInfo; }
    public Bitmap getThumbnail() { return thumbnail; }

    public static class Builder {
        private Long activeTime;
        private Long currentProgress;
        private String descInfo;
        private Bitmap thumbnail;

        public Builder setActiveTime(long t) { activeTime = t; return this; }
        public Builder setCurrentProgress(long p) { currentProgress = p; return this; }
        public Builder setDescInfo(String d) { descInfo = d; return this; }
        public Builder setThumbnail(Bitmap bm) { thumbnail = bm; return this; }
        /** The service stores the bitmap itself, so the MIME type changes nothing here. */
        public Builder setThumbnailMimeType(String type) { return this; }
        public ArchiveSummaryUpdate build() { return new ArchiveSummaryUpdate(this); }
    }
}
