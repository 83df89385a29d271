/*
 * Scores words against a quantized cost matrix by dynamic programming, using a shared decoder box,
 * dbox, that owns the cost matrix, the DP table, the back-pointer table and the current bounds.
 * setInput must run first: it hands the ConfMat to dbox and looks up the NaC index that seeds the
 * first row or column of the tables. getCostAbs scores one string over a span with positions as
 * table rows. The dictionary methods transpose the matrix so that sequence entries become rows,
 * which lets consecutive dictionary words reuse the rows of their common prefix, tracked in a
 * MatchState. Subclasses supply the cell recurrence, the abort rule and the reading of the final
 * cost through the abstract methods.
 */
package de.evdetix.citlab.decoding.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.DecodingBase;
import de.evdetix.citlab.decoding.arithmetic.CharEncoding;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingStandard;
import de.evdetix.citlab.decoding.types.MatchPosAndWord;
import de.evdetix.citlab.decoding.types.WordListCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class DecodingStandardShortAbstract implements IDecodingStandard {

    /**
     * Back-pointer codes stored in dbox.pointers; in this class only KEY_CONT is written, for the
     * NaC-only first row or column.
     */
    public static int KEY_APP = 1;
    public static int KEY_CONT = 2;
    public static int KEY_SKIP = 3;
    protected ConfMat confMat;
    /**
     * Decoder box holding the cost matrix, DP table, pointers and bounds; this class never assigns
     * it, so a subclass must set it before setInput is called.
     */
    protected ShortMatDecoder dbox;
    /**
     * Column of NaC in the ConfMat's char map, used to seed the first table row or column with
     * cumulative NaC costs.
     */
    protected Integer nacIdx;
    /**
     * Cache of prepared word lists keyed by the caller's collection, compared by its equals and
     * hashCode; created lazily and capped by getDict.
     */
    private LinkedHashMap<Collection<? extends CharSequence>, WordListCache> dictMap;


    @Override
    public void setInput(Object input) {

        // Anything other than a ConfMat is rejected before any state changes; on success the
        // matrix, the NaC index and dbox are replaced together, so later cost calls see the new
        // input.
        if (!(input instanceof ConfMat)) {
            throw new IllegalArgumentException("Need an argument of type ConfMat but recived " + input.getClass().getName());
        }
        confMat = (ConfMat) input;
        nacIdx = confMat.getCharMap().getKey(ConfMat.NaC);
        dbox.setConfMat(confMat);

    }

    @Override
    public DecodingBase getDataBox() {
        return dbox;
    }

    /**
     * @return sorting cost of matching the goal string between start and end
     */
    @Override
    public double getCostRel(CharSequence goalString, final int start, final int end, final double uppbound, ISortingFunction sortFunction) {

        // The span's decoded best-path text with repeats collapsed, the product of the span's
        // maxValues and the absolute cost all go into MatchPosAndWord, whose sorting function
        // turns them into the returned cost.
        String stringStart = ForwardBackward.collapseRepeats(dbox.toDecodedString().substring(start, end));
        double bpCost = calcBPCost(dbox.maxValues, start, end);
        double cost = getCostAbs(goalString, start, end, uppbound);
        MatchPosAndWord match = new MatchPosAndWord(cost, bpCost, goalString, stringStart, start, end, IDecodingType.Label.UNDEFINED, sortFunction);
        return match.getSortingCosts();
    }

    @Override
    public DecodingMatch[] getMatchPosCostStd(Collection<? extends CharSequence> dict, final int start, final int end, double uppBound, DecodingMatch[] matches, ISortingFunction sortFunction) {
        WordListCache dictionary = getDict(dict);
        DecodingMatch[] results;
        // A null matches array asks for every dictionary word under uppBound, sorted; a given
        // array is treated as a fixed-size best-k list and refilled in place.
        if (matches == null) {
            List<DecodingMatch> retList = getMatchPosCostStd(dictionary, start, end, uppBound, new ArrayList<>(), sortFunction);
            results = retList.toArray(new DecodingMatch[retList.size()]);
        } else {

            results = getMatchPosCostStd2(dictionary, start, end, uppBound, matches, sortFunction);

        }
        return results;
    }

    @Override
    public double getCostAbs(CharSequence stringStart, final int start, final int end, double uppbound) {

        // An empty span matched by an empty string costs nothing; because this is checked before
        // the range test, start == end == matrix length is accepted here.
        if ((end - start) == 0 && stringStart.length() == 0) {
            return 0;
        }
        // Marks the untransposed layout, with positions as rows, that getCost fills.
        dbox.reversed = false;
        // A span outside the matrix or with start > end yields infinity instead of an exception,
        // so callers can treat it as no match.
        if (start >= dbox.costMatrix.length || end > dbox.costMatrix.length || start > end) {
            Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \nMat.length = " + dbox.costMatrix.length + "\n" + "start index = " + start + " \n" + "end index = " + end + "from: \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
            return Double.POSITIVE_INFINITY;

        }
        dbox.setBounds(start, end);
        return getCost(stringStart, uppbound);
    }

    @Override
    public double getCostTrans(CharSequence stringStart, int start, int end, double uppbound) {
        // Always throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Dit hab ick noch nich implementiert, wa!");
    }

    @Override
    public String getBestPath() {
        return confMat.getBestPath();
    }

    protected List<DecodingMatch> getMatchPosCostStd(WordListCache dict, final int start, final int end, final double uppBound, List<DecodingMatch> results, ISortingFunction sortFunction) {
        dbox.reversed = true;
        // The transposed matrix has one row per char-map entry and one column per position, so
        // each DP row belongs to one sequence entry and the rows shared with the previous word can
        // be kept.
        short[][] reversedMat = transpose(dbox.costMatrix);
        MatchState ms = new MatchState();
        dbox.setBounds(start, end);
        String strFromMat = ForwardBackward.collapseRepeats(dbox.toDecodedString().substring(start, end));
        double bpCost = calcBPCost(dbox.maxValues, start, end);

        // Number of positions inside the bounds; when it is zero the list stays empty after the
        // clear.
        int addInitCols = dbox.maxPos - dbox.minPos;
        results.clear();

        if (addInitCols == 0) {
            Logger2.forTag(this.getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
        } else {
            // Per-position abort thresholds are the quantized bound plus i times the quantized
            // zero cost, e.g. uppCost 50 and a zero code of 2 give 50, 52, 54; recalcTableTrans
            // checks them on odd rows to decide whether to abort a word.
            short uppCost = dbox.quantize(uppBound);
            int[] boundList = new int[addInitCols];

            short scaleScore = dbox.quantize(0.0);
            for (int i = 0; i < boundList.length; i++) {
                boundList[i] = i * scaleScore + uppCost;
            }
            // Row 0 holds the cumulative NaC costs over the span and is shared by all words.
            initFirstRow(dbox.dpTable, reversedMat, start, addInitCols);

            // calcNLP reuses the rows up to the common prefix with the previous candidate, so one
            // MatchState must last for the whole loop.
            for (Triple<CharSequence, char[], int[]> trip : dict.getMatchingWords(confMat)) {

                double vPrime = calcNLP(start, addInitCols, boundList, trip, ms, reversedMat);
                if (vPrime < uppBound) {
                    CharSequence name = trip.first;
                    MatchPosAndWord m = new MatchPosAndWord(vPrime, bpCost, name, strFromMat, start, end, IDecodingType.Label.DICT_ENTRY, sortFunction);
                    results.add(m);
                }
            }
            // Sorted by MatchPosAndWord's natural order; the DP table is then reset so the next
            // call does not see this dictionary's rows.
            Collections.sort(results);
            dbox.resetDpTable();

        }
        return results;
    }

    protected DecodingMatch[] getMatchPosCostStd2(WordListCache dict, final int start, final int end, double uppBound, DecodingMatch[] results, ISortingFunction sortFunction) {
        dbox.setBounds(start, end);
        dbox.reversed = true;
        short[][] reversedMat = transpose(dbox.costMatrix);
        MatchState ms = new MatchState();


        String strFromMat = ForwardBackward.collapseRepeats(dbox.toDecodedString().substring(start, end));
        double bpCost = calcBPCost(dbox.maxValues, start, end);
        dbox.resetDpTable();
        int addInitCols = dbox.maxPos - dbox.minPos;

        // Each slot is prepared for reuse: existing matches are reset and given the new sorting
        // function, and empty slots get placeholders of infinite cost, so every slot can be
        // compared during insertion.
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                results[i].reset();
                results[i].setCalcSortingCosts(sortFunction);
            } else {
                results[i] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null, -1, -1, IDecodingType.Label.UNDEFINED, sortFunction);
            }
        }

        if (addInitCols == 0) {
            Logger2.forTag(this.getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
        } else {
            short uppCost = dbox.quantize(uppBound);
            int[] boundList = new int[addInitCols];

            short scaleScore = dbox.quantize(0.0);
            for (int i = 0; i < boundList.length; i++) {
                boundList[i] = i * scaleScore + uppCost;
            }
            boolean allPositionsLoss = sortFunction == null;
            initFirstRow(dbox.dpTable, reversedMat, start, addInitCols);
            // The last slot is the one replaced: a candidate enters only if its sorting cost is
            // below that slot's, and sortInLastElem then moves it to its ordered place.
            int smallestRankIx = results.length - 1;
            DecodingMatch[] retList = results;
            for (Triple<CharSequence, char[], int[]> trip : dict.getMatchingWords(confMat)) {
                double vPrime = calcNLP(start, addInitCols, boundList, trip, ms, reversedMat);
                if (vPrime < uppBound) {
                    CharSequence name = trip.first;
                    MatchPosAndWord m = new MatchPosAndWord(vPrime, bpCost, name, strFromMat, start, end, IDecodingType.Label.DICT_ENTRY, sortFunction);
                    if (retList[smallestRankIx].getSortingCosts() > m.getSortingCosts()) {
                        retList[smallestRankIx] = m;
                        retList = sortInLastElem(retList);
                        // Applies only without a sorting function; boundList keeps the thresholds
                        // computed from the original bound.
                        if (allPositionsLoss) {
                            uppBound = uppBound < retList[smallestRankIx].getCostAbs() ? retList[smallestRankIx].getCostAbs() : uppBound;
                        }
                    }
                }
            }

            dbox.resetDpTable();
            results = retList;
        }
        return results;
    }

    protected double getCost(CharSequence goalStr, double upperBound) {
        int addInitCols = dbox.maxPos - dbox.minPos;
        double outCost;
        // A goal with more characters than positions is rejected with infinity before any encoding
        // or table work.
        if (goalStr.length() > addInitCols) {
            Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, "more Character than ConfMat postions. Subsampling to high?");
            dbox.valid = false;
            outCost = Double.POSITIVE_INFINITY;
        } else {
            short inpCost = dbox.quantize(upperBound);
            char[] targetSequence = CharEncoding.encodeChars(goalStr, dbox.charMap);
            // A null encoding counts as unmatchable: the cost is infinity and dbox's sequence is
            // cleared.
            if (targetSequence == null) {
                dbox.valid = false;
                dbox.sequence = null;
                return Double.POSITIVE_INFINITY;
            }
            // An empty goal builds no table; an empty span costs 0, and otherwise calcEmptySeqNLP
            // prices it.
            if (goalStr.length() == 0) {
                dbox.valid = false;
                if (addInitCols == 0) {
                    outCost = 0;
                } else {
                    outCost = calcEmptySeqNLP(dbox.costMatrix, targetSequence, dbox.minPos, addInitCols, dbox);
                }
            } else {
                // workBuffer receives the char-map indices of the encoded sequence; calcTableLimit
                // reads these instead of the chars, so this step must come before the table pass.
                dbox.workBuffer = CharEncoding.encodeIndicesInto(dbox.workBuffer, targetSequence, dbox.charMap, nacIdx);
                // Order matters: initFirstCol grows the table and sets column 0, which
                // calcTableLimit reads as the left neighbours of column 1.
                initFirstCol(dbox.dpTable, dbox.costMatrix, dbox.minPos, addInitCols, targetSequence.length);
                this.dbox.dpTable = calcTableLimit(dbox.costMatrix, targetSequence, inpCost, dbox.zeroCode, dbox.minPos, addInitCols);
                // The cost is read from the last position's row in the last two sequence columns;
                // an aborted pass leaves both cells at Integer.MAX_VALUE.
                outCost = getNLPFromTable(new int[]{dbox.dpTable[addInitCols - 1][(targetSequence.length) - 1], this.dbox.dpTable[addInitCols - 1][(targetSequence.length) - 2]}, addInitCols, (dbox));
                // A cost above the caller's bound, or NaN, counts as no match; only a passing cost
                // is stored with setSequence.
                if (outCost > upperBound || Double.isNaN(outCost)) {
                    dbox.valid = false;
                    outCost = Double.POSITIVE_INFINITY;
                } else {
                    dbox.setSequence(targetSequence, outCost, 0, addInitCols);
                }
            }
        }
        return outCost;
    }

    /**
     * Cell recurrence supplied by subclasses: dia, left and up are the cells at the previous
     * position whose sequence index is two back, one back and unchanged, and Integer.MAX_VALUE
     * stands for unreachable.
     */
    protected abstract int calcTableItem(short costs, int dia, int left, int up, int i, int j, int[] sequence);

    protected abstract int calcTableItem(short costs, int dia, int left, int up, int i, int j, int[] sequence, ShortMatDecoder dbox);

    protected abstract double calcEmptySeqNLP(short[][] costs, char[] targetSequence, int start, int matLength, ShortMatDecoder box);

    protected abstract int calcStartPos(Integer endIdx, int len, ShortMatDecoder box);

    protected abstract Pair<Integer, Double> calcEndPosAndNLP(char[] sequence, CharSequence word, int inpCost, ShortMatDecoder box);

    /**
     * Receives the final-position values of the last two sequence entries, in that order.
     */
    protected abstract double getNLPFromTable(int[] inlastRow, final int addInitCols, ShortMatDecoder dbox);

    protected double calcNLP(int start, int addInitCols, int[] boundList, Triple<CharSequence, char[], int[]> tripel, MatchState ms, short[][] mat) {
        double vPrime;
        char[] sequence = tripel.second;
        if (sequence == null) {
            dbox.valid = false;
            vPrime = Double.POSITIVE_INFINITY;
        } else {
            // Rows for the prefix shared with the previous word can be reused; lastSeq is updated
            // even when this word is rejected, so the next word is compared against it.
            int simCharCount = CharEncoding.commonPrefixLength(ms.lastSeq, sequence);
            ms.lastSeq = sequence;

            // Skips the word without any DP when the previous word aborted inside the shared
            // prefix.
            if (!isValid(ms, simCharCount, sequence)) {
                vPrime = Double.POSITIVE_INFINITY;
            } else if (tripel.first.length() == 0) {
                dbox.valid = false;
                ms.endIdx = simCharCount - 1;
                Logger2.forTag(this.getClass().getName()).log(Logger2.WARN, "Empty sequence in dictionary but does not really make sense in this context.");
                vPrime = Double.POSITIVE_INFINITY;
            } else if (CharEncoding.countRuns(tripel.first) > addInitCols) {

                dbox.valid = false;
                ms.endIdx = simCharCount - 1;
                vPrime = Double.POSITIVE_INFINITY;
            } else {

                // Recalculation starts at the shared prefix length but never past one row after
                // the last valid row; e.g. prefix 5 with endIdx 9 restarts at row 5, and prefix 5
                // with endIdx 2 restarts at row 3.
                if (this.recalcTableTrans(mat, start, addInitCols, Math.min(simCharCount, ms.endIdx + 1), sequence.length, boundList, ms, tripel.third, dbox.dpTable) == null) {
                    vPrime = Double.POSITIVE_INFINITY;
                } else {
                    // dbox.dpTable is read here instead of a local, because recalcTableTrans may
                    // have replaced it with a larger table.
                    vPrime = getNLPFromTable(new int[]{this.dbox.dpTable[sequence.length - 1][addInitCols - 1], this.dbox.dpTable[sequence.length - 2][addInitCols - 1]}, addInitCols, dbox);
                    ms.lastSeq = sequence;
                    dbox.setSequenceReversed(sequence, vPrime, start, addInitCols);
                }

            }

        }
        return vPrime;
    }

    /**
     * Folds a new cell value into the running abort value for calcTableLimit; the result is
     * compared with a bound that starts at the quantized upper bound and grows by zeroVal each
     * row.
     */
    protected abstract int updateAbortionValue(int abortionValue, int actualDiff);

    protected int[][] calcTableLimit(short[][] mat, char[] mySequence, final short inpCost, final short zeroVal, final int s, final int addInitCols) {

        int lenDiff = inpCost;
        int cuAbDiff;
        int[][] table = dbox.dpTable;
        int[] indexSequence = dbox.workBuffer;

        // Row 0 fills only sequence column 1, from the first position of the span.
        table[0][1] = calcTableItem(mat[s][indexSequence[1]], Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 1, indexSequence, dbox);
        // seqEndIdx grows by two per row, so row i computes only columns below 2i + 2; sequence
        // entries beyond that are left untouched for that row.
        int seqEndIdx = 2;
        for (int i = 1; i < addInitCols; i++) {
            seqEndIdx += 2;
            lenDiff += zeroVal;
            short[] refLine = mat[(i + s)];
            int above = table[i][0];

            table[i][1] = calcTableItem(refLine[indexSequence[1]], Integer.MAX_VALUE, table[(i - 1)][0], (table[(i - 1)][1]), i, 1, indexSequence, dbox);

            cuAbDiff = updateAbortionValue(above, table[i][1]);
            for (int j = 2; j < Math.min(mySequence.length, seqEndIdx); j++) {
                table[i][j] = calcTableItem(refLine[indexSequence[j]], table[(i - 1)][j - 2], table[(i - 1)][j - 1], table[(i - 1)][j], i, j, indexSequence, dbox);
                cuAbDiff = updateAbortionValue(cuAbDiff, table[i][j]);
            }

            // Once the abort value exceeds the row's bound the pass stops, and marking the last
            // row's two end cells unreachable makes getCost see an unmatchable result.
            if (cuAbDiff > lenDiff) {
                int[] lastRow = table[addInitCols - 1];
                lastRow[mySequence.length - 1] = Integer.MAX_VALUE;
                lastRow[mySequence.length - 2] = Integer.MAX_VALUE;

                break;
            }

        }
        return table;
    }

    protected int[][] recalcTableTrans(final short[][] mat, int s, final int addInitCols, final int k, final int t, int[] boundList, MatchState ms, int[] indexSequence, int[][] table) {


        short[] refLine;
        int len_tab = table.length;
        int width_tab = table[0].length;


        // Grows the table to at least the index sequence's length in rows and addInitCols in
        // columns, copying the existing rows so reused prefix rows survive; new cells start at
        // Integer.MAX_VALUE.
        if (width_tab < addInitCols || len_tab < indexSequence.length) {

            int[][] newTable = createNewTable(Math.max(len_tab, indexSequence.length), Math.max(width_tab, addInitCols));

            dbox.dpTable = this.copyRows(newTable, table, addInitCols);
            table = dbox.dpTable;
        }
        dbox.ensurePointers(table[0].length, table.length, true);
        int startRow = k;

        // With fewer than two reusable rows, row 1 is rebuilt from row 0 and recomputation starts
        // at row 2.
        if (k < 2) {
            int[] prevRow = table[0];
            int[] thisRow = table[1];
            refLine = mat[indexSequence[1]];
            thisRow[0] = calcTableItem(refLine[s], Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 1, indexSequence, dbox);

            for (int j = 1; j < addInitCols; j++) {
                thisRow[j] = calcTableItem(refLine[j + s], Integer.MAX_VALUE, prevRow[j - 1], (thisRow[j - 1]), j, 1, indexSequence, dbox);
            }
            startRow = 2;
        }

        // seqEndIdx is the column just left of the first computed one in each row; it rises by one
        // on every odd row beyond 4, is derived from k when rows are reused, and is capped at the
        // last column.
        int seqEndIdx = 0;
        if (k > 4) {
            seqEndIdx = (k - 5) / 2;
        }
        seqEndIdx = Math.min(seqEndIdx, addInitCols - 1);
        int cuAbDiff = 1;
        for (; startRow < t; startRow++) {
            if (startRow % 2 == 1 && startRow > 4) {
                seqEndIdx = seqEndIdx + 1;
            }
            seqEndIdx = seqEndIdx >= addInitCols ? addInitCols - 1 : seqEndIdx;

            int[] pPparent = table[startRow - 2];
            int[] parentLine = table[startRow - 1];
            int[] thisLine = table[startRow];
            refLine
                    = mat[indexSequence[startRow]];

            // The cutoff cell is set unreachable, so any neighbour reads from it count as
            // Integer.MAX_VALUE.
            thisLine[seqEndIdx] = Integer.MAX_VALUE;
            for (int i = seqEndIdx + 1; i < addInitCols; i++) {

                thisLine[i] = calcTableItem(refLine[i + s],
                        pPparent[i - 1],
                        parentLine[i - 1],
                        (thisLine[i - 1]),
                        i,
                        startRow,
                        indexSequence,
                        dbox);

                cuAbDiff = startRow % 2 == 1 && boundList[i] > thisLine[i] ? 0 : cuAbDiff;
            }
            // abort: no position of this row stays below its bound
            if (startRow % 2 == 1 && cuAbDiff != 0) {
                // On abort, endIdx and bound record the failing row so that isValid can reject
                // later words sharing it; dbox keeps the table, which may have grown.
                ms.endIdx = startRow;
                ms.bound = startRow;
                dbox.dpTable = table;
                table = null;
                return table;
            }

        }
        // A full pass marks every row valid and clears the bound.
        ms.endIdx = t - 1;
        ms.bound = Integer.MAX_VALUE;
        return table;
    }

    protected int[][] copyRows(int[][] newTable
            , int[][] table, final int addInitCols
    ) {
        // Copies each old row into the start of the matching new row; newTable needs at least as
        // many rows and columns as table.
        for (int row = 0; row < table.length; row++) {
            System.arraycopy(table[row], 0, newTable[row], 0, table[row].length);
        }
        return newTable;
    }

    protected void initFirstCol(int[][] dpTable, short[][] mat, int start, int addInitCols, int sratLength) {

        int table_length = dpTable.length;
        int table_width = dpTable[0].length;
        // growTable may replace the table, so the local reference is read again from dbox after
        // growing.
        dbox.growTable(Math.max(addInitCols, table_length), Math.max(table_width, sratLength), true);
        dbox.ensurePointers(dbox.dpTable.length, dbox.dpTable[0].length, true);
        dpTable = dbox.dpTable;
        int cuScore = 0;
        // Column 0 is the running sum of NaC costs, e.g. NaC costs 3, 1, 4 give 3, 4, 8, and each
        // of these cells is marked KEY_CONT.
        for (int i = start; i < addInitCols + start; i++) {
            cuScore = cuScore + (mat[i][nacIdx]);
            dpTable[i - start][0] = cuScore;
            dbox.pointers[i - start][0] = KEY_CONT;

        }
    }

    protected double[] fill(double[] dpRows, double i, int off) {
        // Sets the entries from off to the end and keeps the earlier ones.
        for (int p = off; p < dpRows.length; p++) {
            dpRows[p] = i;
        }
        return dpRows;
    }

    protected double[][] reset(double[][] dpTable, int off, int len) {

        // Zeros every full row from index off to the end.
        for (int i = off; i < dpTable.length; i++) {
            double[] row = dpTable[i];
            for (int j = 0; j < row.length; j++) {
                row[j] = 0;
            }
        }
        return dpTable;
    }

    protected void initFirstRow(int[][] table, short[][] mat, int start, int addInitCols) {

        //initialize first row of dynamic programming table
        int table_length = table.length;
        int table_width = table[0].length;
        // Ensures at least one row and addInitCols columns, then reads the table again, since
        // growing may replace it.
        dbox.growTable(Math.max(table_length, 1), Math.max(table_width, addInitCols), false);
        dbox.ensurePointers(dbox.dpTable[0].length, dbox.dpTable.length, false);
        table = dbox.dpTable;
        int cuScore = 0;
        short[] nacLine = mat[nacIdx];

        // Row 0 takes the running NaC cost over the span's positions, the transposed counterpart
        // of initFirstCol.
        for (int i = start; i < addInitCols + start; i++) {
            cuScore = cuScore + nacLine[i];
            table[0][i - start] = cuScore;
            dbox.pointers[i - start][0] = KEY_CONT;
        }
    }

    protected WordListCache getDict(Collection<? extends CharSequence> el) {
        if (dictMap == null) {
            dictMap = new LinkedHashMap<>();
        }
        WordListCache dict = dictMap.get(el);
        if (dict == null) {
            // At most ten word lists are cached: on a miss with ten entries, the earliest inserted
            // one is dropped. Putting an existing key again keeps its place in LinkedHashMap's
            // insertion order, so eviction goes by first use, not last use.
            if (dictMap.size() >= 10) {
                Collection<? extends CharSequence> firstKey = dictMap.keySet().iterator().next();
                dictMap.remove(firstKey);
            }
            dict = new WordListCache(el);
        }
        dictMap.put(el, dict);
        return dict;
    }

    /**
     * Product over [start, end); 2.5 then 3 gives 7.5. An empty span gives 1.
     */
    protected double calcBPCost(double[] maxValues, int start, int end) {
        double bp = 1;
        for (int i = start; i < end; i++) {
            bp = bp * maxValues[i];
        }
        return bp;
    }

    protected boolean isValid(MatchState ms, int simCharCount, char[] sequence) {
        boolean valid;
        // If the previous word aborted at a row inside the shared prefix, this word would repeat
        // those rows and is rejected, e.g. bound 3 with a prefix of 6; otherwise endIdx is pulled
        // inside the prefix and the bound is cleared.
        if (ms.bound < simCharCount) {
            ms.endIdx = Math.min(simCharCount, ms.endIdx);
            ms.lastSeq = sequence;
            valid = false;
        } else {
            if (ms.endIdx > simCharCount) {
                ms.endIdx = simCharCount - 1;

            }
            valid = true;
            ms.bound = Integer.MAX_VALUE;

        }
        return valid;
    }

    protected DecodingMatch[] sortInLastElem(DecodingMatch[] ret) {
        // Binary-searches the array for its last element, relying on the rest being sorted, and
        // shifts larger entries right to insert it; e.g. sorting costs 1, 4, 6, 3 make the search
        // return -2, so the insertion point is 1 and the result is 1, 3, 4, 6.
        if (ret.length >= 2) {
            int lastIndex = Arrays.binarySearch(ret, ret[ret.length - 1]);
            if (lastIndex != ret.length - 1) {
                if (lastIndex < 0) {
                    lastIndex = lastIndex * -1 - 1;
                }
                DecodingMatch last = ret[ret.length - 1];
                for (int i = ret.length - 1; i > lastIndex; i--) {
                    ret[i] = ret[i - 1];
                }
                ret[lastIndex] = last;
            }
        }
        return ret;
    }

    protected short[][] transpose(short[][] mat) {
        // Builds a columns-by-rows copy; the input must be non-empty and rectangular, since it is
        // sized by its first row.
        short[][] newMat = new short[mat[0].length][mat.length];

        for (int i = 0; i < mat.length; i++) {
            short[] row = mat[i];
            for (int j = 0; j < row.length; j++) {
                newMat[j][i] = row[j];
            }
        }
        return newMat;
    }


    public int[][] createNewTable(final int height, final int width) {
        int[][] table = new int[height][width];
        // Cells start at Integer.MAX_VALUE, the value the DP treats as unreachable.
        for (int[] iArray : table) {
            Arrays.fill(iArray, Integer.MAX_VALUE);
        }
        return table;
    }

    /**
     * Carries prefix-reuse state between consecutive dictionary words: lastSeq is the previous
     * encoded word, endIdx the last table row still valid for it, and bound the row where it
     * aborted, set to Integer.MAX_VALUE after a full pass.
     */
    public static final class MatchState {

        int endIdx = 0;
        int bound = Integer.MAX_VALUE - 1;
        char[] lastSeq = null;
    }
}
