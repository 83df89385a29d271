/*
 * Scores how well a character sequence fits a span of positions in a confidence matrix, using a
 * dynamic-programming table over sequence symbols and matrix positions; costs are negative log
 * probabilities, and caller thresholds, given as costs, become probabilities through exp(-cost).
 * setInput has to run first: it stores the ConfMat, finds the NaC index and loads the confidences
 * into dbox, which then holds the matrix, bounds, table, repeat indices and result for every later
 * call. Subclasses decide how one cell combines its predecessors, how a row's abort value is
 * folded, how the last cells give the final probability and what an empty sequence scores.
 * Dictionary matching walks a cached word list and hands rows that words share in their encoded
 * prefix from one word to the next through a SearchState. It either collects every word above the
 * threshold into a sorted list or keeps the best entries in a caller-sized array.
 */
package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;

import de.seltarel.math.util.MatrixUtil;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;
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

public abstract class DecodingStandardAbstract implements IDecodingStandard {

    private static final long serialVersionUID = 1L;
    private final static Logger2 logger = Logger2.forTag(DecodingStandardAbstract.class.getName());

    protected static boolean transpose = true;
    public static int KEY_APP = 1;
    public static int KEY_CONT = 2;
    public static int KEY_SKIP = 3;

    /**
     * Matrix passed to the last setInput; getBestPath reads it and dictionary iteration filters
     * words against it.
     */
    protected ConfMat cm;
    /**
     * Shared working state for every cost method: the loaded matrix, the current bounds
     * minPos/maxPos, the DP table, back pointers, repeat indices, the valid flag and the last
     * scored sequence. setInput calls into it, so it must be non-null by then.
     */
    protected PathDecoding dbox;
    /**
     * Up to ten word-list caches, looked up by the collection's equals/hashCode, so equal
     * dictionaries share one cache.
     */
    private LinkedHashMap<Collection<? extends CharSequence>, WordListCache> dictMap;
    /**
     * Key of ConfMat.NaC in the matrix's char map, refreshed on every setInput and passed on when
     * repeat indices are encoded.
     */
    protected Integer nacIdx;
    protected double limitFactor = 1.3;

    @Override
    public void setInput(Object o) {
        if (o instanceof ConfMat) {
            this.cm = (ConfMat) o;
            this.nacIdx = this.cm.getCharMap().getKey(ConfMat.NaC);
            // Loading must follow the assignment of cm, because later decoding reads both the
            // matrix in dbox and cm.
            this.dbox.loadConfidences(this.cm);
        } else {
            throw new IllegalArgumentException("Need an argument of type ConfMat but recived " + o.getClass().getName());
        }
    }

    @Override
    public DecodingBase getDataBox() {
        return dbox;
    }

    @Override
    public double getCostRel(CharSequence toTest, int minPos, int maxPos, double Threshold, ISortingFunction sortingFunction) {
        // The best-path text is cut to [minPos, maxPos) before repeats are collapsed, so it
        // describes the same span that is scored.
        String bp = ForwardBackward.collapseRepeats(this.dbox.toDecodedString().substring(minPos, maxPos));
        double bpCosts = this.calcBPCost(this.dbox.maxValues, minPos, maxPos);
        // getCostAbs clears the table and resets the bounds; its absolute cost is then weighed
        // against the best-path value by the sorting function.
        MatchPosAndWord mpW = new MatchPosAndWord(getCostAbs(toTest, minPos, maxPos, Threshold), bpCosts, toTest, bp, minPos, maxPos, IDecodingType.Label.UNDEFINED, sortingFunction);
        return mpW.getSortingCosts();
    }

    @Override
    public DecodingMatch[] getMatchPosCostStd(
            Collection<? extends CharSequence> dictionary,
            int minPos,
            int maxPos,
            double Threshold,
            DecodingMatch[] result,
            ISortingFunction sortingFunction) {

        WordListCache wortListCache = getDict(dictionary);
        // The table is cleared before any word is scored, so rows reused between words always come
        // from this dictionary run.
        this.dbox.clearTable();
        // A null result collects every word above the threshold into a sorted array of any length;
        // a given array keeps only its own number of best entries and is filled in place.
        if (result == null) {
            List<DecodingMatch> ret = this.getMatchPosCostStd(wortListCache, minPos, maxPos, Threshold, new ArrayList<>(), sortingFunction);
            return ret.toArray(new DecodingMatch[ret.size()]);
        } else {
            return getMatchPosCostStd2(wortListCache, minPos, maxPos, Threshold, result, sortingFunction);
        }
    }

