/*
 * Extends an Integer CharMap with named channels, each a separate CharMap paired with an int array
 * of indexes. A lookup goes from name to CharMap through multi, then from CharMap to indexes
 * through idx. ConfMatMulti uses these indexes to pick which output rows feed each channel's
 * matrix.
 */
package de.evdetix.citlab.citech.types;

import com.belmezo.misc.types.CharMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class CharMapMulti extends CharMap<Integer> implements Serializable {

    private static final long serialVersionUID = 1L;
    private HashMap<String, CharMap> multi;
    /**
     * Keyed by the CharMap object rather than the name, so two names registered with the same
     * CharMap share one entry, and the later indexes replace the earlier ones.
     */
    private HashMap<CharMap, int[]> idx;

    public CharMapMulti() {
        super();
        multi = new HashMap<>();
        idx = new HashMap<>();
    }

    public CharMapMulti(CharMap map) {
        super(map);
        multi = new HashMap<>();
        idx = new HashMap<>();
    }

    /**
     * A name already present throws before either map changes.
     */
    public void addMultiChannel(String name, CharMap charmap, int[] indexes) {
        if (multi.containsKey(name)) {
            throw new IllegalStateException("key '" + name + "' already given");
        }
        multi.put(name, charmap);
        idx.put(charmap, indexes);
    }

    public CharMap<Integer> getMultiChannel(String name) {
        return multi.get(name);
    }

    public int[] getIndexes(CharMap charMap) {
        return idx.get(charMap);
    }

    /**
     * Returns null for an unknown name.
     */
    public int[] getIndexes(String name) {
        int[] arr;
        if (multi.containsKey(name)) {
            arr = getIndexes(multi.get(name));
        } else {
            arr = null;
        }
        return arr;
    }

    public Set<String> getKeySet() {
        return multi.keySet();
    }

}
