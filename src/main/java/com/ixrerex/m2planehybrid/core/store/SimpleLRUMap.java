package com.ixrerex.m2planehybrid.core.store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxSize entries and drops the least recently used one when it grows
 * beyond that. Not synchronized.
 */
public class SimpleLRUMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = -3581029694417236520L;

    private final int maxSize;

    public SimpleLRUMap(int maxSize) {
        // Access order: get and put move an entry to the end, so the eldest is the least recently used.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
