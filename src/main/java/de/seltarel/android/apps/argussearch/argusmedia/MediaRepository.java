/*
 * Declares the media layer's data operations: paged sources, single rows and counts for media
 * files and their processes, flag and state updates, and the release of worker claims. Paged
 * queries return DataSource.Factory for the paging library, and changing values come back as
 * LiveData or RxJava Flowable. The void and List methods return their result directly instead.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import android.arch.paging.DataSource;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileFilter;
import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

import io.reactivex.Flowable;

import java.util.List;

public interface MediaRepository {
    void setAllToProcess(int toProcess);

    void updateCollectionFlag(String type, int flag);

    DataSource.Factory<Integer, MediaFileItem> queryAssetCollection();

    LiveData<MediaFileEntity> observeCollection(String type);

    void setCollectionFlag(String playlistType, int limit);

    void moveToCollection(String collection, String state);

    List<String> getMissingNames(String collection);

    DataSource.Factory<Integer, MediaFileItem> queryByFilter(MediaFileFilter filter);

    DataSource.Factory<Integer, MediaFileItem> queryByNameAndFilter(String type, MediaFileFilter filter);

    /**
     * MediaRepositoryImpl uses the second argument as the sort order and turns null into an empty
     * string.
     */
    DataSource.Factory<Integer, MediaFileItem> queryByCollection(String collection, String type);

    LiveData<Integer> countAssetCollection();

    LiveData<Integer> countByName(String type);

    Flowable<Integer> observeSize(String name);

    /**
     * In MediaRepositoryImpl, true and false pick two different download-DAO queries, both for
     * "image".
     */
    List<MediaFileEntity> listMediaByFlag(boolean processed);

    Cursor openCursor();

    DataSource.Factory<Integer, ProcessedMediaFileItem> queryAssetPages();

    LiveData<MediaFileItem> observeMedia(String uri);

    /**
     * MediaRepositoryImpl emits pairs of the form (processes with status 2, all processes),
     * recomputed on each upstream emission.
     */
    Flowable<Pair<Integer, Integer>> observeCounts(String collection);

    LiveData<Integer> observeCount(String collection);

    LiveData<Integer> countImages();

    LiveData<Integer> countAssets();

    void resetStatuses();

    LiveData<Integer> countByCollection(String collection);

    void setItemState(String id, int state);

    /**
     * MediaRepositoryImpl passes the id straight to the favorite DAO.
     */
    void releaseWorker(String workerId);

    void releaseAllWorkers();
}
