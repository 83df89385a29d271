/*
 * Adapts Storage to PageSource by passing each load straight to renderPages; storage must be
 * assigned before the first load, since the constructor leaves it unset.
 */
package de.seltarel.search.model;

import de.seltarel.ted_storage.storage.Storage;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StorageDataSource implements PageSource {
    public Storage storage;
    
    public StorageDataSource() {

    }

    @Override
    public final List<byte[]> loadPages(Map<String, Set<Integer>> pageMap, boolean caseSensitive, int offset, int batchSize) {
        return this.storage.renderPages(pageMap, caseSensitive, offset, batchSize);
    }

}
