/*
 * Pool keeping softly referenced items in a list, with a factory for new items, a count starting
 * at zero and a limit starting at Integer.MAX_VALUE.
 */
package com.belmezo.misc.util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A pool of items held through soft references.
 * 
 */
public final class SoftPool<T> {
    private List<SoftReference<T>> items = new ArrayList<SoftReference<T>>();

    public static interface Factory<T> {
        T createNew();
    }

    private final Factory<T> factory;

    private int count = 0;

    private int limit = Integer.MAX_VALUE;

    public SoftPool(Factory<T> factory) {
        this.factory = factory;
    }
}
