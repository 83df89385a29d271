// Stand-in for android.arch.paging.LivePagedListProvider of the Android paging library 1.0 (not served on the
// registry): the factory form that Room 1.0-style paged queries extend.
package android.arch.paging;

public abstract class LivePagedListProvider<Key, Value> extends DataSource.Factory<Key, Value> {

    @Override
    public DataSource<Key, Value> create() {
        return createDataSource();
    }

    protected abstract DataSource<Key, Value> createDataSource();
}
