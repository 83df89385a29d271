package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

/**
 * Maps each folder query to a new paged list. A new query yields a new LiveData rather than
 * updating the previous one.
 */
final class DeviceFoldersViewModel$1 implements Function<DeviceFoldersViewModel.FolderQuery, LiveData<PagedList<MediaFileItem>>> {
    final DeviceFoldersViewModel model;

    DeviceFoldersViewModel$1(DeviceFoldersViewModel viewModel) {
        model = viewModel;
    }

    @Override
    public final LiveData<PagedList<MediaFileItem>> apply(DeviceFoldersViewModel.FolderQuery input) {
        // missing query values are passed on as empty strings
        String type = input.type == null ? "" : input.type;
        String folder = input.folder == null ? "" : input.folder;
        // Neither value can be null here, because of the two mappings above.
        DataSource.Factory factory = model.folderInteractor.repository.queryByCollection(type, folder);
        // Items are loaded from the factory in pages of 20 as the list is scrolled.
        return new LivePagedListBuilder(factory, 20).build();
    }
}
