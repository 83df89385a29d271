/*
 * Immutable value pairing a paged list of searchable items with the selective-search filter flag.
 * Two payloads are equal only when their flags match and their lists are equal by PagedList's own
 * equals; two null lists count as equal. The hash is 31 × listHash + flag, so a null list with the
 * flag on hashes to 1.
 */
package de.seltarel.android.apps.argussearch.ui.home.searchable;

import android.arch.paging.PagedList;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

public final class SearchablesPayload {
    public final PagedList<ProcessedMediaFileItem> searchables;
    public final boolean selectiveSearchFilter;

    public SearchablesPayload(PagedList<ProcessedMediaFileItem> searchables, boolean active) {
        this.searchables = searchables;
        selectiveSearchFilter = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        de.seltarel.android.apps.argussearch.ui.home.searchable.SearchablesPayload that = (de.seltarel.android.apps.argussearch.ui.home.searchable.SearchablesPayload) o;

        if (selectiveSearchFilter != that.selectiveSearchFilter) return false;
        return searchables != null ? searchables.equals(that.searchables) : that.searchables == null;

    }

    @Override
    public int hashCode() {
        int result = searchables != null ? searchables.hashCode() : 0;
        result = 31 * result + (selectiveSearchFilter ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SearchablesPayload{" +
                "searchables=" + searchables +
                ", selectiveSearchFilter=" + selectiveSearchFilter +
                '}';
    }
}
