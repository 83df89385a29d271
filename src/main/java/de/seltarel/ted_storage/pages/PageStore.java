/*
 * Stores single pages, removes entries given a list of strings, and renders selected pages to byte
 * arrays with paging.
 */
package de.seltarel.ted_storage.pages;

import de.seltarel.api.types.TEDpage;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PageStore {

	boolean storePage(TEDpage page);

	void removeAll(List<String> charMapEntries);

	List<byte[]> renderPages(Map<String, Set<Integer>> pages, boolean caseSensitive, int offset, int limit);
}
