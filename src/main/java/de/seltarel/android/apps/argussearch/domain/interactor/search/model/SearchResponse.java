/*
 * Pairs a search status with the grouped results current at that point, as one value. Equality and
 * hashing cover both fields, and either field may be null.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import java.util.List;

public final class SearchResponse {
    public final SearchStatus status;
    public final List<GroupedResult> groupedResults;

    public SearchResponse(SearchStatus status, List<GroupedResult> groupedResults) {
        this.status = status;
        this.groupedResults = groupedResults;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchResponse that = (SearchResponse) o;

        // A null status matches only a null status; otherwise the status must be equal before the
        // list is compared.
        if (status != null ? !status.equals(that.status) : that.status != null) {
            return false;
        }
        return groupedResults != null ? groupedResults.equals(that.groupedResults) : that.groupedResults == null;
    }

    @Override
    public final int hashCode() {
        // Each null field counts as 0. For example, a null status with an empty list gives 0 * 31
        // + 1 = 1, because an empty List has hash code 1.
        return ((status != null) ? status.hashCode() : 0) * 31 + ((groupedResults != null) ? groupedResults.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "SearchResponse{" +
                "searchStatus=" + status +
                ", groupedResults=" + groupedResults +
                '}';
    }
}
