/*
 * Streams confidence matrices by loading page batches from a PageSource on demand and decoding
 * each page's native-order short data into matrices, keeping no batch after use. hasNext is
 * synchronized and refills the buffer only when it is empty; next just polls the buffer and
 * returns null when it is empty.
 */
package de.seltarel.search.stream;

import com.belmezo.misc.types.ConfMat;

import de.seltarel.search.model.ConfMatReader;
import de.seltarel.search.model.PageSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Used to convert between the stored/rendered byte data sources back to confidence matrices
 * For that it buffers batches of rendered pages/regions.
 */
public final class StorageMatReader implements ConfMatReader {
    private final PageSource source;
    private final int batchSize;
    private final Map<String, Set<Integer>> pageMap;
    private final boolean caseSensitive;
    private final Queue<ConfMat> buffer;
    private int offset;
    
    public StorageMatReader(PageSource source, int batchSize, Map<String, Set<Integer>> pageMap, boolean caseSensitive) {
        this.source = source;
        this.batchSize = batchSize;
        this.pageMap = pageMap;
        this.caseSensitive = caseSensitive;
        this.buffer = new LinkedBlockingQueue<>();
        this.offset = 0;
    }

    @Override
    public final ConfMat next() {
        return buffer.poll();
    }

    @Override
    public final synchronized boolean hasNext() {
        // check if there are buffered matrices
        if (buffer.isEmpty()) {
            // prepare/read/fetch/load pages into memory
            List<byte[]> rawPages = source.loadPages(pageMap, caseSensitive, offset, batchSize);
            // The offset counts pages, not matrices, and advances by batchSize even when a batch
            // comes back short; an empty batch ends the stream.
            offset += batchSize;
            if (rawPages.isEmpty()) {
                return false;
            }
            // extract confidence matrices from pages
            for (byte[] rawPage : rawPages) {
                ShortBuffer cmatBuffer = ByteBuffer.wrap(rawPage).order(ByteOrder.nativeOrder()).asShortBuffer();
                // A page may hold several matrices back to back; decoding continues until the
                // buffer position reaches its limit.
                while (cmatBuffer.position() < cmatBuffer.limit()) {
                    ConfMat cmat = ConfMat.fromShortArray(ConfMat.shortArrayfromShortBuffer(cmatBuffer), false);
                    buffer.add(cmat);
                }
            }
        }
        // Also reached with a non-empty buffer, so no load happens while matrices remain.
        return true;
    }
    
}
