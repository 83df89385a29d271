package com.belmezo.misc.param;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Simple String-based map of param definitions.
 * <p/>
 * <DT> Multithreading/Atomicity:
 * <DD> lookups are guarded
 * <DT> Data structures:
 * <DD> HashMap
 */
public final class StringParamMap {

    /**
     * the data
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Iterator over keys.
     *
     * @return keys
     */
    public final Iterator<String> keyIterator() {
        // Unlike the lookups, this is not synchronized, and the iterator reads the live key set.
        return map.keySet().iterator();
    }

    /**
     * Quick check of presence of key.
     *
     * @param key key
     * @return is contained?
     */
    public final synchronized boolean hasKey(String key) {
        return map.containsKey(key);
    }

    /**
     * Test for emptiness.
     *
     * @return {@code true} if empty, else {@code false}
     */
    public final synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Get value of entry.
     *
     * @param key key
     * @return value or {@code null}
     */
    public final synchronized String getValue(String key) {
        // Returns null both for an absent key and for a key mapped to null; hasKey tells them
        // apart.
        return map.get(key);
    }

    /**
     * String form of the map.
     *
     * @return params as string
     */
    @Override
    public final String toString() {
        return map.toString();
    }
}
