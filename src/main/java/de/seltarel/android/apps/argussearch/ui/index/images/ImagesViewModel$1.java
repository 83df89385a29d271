package de.seltarel.android.apps.argussearch.ui.index.images;

import android.arch.core.util.Function;
import android.arch.paging.LivePagedListBuilder;

final class ImagesViewModel$1 implements Function {

    final ImagesViewModel model;

    ImagesViewModel$1(ImagesViewModel model) {
        this.model = model;
    }

    @Override
    public Object apply(Object input) {

        ImagesViewModel.FilterState filterState = (ImagesViewModel.FilterState) input;
        // Each filter value yields a new paged list built from both the index status and the
        // query.
        return new LivePagedListBuilder<>(model.imageLoader.createPagedList(filterState.indexStatus, filterState.query), 20).build();
    }
}
