/*
 * Streams confidence matrices batch by batch, reusing batches decoded earlier from a cache shared
 * across readers. When the buffer is empty, hasNext refills it from the cache under
 * Searcher.cacheLock. Otherwise it loads the next batch from the PageSource, decodes it and stores
 * the decoded list under that batch's key. next only takes from the buffer, so callers need
 * hasNext to return true before each next.
 */
package de.seltarel.search.stream;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.FifoLinkedHashMap;

import de.seltarel.decoding.Searcher;
import de.seltarel.search.model.ConfMatReader;
import de.seltarel.search.model.PageSource;
import de.seltarel.search.model.StreamCacheIdentifier;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Used to convert between the stored/rendered byte data sources back to confidence matrices
 * For that it buffers batches of rendered pages/regions and keeps the converted batches in a shared cache.
 */
public class CachingMatReader implements ConfMatReader {

    private static final Logger2 log = Logger2.forTag(CachingMatReader.class.getName());
    private final PageSource source;
    private final int batchSize;
    private final Map<String, Set<Integer>> pageMap;
    private final boolean caseSensitive;
    private final Queue<ConfMat> buffer;
    private int offset;
    private final String docId;
    private final FifoLinkedHashMap<StreamCacheIdentifier, List<ConfMat>> cache;

    public CachingMatReader(PageSource source, int batchSize, Map<String, Set<Integer>> pageMap, boolean caseSensitive, FifoLinkedHashMap<StreamCacheIdentifier, List<ConfMat>> cache) {
        this.source = source;
        this.batchSize = batchSize;
        this.pageMap = pageMap;
        this.caseSensitive = caseSensitive;
        this.buffer = new LinkedBlockingQueue<>();
        this.offset = 0;
        // docId is always null here, so cache keys differ only by page map, case flag, offset and
        // batch size.
        this.docId = null;
        this.cache = cache;
    }

    /**
     * Returns null when the buffer is empty; polling the concurrent queue needs no lock shared
     * with hasNext.
     */
    @Override
    public final ConfMat next() {
        return buffer.poll();
    }

    @Override
    public final synchronized boolean hasNext() {
        // check if there are buffered matrices
        if (buffer.isEmpty()) {
            // The key uses the offset before it advances, e.g. with batch size 100 the keys use
            // offsets 0, 100, 200.
            StreamCacheIdentifier key = new StreamCacheIdentifier(docId, pageMap, caseSensitive, offset, batchSize);
            // check if in cache
            synchronized (Searcher.cacheLock) {
                if (cache.containsKey(key)) {
                    List<ConfMat> cmats = cache.get(key);
                    for (ConfMat confMat : cmats) {
                        buffer.add(confMat);
                    }
                    // A cache hit advances the offset as a load would, so the next key addresses
                    // the following batch.
                    offset += batchSize;
                    return true;
                }
            }
            // prepare/read/fetch/load pages into memory
            List<byte[]> rawPages = source.loadPages(pageMap, caseSensitive, offset, batchSize);
            offset += batchSize;
            // The offset advances before this check, and an empty load ends the stream without
            // caching anything.
            if (rawPages.isEmpty()) {
                return false;
            }
            // extract confidence matrices from pages and store for cache
            List<ConfMat> cmatsForCache = new LinkedList<>();
            for (byte[] rawPage : rawPages) {
                ShortBuffer cmatBuffer = ByteBuffer.wrap(rawPage).order(ByteOrder.nativeOrder()).asShortBuffer();
                // A page may hold several matrices back to back, so matrices are read until the
                // buffer position reaches its limit.
                while (cmatBuffer.position() < cmatBuffer.limit()) {
                    ConfMat cmat = ConfMat.fromShortArray(ConfMat.shortArrayfromShortBuffer(cmatBuffer), false);
                    buffer.add(cmat);
                    cmatsForCache.add(cmat);
                }
            }
            // put content into cache
            synchronized (Searcher.cacheLock) {
                cache.put(key, cmatsForCache);
            }
        }
        return true;
    }
}
