// Stand-in for android.arch.paging.LivePagedListBuilder of the Android paging library 1.0 (not served on the
// registry).
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

/**
 * Builds a LiveData of PagedLists from a DataSource.Factory. While the LiveData is observed, a list is built (its
 * first page loaded) on the fetch executor; each time its data source is invalidated a new data source is made
 * and a new list, starting where the old one was last read, replaces it.
 */
public final class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;
    private final Executor fetchExecutor = ArchTaskExecutor.getIOThreadExecutor();
    private final Executor mainThreadExecutor = ArchTaskExecutor.getMainThreadExecutor();

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = PagedList.Config.ofPageSize(pageSize);
    }

    public LiveData<PagedList<Value>> build() {
        return new ComputableLiveData<PagedList<Value>>(fetchExecutor) {
            private PagedList<Value> list;
            private DataSource<Key, Value> dataSource;
            private final DataSource.InvalidatedCallback callback = new DataSource.InvalidatedCallback() {
                @Override
                public void onInvalidated() {
                    invalidate();
                }
            };

            @Override
            protected PagedList<Value> compute() {
                Object initialKey = list == null ? null : list.getLastKey();
                do {
                    if (dataSource != null) {
                        dataSource.removeInvalidatedCallback(callback);
                    }
                    dataSource = dataSourceFactory.create();
                    dataSource.addInvalidatedCallback(callback);
                    list = new PagedList<>(dataSource, mainThreadExecutor, fetchExecutor, config, initialKey);
                } while (list.isDetached());
                return list;
            }
        }.getLiveData();
    }
}
