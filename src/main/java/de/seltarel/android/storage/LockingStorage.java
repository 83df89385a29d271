/*
 * Wraps another Storage so that its data methods run through LockedFile.runLocked with one lock
 * file path, while getAccess, shutdown, setObserver and setFilter pass straight through without
 * it. getInstance creates a single process-wide instance. Each locked method packs the delegate
 * call into a Callable and returns whatever that call produced. Each call takes the lock on its
 * own, so a sequence such as nextDocumentId followed by insertDocument is not covered by one lock.
 */
package de.seltarel.android.storage;

import android.content.Context;

import com.belmezo.misc.io.File;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.LockedFile;

import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDpage;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.jobs.JobScheduler2;
import de.seltarel.ted_storage.sql.StorageAccess;
import de.seltarel.ted_storage.storage.Storage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class LockingStorage implements Storage {
    
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile LockingStorage instance;
    /**
     * Set only in the constructor; all work is forwarded to it.
     */
    private Storage delegate;
    /**
     * Every locked method passes this same path, so they all share one lock.
     */
    private final String lockPath;
    
    private LockingStorage(final Context context, final Storage delegate) {
        this.delegate = delegate;
        // The lock file sits under getFilesDir, so it is private to the app and the same path for
        // all of its threads and processes.
        lockPath = context.getFilesDir() + File.separator + "TEDStorageAndroidSqlitePSafe.lock";
    }
    
    /**
     * Only the first call builds the instance. Later calls return it and ignore their context and
     * delegate arguments, so the first delegate stays in use for the life of the process.
     */
    public static LockingStorage getInstance(final Context context, final Storage delegate) {
        if(instance == null) {
            synchronized(LockingStorage.class) {
                if(instance == null) {
                    instance = new LockingStorage(context.getApplicationContext(), delegate);
                }
            }
        }
        return instance;
    }
    
    @Override
    public final StorageAccess getAccess() {
        // Not locked: work done through the returned StorageAccess does not go through the lock
        // file.
        return delegate.getAccess();
    }
    
    @Override
    public final void shutdown() {
        // Forwarded without taking the lock, so it is not ordered against a locked call already in
        // progress.
        delegate.shutdown();
    }
    
    @Override
    public final void setObserver(final RecoConfig config) {
        delegate.setObserver(config);
    }
    
    @Override
    public final void setFilter(final JobScheduler2 filter) {
        delegate.setFilter(filter);
    }
    
    @Override
    public final int insertDocument(final TEDdocument document) {
        // The delegate's int is boxed into the Callable's Integer and unboxed again on return; the
        // int and boolean methods below follow the same pattern.
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.insertDocument(document);
            }
        });
    }
    
    @Override
    public final boolean hasDocument(final String docId) {
        return LockedFile.runLocked(lockPath, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delegate.hasDocument(docId);
            }
        });
    }
    
    @Override
    public final List<TEDdocument> listDocuments() {
        // Any use of the returned list happens after runLocked has returned, outside the lock.
        return LockedFile.runLocked(lockPath, new Callable<List<TEDdocument>>() {
            @Override
            public List<TEDdocument> call() {
                return delegate.listDocuments();
            }
        });
    }
    
    @Override
    public final int insertPage(final TEDpage page) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.insertPage(page);
            }
        });
    }
    
    /**
     * Takes the document id as a string, unlike the int ids of the page lookups, and forwards it
     * unchanged.
     */
    @Override
    public final int removeDocument(final String docId) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.removeDocument(docId);
            }
        });
    }
    
    @Override
    public final Set<Integer> findPageNumbers(final int docId, final Map<String, Object> criteria) {
        // The criteria map is read by the delegate inside the locked call, not when this method is
        // entered.
        return LockedFile.runLocked(lockPath, new Callable<Set<Integer>>() {
            @Override
            public Set<Integer> call() {
                return delegate.findPageNumbers(docId, criteria);
            }
        });
    }
    
    @Override
    public final TEDpage getPage(final int docId, final int pageId) {
        return LockedFile.runLocked(lockPath, new Callable<TEDpage>() {
            @Override
            public TEDpage call() {
                return delegate.getPage(docId, pageId);
            }
        });
    }
    
    @Override
    public final List<TEDpage> getPages(final int docId) {
        return LockedFile.runLocked(lockPath, new Callable<List<TEDpage>>() {
            @Override
            public List<TEDpage> call() {
                return delegate.getPages(docId);
            }
        });
    }
    
    @Override
    public final List<TEDpage> getPagesByNumber(final int docId, final List<Integer> pageNumbers) {
        return LockedFile.runLocked(lockPath, new Callable<List<TEDpage>>() {
            @Override
            public List<TEDpage> call() {
                return delegate.getPagesByNumber(docId, pageNumbers);
            }
        });
    }
    
    @Override
    public final int deletePage(final String docId, final int pageId) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.deletePage(docId, pageId);
            }
        });
    }
    
    @Override
    public final Map<String, Set<Object>> getPageAttributes(final int docId, final String attributeName) {
        return LockedFile.runLocked(lockPath, new Callable<Map<String, Set<Object>>>() {
            @Override
            public Map<String, Set<Object>> call() {
                return delegate.getPageAttributes(docId, attributeName);
            }
        });
    }
    
    @Override
    public final Map<String, String> getMetadata() {
        return LockedFile.runLocked(lockPath, new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                return delegate.getMetadata();
            }
        });
    }
    
    /**
     * The id is produced under the lock, but the lock is released before the caller inserts with
     * it, so the id and a later insert are not covered by one lock.
     */
    @Override
    public final int nextDocumentId() {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.nextDocumentId();
            }
        });
    }
    
    @Override
    public final int countPages(final int docId) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.countPages(docId);
            }
        });
    }
    
    @Override
    public final TEDdocument findDocumentByName(final String docName) {
        return LockedFile.runLocked(lockPath, new Callable<TEDdocument>() {
            @Override
            public TEDdocument call() {
                return delegate.findDocumentByName(docName);
            }
        });
    }
    
    @Override
    public final int nextPageId(final int docId) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.nextPageId(docId);
            }
        });
    }
    
    @Override
    public final int countPagesIn(final int docId, final int pageNumber) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.countPagesIn(docId, pageNumber);
            }
        });
    }
    
    @Override
    public final TEDpage findPageByName(final String name) {
        return LockedFile.runLocked(lockPath, new Callable<TEDpage>() {
            @Override
            public TEDpage call() {
                return delegate.findPageByName(name);
            }
        });
    }
    
    @Override
    public final int deletePageByName(final String name) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.deletePageByName(name);
            }
        });
    }
    
    @Override
    public final boolean storePage(final TEDpage page) {
        return LockedFile.runLocked(lockPath, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delegate.storePage(page);
            }
        });
    }
    
    @Override
    public final int countPagesMatching(final Map<String, Set<Integer>> idCombinations) {
        return LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                return delegate.countPagesMatching(idCombinations);
            }
        });
    }
    
    @Override
    public final void removeAll(final List<String> charMapEntries) {
        // removeAll returns nothing, so the Callable returns a placeholder 0, which runLocked
        // hands back and this method drops.
        LockedFile.runLocked(lockPath, new Callable<Integer>() {
            @Override
            public Integer call() {
                delegate.removeAll(charMapEntries);
                return 0;
            }
        });
    }
    
    @Override
    public final List<byte[]> renderPages(final Map<String, Set<Integer>> pages, final boolean caseSensitive, final int offset, final int limit) {
        return LockedFile.runLocked(lockPath, new Callable<List<byte[]>>() {
            @Override
            public List<byte[]> call() {
                // Offset and limit reach the delegate unchanged.
                return delegate.renderPages(pages, caseSensitive, offset, limit);
            }
        });
    }
    
    @Override
    public final Set<Pair<String, Integer>> findPairs(final String term) {
        return LockedFile.runLocked(lockPath, new Callable<Set<Pair<String, Integer>>>() {
            @Override
            public Set<Pair<String, Integer>> call() {
                return delegate.findPairs(term);
            }
        });
    }
}
