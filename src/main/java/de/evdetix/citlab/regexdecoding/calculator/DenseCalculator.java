/*
 * Turns a ConfMat cost matrix into Emission objects and hands out emission tables for sets of
 * characters. The constructor fixes the column order and the string of non-NaC characters from the
 * charMap. setConfMat must run before lookup: it copies and negates the costs into a
 * position-by-character grid, transposes that to character-by-position rows, keeps the NaC row and
 * a shared infinite-cost row, and empties the cache. lookup then builds an EmissionTable from the
 * rows of the requested characters and caches it by CharSetMap key until the next matrix arrives.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.types.EmissionSource;

import java.util.Arrays;
import java.util.HashMap;

public class DenseCalculator extends AbstractCharMapping {
    private static final Logger2 logger = Logger2.forClass(DenseCalculator.class);
    /**
     * emissions of the NaC character for each position
     */
    Emission[] nacEmissions;
    /**
     * Number of positions in the current matrix. It is also the length of infiniteRow and the
     * length passed to every table built by lookup.
     */
    private int length;
    /**
     * Indexed [position][character index]. The grid is reused across matrices as long as it has
     * enough rows.
     */
    private Emission[][] emissionsByState;
    /**
     * Indexed [character index][position], so each row holds one character's emissions along the
     * line.
     */
    private Emission[][] emissionsByChar;
    private Emission[] infiniteRow;
    /**
     * Keyed by CharSetMap key and valid only for the current matrix, which is why setConfMat
     * clears it.
     */
    HashMap<Integer, EmissionSource> cache = new HashMap<>();

    public DenseCalculator(final CharMap<Integer> charMap) {
        this.charMap = charMap;
        // Assumes the charMap keys are 0..n-1, because every index below the key count is fetched
        // with get(i). Column i of the matrix is then character mappedChars[i].
        mappedChars = new char[charMap.keySet().size()];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mappedChars.length; i++) {
            final String s = charMap.get(i);

            mappedChars[i] = s.charAt(0);
            if (mappedChars[i] != ConfMat.NaC) {
                sb.append(mappedChars[i]);
            }
        }
        // A hyphen is moved to the end of allChars, so the characters "a-b" become "ab-"; NaC is
        // never part of it.
        final int hyphenIdx = sb.indexOf("-");
        if (hyphenIdx >= 0) {
            sb.deleteCharAt(hyphenIdx);
            sb.append("-");
        }
        allChars = sb.toString();
    }

    private Emission[][] buildEmissions(double[][] costs) {
        // The grid is reallocated only when it has too few rows, so a shorter matrix reuses the
        // larger grid.
        if(emissionsByState == null || emissionsByState.length < costs.length) {
            emissionsByState = new Emission[costs.length][costs[0].length];
        }
        for (int i = 0; i < costs.length; i++) {
            double[] costs1 = costs[i];
            Emission[] emis = emissionsByState[i];
            for (int i1 = 0; i1 < emis.length; i1++) {
                // Each Emission keeps the character, its column and the negated matrix value.
                emis[i1] = new Emission(mappedChars[i1], i1, -costs1[i1]);
            }
        }
        // Rows past the current matrix length are cleared, so emissions left from an earlier,
        // longer matrix cannot be reached.
        for (int i = costs.length; i < emissionsByState.length; i++) {
            Arrays.fill(emissionsByState[i], null);
        }
        return emissionsByState;
    }

    private static Emission[][] transpose(Emission[][] matrix) {
        // Swaps the two indices so that result[c][t] = matrix[t][c]; a 5x3 position-by-character
        // grid becomes 3 rows of 5.
        Emission[][] emissionsByChar = new Emission[matrix[0].length][matrix.length];
        for (int charIdx = 0; charIdx < matrix.length; charIdx++) {
            final Emission[] emissions = matrix[charIdx];
            for (int stateIdx = 0; stateIdx < emissions.length; stateIdx++) {
                emissionsByChar[stateIdx][charIdx] = emissions[stateIdx];
            }
        }
        return emissionsByChar;
    }


    /**
     * translates all given costs (in charMap order) of a copy of the matrix to Emissions and
     * saves them in the correct order.
     *
     * @param confMat matrix with negative log probabilities
     */
    @Override
    public final void setConfMat(final ConfMat confMat) {
        // Setting the same ConfMat object again with the same length does no work and keeps the
        // cache.
        if (confMat == this.confMat && confMat.getLength() == this.confMat.getLength()) {
            return;
        }
        this.confMat = confMat;
        this.length = confMat.getLength();
        // charMaps have to be equal (only cost need to be updated)
        if (!this.charMap.equals(confMat.getCharMap())) {
            throw new RuntimeException("different charMaps");
        }
        emissionsByState = buildEmissions(copyMatrix(confMat.getDoubleMat()));

        emissionsByChar = transpose(emissionsByState);
        cache.clear();
        // The charMap must contain NaC, otherwise unboxing the null key throws.
        Integer nacKey = charMap.getKey(ConfMat.NaC);
        nacEmissions = emissionsByChar[nacKey];
        //init and fill infiniteRow
        infiniteRow = new Emission[length];
        // A single Emission instance with infinite cost and INVALID_IDX fills every position.
        Arrays.fill(infiniteRow, new Emission(ConfMat.NaC, Emission.INVALID_IDX, Double.POSITIVE_INFINITY));


    }

    public final EmissionSource lookup(String k) {
        Integer key = CharSetMap.getKey(k);
        EmissionSource ret = cache.get(key);
        if (ret == null) {
            String chars = CharSetMap.keyAt(key);
            Emission[][] matrix = new Emission[chars.length()][];
            char[] chars1 = chars.toCharArray();
            // The any-character marker takes every character row except NaC. With four columns and
            // NaC at index 2, the table gets rows 0, 1 and 3.
            if (chars.equals(String.valueOf(CycleDetector.anyChar))) {
                matrix = new Emission[emissionsByChar.length - 1][];
                final int nanIdx = charMap.getKey(ConfMat.NaC);
                for (int i = 0, cIdx = 0; i < matrix.length; i++, cIdx++) {
                    if (cIdx == nanIdx) {
                        cIdx++;
                    }
                    matrix[i] = emissionsByChar[cIdx];
                }
            } else {
                // Every character of the set must be in the charMap, and the table keeps the set's
                // own character order.
                for (int i = 0; i < matrix.length; i++) {
                    final Integer idx = charMap.getKey(chars1[i]);
                    matrix[i] = emissionsByChar[idx];
                }
            }
            ret = new EmissionTable(matrix, infiniteRow, length);
            cache.put(key, ret);
        }
        return ret;
    }

    private static double[][] copyMatrix(double[][] mat) {
        double[][] copy = new double[mat.length][];
        for (int i = 0; i < copy.length; i++) {
            // Each row is copied separately, so the returned matrix shares no row arrays with the
            // input.
            copy[i] = Arrays.copyOf(mat[i], mat[i].length);

        }
        return copy;
    }
}
