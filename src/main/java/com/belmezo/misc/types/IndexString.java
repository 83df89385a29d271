package com.belmezo.misc.types;

import java.util.Comparator;

/**
 * Handling a readonly structure, that stores an index by its indexIds (provided by an additional index)
 * to some complex information, insetad of the complexinformation itself.
 */
public class IndexString  {

    /** empty index array */
    public static final int[] EMPTY = new int[0];

    /** lexicographic order of index arrays, shorter ones sorting last on a common prefix */
    private static Comparator<int[]> comparator = new Comparator<int[]>() {
        @Override
        public final int compare(int[] i1, int[] i2) {
            int i = 0;
            while (true) {
                // Past its end an array reads as Integer.MAX_VALUE, so on a common prefix the
                // shorter one sorts last, e.g. {1, 2} after {1, 2, 3}.
                int a1 = (i1.length > i) ? i1[i] : Integer.MAX_VALUE;
                int a2 = (i2.length > i) ? i2[i] : Integer.MAX_VALUE;
                int a = a1 - a2;
                if(a != 0) {
                    return a;
                }

                // Stops once either array hits MAX_VALUE; equal arrays end here with 0.
                if (a1 != Integer.MAX_VALUE && a2 != Integer.MAX_VALUE) {
                    i++;
                } else {
                    return 0;
                }

            }
        }
    };


}
