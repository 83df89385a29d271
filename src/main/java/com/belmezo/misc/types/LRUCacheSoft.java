/*
 * Holds values through SoftReferences so the garbage collector may reclaim them under memory
 * pressure. getSoft and putSoft unwrap the reference, giving null for an absent or cleared entry,
 * during warm-up, or when cacheSize is zero or less.
 */
package com.belmezo.misc.types;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class LRUCacheSoft<K, V> extends LRUCache<K, SoftReference<V>> {

    public LRUCacheSoft(int cacheSize, int warmupNum) {
        super(cacheSize, warmupNum);
    }

    public LRUCacheSoft(int cacheSize) {
        super(cacheSize);
    }

    public V getSoft(K key) {
        return (V) dereference(get(key));
    }

    public V putSoft(K key, V value) {
        return (V) dereference(put(key, new SoftReference<>(value)));
    }

    private static Object dereference(Reference r) {
        return r != null ? r.get() : null;
    }
}
