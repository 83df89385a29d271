/*
 * Turns a confidence matrix into emission objects with negated costs, and, for a set of
 * characters, returns the cheapest two or three emissions at each position. The constructor fixes
 * the key-to-character table. setConfMat must run before getEmissions, because it builds the row
 * matrix and its transpose and empties the cache. getEmissions gathers one column per character,
 * sorts the candidates at each position by cost, and caches the result under the character set's
 * key.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ShortQuantizer;

import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.calculator.AbstractCharMapping;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class EmissionMatrix extends AbstractCharMapping {

    private static final Logger2 logger = Logger2.forClass(EmissionMatrix.class);
    private Emission2[][] rowEmissions, colEmissions;
    public ShortQuantizer range;
    private Emission2[] invalidEmissions;
    Emission2[] nacEmissions;
    private int length;

    HashMap<Integer, Emission2[][]> cache = new HashMap<>();

    public EmissionMatrix(CharMap<Integer> cs) {
        this.charMap = cs;
        mappedChars = new char[cs.keySet().size()];
        StringBuilder sb = new StringBuilder();
        // Keys are read as 0 to size-1, and the first character of each mapped string is kept. NaC
        // is left out of allChars.
        for (int i = 0; i < mappedChars.length; i++) {
            mappedChars[i] = cs.get(i).charAt(0);
            if (mappedChars[i] != ConfMat.NaC)
                sb.append(mappedChars[i]);
        }
        int si = sb.indexOf("-");
        // A hyphen is moved to the end of allChars, so "a-b" becomes "ab-".
        if (si >= 0) {
            sb.deleteCharAt(si);
            sb.append("-");
        }
        allChars = sb.toString();
    }

    private Emission2[][] buildEmissions(short[][] mat) {
        // The existing array is reused when it has enough rows. Rows beyond mat.length are set to
        // null further down, so stale emissions are not left in those rows.
        if (this.rowEmissions == null || this.rowEmissions.length < mat.length)
            this.rowEmissions = new Emission2[mat.length][mat[0].length];
        for (int y = 0; y < mat.length; y++) {
            short[] eRow = mat[y];
            Emission2[] emis = rowEmissions[y];
            for (int x = 0; x < emis.length; x++) {
                emis[x] = new Emission2(mappedChars[x], x, eRow[x]);
            }
        }
        for (int y = mat.length; y < rowEmissions.length; y++) Arrays.fill(rowEmissions[y], null);
        return rowEmissions;
    }

    private static Emission2[][] transpose(Emission2[][] mat) {
        // colMat[x] lists character x at every position, sharing the same Emission2 objects as the
        // row matrix.
        Emission2[][] colMat = new Emission2[mat[0].length][mat.length];
        for (int y = 0; y < mat.length; y++) {
            Emission2[] eCol = mat[y];
            for (int x = 0; x < eCol.length; x++) {
                colMat[x][y] = eCol[x];
            }
        }
        return colMat;
    }

    @Override
    public final void setConfMat(ConfMat confMat) {
        // On the first call this.confMat is null, so the identity test is already true and the
        // length comparison is skipped.
        if (confMat != this.confMat || confMat.getLength() != this.confMat.getLength()) {
            this.confMat = confMat;
            length = confMat.getLength();

            if (!charMap.equals(confMat.getCharMap()))
                throw new RuntimeException("different charMaps");
            range = new ShortQuantizer(0.0, 50.0);
            rowEmissions = buildEmissions(negate(confMat.getShortMat()));
            colEmissions = transpose(rowEmissions);
            cache.clear();
            // The NaC column is kept apart. Every position also gets the same single invalid
            // emission, with index -1 and the largest short cost.
            int nacIdx = charMap.getKey(ConfMat.NaC);
            nacEmissions = colEmissions[nacIdx];
            invalidEmissions = new Emission2[length];
            Arrays.fill(invalidEmissions, new Emission2(ConfMat.NaC, Emission2.NAC_INDEX, Short.MAX_VALUE));
        }
    }

    public final Emission2[][] getEmissions(String chars) {
        // The key maps equivalent strings to one cache entry, and keyAt returns that key's
        // canonical string, which is the one used below.
        Integer key = CharSetMap.getKey(chars);
        Emission2[][] values = cache.get(key);
        if (values != null) return values;

        chars = CharSetMap.keyAt(key);
        Emission2[][] emis;
        char[] cArray = chars.toCharArray();
        if (!chars.equals(String.valueOf(CycleDetector.anyChar))) {
            emis = new Emission2[cArray.length][];
            for (int i = 0; i < emis.length; i++) {
                emis[i] = colEmissions[charMap.getKey(cArray[i])];
            }
        } else {
            // The any-character set takes every column except NaC. With NaC at key 2 of 5, columns
            // 0, 1, 3 and 4 are used.
            emis = new Emission2[colEmissions.length - 1][];
            int cnt = charMap.getKey(ConfMat.NaC);
            for (int i = 0, c = 0; i < emis.length; i++, c++) {
                if (c == cnt) c++;
                emis[i] = colEmissions[c];
            }
        }
        // At most three rows are kept. For "ab", values[0][i] is the cheaper of a and b at
        // position i and values[1][i] is the other.
        values = new Emission2[Math.min(3, emis.length)][length];
        LinkedList<Emission2> set = new LinkedList<>();
        for (int i = 0; i < length; i++) {
            set.clear();
            for (int j = 0, emisLength = emis.length; j < emisLength; j++) {
                set.add(emis[j][i]);
            }
            // Sorting uses Emission2.compareTo, which orders by cost and then by index.
            Collections.sort(set);
            for (int j = 0, vl = values.length; j < vl; j++) {
                values[j][i] = set.pollFirst();
            }
        }
        cache.put(key, values);
        return values;
    }

    private static short[][] negate(short[][] shortMat) {
        // The outer array and each row are copied first, so the ConfMat's own matrix is left
        // unchanged.
        shortMat = Arrays.copyOf(shortMat, shortMat.length);
        for (int y = 0; y < shortMat.length; y++)
            shortMat[y] = Arrays.copyOf(shortMat[y], shortMat[y].length);
        for (short[] s1 : shortMat) {
            for (int x = 0; x < s1.length; x++) {
                // -s-1 maps the full short range into itself without overflow: 5 becomes -6,
                // -32768 becomes 32767 and 32767 becomes -32768.
                s1[x] = (short) (-s1[x] - 1);
            }
        }
        return shortMat;
    }

}
