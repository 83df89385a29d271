/*
 * Serves as the cache key for one batch of decoded matrices. equals and hashCode cover all five
 * fields, so two reads share an entry only with the same document id, page map content, case flag,
 * offset and limit.
 */
package de.seltarel.search.model;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Just a simple storage class for complex keys
 */
public final class StreamCacheIdentifier {

    public String docId;
    public Map<String, Set<Integer>> docPageIdMap;
    public boolean caseSensitive;
    public int offset;
    public int limit;

    public StreamCacheIdentifier(String docId, Map<String, Set<Integer>> docPageIdMap, boolean caseSensitive, int offset, int limit) {
        this.docId = docId;
        this.docPageIdMap = docPageIdMap;
        this.caseSensitive = caseSensitive;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public final String toString() {
        return "StreamCacheIdentifier{" + "docPageIdMap=" + docPageIdMap + ", caseSensitive=" + caseSensitive + ", offset=" + offset + ", limit=" + limit + '}';
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof StreamCacheIdentifier)) {
            return false;
        }
        StreamCacheIdentifier that = (StreamCacheIdentifier) other;
        // docId may be null on either side, but docPageIdMap is compared by content and must be
        // non-null on the other object.
        return Objects.equals(that.docId, this.docId) && that.docPageIdMap.equals(this.docPageIdMap) && that.caseSensitive == this.caseSensitive && that.offset == this.offset && that.limit == this.limit;
    }

    @Override
    public final int hashCode() {
        // The fields are public and mutable; changing one after the key is put into a hash-based
        // map changes its hash, and the entry can no longer be found.
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.docId);
        hash = 29 * hash + Objects.hashCode(this.docPageIdMap);
        hash = 29 * hash + (this.caseSensitive ? 1 : 0);
        hash = 29 * hash + this.offset;
        hash = 29 * hash + this.limit;
        return hash;
    }

}
