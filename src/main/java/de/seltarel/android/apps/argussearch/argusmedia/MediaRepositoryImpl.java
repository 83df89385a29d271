/*
 * Implements MediaRepository over one shared ArgusMediaDatabase, handing each call to one of its
 * DAOs. Reads that return LiveData, Flowable or DataSource.Factory pass the DAO result through,
 * and a few map it to a count or a pair. Each write made of several DAO calls runs inside
 * database.runInTransaction, so its steps commit together. The database field is public so that
 * AssetReassignCallable and MoveCollectionRunnable can reach the DAOs while they run in those
 * transactions. Claiming work goes from takeOldestUnhandledFileAndAssign to loadCollection, which
 * hands out a file only while the processed count is below the configured limit.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import android.arch.paging.DataSource;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileFilter;
import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessLimitEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaRepositoryImpl implements MediaRepository {
    /**
     * The field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully constructed repository.
     */
    private static volatile MediaRepositoryImpl instance;

    public final ArgusMediaDatabase database;

    private MediaRepositoryImpl(final ArgusMediaDatabase database) {
        this.database = database;
    }


    /**
     * The first null check skips the lock once the instance is set. The second check, made inside
     * the lock, stops two threads that both saw null from building two repositories. The
     * application context is used so the singleton does not keep a short-lived context such as an
     * Activity alive.
     */
    public static MediaRepositoryImpl getInstance(final Context context) {
        if (instance == null) {
            synchronized (MediaRepositoryImpl.class) {
                if (instance == null) {
                    ArgusMediaDatabase database = ArgusMediaDatabase.getInstance(context.getApplicationContext());
                    instance = new MediaRepositoryImpl(database);
                }
            }
        }
        return instance;
    }

    @Override
    public final void setAllToProcess(final int toProcess) {
        database.getFavoriteDao().setAllToProcess(toProcess);
    }

    @Override
    public final void updateCollectionFlag(final String type, final int flag) {
        // Sets the flag on the type itself and then on each name the cache DAO lists for it with
        // an empty second argument, all in one transaction.
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                database.getFavoriteDao().setToProcess(type, flag);
                for (final String image : database.getCacheDao().listNames(type, "")) {
                    database.getFavoriteDao().setToProcess(image, flag);
                }
            }
        });
    }

    @Override
    public final DataSource.Factory<Integer, MediaFileItem> queryAssetCollection() {
        // Passes a null sort, which queryByCollection turns into an empty sort order.
        return queryByCollection("asset_collection", null);
    }

    @Override
    public final LiveData<MediaFileEntity> observeCollection(final String uri) {
        return database.getCacheDao().observeMedia(uri);
    }

    @Override
    public final void setCollectionFlag(final String playlistType,
                                        final int limit) {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                // Inserts a new row when none exists for the key and otherwise updates the limit
                // on the loaded row. Running in the transaction makes the lookup and the write
                // commit together.
                ProcessLimitEntity entity =
                        database.getPlaylistDao().findMediaFileByProcessId(playlistType);

                if (entity == null) {
                    entity = new ProcessLimitEntity(playlistType, limit);
                    database.getPlaylistDao().insertEntity(entity);
                } else {
                    entity.limit = limit;
                    database.getPlaylistDao().updateEntity(entity);
                }
            }

        });
    }

    @Override
    public final void moveToCollection(final String collection,
                                       final String state) {
        database.runInTransaction(new MoveCollectionRunnable(this, collection, state));
    }

    /**
     * Takes the collection plus its descendants, keeps those for which findProcessing returns
     * null, and returns the uri of each one that has a media row. Example: for A with descendants
     * B and C, where only B has a process and C has no media row, the result is A's uri alone.
     */
    @Override
    public final List<String> getMissingNames(final String collection) {
        // The Runnable fills this list, and it is read after runInTransaction returns, when the
        // Runnable has already run.
        final List<String> names = new ArrayList<>();
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                final List<String> processNames = new ArrayList<>();
                processNames.add(collection);
                processNames.addAll(database.getHistoryDao().findDescendants(collection));
                final List<String> missing = new ArrayList<>();
                for (final String name : processNames) {
                    ProcessEntity process = database.getFavoriteDao().findProcessing(name);
                    if (process == null) {
                        missing.add(name);
                    }
                }
                for (final String name : missing) {
                    final MediaFileEntity entity = database.getCacheDao().findMedia(name);
                    if (entity != null) {
                        names.add(entity.uri);
                    }
                }
            }
        });
        return names;
    }

    @Override
    public final DataSource.Factory<Integer, MediaFileItem> queryByFilter(final MediaFileFilter filter) {
        // A null key becomes an empty sort. A non-empty values list selects the query restricted
        // to those ids, while a null or empty list falls back to the sorted query for the label.
        final String sort = filter.key == null ? "" : filter.key;
        return (filter.values != null && !filter.values.isEmpty())
                ? database.getMediaDao().queryPagedByIds(sort, filter.values, filter.label)
                : database.getMediaDao().queryPagedSorted(sort, filter.label);
    }

    @Override
    public final DataSource.Factory<Integer, MediaFileItem> queryByNameAndFilter(
            final String type,
            final MediaFileFilter filter) {
        // Makes the same key and values choice as queryByFilter, but every query is also
        // restricted by type.
        final String sort = filter.key == null ? "" : filter.key;
        return (filter.values != null && !filter.values.isEmpty())
                ? database.getMediaDao().queryPagedFiltered(type, sort, filter.values, filter.label)
                : database.getMediaDao().queryPaged(type, sort, filter.label);
    }

    @Override
    public final DataSource.Factory<Integer, MediaFileItem> queryByCollection(final String type, final String sort) {
        final String sortOrder = sort != null ? sort : "";
        return database.getMediaDao().queryPagedByAlbum(type, sortOrder);
    }

    @Override
    public final LiveData<Integer> countAssetCollection() {
        // Gets the count by loading the full list and taking its size, so it is recomputed each
        // time the observed rows change.
        return Transformations.map(database.getMediaDao().observeAll("asset_collection"),
                new android.arch.core.util.Function() {
                    @Override
                    public final Object apply(final Object input) {
                        return ((List) input).size();
                    }
                });
    }

    @Override
    public final LiveData<Integer> countByName(final String name) {
        return database.getFavoriteDao().observePendingCount(name);
    }

    @Override
    public final Flowable<Integer> observeSize(final String type) {
        return database.getPlaylistDao().countPending(type);
    }

    @Override
    public final List<MediaFileEntity> listMediaByFlag(final boolean processed) {
        return processed
                ? database.getDownloadDao().getActiveLimits("image")
                : database.getDownloadDao().getLimitsByType("image");
    }

    @Override
    public final Cursor openCursor() {
        return database.getMediaDao().queryCursorByType("default", "image");
    }

    /**
     * Returns the file for uri only while the processed count for "image" is below the processing
     * limit read for "default", and both reads share one transaction. Example: with a limit of 5,
     * a processed count of 5 gives null, while 4 gives findOne(uri, "image"), which may itself be
     * null.
     */
    public final MediaFileItem loadCollection(final String uri) {
        return database.runInTransaction(new Callable<MediaFileItem>() {
            @Override
            public final MediaFileItem call() {
                final int limit = database.getPlaylistDao()
                        .getProcessingCount("default");
                return (database.getFavoriteDao().getProcessedCount("image") < limit)
                        ? database.getMediaDao().findOne(uri, "image")
                        : null;
            }
        });
    }

    /**
     * Claims the next unhandled file of the process type for the worker: the file's process gets
     * the worker id and status 1, in one transaction. Returns null when no file is left or the
     * limit is reached.
     */
    public final MediaFileItem takeOldestUnhandledFileAndAssign(final String workerId, final String processType) {
        // AssetReassignCallable takes the process type before the worker id. It implements a raw
        // Callable, so its result is cast back here.
        return (MediaFileItem) database.runInTransaction(new AssetReassignCallable(this, processType, workerId));
    }

    /**
     * The caller owns the returned cursor over the file row joined with its process row.
     */
    public final Cursor getFileIdByUriCursor(final String fileId, final String processId) {
        return database.getMediaDao().queryCursor(fileId, processId);
    }

    @Override
    public final DataSource.Factory<Integer, ProcessedMediaFileItem> queryAssetPages() {
        return database.getDownloadDao().getLimitsFactory("asset_collection");
    }

    @Override
    public final LiveData<MediaFileItem> observeMedia(final String uri) {
        return database.getMediaDao().observeById(uri);
    }

    @Override
    public final Flowable<Pair<Integer, Integer>> observeCounts(final String type) {
        // On each emission, counts the processes whose processStatus is 2 and pairs that count
        // with the list size. Example: statuses [2, 1, 2] emit Pair(2, 3).
        return database.getFavoriteDao()
                .getProcessesByAncestor(type, "image")
                .map(new Function() {
                    @Override
                    public final Object apply(final Object input) {
                        final List<ProcessEntity> processes = (List<ProcessEntity>) input;
                        int processed = 0;
                        final int queried = processes.size();
                        for (final ProcessEntity process : processes) {
                            if (process.processStatus == 2) {
                                ++processed;
                            }
                        }
                        return new Pair<>(processed, queried);
                    }
                });
    }

    @Override
    public final LiveData<Integer> observeCount(final String type) {
        return database.getPlaylistDao().observeProcessingCount(type);
    }

    @Override
    public final LiveData<Integer> countImages() {
        return database.getFavoriteDao().observeProcessedCount("image");
    }

    @Override
    public final LiveData<Integer> countAssets() {
        return database.getDownloadDao().observeLimit("asset_collection");
    }

    @Override
    public final void resetStatuses() {
        final MediaRepositoryImpl repository = this;
        // Resets statuses 3 and 4 in one transaction, so both resets commit or neither does.
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                repository.database.getFavoriteDao().resetStatus(3);
                repository.database.getFavoriteDao().resetStatus(4);
            }
        });
    }

    @Override
    public final LiveData<Integer> countByCollection(final String name) {
        return database.getFavoriteDao().observeToProcessCount(name);
    }

    @Override
    public final void setItemState(final String uri, final int status) {
        database.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                database.getDownloadDao().setLimit(uri, status);
            }
        });
    }

    @Override
    public final void releaseWorker(final String workerId) {
        database.getFavoriteDao().releaseWorker(workerId);
    }

    @Override
    public final void releaseAllWorkers() {
        database.getFavoriteDao().releaseAllWorkers();
    }

}
