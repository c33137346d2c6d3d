// Stand-in for Huawei Game Service (not the real SDK): the data bytes of one cloud save.
package com.huawei.hms.jos.games.archive;

import java.io.IOException;

public class ArchiveDetails {
    private byte[] data = new byte[0];

    public void set(byte[] bytes) {
        data = bytes.clone();
    }

    public byte[] get() throws IOException {
        return data.clone();
    }

    public static class Builder {
        public ArchiveDetails build() {
            return new ArchiveDetails();
        }
    }
}
