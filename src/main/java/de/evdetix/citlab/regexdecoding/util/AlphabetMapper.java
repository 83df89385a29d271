package de.evdetix.citlab.regexdecoding.util;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Maps between confidence matrix indices and characters, and holds per-traversal cost caches that
 * NfaState.relax reads.
 */
public final class AlphabetMapper {
    /**
     * The mapping from lin-index to char.
     */
    private final char[] symbols;
    
    /**
     * The mapping from char to lin-index.
     */
    final CharMap<Integer> charMap;
    
    /**
     * A string containing all chars (without NaC) in the alphabet
     *
     */
    private final String allSymbols;

    /**
     * cache values of alphabets
     */
    final HashMap<String, Double> cache;
    /**
     * used internally to share aggregated calculation results between nfa
     * states during traversal
     */
    double[] charCosts;

    /**
     * Creates a new AlphabetMapper for the given heat map.
     *
     * @param charMap the mapping from char to lin-index
     */
    public AlphabetMapper(final CharMap<Integer> charMap) {
        this.charMap = charMap;
        this.symbols = new char[charMap.keySet().size()];
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.symbols.length; i++) {
            // Expects every index from 0 to size - 1 to be present in charMap; only the first
            // character of each entry is used.
            this.symbols[i] = charMap.get(i).charAt(0);
            if (this.symbols[i] != ConfMat.NaC) {
                sb.append(this.symbols[i]);
            }
        }
        // Built through alphabetOf, so allSymbols is sorted, free of duplicates, free of NaC, and
        // has any dash at the end.
        this.allSymbols = alphabetOf(sb.toString(), null);
        this.cache = new HashMap<>();
    }

    /**
     * Returns the alphabet used in the given string. Only symbols in the
     * heatmap can be used, all other characters will be removed. A dash is
     * placed at the end.
     *
     * @return a String containing all symbols in the aplhabet of s.
     */
    public final String alphabetOf(final String s, final IMyCharacter cy) {
        final String alphabet;
        // if the any-char is given, the whole alphabet (incl. space etc) is used
        if ((cy == null) || !cy.equals(CycleDetector.anyChar)) {
            final Set<Character> alpha = new HashSet<>();
            
            for (int i = 0; i < s.length(); i++) {
                final Integer index = this.charMap.getKey(s.charAt(i));
                if (index != null) {
                    alpha.add(this.symbols[index]);
                } else {
                    Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "RegEx contains chars the confmat does not: " + s.charAt(i));
                }
            }
            
            final char[] retval = new char[alpha.size()];
            final Iterator<Character> it = alpha.iterator();
            int i = 0;
            while (it.hasNext()) {
                retval[i] = it.next();
                i++;
            }

            // ensure sorted order
            Arrays.sort(retval);
            
            alphabet = String.valueOf(retval);
            // ensure - is the last element so it is recognized as special char
            if (alphabet.contains("-")) {
                return alphabet.replaceAll("-", "") + "-";
            }
        } else {
            // The any-char stands for every symbol except NaC.
            alphabet = this.allSymbols;
        }
        return alphabet;
    }
}
