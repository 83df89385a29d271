/*
 * Keeps confusion matrices keyed by string in a size-bounded concurrent map, next to a second map
 * that flags each key as new (true) or already exported (false). put evicts one entry when a new
 * key meets the bound, and sets the key's flag. export copies entries out and flags them false, so
 * export(true) returns only entries still flagged new. restore loads a snapshot with every flag
 * false, and renameDocIDs rewrites key substrings in both maps.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.itrtech.reco.ISNetwork;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class stores confusion matrices in a {@link ConcurrentHashMap}.
 */
public class CCache extends ParamSetOrganizer implements ISNetwork.ConfMatCache, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Entry bound checked by put; zero or a negative value turns eviction off.
     */
    private int cacheSize = 50;
    private final ConcurrentHashMap<String, ConfMat> fifoConfMatMap;
    /**
     * Per-key export flag, true until exported. readObject rebuilds it when the stream has none.
     */
    private HashMap<String, Boolean> confMatStateMap;
    private final Page page;

    public CCache(Page page) {
        this.fifoConfMatMap = new ConcurrentHashMap<>();
        this.confMatStateMap = new LinkedHashMap<>();
        this.page = page;
    }

    /**
     * Create confusion matrix cache with given cache size.
     */
    public CCache(Page page, int cacheSize) {
        this(page);
        this.cacheSize = cacheSize;
    }

    @Override
    public boolean containsKey(String keyStr) {
        // A key ending in "_NONE" acts as a wildcard: every "_NONE" is removed and "_" appended,
        // so "d1_l3_NONE" matches any stored key starting with "d1_l3_".
        if (keyStr.endsWith("_NONE")) {
            // match any key with the same prefix
            String prefix = keyStr.replace("_NONE", "") + "_";
            for (String key : fifoConfMatMap.keySet()) {
                if (key.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        } else {
            return fifoConfMatMap.containsKey(keyStr);
        }
    }

    @Override
    public ConfMat get(final String keyStr) {
        // Same wildcard rule as containsKey; with several matches, the first key the map's
        // iteration reaches is returned.
        if (keyStr.endsWith("_NONE")) {
            // match any key with the same prefix
            String prefix = keyStr.replace("_NONE", "") + "_";
            for (String key : fifoConfMatMap.keySet()) {
                if (key.startsWith(prefix)) {
                    return fifoConfMatMap.get(key);
                }
            }
            return null;
        } else {
            return fifoConfMatMap.get(keyStr);
        }
    }

    public Set<String> keySet() {
        return fifoConfMatMap.keySet();
    }

    @Override
    public void put(final String keyStr, final ConfMat mat) {
        // remove first entry if size exceeds threshold
        if (!fifoConfMatMap.containsKey(keyStr) && cacheSize > 0 && fifoConfMatMap.size() >= cacheSize) {
            final String firstKey = fifoConfMatMap.keySet().iterator().next();
            fifoConfMatMap.remove(firstKey);
        }
        // A replaced matrix keeps its old flag: put("a") sets true, export sets false, and a
        // second put("a") keeps false. A key missing from the matrix map, an evicted one included,
        // gets true.
        final Boolean oldMatState = confMatStateMap.remove(keyStr);

        ConfMat oldMat = fifoConfMatMap.remove(keyStr);
        fifoConfMatMap.put(keyStr, mat);
        confMatStateMap.put(keyStr, (oldMat != null) ? oldMatState : true);
    }

    @Override
    public void clear() {
        fifoConfMatMap.clear();
    }

    /**
     * Exports all cached confusion matrices, see {@link #export(boolean)}.
     */
    public ConcurrentHashMap<String, ConfMat> export() {
        return export(false);
    }

    /**
     * Exports the cached confusion matrices and marks the exported ones as no
     * longer new.
     *
     * @param onlyNew if true, only entries marked as new are exported
     */
    public ConcurrentHashMap<String, ConfMat> export(boolean onlyNew) {
        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "export confmats (" + (onlyNew ? "only new" : "all") + ")");
        final ConcurrentHashMap<String, ConfMat> exMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, ConfMat> entry : fifoConfMatMap.entrySet()) {
            // With onlyNew false every entry is copied; either way, each copied key is flagged
            // false afterwards.
            if (!onlyNew || confMatStateMap.get(entry.getKey())) {
                exMap.put(entry.getKey(), entry.getValue());
                confMatStateMap.put(entry.getKey(), false);
            }
        }
        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "export " + exMap.size() + " confmats");
        return exMap;
    }

    public void restore(Map<String, ConfMat> map) {
        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "restore " + map.size() + " confmats");
        // Only the matrix map is cleared; restored keys are flagged false, so a following
        // export(true) skips them.
        fifoConfMatMap.clear();
        for (Map.Entry<String, ConfMat> entry : map.entrySet()) {
            fifoConfMatMap.put(entry.getKey(), entry.getValue());
            confMatStateMap.put(entry.getKey(), false);
        }
    }

    public void renameDocIDs(String preDocID, String postDocID) {
        final HashMap<String, Boolean> newMap = new HashMap<>();
        // String.replace swaps every occurrence of preDocID in a key, and each renamed key is
        // flagged new. If two keys rename to the same string, the one iterated later wins.
        for (String key : confMatStateMap.keySet()) {
            final String newKey = key.replace(preDocID, postDocID);
            newMap.put(newKey, true);
        }
        confMatStateMap.clear();
        confMatStateMap.putAll(newMap);

        ConcurrentHashMap<String, ConfMat> newCache = new ConcurrentHashMap<>();
        for (String key : fifoConfMatMap.keySet()) {
            newCache.put(key.replace(preDocID, postDocID), fifoConfMatMap.get(key));
        }
        fifoConfMatMap.clear();
        fifoConfMatMap.putAll(newCache);

    }

    /**
     * Creates the state map when the deserialized instance has none; all cached
     * entries are then marked as new.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        if (this.confMatStateMap == null) {
            this.confMatStateMap = new LinkedHashMap<>();
            for (String key : fifoConfMatMap.keySet()) {
                confMatStateMap.put(key, true);
            }
        }
    }

}
