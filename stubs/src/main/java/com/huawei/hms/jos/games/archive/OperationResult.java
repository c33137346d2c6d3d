// Stand-in for Huawei Game Service (not the real SDK): a save read or written; one device's saves never differ from the server's.
package com.huawei.hms.jos.games.archive;

public class OperationResult {
    public static class Difference {
        public Archive getRecentArchive() { return null; }
        public Archive getServerArchive() { return null; }
    }

    private final Archive archive;

    public OperationResult(Archive archive) {
        this.archive = archive;
    }

    public boolean isDifference() { return false; }
    public Archive getArchive() { return archive; }
    public Difference getDifference() { return null; }
}
