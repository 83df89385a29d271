/*
 * Declares the media-file queries: paged DataSource factories for the paging library, raw cursors,
 * a single-row lookup, and LiveData observers of one row or a list. Each query is narrowed by a
 * type string, and some also take a sort order, an id filter list or a collection.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.paging.DataSource;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.List;

public abstract class BaseMediaDao {
    public abstract DataSource.Factory<Integer, MediaFileItem> queryPaged(String sortOrder, String collection, String type);

    /**
     * The repository calls this only with a non-null, non-empty filters list. With no filters it
     * uses queryPaged instead.
     */
    public abstract DataSource.Factory<Integer, MediaFileItem> queryPagedFiltered(String sortOrder, String collection, List<Integer> filters, String type);

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public abstract Cursor queryCursor(String collection, String type);

    public abstract MediaFileItem findOne(String collection, String type);

    public abstract DataSource.Factory<Integer, MediaFileItem> queryPagedByAlbum(String type, String sortOrder);

    public abstract DataSource.Factory<Integer, MediaFileItem> queryPagedSorted(String sort, String type);

    public abstract LiveData<List<MediaFileItem>> observeAll(String type);

    public abstract LiveData<MediaFileItem> observeById(String uri);

    public abstract DataSource.Factory<Integer, MediaFileItem> queryPagedByIds(String sortOrder, List<Integer> filters, String type);

    public abstract Cursor queryCursorByType(String processType, String fileType);
}
