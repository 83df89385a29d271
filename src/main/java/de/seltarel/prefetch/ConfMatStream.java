/*
 * Exposes a ConfMatReader as a ConfMatSource whose matrices are read ahead on a background thread
 * by PrefetchIterator, which queues at most cap of them, or 1 when cap is not positive. nextMatrix
 * returns them in reader order, then null once the reader is exhausted.
 */
package de.seltarel.prefetch;

import com.belmezo.misc.types.ConfMat;

import de.seltarel.search.model.ConfMatReader;
import de.seltarel.search.stream.ConfMatSource;

import java.util.Iterator;

/**
 * This class can be used to wrap a ConfMatReader and handle fetching of all ConfMats asynchronously.
 */
public final class ConfMatStream implements ConfMatSource {

    private final Iterator<ConfMat> source;

    public ConfMatStream(final ConfMatReader reader, final int cap) {
        source = new PrefetchIterator<ConfMat>(
                new Iterator<ConfMat>() {

                    public final boolean hasNext() {
                        throw new UnsupportedOperationException("not supported");
                    }

                    public final ConfMat next() {
                        // A null tells PrefetchIterator the reader is exhausted; it calls only
                        // next() on this iterator and never hasNext().
                        return reader.hasNext() ? reader.next() : null;
                    }

                    public final void remove() {
                        throw new UnsupportedOperationException("not supported");
                    }
                }, cap);
    }

    @Override
    public final ConfMat nextMatrix() {
        return source.next();
    }
}
