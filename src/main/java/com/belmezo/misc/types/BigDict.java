package com.belmezo.misc.types;

import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * A Dictionary build off byte[].<p>
 * Can may be used to store large string dictionaries.
 * The entries are indexed within {@link #bytes} and {@link #iterator} gives a String view over them.
 */
public final class BigDict implements Iterable<String> {

    /**
     * the whole list of words
     */
    byte[] bytes;

    /**
     * index into {@link #bytes} for occurrence start
     */
    int[] offsets;

    /**
     * index into {@link #bytes} for occurrence size
     */
    int[] lengths;

    /**
     * number of entries in the dictionary
     */
    int count;

    /**
     * this dictionary charset encoding use
     */
    Charset charset;

    /**
     * Iterator over the entries of a {@link BigDict}.
     *
     * @see Iterator
     */
    private static class BitgDictIterator implements Iterator {

        /**
         * the next index
         */
        private int index = 0;

        /**
         * size of dictionary
         */
        private final int size;

        /**
         * "parent" to iterate over
         */
        private final BigDict dict;

        /**
         * Instantiation of in instance to iterate over.
         *
         * @param bigDict to iterate over
         */
        private BitgDictIterator(BigDict bigDict) {
            // The count is taken once, so entries added after this point are not visited.
            size = bigDict.count;
            dict = bigDict;
        }

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public Object next() {

            // Decodes entry index from its byte slice on every call, so each next() builds a new
            // String; offsets[index] plus lengths[index] must stay within bytes.
            String ret = new String(dict.bytes, dict.offsets[index], dict.lengths[index], dict.charset);
            index++;
            return ret;
        }

        @Override
        public void remove() {

            throw new UnsupportedOperationException(
                    "remove is for the BigDict-iterator intentionally not supported");
        }
    }

    @Override
    public final Iterator<String> iterator() {
        // Each call returns a fresh iterator starting at entry 0.
        return new BitgDictIterator(this);
    }
}
