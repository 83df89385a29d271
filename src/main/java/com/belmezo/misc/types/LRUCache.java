package com.belmezo.misc.types;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap-based LRU-Cache
 */
// 0. warmupnum=0 => kein Einfluß auf Füllen des Caches, nach jedem put() ist ein Wert gehasht
// 1. warmupnum!=0 => put() speichert immer, get() liefert aber null, bis warmupnum put()-Aufrufe erfolgt sind
// cnt>=warmupnum: => cache Verhalten wie in 0.
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private Map.Entry<K, V> disposed = null;
    private int cnt = 0;
    private int cacheSize;
    private final int warmupNum;

    /**
     * Capacity is cacheSize + 1 because the map briefly holds one extra entry before
     * removeEldestEntry evicts the eldest.
     */
    public LRUCache(int cacheSize, int warmupNum) {
        super(cacheSize + 1, .75f, true); // access order, so the eldest entry is the least recently used one

        this.cacheSize = cacheSize;
        this.warmupNum = warmupNum;
    }

    public LRUCache(int cacheSize) {
        this(cacheSize, 0);
    }

    @Override
    public V get(Object o) {
        V ret;
        // A cacheSize of zero or less disables the cache: put stores nothing and get always
        // returns null.
        if (cacheSize <= 0) {
            ret = null;
        } else {
            V tmp = super.get(o);
            // super.get runs even during warm-up, so the lookup still refreshes the entry's
            // recency while null is returned.
            if (cnt >= warmupNum) {
                ret = tmp;
            } else {
                ret = null;
            }
        }
        return ret;
    }

    @Override
    public V put(K key, V value) {
        V ret;
        if (cacheSize <= 0) {
            ret = null;
        } else {
            // Every put counts, including overwrites of an existing key; cnt stops at warmupNum
            // and so cannot overflow.
            if (cnt < warmupNum) {
                cnt++;
            }
            ret = super.put(key, value);
        }
        return ret;
    }

    /**
     * A smaller size takes effect only on later puts, and each put evicts at most one entry.
     */
    public void setCacheSize(int size) {
        cacheSize = size;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public Map.Entry<K, V> pullDisposed() {
        Map.Entry<K, V> ret = disposed;
        disposed = null;
        return ret;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (size() > cacheSize) {
            // Only the latest evicted entry is kept; a second eviction before pullDisposed
            // replaces it.
            disposed = eldest;
            return true;
        } else {
            return false;
        }
    }
}
