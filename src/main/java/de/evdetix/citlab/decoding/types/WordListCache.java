/*
 * Keeps a sorted copy of a word list. For each char map it builds, once, the list of words that
 * can be encoded in that map, together with their encoded characters and column indices. Up to ten
 * char maps are kept, and each access moves its entry to the end of the map's insertion order.
 * When a new map is added to a full cache, the entry that has gone longest without access is
 * removed first. The same lists are returned on every hit.
 */
package de.evdetix.citlab.decoding.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Triple;

import de.evdetix.citlab.decoding.arithmetic.CharEncoding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Caches the list of words for last-used confidence matrices.
 */
public class WordListCache {
    private static final Logger2 LOGGER 
        = Logger2.forTag(WordListCache.class.getName());
    
   
    private final List<String>                                         words;
    private final LinkedHashMap<CharMap<Integer>, Collection<Triple<CharSequence, char[], int[]>>>                 cache;
    private final int                                                  cacheSize;

    
    public WordListCache(Collection<? extends CharSequence> words) {
    
        // Each word is stored as a String, so later changes to the caller's sequences have no
        // effect here.
        this.words = new ArrayList<>(words.size());

        for(CharSequence word : words){
            this.words.add(word.toString());
        }
        
        // Sorted in natural String order, so each cached list keeps that order too.
        Collections.sort(this.words);
        this.cache = new LinkedHashMap<>();
        this.cacheSize = 10;
    }

    /**
     * Returns a collection of matching words. The same objects are used again
     * and again, so treat them as read-only!
     */
    public final Collection<Triple<CharSequence, char[], int[]>> getMatchingWords(ConfMat mat) {

        // Char maps are used as keys, so a hit depends on their equals and hashCode.
        Collection<Triple<CharSequence, char[], int[]>> matches 
                = cache.get(mat.getCharMap());
        
        if (matches == null) {

            matches = new ArrayList<>();

            CharMap<Integer> map = mat.getCharMap();

            final Integer gapKey = map.getKey(ConfMat.NaC);
            
            for (CharSequence word : words) {
                
                    // Words for which encodeChars returns null are left out of the list.
                    char[] wordChars = CharEncoding.encodeChars(word, map);

                    if (wordChars != null) {
                        // Column indices are computed against the same map, with the gap key for
                        // the gap symbol.
                        final int[] wordIndices = CharEncoding.encodeIndicesInto(
                                                        /* destination */ null, 
                                                        /*   charRef   */ wordChars, 
                                                        /*  charMap    */ map, 
                                                        /*    gapKey   */ gapKey);
                         matches
                                 .add(new Triple<>(word, wordChars, wordIndices));
                    }

            }
            // Runs before the new entry is added, so the cache never holds more than ten maps.
            // Because every access re-inserts its key, the first key in order is the least
            // recently used one.
            if (cache.size() >= cacheSize) {
                cache.remove(cache.keySet().iterator().next());
            }

        }
        
        // re-insert so the entry becomes the most recently used one
        cache.remove(mat.getCharMap());
        cache.put(mat.getCharMap(), matches);
        
        return matches;
    }
}
