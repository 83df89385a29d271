/*
 * Looks up, for a search term, a set of string and integer pairs.
 */
package de.seltarel.ted_storage.lookup;

import com.belmezo.misc.types.Pair;

import java.util.Set;

public interface PairLookup {
	Set<Pair<String, Integer>> findPairs(String term);
}
