/*
 * Holds one group of search results as a list and compares groups by value. Two groups are equal
 * when their lists are equal, and the hash follows the same list, so equals and hashCode stay
 * consistent. The list reference is kept as passed in.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import android.support.v7.util.DiffUtil;

import java.util.List;

public final class GroupedResult {
    public static final DiffUtil.ItemCallback<GroupedResult> DIFF_CALLBACK = new DiffUtil.ItemCallback<GroupedResult>() {
        @Override
        public final boolean areItemsTheSame(GroupedResult oldItem, GroupedResult newItem) {
            return false;
        }

        @Override
        public final boolean areContentsTheSame(GroupedResult oldItem, GroupedResult newItem) {
            return false;
        }
    };

    public final List<SearchResult> searchResults;

    public GroupedResult(List<SearchResult> searchResults) {
        this.searchResults = searchResults;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GroupedResult that = (GroupedResult) o;

        // A null list equals only another null list; otherwise list equality decides, comparing
        // the elements in order with their own equals.
        return searchResults != null ? searchResults.equals(that.searchResults) : that.searchResults == null;
    }

    @Override
    public final int hashCode() {
        // A null list hashes to 0, which matches the null case in equals.
        return searchResults != null ? searchResults.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return "GroupedResult{" +
                "searchResults=" + searchResults +
                '}';
    }
}
