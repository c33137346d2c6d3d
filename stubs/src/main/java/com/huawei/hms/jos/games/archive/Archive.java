// Stand-in for Huawei Game Service (not the real SDK): one cloud save, summary and data.
package com.huawei.hms.jos.games.archive;

public class Archive {
    private final ArchiveSummary summary;
    private final ArchiveDetails details;

    public Archive(ArchiveSummary summary, ArchiveDetails details) {
        this.summary = summary;
        this.details = details;
    }

    public ArchiveSummary getSummary() { return summary; }
    public ArchiveDetails getDetails() { return details; }
}
