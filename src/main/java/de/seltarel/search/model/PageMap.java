/*
 * Holds document ids mapped to sets of page numbers, both in insertion order; addPage fills the
 * map and count totals it.
 */
package de.seltarel.search.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps document ids to their page numbers.
 */
public final class PageMap {
    public final Map<String, Set<Integer>> pages;

    /**
     * Creates the page set on a document's first page; a repeated page is ignored by the set and
     * keeps its first position.
     */
    public final void addPage(String documentID, int pageNumber) {
        if (pages.containsKey(documentID)) {
            pages.get(documentID).add(pageNumber);
        } else {
            Set<Integer> pageIds = new LinkedHashSet<>();
            pageIds.add(pageNumber);
            pages.put(documentID, pageIds);
        }
    }

    public PageMap() {
        pages = new LinkedHashMap<>();
    }

    /**
     * Sums the pages of all documents, e.g. A{1,2}, B{4} gives 3.
     */
    public final int count() {
        int result = 0;
        Collection<Set<Integer>> values = pages.values();
        for (Set<Integer> value : values) {
            result += value.size();
        }
        return result;
    }

    @Override
    public final String toString() {
        return pages.toString();
    }

}
