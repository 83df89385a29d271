/*
 * Adapts an IndexService to IndexStatusTracker. Initialize, shutdown, lookup and removal pass
 * straight through. indexImage turns a failure of the service into an IndexStatus value instead of
 * letting it propagate. The IndexOptions given at construction go with every indexImage call.
 */
package de.seltarel.android.ted_argusindex_android;

import android.support.annotation.NonNull;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatus;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatusTracker;
import de.seltarel.ted_mobileindex.IndexException;
import de.seltarel.ted_mobileindex.IndexOptions;
import de.seltarel.ted_mobileindex.IndexService;
import de.seltarel.ted_mobileindex.UnsupportedGifException;

import java.io.IOException;

public class ImageIndexer implements IndexStatusTracker {

    private final IndexService mobileIndex;
    /**
     * Options handed unchanged to every indexImage call on the service.
     */
    private final IndexOptions listener;

    public ImageIndexer(@NonNull IndexService mobileIndex, @NonNull IndexOptions listener) {
        this.mobileIndex = mobileIndex;
        this.listener = listener;
    }

    @Override
    public final boolean initialize() {
        return mobileIndex.initialize();
    }
    @Override
    public final void shutdown() {
        mobileIndex.shutdown();
    }

    @Override
    public final boolean isIndexed(String label) {
        return mobileIndex.isIndexed(label);
    }

    @Override
    public final boolean removeImages(String... labels) {
        return mobileIndex.removeImages(labels);
    }

    /**
     * Success gives INDEXED. Each caught exception is logged at ERROR with its message and mapped:
     * IOException to IO_ERROR, IndexException to ERROR, UnsupportedGifException to UNSUPPORTED.
     * Exceptions of other types are not caught here and reach the caller.
     */
    @Override
    public final IndexStatus indexImage(String label) {
        IndexStatus status;
        try {
            // lets the UnsupportedGifException below be caught
            if (false) {
                throw (UnsupportedGifException) null;
            }
            mobileIndex.indexImage(label, listener);
            status = IndexStatus.INDEXED;
        } catch (IOException e) {
            Logger2.forClass(ImageIndexer.class).logThrowable(Logger2.ERROR, e.getMessage(), e);
            status = IndexStatus.IO_ERROR;
        } catch (IndexException e) {
            Logger2.forClass(ImageIndexer.class).logThrowable(Logger2.ERROR, e.getMessage(), e);
            status = IndexStatus.ERROR;
        } catch (UnsupportedGifException e) {
            Logger2.forClass(ImageIndexer.class).logThrowable(Logger2.ERROR, e.getMessage(), e);
            status = IndexStatus.UNSUPPORTED;
        }
        return status;
    }
}
