/*
 * Holds a directed link between two media files as an ancestor id and a descendant id, with value
 * equality over both ids so relations can be compared or used as hash keys. Order matters:
 * swapping the two ids gives a different, unequal relation.
 */
package de.seltarel.android.apps.argussearch.argusmedia.model;

import android.support.annotation.NonNull;

/**
 * Representing the relation between two media files.
 */
public final class MediaFileRelation {

    /**
     * The id of the ancestor
     */
    @NonNull
    public String ancestorId;

    /**
     * The id of the descendant
     */
    @NonNull
    public String descendantId;

    /**
     * Constructor
     *
     * @param ancestorId our ancestor
     * @param descendantId our descendant
     */
    public MediaFileRelation(
            @NonNull final String ancestorId,
            @NonNull final String descendantId) {
        this.ancestorId = ancestorId;
        this.descendantId = descendantId;
    }

    @Override
    @NonNull
    public String toString() {
        return "MediaFileRelation{" +
                "ancestorId='" + ancestorId + '\'' +
                ", descendantId='" + descendantId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MediaFileRelation that = (MediaFileRelation) o;

        // Both ids are dereferenced directly, so a null field here throws rather than comparing
        // equal.
        return ancestorId.equals(that.ancestorId)
                && descendantId.equals(that.descendantId);
    }

    @Override
    public int hashCode() {
        int result = ancestorId.hashCode();
        // Multiplying by 31 weights the ancestor's hash, so (a, b) and (b, a) usually hash
        // differently.
        result = 31 * result + descendantId.hashCode();
        return result;
    }
}
