package de.seltarel.android.apps.argussearch.ui.index.images;

import android.arch.b.d;

final class ImagesViewModel$1 implements android.arch.a.c.a {

    final ImagesViewModel model;

    ImagesViewModel$1(ImagesViewModel model) {
        this.model = model;
    }

    @Override
    public Object a(Object input) {

        ImagesViewModel.FilterState filterState = (ImagesViewModel.FilterState) input;
        // Each filter value yields a new paged list built from both the index status and the
        // query.
        return new d<>(model.imageLoader.createPagedList(filterState.indexStatus, filterState.query), 20).a();
    }
}