    @Override
    public double getCostAbs(CharSequence seq, final int startIDX, final int endIDX, double minProb) {
        final double mCost;
        // An empty span with an empty sequence costs 0 without touching the table; an empty span
        // with a non-empty sequence passes the range check and gets infinity from getCost.
        if (endIDX - startIDX == 0 && seq.length() == 0) {
            mCost = 0;
        } else if (startIDX < this.dbox.matrix.length && endIDX <= this.dbox.matrix.length && startIDX <= endIDX) {
            this.dbox.clearTable();
            this.dbox.setBounds(startIDX, endIDX);
            mCost = this.getCost(seq, minProb);
        } else {
            // Out-of-range spans are logged and get infinite cost rather than an exception.
            logger.log(Logger2.DEBUG, "Start or End index out of range. \nMat.length = " + this.dbox.matrix.length + "\nstart index = " + startIDX + " \nend index = " + endIDX + "from: \n" + Thread.currentThread().getStackTrace().toString());
            mCost = Double.POSITIVE_INFINITY;
        }
        return mCost;
    }

    protected double getCost(CharSequence seq, double minProb) {
        //variables
        double curCost;
        // nStep is taken from the bounds in dbox, so setBounds must come first; a sequence longer
        // than nStep gets infinite cost because each character needs at least one position.
        int nStep = dbox.maxPos - dbox.minPos;

        //check for invalid input
        if (seq.length() > nStep) {
            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE, "more Character than ConfMat postions. Subsampling to high?");
            }
            dbox.valid = false;
            return Double.POSITIVE_INFINITY;
        }

        //abortion threshold as probability
        double pAbortThr = Math.exp(-minProb);
        //encode char sequence
        char[] seqEnc = CharEncoding.encodeChars(seq, dbox.charMap);

        // A null encoding means some character is missing from the char map, so the sequence
        // cannot be scored.
        if (seqEnc == null) {
            //character is not known
            dbox.valid = false;
            dbox.sequence = null;
            return Double.POSITIVE_INFINITY;
        } else if (seq.length() == 0) {
            //sequence is empty so characters marked not-a-character must be considered
            dbox.valid = false;

            // An empty sequence is scored by the subclass from the not-a-character probabilities;
            // an empty span costs 0.
            curCost = nStep == 0 ? 0 : -Math.log(calcEmptySeqProb(dbox.matrix, seqEnc, dbox.minPos, nStep, dbox));
        } else {

            //repeat indices
            dbox.ends = CharEncoding.encodeIndicesInto(dbox.ends, seqEnc, dbox.charMap, this.nacIdx);

            // In this method table rows are matrix positions and columns are encoded sequence
            // symbols.
            double[] tmp;

            //check for big enough table
            if (dbox.table.length < nStep || dbox.table[0].length < seqEnc.length) {

                // The table is rebuilt at exactly the needed size whenever either side is too
                // small; the other side may shrink because it is checked again on every call.
                dbox.table = createNewTable(nStep, seqEnc.length);//2d framework of the DP
            }
            //local table
            double[][] table = dbox.table;

            double[][] mat = dbox.matrix;
            int startIDX = dbox.minPos;
            //repeat indices
            int[] w = dbox.ends;
            //variables
            double rowMax;
            // b is the exclusive upper column of the band, growing by two per row because one
            // position can move at most two columns forward.
            int b;
            //minimum column of the current row
            int minStart;

            // The pointer array is grown with the table so it covers every row and column the loop
            // can write.
            if (dbox.pointers.length < nStep || dbox.pointers[0].length < table[0].length) {
                dbox.pointers = new int[nStep][table[0].length];
            }
            //calculate first items
            table[0][0] = calcTableItem(mat[startIDX][w[0]], 0, 0, 0, 0, 0, w, dbox);
            // The first position can only hold the first two encoded columns; the others stay
            // unreachable there.
            table[0][1] = calcTableItem(mat[startIDX][w[1]], 0, 0, 0, 0, 1, w, dbox);
            // minStart is the lowest column that can still reach the end in the rows left, e.g. 7
            // columns and 5 positions give -3, then -1, 1, 3, 5 on rows 1 to 4, so the last row
            // fills only columns 5 and 6.
            minStart = seqEnc.length - nStep * 2;
            //b = exclusive maximum column of the current row
            b = 2;

            //calculate further items
            for (int row = 1; row < nStep; row++) {

                //next row index range
                minStart += 2;
                // After row r, b equals 2 + 2r, the first column no path can reach yet.
                b += 2;

                //current row in mat
                tmp = mat[row + startIDX];
                //current maximum
                rowMax = 0;

                //table item in column 0
                if (minStart <= 0) {
                    // Column 0 can only come from itself in the previous row.
                    table[row][0] = calcTableItem(tmp[w[0]],
                            0, 0, table[row - 1][0],
                            row, 0, w, this.dbox);
                    rowMax = table[row][0];
                }

                //table item in column 1
                if (minStart <= 1) {
                    // Column 1 can come from column 0 or from itself.
                    table[row][1] = calcTableItem(tmp[w[1]],
                            0, table[row - 1][0], table[row - 1][1],
                            row, 1, w, this.dbox);
                    rowMax = updateAbortionValue(rowMax, table[row][1]);
                }

                //normal table iteration
                for (int col = Math.max(2, minStart); col < Math.min(seqEnc.length, b); col++) {
                    // A general cell receives the previous row's values two columns back, one
                    // column back and in the same column.
                    table[row][col] = calcTableItem(tmp[w[col]],
                            table[row - 1][col - 2], table[row - 1][col - 1], table[row - 1][col],
                            row, col, w, this.dbox);
                    rowMax = updateAbortionValue(rowMax, table[row][col]);
                }

                // If no cell in this row reaches the threshold, no path can recover, so the two
                // end cells are zeroed to force a failed result and the loop stops early.
                if (rowMax < pAbortThr) {//cost too high because all entries below threshold
                    table[nStep - 1][seqEnc.length - 1] = 0;
                    table[nStep - 1][seqEnc.length - 2] = 0;
                    break;
                }
            }
            dbox.table = table;
            //get probability
            double prob = getProbFromTable(new double[]{dbox.table[nStep - 1][seqEnc.length - 1], dbox.table[nStep - 1][seqEnc.length - 2]});

            // NaN is rejected as well as a low value, so a broken subclass result never turns into
            // a finite cost.
            if (prob < pAbortThr || Double.isNaN(prob)) {
                dbox.valid = false;
                return Double.POSITIVE_INFINITY;
            }

            // The sequence is stored with a start of 0, relative to the current bounds.
            dbox.setSequence(seqEnc, prob, 0, nStep);
            curCost = -Math.log(prob);
        }
        return curCost;
    }

    @Override
    public double getCostTrans(CharSequence seq, int startIDX, int endIDX, double minProb) {

        //variables
        double curCost;
        // Uses the bounds already set in dbox for the number of positions; startIDX only offsets
        // columns into the transposed matrix, and endIDX is not read.
        int nStep = dbox.maxPos - dbox.minPos;

        // Clearing first means no rows from an earlier dictionary run are reused.
        dbox.clearTable();

        // Same rule as getCost: more characters than positions cannot be aligned.
        if (seq.length() > nStep) {
            if (seq.length() > nStep) {
                logger.log(Logger2.TRACE, "more Character than ConfMat postions. Subsampling to high?");
            }
            this.dbox.valid = false;
            return Double.POSITIVE_INFINITY;
        } else {
            // E.g. minProb 5 gives an abort probability of about 0.0067.
            double pAbortThr = Math.exp(-minProb);
            //encode character sequence
            char[] seqEnc = CharEncoding.encodeChars(seq, dbox.charMap);

            if (seqEnc == null) {//character index is unknown
                this.dbox.valid = false;
                return Double.POSITIVE_INFINITY;
            } else if (seq.length() == 0) {

                this.dbox.valid = false;

                // Empty sequences fall back to the subclass's not-a-character probability, as in
                // getCost.
                curCost = nStep == 0 ? 0 : -Math.log(calcEmptySeqProb(dbox.matrix, seqEnc, dbox.minPos, nStep, dbox));

            } else {
                //get repeat indices
                dbox.ends = CharEncoding.encodeIndicesInto(dbox.ends, seqEnc, dbox.charMap, this.nacIdx);

                //local table
                double[][] table = this.dbox.table;
                // In this layout rows are encoded symbols and columns are positions, the reverse
                // of getCost, so the size check swaps the roles.
                int oldRowLen = table.length;
                int oldColLen = table[0].length;

                if (oldColLen < nStep || oldRowLen < seqEnc.length) {
                    // Each side grows to the larger of old and needed size, so the table never
                    // shrinks here.
                    dbox.table = createNewTable(Math.max(oldRowLen, seqEnc.length), Math.max(oldColLen, nStep));
                    table = dbox.table;
                }

                //repeat indices
                int[] w = dbox.ends;

                // A fresh search state means nothing is reused and every row is computed.
                SearchState searchState = new SearchState();
                // The whole matrix is transposed so each row of it is one character's probability
                // over all positions, indexed by the repeat indices.
                double prob = calcProbTrans(MatrixUtil.transpose(dbox.matrix), startIDX, nStep, 0, seqEnc.length, pAbortThr, searchState, w, table);

                // As in getCost, a result below the threshold or NaN becomes infinite cost.
                if (prob < pAbortThr || Double.isNaN(prob)) {//cost too high
                    this.dbox.valid = false;
                    return Double.POSITIVE_INFINITY;
                }
                // Records the matched sequence and its probability in dbox for later use.
                this.dbox.setSequence(seqEnc, prob, 0, nStep);
                curCost = -Math.log(prob);

            }
        }
        return curCost;
    }

    /**
     * Overwrites arr from index from to its end and returns the same array, e.g. from 2 on a
     * length-5 array sets entries 2, 3 and 4.
     */
    protected double[] fill(double[] arr, double val, int from) {
        for (int i = from; i < arr.length; i++) {
            arr[i] = val;
        }
        return arr;
    }

    /**
     * Zeroes every row from index from to the last row and returns the same array.
     */
    protected double[][] reset(double[][] arr, int from, int to) {
        for (int i = from; i < arr.length; i++) {
            double[] tmp = arr[i];
            for (int j = 0; j < tmp.length; j++) {
                tmp[j] = 0;
            }
        }
        return arr;
    }

    /**
     * Expects all but the last element to be sorted already and moves the last one to its place,
     * so the array is sorted with one pass of shifts.
     */
    protected DecodingMatch[] sortInLastElem(DecodingMatch[] a) {
        if (a.length < 2) {
            return a;//array is sorted
        }
        // Binary search over the sorted part finds the insertion point, e.g. [1, 3, 5, 2]
        // searching 2 returns -2, which gives insertion point 1.
        int inSertPoint = Arrays.binarySearch(a, a[a.length - 1]);
        if (inSertPoint != a.length - 1) {//last element in not sorted
            if (inSertPoint < 0) {
                // A negative result encodes -(insertion point) - 1, so this turns it back into an
                // index.
                inSertPoint = inSertPoint * -1 - 1;
            }

            DecodingMatch tmp = a[a.length - 1];

            // Elements from the insertion point onward move one slot right into the space left by
            // the last element, e.g. [1, 3, 5, 2] becomes [1, 2, 3, 5].
            for (int i = a.length - 1; i > inSertPoint; i--) {
                a[i] = a[i - 1];
            }
            a[inSertPoint] = tmp;
        }
        return a;
    }

    /**
     * Scores one dictionary word on the transposed matrix and reuses table rows that an earlier
     * word with the same encoded prefix left behind; it returns a probability, 0 meaning rejected.
     */
    protected double calcProb(int startIDX, int nStep, double pAbortThr, Triple<CharSequence, char[], int[]> word, SearchState searchState, double[][] mat) {

        char[] seqEnc = word.second;
        double prob;

        if (seqEnc == null) {
            //character is not known
            this.dbox.valid = false;
            prob = 0;
        } else {
            //size of common prefix
            int cp = CharEncoding.commonPrefixLength(searchState.lastChars, seqEnc);
            //mark current sequence that beginning with the common prefix should be considered
            searchState.lastChars = seqEnc;
            //check if calculation can be skipped
            if (!isValid(searchState, cp, seqEnc)) {
                // A skipped word shares a prefix with a word already rejected at an earlier row,
                // so it would fail at that same row.
                prob = 0;
            } else {
                // Empty words are rejected here because the table needs at least one symbol row.
                if (word.first.length() == 0) {
                    this.dbox.valid = false;
                    logger.log(Logger2.WARN, "Empty sequence in dictionary but does not really make sense in this context.");
                    prob = 0;
                } else {
                    //local table
                    double[][] table = this.dbox.table;
                    //table lengths
                    int lenRow = table.length;
                    int lenCol = table[0].length;
                    //check for table size
                    if (lenCol < nStep || lenRow < seqEnc.length) {
                        // A bigger table takes the larger of old and needed size on each side.
                        double[][] table_new = createNewTable(Math.max(lenRow, seqEnc.length), Math.max(lenCol, nStep));
                        // Only the first cp rows are copied, because only they belong to the
                        // shared prefix the next computation resumes from.
                        dbox.table = copyRows(table_new, table, cp);

                        table = dbox.table;
                    }
                    // Computation resumes at the common prefix, or just after the last row really
                    // computed if that comes earlier, e.g. a previous word stopped at row 3 and a
                    // prefix of 6 restart at row 4.
                    prob = calcProbTrans(mat, startIDX, nStep, Math.min(cp, searchState.lastIndex + 1), seqEnc.length, pAbortThr, searchState, word.third, table);
                    //mark current sequence that beginning with the common prefix should be considered
                    searchState.lastChars = seqEnc;

                    //check probability
                    if (prob <= pAbortThr) {//cost too high because all entries below threshold

                        // Here a probability equal to the threshold also counts as a failure.
                        this.dbox.valid = false;
                        prob = 0;
                    } else {

                        //char Indices, probability, minPos, nStep
                        this.dbox.setSequence(seqEnc, prob, startIDX, nStep);
                    }

                }

            }

        }
        return prob;

    }

    /**
     * Returns the probability, not a cost, that the span holds no character; callers take the
     * negative log.
     */
    protected abstract double calcEmptySeqProb(double[][] matrix, char[] seqEnc, int inPPos, int nStep, PathDecoding dbox);

    protected abstract Pair<Integer, Double> calcMaxPosAndVal(char[] seq, CharSequence output, int outPos, PathDecoding dbox);

    /**
     * Combines the cell's own matrix probability with the values from two symbols back, one symbol
     * back and the same symbol at the previous position; used by the transposed computations.
     */
    protected abstract double calcTableItem(double prob, double a1, double a2, double a3, int row, int col, int[] w);

    /**
     * Same combination as the other overload, but also receives dbox for subclasses that record
     * state while filling the table.
     */
    protected abstract double calcTableItem(double prob, double a1, double a2, double a3, int row, int col, int[] w, PathDecoding dbox);

    /**
     * Folds a new cell value into the running row value that is compared to the abort threshold.
     */
    protected abstract double updateAbortionValue(double rowMax, double value);

    /**
     * Turns the final candidate cells, the last symbol and the one before it, into the probability
     * of the whole sequence.
     */
    protected abstract double getProbFromTable(double[] probList);

    protected abstract int calcMinPos(Integer nacIdx, int nStep, PathDecoding dbox);

    /**
     * Fills table rows minLen to maxLen-1, rows being encoded symbols and columns positions start
     * to start+maxA-1. The final value is read from dbox.table, so table must be that same array,
     * and at least two rows are needed because rows maxLen-1 and maxLen-2 are read.
     */
    protected double calcProbTrans(double[][] arr, int start, int maxA, int minLen, int maxLen, double pAbortThr, SearchState searchState, int[] w, double[][] table) {

        int a, b;
        double tMp, max;
        double[] mat;

        // Row 0 is computed only when starting from scratch; the first symbol can only stay on
        // itself from one position to the next.
        if (minLen == 0) {

            double[] trow = table[0];
            mat = arr[w[0]];
            //initialisation
            trow[0] = calcTableItem(mat[start], 0, 0, 0, 0, 0, w);

            for (a = 1; a < maxA; a++) {
                tMp = calcTableItem(mat[a + start], 0, 0, trow[a - 1], a, 0, w);
                trow[a] = tMp;
            }
        }

        // Row 1 can come from row 0 or itself; after this, minLen is at least 2 so the general
        // loop always has two earlier rows.
        if (minLen < 2) {

            double[] tow = table[0];
            double[] trow = table[1];
            mat = arr[w[1]];

            trow[0] = calcTableItem(mat[start], 0, 0, 0, 0, 1, w);

            for (a = 1; a < maxA; a++) {
                tMp = calcTableItem(mat[a + start], 0, tow[a - 1], trow[a - 1], a, 1, w);
                trow[a] = tMp;
            }
            minLen = 2;
        }

        double tow[];
        double prow[];
        double trow[];
        int dH;
        // b is the left edge of the band of positions, rising by one every other row after row 4;
        // resuming at row 9 gives dH = 2 and, after the odd-row step, b = 3, as a run from row 0
        // would.
        dH = minLen > 4 ? (minLen - 5) / 2 : 0;
        b = Math.min(dH, maxA - 1);

        for (int row = minLen; row < maxLen; row++) {

            if (row % 2 == 1 && row > 4) {
                //interpolation to reduce calculation

                b += 1;

            }

            // The band edge is capped so at least the last position stays inside the loop.
            if (b >= maxA) {
                b = maxA - 1;
            }

            //row before last
            tow = table[row - 2];

            //last row
            prow = table[row - 1];

            //current row
            trow = table[row];

            // The matrix row for this symbol is picked through the repeat index, so a repeated
            // character maps back to its char-map row.
            mat = arr[w[row]];

            // The cell left of the band is zeroed so the first computed cell reads 0 from the same
            // row.
            trow[b] = 0;
            max = 0;
            for (a = b + 1; a < maxA; a++) {
                trow[a] = calcTableItem(mat[a + start], tow[a - 1], prow[a - 1], trow[a - 1], a, row, w);
                // Only odd rows update the abort value, and only they are tested below.
                max = row % 2 == 1 ? updateAbortionValue(max, trow[a]) : max;
            }

            // On early stop, both the row reached and the stop row are recorded so the next word
            // with a longer shared prefix can be skipped by isValid.
            if (row % 2 == 1 && max < pAbortThr) {//low probability or no probability
                searchState.maxIndex = row;
                searchState.lastIndex = row;
                return 0;
            }
        }
        // After a full run every row is valid for reuse and no stop row limits later words.
        searchState.lastIndex = maxLen - 1;
        searchState.maxIndex = Integer.MAX_VALUE;
        // Combines the last and second-to-last symbol rows at the final position.
        return getProbFromTable(new double[]{this.dbox.table[maxLen - 1][maxA - 1], this.dbox.table[maxLen - 2][maxA - 1]});

    }

    /**
     * Keeps the best result.length matches of a dictionary in the given array, kept sorted with
     * the worst kept entry in the last slot.
     */
    protected DecodingMatch[] getMatchPosCostStd2(WordListCache dict, int startIDX, final int endIDX, double Threshold, DecodingMatch[] result, ISortingFunction sortingFunction) {

        // Bounds have to be set before best path and costs are read, because nStep and the table
        // depend on them.
        this.dbox.setBounds(startIDX, endIDX);
        //adapted probability if getCost was successful
        double prob;
        //transposed matrix
        double[][] matT = MatrixUtil.transpose(this.dbox.matrix);

        // One search state for the whole dictionary lets consecutive words reuse shared prefix
        // rows.
        SearchState searchState = new SearchState();

        //best path
        String bestPath = ForwardBackward.collapseRepeats(this.dbox.toDecodedString().substring(startIDX, endIDX));
        //costs along the best path
        double bpCosts = this.calcBPCost(this.dbox.maxValues, startIDX, endIDX);
        //threshold probability
        double pAbortThr;
        boolean calcProb;
        int nStep;

        // Existing entries are reset so stale matches drop out; empty slots get an entry of
        // infinite cost that any real match replaces.
        for (int idx = 0; idx < result.length; idx++) {
            if (result[idx] != null) {
                result[idx].reset();
                result[idx].setCalcSortingCosts(sortingFunction);
            } else {
                result[idx] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null, -1, -1, IDecodingType.Label.UNDEFINED, sortingFunction);
            }
        }

        //number of time steps / minimal length of String
        //nStep is exclusive!
        nStep = dbox.maxPos - dbox.minPos;
        // Zero positions leave the slots as prepared and score no word.
        if (nStep == 0) {
            logger.log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
            return result;
        }
        //threshold probability
        pAbortThr = Math.exp(-Threshold);

        //adapt the threshold only when no sorting function is given
        calcProb = sortingFunction == null;
        //index of the worst kept result
        int cutoffIdx = result.length - 1;

        // Words come from the cache already filtered against the current matrix.
        for (Triple<CharSequence, char[], int[]> word : dict.getMatchingWords(cm)) {

            // A rejected word gives probability 0 and thus infinite cost.
            prob = this.calcProb(startIDX, nStep, pAbortThr, word, searchState, matT);
            double costs = -Math.log(prob);

            if (prob > pAbortThr) {

                MatchPosAndWord dbi = new MatchPosAndWord(costs, bpCosts, word.first, bestPath, startIDX, endIDX, IDecodingType.Label.DICT_ENTRY, sortingFunction);

                // A word enters only if it sorts better than the current worst kept entry, which
                // it then replaces.
                if (result[cutoffIdx].getSortingCosts() > dbi.getSortingCosts()) {

                    result[cutoffIdx] = dbi;
                    // Re-sorting moves the new entry into place so the last slot is again the
                    // worst kept entry.
                    result = sortInLastElem(result);
                    if (calcProb) {
                        // Without a sorting function the threshold tightens to the worst kept
                        // entry's absolute cost, so later words must beat it to be computed in
                        // full.
                        pAbortThr = Math.exp(-result[cutoffIdx].getCostAbs());
                    }
                }

            }
        }

        //clears the DP table
        this.dbox.clearTable();

        return result;

    }

    /**
     * Collects every dictionary word whose probability beats the threshold and returns them
     * sorted; pAbortThr here is a cost, converted to a probability below.
     */
    protected List<DecodingMatch> getMatchPosCostStd(WordListCache dict, int startIDX, final int endIDX, double pAbortThr, List<DecodingMatch> result, ISortingFunction sortingFunction) {
        //transposed matrix
        double[][] matT = MatrixUtil.transpose(this.dbox.matrix);
        SearchState searchState = new SearchState();

        //set new bounds
        this.dbox.setBounds(startIDX, endIDX);
        //best path
        String bestPath = ForwardBackward.collapseRepeats(this.dbox.toDecodedString().substring(startIDX, endIDX));
        //costs along the best path
        double backPropCosts = this.calcBPCost(this.dbox.maxValues, startIDX, endIDX);
        //number of time steps / minimal length of String
        int nStep = dbox.maxPos - dbox.minPos;
        //adapted probability if getCost was successful
        double prob;

        // The caller's list is emptied and reused as the result.
        result.clear();

        if (nStep == 0) {
            logger.log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
            return result;
        }
        //threshold probability
        double thr = Math.exp(-pAbortThr);

        // Words are scored in cache order so that shared prefixes reuse table rows.
        for (Triple<CharSequence, char[], int[]> word : dict.getMatchingWords(cm)) {

            prob = this.calcProb(startIDX, nStep, thr, word, searchState, matT);
            double costs = -Math.log(prob);
            // Only probabilities strictly above the threshold are kept, matching calcProb's
            // rejection at equality.
            if (prob > thr) {
                result.add(new MatchPosAndWord(costs, backPropCosts, word.first, bestPath, startIDX, endIDX, IDecodingType.Label.DICT_ENTRY, sortingFunction));
            }
        }

        // Sorting uses the natural order of DecodingMatch.
        Collections.sort(result);

        this.dbox.clearTable();

        return result;

    }

    /**
     * Same recurrence as calcProbTrans, but uses dbox.table and dbox.ends directly, passes dbox to
     * each cell and fills every position of each row without a band; it only records lastIndex.
     */
    protected double calcProbTransEditTab(double[][] arr, int start, int maxA, int minLen, int maxLen, double pAbortThr, SearchState searchState) {
        int a;
        double tMp, max;
        double[] mat;
        double[][] table = this.dbox.table;
        int[] w = this.dbox.ends;
        // As in calcProbTrans, rows 0 and 1 are computed only when the start row is below 2.
        if (minLen == 0) {

            double[] trow = table[0];
            mat = arr[w[0]];
            //initialisation
            trow[0] = calcTableItem(mat[start], 0, 0, 0, 0, 0, w, this.dbox);

            for (a = 1; a < maxA; a++) {
                tMp = calcTableItem(mat[a + start], 0, 0, trow[a - 1], a, 0, w, this.dbox);
                trow[a] = tMp;
            }
        }

        if (minLen < 2) {

            double[] tow = table[0];
            double[] trow = table[1];
            mat = arr[w[1]];

            trow[0] = calcTableItem(mat[start], 0, 0, 0, 0, 1, w, this.dbox);

            for (a = 1; a < maxA; a++) {
                tMp = calcTableItem(mat[a + start], 0, tow[a - 1], trow[a - 1], a, 1, w, this.dbox);
                trow[a] = tMp;
            }
            minLen = 2;
        }

        double tow[];
        double prow[];
        double trow[];

        for (int row = minLen; row < maxLen; row++) {

            //row before last
            tow = table[row - 2];

            //last row
            prow = table[row - 1];

            //current row
            trow = table[row];

            mat = arr[w[row]];

            // From row 2 on, position 0 is set to zero, since one position can cover at most the
            // first two symbols.
            trow[0] = 0;
            max = 0;
            // The abort value is folded over the whole row, though only odd rows are checked.
            for (a = 1; a < maxA; a++) {
                tMp = calcTableItem(mat[a + start], tow[a - 1], prow[a - 1], trow[a - 1], a, row, w, this.dbox);
                trow[a] = tMp;
                max = updateAbortionValue(max, tMp);
            }
            //checks for abortion criterion
            if (row % 2 == 1 && max < pAbortThr) {//low probability or no probability
                // Records the row where the search stopped so reuse of later prefixes stops there.
                searchState.lastIndex = row;
                return 0;
            }
        }
        searchState.lastIndex = maxLen - 1;
        return getProbFromTable(new double[]{table[maxLen - 1][maxA - 1], table[maxLen - 2][maxA - 1]});
    }

    /**
     * Carries reuse information from one dictionary word to the next within a single search.
     */
    public static final class SearchState {

        /**
         * Last table row known to hold values for lastChars.
         */
        int lastIndex = 0;
        /**
         * Row where the previous word was rejected; a value this large means no rejection limits
         * reuse.
         */
        int maxIndex = Integer.MAX_VALUE - 1;
        char[] lastChars = null;
    }

    /**
     * Copies whole rows from b into the first rows of a, at most rows and at most b.length of
     * them; each row of a must be at least as long as the matching row of b.
     */
    protected double[][] copyRows(double[][] a, double[][] b, int rows) {
        for (int i = 0; i < Math.min(rows, b.length); i++) {
            System.arraycopy(b[i], 0, a[i], 0, b[i].length);
        }
        return a;
    }

    /**
     * checks whether a computation is not needed because only a prefix of a
     * previous sequence should be used in this iteration or if a computation is
     * still only possible due to storing the previous column of the dynamic
     * programming table.
     */
    protected boolean isValid(SearchState searchState, int commonPrefixSize, char[] seqEnc) {
        boolean ret;
        // If the previous word was rejected at a row inside the shared prefix, this word has the
        // same rows and fails there too, so it is skipped.
        if (searchState.maxIndex < commonPrefixSize) {
            searchState.lastIndex = Math.min(commonPrefixSize, searchState.lastIndex);
            searchState.lastChars = seqEnc;
            ret = false;
        } else {
            // Rows past the common prefix belong to the previous word, so the reusable end is
            // pulled back to the last shared row.
            if (searchState.lastIndex > commonPrefixSize) {//still computation needed
                searchState.lastIndex = commonPrefixSize - 1;
            }
            //reset maxIndex because a higher value is no needed
            searchState.maxIndex = Integer.MAX_VALUE;
            ret = true;
        }
        return ret;
    }

    /**
     * Caches word lists per dictionary; the map is created on first use.
     */
    protected WordListCache getDict(Collection<? extends CharSequence> dictionary) {
        if (dictMap == null) {
            this.dictMap = new LinkedHashMap<>();
        }
        WordListCache dict = dictMap.get(dictionary);
        if (dict == null) {
            // At ten entries the oldest inserted key is dropped; put on an existing key keeps its
            // insertion order, so reuse does not protect a dictionary from eviction.
            if (dictMap.size() >= 10) {
                dictMap.remove(dictMap.keySet().iterator().next());
            }
            dict = new WordListCache(dictionary);
        }
        // Put runs for hits too, but in insertion order this leaves the entry's position
        // unchanged.
        dictMap.put(dictionary, dict);
        return dict;
    }

    /**
     * multiplies the values of the given range.
     *
     * @param arr values per position
     * @param mi min index (inclusive)
     * @param ma max index (exclusive)
     * @return product of the values
     */
    protected double calcBPCost(double[] arr, int mi, int ma) {
        // Starting from 1 makes an empty range give 1, e.g. values 0.9 and 0.8 give 0.72; the
        // result is a product of values, not a negative log.
        double product = 1;
        for (int i = mi; i < ma; i++) {
            product *= arr[i];
        }
        return product;
    }

    public void setLimitFactor(double limitFactor) {
        this.limitFactor = limitFactor;
    }

    public double getLimitFactor() {
        return limitFactor;
    }

    /**
     * Both DP layouts allocate through this method, so every table it returns starts zero-filled.
     */
    public double[][] createNewTable(int row, int col) {
        return new double[row][col];
    }

    @Override
    public String getBestPath() {
        // Reads the matrix stored by setInput, so setInput must have run first.
        return cm.getBestPath();
    }

}
