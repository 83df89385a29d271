package de.seltarel.nn;

import java.util.ArrayList;

/**
 * Vector container that rejects null items.
 *
 * @param <T> List type
 */
public class ListVector<T>
extends NativeObject {

    final ArrayList<T> items = new ArrayList<>();

    /**
     * Size of vector controller.
     *
     * @return Number of items in here
     */
    public final long size() {
        // Returned as long, although the backing ArrayList counts in int.
        return this.items.size();
    }

    /**
     * Add a new item to this vector.
     *
     * @param item New item
     */
    public final void add(T item) {
        // add never stores null. A null item throws before the list changes.
        this.items.add(checkNotNull(item));
    }

    /**
     * Fetch a single index item from this vector.
     *
     * @param index Position of the item
     * @return The item at the index
     */
    public final T get(int index) {
        // Null is still checked on read because the list is package-visible. An index out of range
        // throws IndexOutOfBoundsException from ArrayList.
        return checkNotNull(this.items.get(index));
    }

    /**
     * Check if the given object is not null.
     *
     * @param <T> Checked type
     * @param value Instance to check
     * @return Instance of value
     * @throws NullPointerException if value is null
     */
    private static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException(
                    "object must not be null for vector<T>::value_type");
        }
        return value;
    }
}
