/*
 * Builds Pair and Triple values from given arguments through their constructors, keeping no state
 * between calls.
 */
package com.belmezo.misc.util;

import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;

/**
 * Factory for small tuples.
 */
public final class Tuples {
    public static <A, B> Pair<A, B> pair(A first, B second) {
        // The diamond takes A and B from the return type.
        return new Pair<>(first, second);
    }
    public static <A, B, C> Triple<A, B, C> triple(A first, B second, C third) {
        return new Triple<>(first, second, third);
    }
}
