// Stand-in for Google Play services' AbstractDataBuffer (not the real SDK): a list of loaded entries.
package com.google.android.gms.common.data;

import java.util.Iterator;
import java.util.List;

public class AbstractDataBuffer<T> implements Iterable<T> {
    private final List<T> entries;

    public AbstractDataBuffer(List<T> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    /**
     * Empty in this stub; the real release frees the data.
     */
    public void release() {
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
