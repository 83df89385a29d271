package de.seltarel.search.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows to hide the data source technology the data are loaded from.
 * This interface is intended to deliver the byte data containing the rendered
 * pages and page parts. Those byte data then could be processed by a collector 
 * object to be parsed into ConfidenceMatrices (ConfMat). 
 */
public interface PageSource {

    /**
     * Loads and delivers rendered pages in a maximum amount of maxLimit pages.
     *
     * @param offset 0-based index in the resulting page map
     */
    List<byte[]> loadPages(Map<String, Set<Integer>> pageMap, boolean caseSensitive, int offset, int maxLimit);

}
