/*
 * Reads folder selection data from the media repository: a paged list of asset collections and a
 * status built from two counts through SelectionMapper; each call creates a new LiveData, so
 * callers should keep the one they observe.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.selection;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection.IndexableStatus;
import de.seltarel.android.apps.argussearch.utils.toUtils.LiveDataCombiner;

public final class SelectionHolder {

    public final MediaRepository repository;

    public SelectionHolder(MediaRepository repository) {
        this.repository = repository;
    }


    /**
     * The folders (asset collections) that can be selected for indexing.
     */
    public LiveData<PagedList<MediaFileItem>> getMediaFileItems() {
        // Pages load twenty items at a time from the repository's data source factory.
        return new LivePagedListBuilder<>(repository.queryAssetCollection(), 20).build();
    }

    /**
     * How many folders are selected for indexing out of how many there are.
     */
    public LiveData<IndexableStatus> status() {
        // The combiner pairs the two counts, and SelectionMapper turns that pair into an
        // IndexableStatus.
        return Transformations.map(
                LiveDataCombiner.combine(repository.countByCollection("asset_collection"), repository.countAssetCollection()),
                new SelectionMapper(this));
    }
}
