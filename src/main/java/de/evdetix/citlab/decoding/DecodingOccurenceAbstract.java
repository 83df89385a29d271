package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.seltarel.math.util.MatrixUtil;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IDecodingType.Label;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.arithmetic.CharEncoding;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingOccurrence;
import de.evdetix.citlab.decoding.types.MatchPosAndWord;
import de.evdetix.citlab.decoding.types.MutableMatch;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Abstract decoder that finds occurrences of sequences in the document matrix. All working state
 * lives in the inherited dbox, whose table, pointers and indices are reused across calls as
 * scratch space. The public entry points clear the table before delegating.
 */
public abstract class DecodingOccurenceAbstract extends DecodingStandardAbstract implements IDecodingOccurrence {

    private static final long serialVersionUID = 1L;
    private static final Logger2 log = Logger2.forTag(DecodingOccurenceAbstract.class.getName());
    /**
     * Used as the sorting function whenever a caller passes none; it is null unless a subclass
     * sets it.
     */
    protected ISortingFunction noSortingCosts = null;

    @Override
    public DecodingMatch[] getMatchCostsOcc(CharSequence word, DecodingMatch[] lastSortedOccs, int relevantWritingFrom, int index, double maxCostsAbs) {
        // Clearing first means no table values from a previous call feed the prefix reuse inside
        // the delegated routine.
        dbox.clearTable();
        return getMatchCosts2(word, lastSortedOccs, relevantWritingFrom, index, maxCostsAbs);
    }

    @Override
    public double getCostEnd(CharSequence word, int from, int to, double maxCosts, int[] minMaxPos) {
        dbox.clearTable();
        return getCostEnd2(word, from, to, maxCosts, minMaxPos);
    }

    @Override
    public double getCostBegin(CharSequence word, int from, int to, double maxCosts, int[] minMaxPos) {
        dbox.clearTable();
        return getCostBegin2(word, from, to, maxCosts, minMaxPos);
    }

    @Override
    public DecodingMatch[] getMatchPosCostOcc(Collection<? extends CharSequence> dictionary, int from, int to, DecodingMatch[] lastSorted) {
        dbox.clearTable();
        return getMatchPosCostOccProt(dictionary, from, to, lastSorted, noSortingCosts);
    }

    @Override
    public List<DecodingMatch> getMatchPosCostOcc(Collection<? extends CharSequence> words, int fromCh, int toCh, double costAbsLimit, List<DecodingMatch> matches) {
        dbox.clearTable();
        return getMatchPosCostOccProt(words, fromCh, toCh, costAbsLimit, matches, noSortingCosts);
    }

    @Override
    public DecodingMatch[] getMatchPosCostOcc(Collection<? extends CharSequence> dictionary, int from, int to, DecodingMatch[] lastSorted, ISortingFunction compFunction) {
        dbox.clearTable();
        return getMatchPosCostOccProt(dictionary, from, to, lastSorted, compFunction == null ? noSortingCosts : compFunction);
    }

    @Override
    public List<DecodingMatch> getMatchPosCostOcc(Collection<? extends CharSequence> words, int fromCh, int toCh, double costAbsLimit, List<DecodingMatch> matches, ISortingFunction compFunction) {
        dbox.clearTable();
        return getMatchPosCostOccProt(words, fromCh, toCh, costAbsLimit, matches, compFunction == null ? noSortingCosts : compFunction);
    }

    /**
     * Collects the matches of all sequences of a collection inside the given
     * range of the matrix.
     *
     * @param words Collection of sequences to be matched
     * @param fromCh Starting position in the matrix
     * @param toCh End position in the matrix
     * @param costAbsLimit Not used by this implementation
     * @param matches Reusable list of resulting matches; it is cleared first
     * @param compFunction Sorting function of the created matches
     * @return List of matches, sorted
     */
    protected List<DecodingMatch> getMatchPosCostOccProt(Collection<? extends CharSequence> words, int fromCh, int toCh, double costAbsLimit, List<DecodingMatch> matches, ISortingFunction compFunction) {
        this.dbox.setBounds(fromCh, toCh);
        // This is the decoded text over the range with repeats collapsed; it is stored as the
        // input text in every match.
        String cs = dbox.toDecodedString().substring(fromCh, toCh);
        String input = ForwardBackward.collapseRepeats(cs);
        // Cost over the range from bpCosts, passed unchanged to every match.
        double ioiCosts = calcBPCost(dbox.maxValues, fromCh, toCh);
        double[] rowToReturn = fill(new double[0], 0, 0);
        int termWidth = dbox.maxPos - dbox.minPos;

        matches.clear();
        // With no rows, the list cleared above is returned empty.
        if (termWidth == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
        } else {

            char[] umcodedHypo = null;

            int ende = 0;
            for (CharSequence w : words) {
                // A word with more runs than the range has rows cannot fit and is skipped without
                // marking the box invalid.
                if (CharEncoding.countRuns(w) > termWidth) {
                    continue;
                }
                char[] unicodeW = CharEncoding.encodeChars(w, dbox.charMap);
                // A word that cannot be encoded marks the box invalid, but the loop goes on with
                // the next word.
                if (unicodeW == null) {
                    dbox.valid = false;
                    continue;
                }
                if (w.length() == 0) {
                    dbox.valid = false;
                    Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Empty sequence in dictionary but does not really make sense in this context.");
                    continue;
                }
                dbox.ends = CharEncoding.encodeIndicesInto(dbox.ends, unicodeW, dbox.charMap, nacIdx);
                // Table columns below ende still hold the values of umcodedHypo and are not
                // recomputed. That is why umcodedHypo is updated only after a word has been
                // filled, and skipped words leave it unchanged. Dictionaries whose neighbouring
                // words share prefixes save the most work.
                ende = CharEncoding.commonPrefixLength(umcodedHypo, unicodeW);
                // When the table grows, only the first ende columns are copied, which is all the
                // reuse below needs.
                if (dbox.table.length < termWidth || dbox.table[0].length < unicodeW.length) {
                    double[][] localNewProbMatrix = createNewTable(Math.max(dbox.table.length, termWidth), Math.max(dbox.table[0].length, unicodeW.length));
                    dbox.table = copyCols(localNewProbMatrix, dbox.table, ende);
                }
                // The cost row grows with the table and keeps its first ende entries for the
                // reused columns.
                if (rowToReturn.length < dbox.table[0].length) {
                    double[] localNewBPitabelle = new double[dbox.table[0].length];
                    System.arraycopy(rowToReturn, 0, localNewBPitabelle, 0, ende);
                    rowToReturn = localNewBPitabelle;
                }
                // The final columns left by the previous word are zeroed before fillProbTable
                // recomputes from column ende on.
                dbox.table = resetTableProbs(dbox.table, unicodeW, umcodedHypo, ende, dbox);
                dbox.table = fillProbTable(dbox.matrix, unicodeW, dbox.minPos, termWidth, ende, rowToReturn);

                Pair<Integer, Double> max = calcMaxPosAndVal(unicodeW, w, termWidth, dbox);
                dbox.setSequence(unicodeW, max.second, calcMinPos(max.first, unicodeW.length - 1, dbox), max.first);

                double[] results = dbox.getCosts();
                // pos is the 1-based end row; results[pos - 1] holds the cost of the match ending
                // there.
                for (int pos = 1; pos <= results.length; pos++) {
                    double probCost = results[pos - 1];
                    // A cost at or above Double.MAX_VALUE marks an end that cannot be reached.
                    if (probCost >= Double.MAX_VALUE) {
                        continue;
                    }
                    // This end is skipped if the cost two positions later is lower, since a better
                    // end of the same match follows. Example: costs 5, 4, 3 skip position 1
                    // because 5 > 3.
                    if (pos < results.length - 1 && probCost > results[pos + 1]) {
                        continue;
                    }

                    double costAbs = (probCost);
                    int[] path = dbox.getPath(pos);
                    int firstpath = 0;
                    while (path[firstpath] == 0) {
                        firstpath++;
                    }
                    matches.add(new MatchPosAndWord(costAbs, ioiCosts, w, input, firstpath + dbox.minPos, pos + dbox.minPos, IDecodingType.Label.DICT_ENTRY, compFunction));
                    // skip the following positions that only continue the same path
                    int shift = 1;
                    // Later ends are passed over while their cost stays above the one just
                    // recorded and the table shows no hand-over. A hand-over is a row preferring
                    // the last column followed by a row preferring the second-to-last column; it
                    // is taken as the start of a different path.
                    while (pos + shift - 1 < results.length
                            && results[pos - 1] < results[pos + shift - 1]
                            && (
                                !((dbox.table[pos + shift - 2][unicodeW.length - 1] > dbox.table[pos + shift - 2][unicodeW.length - 2]) && (dbox.table[pos + shift - 1][unicodeW.length - 2] > dbox.table[pos + shift - 1][unicodeW.length - 1]))
                                )) {
                        shift++;
                    }
                    // Together with the loop increment, the next end examined is pos + shift.
                    pos += shift - 1;
                }
                umcodedHypo = unicodeW;
            }
            // Sorted by the matches' own ordering, which uses compFunction.
            Collections.sort(matches);
        }
        return matches;
    }

    //----------------------------------------------------------------------------------
    //
    //  General procedures that return the probability costs for one word, either an array
    //  or only the maximum value.
    //
    //----------------------------------------------------------------------------------
    /**
     * Calculates the occurrences of a word for a given range of the document
     * matrix.
     *
     * Positions of the matches are relative to the matrix and are shifted by
     * the start row of the path decoding.
     *
     * @param word Word that has to be decoded
     * @param lastSortedOccs Reusable array of resulting matches
     * @param relevantWritingFrom Start position in the main matrix
     * @param index End position in the main matrix
     * @param maxCostsAbs Maximal absolute costs of a match
     * @return Array of matches
     */
    protected DecodingMatch[] getMatchCosts2(CharSequence word, DecodingMatch[] lastSortedOccs, int relevantWritingFrom, int index, double maxCostsAbs) {

        this.dbox.setBounds(relevantWritingFrom, index);

        String cs = this.dbox.toDecodedString().substring(relevantWritingFrom, index);
        String inp = ForwardBackward.collapseRepeats(cs);
        double costFactorIOI = calcBPCost(this.dbox.maxValues, relevantWritingFrom, index);
        // This is a local alias of the same box; the field is still used directly below.
        PathDecoding dbox = this.dbox;
        double abortValue = -1,
                lastProbValue;
        int corParameter = dbox.maxPos - dbox.minPos;

        if (CharEncoding.countRuns(word) > corParameter) {
            dbox.valid = false;
        } else {
            // Turns the cost limit into a probability floor; for example, maxCostsAbs 2 gives
            // about 0.135.
            abortValue = Math.exp(-maxCostsAbs);
            char[] unicodeOcc = CharEncoding.encodeChars(word, dbox.charMap);

            if (unicodeOcc == null) {
                dbox.valid = false;
            } else if (word.length() == 0) {
                dbox.valid = false;
                // An empty word stays invalid, and its empty-sequence probability is only computed
                // when the range has rows.
                if (corParameter != 0) {
                    double empProb = calcEmptySeqProb(dbox.matrix, unicodeOcc, dbox.minPos, corParameter, dbox);
                    lastProbValue = Math.log(empProb);
                }
            } else {
                dbox.ends = CharEncoding.encodeIndicesInto(dbox.ends, unicodeOcc, dbox.charMap, nacIdx);
                // The table is reallocated without copying, since nothing is reused between calls
                // here.
                if (dbox.table.length < corParameter || dbox.table[0].length < unicodeOcc.length) {
                    dbox.table = new double[corParameter][unicodeOcc.length];
                }
                // for creating table
                dbox.table = this.calcReadPartTable(dbox.matrix, unicodeOcc, abortValue, dbox.minPos, corParameter);
                // search most probable table entry for optimal path
                Pair<Integer, Double> max = calcMaxPosAndVal(unicodeOcc, word, corParameter, dbox);
                // A best probability not above the floor means there is no match within the cost
                // limit.
                if (max.second <= abortValue) {
                    dbox.valid = false;
                } else {
                    dbox.setSequence(unicodeOcc, max.second, calcMinPos(max.first, unicodeOcc.length - 1, dbox), max.first);
                    lastProbValue = Math.log(max.second);
                }
            }
        }
        int col = index - relevantWritingFrom;

        double[] retValues = this.dbox.getCosts();

        // Every slot is created or reset first, so the array holds no nulls and no stale matches
        // even when nothing is found.
        for (int i = 0; i < lastSortedOccs.length; i++) {
            if (lastSortedOccs[i] == null) {
                lastSortedOccs[i] = new MutableMatch();
            } else {
                lastSortedOccs[i].reset();
            }
        }

        // Out-of-range bounds are only logged; the reset slots are returned.
        if (relevantWritingFrom < this.dbox.matrix.length && index <= this.dbox.matrix.length) {
            int count = 0;

            if (retValues != null) {
                // i is the end row minus one. Starting at countRuns - 1 skips ends too early for
                // all runs of the word to fit.
                for (int i = CharEncoding.countRuns(word) - 1; i < col; i++) {
                    if (retValues[i] < maxCostsAbs) {
                        int[] path = this.dbox.getPath(i + 1);
                        int firstpath = 0;

                        // The first nonzero path entry gives the row where the match starts within
                        // the range.
                        while (path[firstpath] == 0) {
                            firstpath++;
                        }

                        lastSortedOccs[count].set(word, firstpath + this.dbox.minPos, i + 1 + this.dbox.minPos, inp, retValues[i], costFactorIOI, Label.UNDEFINED);
                        // Slots are filled in order until the array is full. After that the last
                        // slot is overwritten, the array is sorted, and maxCostsAbs drops to the
                        // cost of the slot then last, so later ends must beat the worst match
                        // kept.
                        if (count < lastSortedOccs.length - 1) {
                            count++;
                        } else {
                            Arrays.sort(lastSortedOccs);
                            maxCostsAbs = lastSortedOccs[count].getCostAbs();
                        }
                    }
                }
            }
        } else {
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \nMat.length = " + this.dbox.matrix.length + "\nstart index = " + relevantWritingFrom + " \nend index = " + index + "from: \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return lastSortedOccs;

    }

    /**
     * Returns the costs of the best match of an occurrence at the beginning of
     * the given range.
     *
     * @param occ Occurrence to search
     * @param from first row in main matrix
     * @param to last row in main matrix
     * @param globalBest maximal costs
     * @param bounds receives the bounds of the match
     * @return costs of the match, or positive infinity if there is none
     */
    protected double getCostBegin2(CharSequence occ, int from, int to, double globalBest, int[] bounds) {

        double ret;

        // An empty word on an empty range costs nothing and leaves bounds untouched.
        if (to - from == 0 && occ.length() == 0) {
            ret = 0;
        } else if (from < dbox.matrix.length && to <= dbox.matrix.length) {
            this.dbox.setBounds(from, to);
            ret = this.getCostBegin(occ, globalBest);
            // The caller's array needs at least two entries; it is only written when the range is
            // valid.
            bounds[0] = dbox.bounds[0];
            bounds[1] = dbox.bounds[1];
        } else {
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \nMat.length = " + dbox.matrix.length + "\nstart index = " + from + " \nend index = " + to + "from: \n" + Thread.currentThread().getStackTrace().toString());
            // Out-of-range bounds give infinite cost.
            ret = Double.POSITIVE_INFINITY;
        }
        return ret;

    }

    /**
     * End-anchored twin of getCostBegin2; it delegates to getCostEnd.
     */
    protected double getCostEnd2(CharSequence occ, int from, int to, double globalBest, int[] bounds) {

        double ret;

        if (to - from == 0 && occ.length() == 0) {
            ret = 0;
        } else if (from < dbox.matrix.length && to <= dbox.matrix.length) {
            this.dbox.setBounds(from, to);
            ret = this.getCostEnd(occ, globalBest);
            bounds[0] = dbox.bounds[0];
            bounds[1] = dbox.bounds[1];
        } else {
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \nMat.length = " + dbox.matrix.length + "\nstart index = " + from + " \nend index = " + to + "from: \n" + Thread.currentThread().getStackTrace().toString());
            ret = Double.POSITIVE_INFINITY;
        }
        return ret;

    }

    /**
     * The procedure checks if a given occurrence was found at the end of the
     * current range in the document matrix. If found returns the
     * log-probability costs of the input occurrence at this position.
     *
     * @param occ Occurrence that should be found in the matrix
     * @param abortValueLog maximal costs
     * @return costs of the occurrence, or positive infinity if not found
     */
    protected double getCostEnd(CharSequence occ, double abortValueLog) {
        double lastProb = Double.NEGATIVE_INFINITY,
                abortValue = -1,
                ret;
        int corParameter = dbox.maxPos - dbox.minPos;
        // Here the raw length, not the run count used elsewhere, must fit into the rows.
        if (occ.length() > corParameter) {
            dbox.valid = false;
            ret = Double.POSITIVE_INFINITY;
        } else {
            // Cost limit as a probability floor, as in getMatchCosts2.
            abortValue = Math.exp(-abortValueLog);
            char[] unicodeW = CharEncoding.encodeChars(occ, this.dbox.charMap);
            if (unicodeW == null) {
                dbox.valid = false;
                ret = Double.POSITIVE_INFINITY;
            } else if (occ.length() == 0) {
                dbox.valid = false;
                if (corParameter == 0) {
                    ret = 0;
                } else {
                    lastProb = calcEmptySeqProb(dbox.matrix, unicodeW, dbox.minPos, corParameter, dbox);
                    // Converts probability to cost; for example, 0.5 gives about 0.693.
                    ret = -Math.log(lastProb);
                }
            } else {
                dbox.ends = CharEncoding.encodeIndicesInto(dbox.ends, unicodeW, dbox.charMap, nacIdx);
                if (dbox.table.length < corParameter || dbox.table[0].length < unicodeW.length) {
                    dbox.table = createNewTable(corParameter, unicodeW.length);
                }
                // for creating table
                dbox.table = calcReadPartTable(this.dbox.matrix, unicodeW, abortValue, this.dbox.minPos, corParameter);
                //
                // search most probable table entry for optimal path
                //
                lastProb = getProbFromTable(new double[]{dbox.table[corParameter - 1][unicodeW.length - 1], dbox.table[corParameter - 1][unicodeW.length - 2]});
                if (lastProb <= abortValue) {
                    dbox.valid = false;
                    ret = Double.POSITIVE_INFINITY;
                } else {
                    // calcMinPos takes the start row from the last row.
                    int min = calcMinPos(corParameter, unicodeW.length - 1, dbox);
                    dbox.setSequence(unicodeW, lastProb, min, corParameter);
                    ret = -Math.log(lastProb);
                }
            }
        }

        return ret;
    }

    /**
     * Finds the most plausible match of a sequence at the beginning of the
     * current range in the document matrix and returns its log-probability
     * costs.
     *
     * @param occ given search sequence e.g. word
     * @param globalBest maximal costs
     * @return costs of the match, or positive infinity if not found
     */
    protected double getCostBegin(CharSequence occ, double globalBest) {
        double abortValue = -1,
                ret;
        int corParameter = dbox.maxPos - dbox.minPos;
        if (CharEncoding.countRuns(occ) > corParameter) {
            dbox.valid = false;
            ret = Double.POSITIVE_INFINITY;
        } else {
            abortValue = Math.exp(-globalBest);
            char[] unicodeW = CharEncoding.encodeChars(occ, this.dbox.charMap);
            if (unicodeW == null) {
                dbox.valid = false;
                ret = Double.POSITIVE_INFINITY;
            } else if (occ.length() == 0) {
                dbox.valid = false;
                if (corParameter == 0) {
                    ret = 0;
                } else {
                    double empProb = calcEmptySeqProb(dbox.matrix, unicodeW, dbox.minPos, corParameter, dbox);
                    ret = -Math.log(empProb);
                }
            } else {
                dbox.ends = CharEncoding.encodeIndicesInto(dbox.ends, unicodeW, dbox.charMap, nacIdx);
                if (dbox.table.length < corParameter || dbox.table[0].length < unicodeW.length) {
                    dbox.table = createNewTable(corParameter, unicodeW.length);
                }
                //
                // build table
                //
                {
                    // begin buildBegJunc()
                    int realTermW = unicodeW.length,
                            termWidth2 = corParameter;
                    int[] indices = dbox.ends;
                    // Grown without copying, since the table is built from row 0 here.
                    if (dbox.pointers.length < termWidth2 || dbox.pointers[0].length < dbox.table[0].length) {
                        dbox.pointers = new int[termWidth2][dbox.table[0].length];
                    }
                    int width = 2;
                    {
                        // calculate initial hypothesis
                        int i = 0;
                        // Unlike calcReadPartTable and fillProbTable, column 0 here takes the
                        // matrix value for indices[0] and is carried only from the row above.
                        // Staying before the sequence therefore costs probability, and the match
                        // is tied to the first row of the range.
                        dbox.table[i][0] = calcTableItem(this.dbox.matrix[i + dbox.minPos][indices[0]], 0, 0, 0, i, 0, indices, dbox);
                        dbox.table[i][1] = calcTableItem(this.dbox.matrix[i + dbox.minPos][indices[1]], 0, 0, 0, i, 1, indices, dbox);
                        // take older hypotheses and include those with actual observations
                    }
                    {
                        double repeatFactor = 0;
                        //
                        // Calculate starting hypotheses
                        //
                        boolean repeatLoop = true;
                        // first column that can still reach the end of the sequence
                        int firstCol = realTermW - termWidth2 * 2;

                        for (int i = 1; i < termWidth2 && repeatLoop; i++) {
                            double maxTemp = Double.NEGATIVE_INFINITY;
                            firstCol += 2;
                            // width caps the columns reachable from the start. Row i reaches at
                            // most column 2*i + 1, since each row advances at most two columns.
                            width += 2;
                            if (firstCol <= 0) {
                                // Calculate probability. Included is also the previous instant-hypothesis.
                                dbox.table[i][0] = calcTableItem(this.dbox.matrix[i + dbox.minPos][indices[0]], repeatFactor, 0, dbox.table[i - 1][0], i, 0, indices, dbox);
                                maxTemp = dbox.table[i][0];
                            }
                            if (firstCol <= 1) {
                                dbox.table[i][1] = calcTableItem(this.dbox.matrix[i + dbox.minPos][indices[1]], 0, dbox.table[i - 1][0], dbox.table[i - 1][1], i, 1, indices, dbox);
                                maxTemp = dbox.table[i][1] > maxTemp ? dbox.table[i][1] : maxTemp;
                            }
                            // create hypothesis with all the term
                            for (int coord = Math.max(2, firstCol); coord < Math.min(realTermW, width); coord += 1) {
                                dbox.table[i][coord] = calcTableItem(this.dbox.matrix[i + dbox.minPos][indices[coord]], dbox.table[i - 1][coord - 2], dbox.table[i - 1][coord - 1], dbox.table[i - 1][coord], i, coord, indices, dbox);
                                maxTemp = dbox.table[i][coord] > maxTemp ? dbox.table[i][coord] : maxTemp;
                            }
                            // Before the loop stops, later rows are left with zero in the two
                            // final columns, where end candidates are read.
                            if (maxTemp < abortValue) {
                                // if all alt'es less than the abort value, then all later ones too
                                // -> take it out of the calculation
                                for (int j1 = i + 1; j1 < termWidth2; j1 += 1) {
                                    dbox.table[j1][realTermW - 1] = 0;
                                    dbox.table[j1][realTermW - 2] = 0;
                                }
                                break;
                            }
                        }
                    }
                } // end buildBegJunc()
                //
                // search most probable table entry for optimal path
                //
                this.dbox.table = this.dbox.table;
                Pair<Integer, Double> max = calcMaxPosAndVal(unicodeW, occ, corParameter, dbox);
                if (max.second <= abortValue) {
                    dbox.valid = false;
                    ret = Double.POSITIVE_INFINITY;
                } else {
                    // The start is 0 because column 0 above ties the match to the first row.
                    dbox.setSequence(unicodeW, max.second, 0, max.first);
                    ret = -Math.log(max.second);
                }
            }
        }
        return ret;
    }

    /*
     * Creates part of a whole table. Used in the calculation of sequence costs without
     * using the trees information, only the primary matrix data is needed. The arrays
     * of the path decoding are used to store data.
     *
     * @param mat Main matrix of the document
     * @param s Input sequence
     * @param abortValue Decoding-abort value: path probability must be greater than this
     * @param k Start row in the main matrix
     * @param corParameter Number of rows of the calculation
     *
     */
    protected double[][] calcReadPartTable(double[][] mat, char[] s, double abortValue, int k, int corParameter) {

        double[][] ret;
        int realTermW = s.length,
                termWidth2 = corParameter;
        int[] indices = dbox.ends;

        if (dbox.pointers.length < termWidth2 || dbox.pointers[0].length < dbox.table[0].length) {
            dbox.pointers = new int[termWidth2][dbox.table[0].length];
        }

        // first column that can still reach the end of the sequence
        int firstCol = realTermW - termWidth2 * 2,
                width = 2;

        {
            // calculate starting hypotheses

            int i = 0;
            // Column 0 is the state before the first symbol of the sequence. Setting it to 1 here,
            // and again in every later row, lets a match start at any row of the range without
            // cost.
            dbox.table[i][0] = calcTableItem(1, 0, 0, 0, i, 0, indices, dbox);
            dbox.table[i][1] = calcTableItem(mat[i + k][indices[1]], 0, 0, 0, i, 1, indices, dbox);
        }
        {
            // take older hypotheses and include those with actual observations
            boolean repeatLoop = true;

            int i = 1;
            for (i = 1; i < termWidth2 && repeatLoop; i++) {
                double maxTemp = Double.NEGATIVE_INFINITY;
                firstCol += 2;
                width += 2;
                if (firstCol <= 0) {
                    dbox.table[i][0] = 1;
                    dbox.pointers[i][0] = KEY_CONT;
                    maxTemp = dbox.table[i][0];
                }
                if (firstCol <= 1) {
                    dbox.table[i][1] = calcTableItem(mat[i + k][indices[1]], 0, dbox.table[i - 1][0], dbox.table[i - 1][1], i, 1, indices, dbox);
                    maxTemp = Math.max(maxTemp, dbox.table[i][1]);
                }
                // create hypothesis with all the term
                for (int coord = Math.max(2, firstCol); coord < Math.min(realTermW, width); coord += 1) {
                    dbox.table[i][coord] = calcTableItem(mat[i + k][indices[coord]], dbox.table[i - 1][coord - 2], dbox.table[i - 1][coord - 1], dbox.table[i - 1][coord], i, coord, indices, dbox);
                    maxTemp = dbox.table[i][coord] > maxTemp ? dbox.table[i][coord] : maxTemp;
                }

                if (maxTemp < abortValue) {
                    //
                    // if all possibilities are less than the abort value, then all later ones are too.
                    // The later ones can be ignored in the calculations.
                    //
                    for (int j1 = i + 1; j1 < termWidth2; j1 += 1) {
                        dbox.table[j1][realTermW - 1] = 0;
                        dbox.table[j1][realTermW - 2] = 0;
                    }
                    break;
                }
            }
        }
        ret = dbox.table;

        return ret;
    }

//----------------------------------------------------------------------------------
//
//  Only-read decoding procedures: get a sequence and a dictionary or sequence and position
//    to an already computed probability matrix.
//
//----------------------------------------------------------------------------------
    /**
     * Calculates the best matches of the sequences of a dictionary for a given
     * range of the document matrix.
     *
     * Positions of the matches are relative to the matrix and are shifted by
     * the start row of the path decoding.
     *
     * @param dictionary All occurrences that have to be decoded
     * @param from Start position in the main matrix
     * @param to End position in the main matrix
     * @param lastSorted Reusable array of resulting matches
     * @param compFunction Sorting function of the created matches
     * @return Array of matches, sorted
     */
    protected DecodingMatch[] getMatchPosCostOccProt(Collection<? extends CharSequence> dictionary, int from, int to, DecodingMatch[] lastSorted, ISortingFunction compFunction) {

        // Reset the dbox attributes
        this.dbox.setBounds(from, to);
        // Cleared because getMatchPosCostStart sets this flag on the same box.
        this.dbox.reversed = false;

        double[] cost = this.fill(new double[this.dbox.pointers[0].length], 0, 0);

        String cs = this.dbox.toDecodedString().substring(from, to);
        String inp = ForwardBackward.collapseRepeats(cs);
        double costFactorIOI = calcBPCost(this.dbox.maxValues, from, to);

        int corParameter = this.dbox.maxPos - this.dbox.minPos;

        for (int i = 0; i < lastSorted.length; i++) {
            if (lastSorted[i] == null) {
                lastSorted[i] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null, -1, -1, Label.UNDEFINED, compFunction);
            } else {
                lastSorted[i].reset();
            }
        }

        if (corParameter == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
        } else {
            // Only the last slot, which holds the worst match after each sort, is ever replaced.
            int count = lastSorted.length - 1;

            char[] lastUcOcc = null;

            for (CharSequence occ : dictionary) {

                if (CharEncoding.countRuns(occ) > corParameter) {
                    continue;
                }

                char[] ucOcc = CharEncoding.encodeChars(occ, this.dbox.charMap);

                if (ucOcc == null) {
                    this.dbox.valid = false;
                    continue;
                }
                if (occ.length() == 0) {
                    this.dbox.valid = false;
                    Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Empty sequence in dictionary but does not really make sense in this context.");
                    continue;
                }

                this.dbox.ends = CharEncoding.encodeIndicesInto(this.dbox.ends, ucOcc, this.dbox.charMap, nacIdx);
                int prefix = CharEncoding.commonPrefixLength(lastUcOcc, ucOcc);
                if (this.dbox.table.length < corParameter || this.dbox.table[0].length < ucOcc.length) {
                    double[][] localNewProbMatrix = createNewTable(Math.max(this.dbox.table.length, corParameter), Math.max(this.dbox.table[0].length, ucOcc.length));
                    this.dbox.table = copyCols(localNewProbMatrix, this.dbox.table, prefix);
                }
                if (cost.length < this.dbox.table[0].length) {
                    double[] localNewBPitabelle = new double[this.dbox.table[0].length];
                    System.arraycopy(cost, 0, localNewBPitabelle, 0, prefix);
                    cost = localNewBPitabelle;
                }
                //
                // build table
                // create only new beginning probabilities
                //
                this.dbox.table = resetTableProbs(this.dbox.table, ucOcc, lastUcOcc, prefix, this.dbox);

                this.dbox.table = fillProbTable(this.dbox.matrix, ucOcc, this.dbox.minPos, corParameter, prefix, cost);
                //
                // search most probable table entry for optimal path
                //
                Pair<Integer, Double> max = calcMaxPosAndVal(ucOcc, occ, corParameter, this.dbox);
                // A zero best probability means no match. lastUcOcc is still updated below, since
                // the table was filled for this word.
                if (max.second > 0) {
                    this.dbox.setSequence(ucOcc, max.second, calcMinPos(max.first, ucOcc.length - 1, this.dbox), max.first);
                    double[] costs = this.dbox.getCosts();
                    if (costs == null) {
                        lastUcOcc = ucOcc;
                        continue;
                    }
                    // This is the first end row at which all runs of the word fit.
                    int stratEnd = CharEncoding.countRuns(occ);

                    for (int i = stratEnd; i <= costs.length; i++) {
                        double costAbs = costs[i - 1];
                        double probCost = Math.exp(-costAbs);
                        if (i < costs.length - 1 && costAbs > costs[i + 1]) {
                            continue;
                        }
                        if (Double.isInfinite(costAbs)) {
                            continue;
                        }

                        int[] path = this.dbox.getPath(i);

                        int firstpath = 0;

                        while (path[firstpath] == 0) {
                            firstpath++;
                        }

                        DecodingMatch lastSO = lastSorted[count];

                        // replace the worst match if the new one has lower costs per position
                        if (firstpath != i && lastSO.getCostAbs() / (lastSO.getEnd() - lastSO.getStart()) > costAbs / (i - firstpath)) {
                            lastSO.set(occ, firstpath + this.dbox.minPos, i + this.dbox.minPos, inp, costAbs, costFactorIOI, Label.DICT_ENTRY);
                            // Re-sorting moves the worst match back into the last slot.
                            Arrays.sort(lastSorted);
                        }

                        // skip the following positions that only continue the same path
                        int shift = 1;
                        while (i + shift - 1 < costs.length
                                && costs[i - 1] < costs[i + shift - 1]
                                && (
                                    !((this.dbox.table[i + shift - 2][ucOcc.length - 1] > this.dbox.table[i + shift - 2][ucOcc.length - 2]) && (this.dbox.table[i + shift - 1][ucOcc.length - 2] > this.dbox.table[i + shift - 1][ucOcc.length - 1]))
                                    )) {
                            shift++;
                        }
                        i += shift - 1;
                    }

                }
                lastUcOcc = ucOcc;
            }

        }
        return lastSorted;
    }

    @Override
    public DecodingMatch[] getMatchPosCostStart(Collection<? extends CharSequence> dictionary, int from, int to, DecodingMatch[] lastSorted, ISortingFunction compFunction) {

        this.dbox.clearTable();

        // We need a transposed matrix for this method
        double[][] m = MatrixUtil.transpose(this.dbox.matrix);

        // Reset the dbox attributes
        this.dbox.setBounds(from, to);

        SearchState state = new SearchState();

        String cs = this.dbox.toDecodedString().substring(from, to);
        String inp = ForwardBackward.collapseRepeats(cs);
        double costFactorIOI = calcBPCost(this.dbox.maxValues, from, to);

        int corParameter = this.dbox.maxPos - this.dbox.minPos;

        for (int i = 0; i < lastSorted.length; i++) {
            if (lastSorted[i] != null) {
                lastSorted[i].reset();
            } else {
                lastSorted[i] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null, -1, -1, Label.UNDEFINED, compFunction);
            }
        }
        if (corParameter == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
        } else {
            int count = lastSorted.length - 1;
            char[] lastUcOcc = null;

            for (CharSequence occ : dictionary) {
                if (CharEncoding.countRuns(occ) > corParameter) {
                    continue;
                }

                char[] ucOcc = CharEncoding.encodeChars(occ, this.dbox.charMap);
                if (ucOcc == null) {
                    this.dbox.valid = false;
                    continue;
                }
                if (occ.length() == 0) {
                    this.dbox.valid = false;
                    Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Empty sequence in dictionary but does not really make sense in this context.");
                    continue;
                }

                this.dbox.ends = CharEncoding.encodeIndicesInto(this.dbox.ends, ucOcc, this.dbox.charMap, nacIdx);
                int ende = CharEncoding.commonPrefixLength(lastUcOcc, ucOcc);
                // ensureCapacity takes the sequence length as rows and the positions as columns
                // here.
                this.dbox.ensureCapacity(Math.max(this.dbox.table.length, ucOcc.length), Math.max(this.dbox.table[0].length, corParameter));
                this.dbox.ensurePointers(this.dbox.table[0].length, this.dbox.table.length, true);
                //
                // build table
                //
                if (state.lastIndex + 1 < ende) {
                    continue;
                }
                double miniProb = calcProbTransEditTab(m, this.dbox.minPos, corParameter, ende, ucOcc.length, 0, state);
                // This is set on the shared box; getMatchPosCostOccProt sets it back to false
                // before its own use.
                this.dbox.reversed = true;
                Pair<Integer, Double> max = calcMaxPosAndVal(ucOcc, occ, corParameter, this.dbox);
                this.dbox.setSequenceReversed(ucOcc, miniProb, 0, max.first);
                double[] costs = this.dbox.getCosts();

                if (costs == null) {
                    lastUcOcc = ucOcc;
                    continue;
                }

                int stratEnd = CharEncoding.countRuns(occ);
                for (int i = stratEnd; i <= costs.length;) {
                    double costAbs = costs[i - 1];

                    int[] path = this.dbox.getPath(i);
                    int firstpath = 0;

                    while (path[firstpath] == 0) {
                        firstpath++;
                    }

                    // The match always starts at dbox.minPos. Here firstpath only serves to drop
                    // paths that start at their own end.
                    MatchPosAndWord word2 = new MatchPosAndWord(costAbs, costFactorIOI, occ, inp, this.dbox.minPos, i + this.dbox.minPos, Label.DICT_ENTRY, compFunction);
                    DecodingMatch last = lastSorted[count];
                    if (firstpath != i && last.getSortingCosts() > word2.getSortingCosts()) {
                        lastSorted[count] = word2;
                        Arrays.sort(lastSorted);
                    }

                    // skip the following positions that only continue the same path
                    int shift = 1;
                    while (i + shift - 1 < costs.length
                            && costs[i - 1] < costs[i + shift - 1]
                            && (
                                    !((this.dbox.table[ucOcc.length - 1][i + shift - 2] > this.dbox.table[ucOcc.length - 2][i + shift - 2]) && (this.dbox.table[ucOcc.length - 2][i + shift - 1] > this.dbox.table[ucOcc.length - 1][i + shift - 1]))
                                    )) {
                        shift++;
                    }
                    // These three lines add shift to i, so the next end examined is i + shift.
                    shift--;
                    i += shift;
                    i++;
                }
                lastUcOcc = ucOcc;
            }
        }
        return lastSorted;
    }

    @Override
    public DecodingMatch[] getMatchPosCostEnd(Collection<? extends CharSequence> dictionary, int from, int to, DecodingMatch[] lastSorted, ISortingFunction compFunction) {

        // Reset the dbox attributes
        this.dbox.setBounds(from, to);
        this.dbox.setBounds(from, to);
        double[] path = new double[0];
        double[] max = new double[2];
        double[] cost = this.fill(path, 0, 0);

        String cs = this.dbox.toDecodedString().substring(from, to);
        String inp = ForwardBackward.collapseRepeats(cs);
        double costFactorIOI = calcBPCost(this.dbox.maxValues, from, to);

        int corParameter = this.dbox.maxPos - this.dbox.minPos;

        for (int i = 0; i < lastSorted.length; i++) {
            if (lastSorted[i] != null) {
                lastSorted[i].reset();
            } else {
                lastSorted[i] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null, -1, -1, Label.UNDEFINED, compFunction);
            }
        }

        if (corParameter == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
        } else {
            // Cleared once for the whole dictionary.
            this.dbox.clearTable();

            for (CharSequence occ : dictionary) {
                char[] ucOcc = CharEncoding.encodeChars(occ, this.dbox.charMap);
                if (ucOcc == null) {
                    this.dbox.valid = false;
                    continue;
                }
                if (occ.length() == 0) {
                    this.dbox.valid = false;
                    Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Empty sequence in dictionary but does not really make sense in this context.");
                    continue;
                }

                if (CharEncoding.countRuns(occ) > corParameter) {
                    continue;
                }
                this.dbox.ends = CharEncoding.encodeIndicesInto(this.dbox.ends, ucOcc, this.dbox.charMap, nacIdx);
                // The prefix is taken against null rather than against a previous word.
                // resetTableProbs with a null last word leaves the table unchanged.
                int commonPrefix = CharEncoding.commonPrefixLength(null, ucOcc);
                if (this.dbox.table.length < corParameter || this.dbox.table[0].length < ucOcc.length) {
                    double[][] localNewProbMatrix = createNewTable(Math.max(this.dbox.table.length, corParameter), Math.max(this.dbox.table[0].length, ucOcc.length));
                    this.dbox.table = copyCols(localNewProbMatrix, this.dbox.table, commonPrefix);
                }
                if (cost.length < this.dbox.table[0].length) {
                    double[] localNewBPitabelle = new double[this.dbox.table[0].length];
                    System.arraycopy(cost, 0, localNewBPitabelle, 0, commonPrefix);
                    cost = localNewBPitabelle;
                }
                this.dbox.table = resetTableProbs(this.dbox.table, ucOcc, null, commonPrefix, this.dbox);
                this.dbox.table = fillProbTable(this.dbox.matrix, ucOcc, this.dbox.minPos, corParameter, commonPrefix, cost);
                // Only the last row is read, so every match ends exactly at the range end.
                max[0] = this.dbox.table[corParameter - 1][ucOcc.length - 1];
                max[1] = this.dbox.table[corParameter - 1][ucOcc.length - 2];
                double costNoemis = getProbFromTable(max);

                int minPos = calcMinPos(corParameter, ucOcc.length - 1, this.dbox);
                this.dbox.setSequence(ucOcc, costNoemis, minPos, corParameter);
                double costAbs = -Math.log(costNoemis);

                // The match starts at the row calcMinPos found and ends at the range end.
                MatchPosAndWord match = new MatchPosAndWord(costAbs, costFactorIOI, occ, inp, minPos + this.dbox.minPos, this.dbox.minPos + corParameter, Label.DICT_ENTRY, compFunction);
                // The worst slot is replaced only when the new sorting cost is lower.
                if (match.getSortingCosts() < lastSorted[lastSorted.length - 1].getSortingCosts()) {
                    lastSorted[lastSorted.length - 1] = match;
                    Arrays.sort(lastSorted);
                }
            }
        }

        return lastSorted;
    }

    /**
     * Fills the probability table of the path decoding for the given sequence.
     * The columns below {@code prefix} are kept from the previous fill.
     *
     * @param mat Main matrix
     * @param unicodeOcc Given sequence
     * @param l Starting row of the calculation
     * @param termWidth2 Number of rows of the calculation
     * @param prefix Number of columns that are already included in the table
     * and do not need to be calculated
     * @param cost Abortion values per column, updated from the prefix on
     * @return The filled table of the path decoding
     */
    private double[][] fillProbTable(double[][] mat, char[] unicodeOcc, int l, int termWidth2, int prefix, double[] cost) {

        double[][] calcTable = dbox.table;
        int[] indices = dbox.ends;

        // Growing keeps the first prefix columns of each old pointer row, matching the table
        // columns that are reused.
        if (dbox.pointers.length < calcTable.length || dbox.pointers[0].length < calcTable[0].length) {
            int[][] temp = new int[calcTable.length][calcTable[0].length];
            int[][] pointers = dbox.pointers;
            for (int i = 0; i < Math.min(temp.length, pointers.length); i++) {
                System.arraycopy(pointers[i], 0, temp[i], 0, prefix);
            }
            dbox.pointers = temp;
        }

        double[] retValues = fill(cost, 0, prefix);

        {
            // begin buildBegJunc()
            int realCol = unicodeOcc.length;

            int col = 2;
            {
                // calculate initial hypothesis
                // the first row only has to be filled when the table is built from the very beginning
                if (prefix == 0) {
                    int i = 0;
                    calcTable[i][0] = 1;
                    dbox.pointers[i][0] = KEY_CONT;
                    retValues[0] = updateAbortionValue(retValues[0], calcTable[i][0]);
                }
                // Column 1 of row 0 is recomputed unless the prefix already covers it.
                if (prefix < 2) {
                    calcTable[0][1] = calcTableItem(mat[0 + l][indices[1]], 0, 0, 0, 0, 1, indices, dbox);
                    retValues[1] = updateAbortionValue(retValues[1], calcTable[0][1]);
                }
            }
            {
                // Calculate starting hypotheses
                //
                for (int i = 1; i < termWidth2; i++) {
                    double[] lastHypo = calcTable[i - 1];
                    double[] actHypo = calcTable[i];
                    // col grows by two per row up to the sequence length, so rows 1 and 2 compute
                    // up to columns 3 and 5. There is no lower bound here, because a match may end
                    // at any row, not only at the last.
                    col = Math.min(realCol, col + 2);
                    if (prefix <= 0) {
                        actHypo[0] = 1d;
                        dbox.pointers[i][0] = KEY_CONT;
                    }
                    if (prefix <= 1) {
                        actHypo[1] = calcTableItem(mat[i + l][indices[1]], 0, lastHypo[0], lastHypo[1], i, 1, indices, dbox);
                        retValues[1] = updateAbortionValue(retValues[1], actHypo[1]);
                    }
                    // create hypothesis with all the term
                    for (int coord = Math.max(2, prefix); coord < col; coord++) {
                        actHypo[coord] = calcTableItem(mat[i + l][indices[coord]], lastHypo[coord - 2], lastHypo[coord - 1], lastHypo[coord], i, coord, indices, dbox);
                        retValues[coord] = updateAbortionValue(retValues[coord], actHypo[coord]);
                    }
                    // columns that cannot be reached yet are reset
                    for (int coord = col; coord < realCol; coord += 1) {
                        actHypo[coord] = 0;
                    }
                }
            }
        } // end buildBegJunc()
        return calcTable;
    }

    /**
     * Copies the first {@code prefix} columns of the old matrix into the new
     * matrix.
     *
     * @param newMat New matrix to which the hypotheses will be copied
     * @param oldMat Old matrix from which to copy hypotheses
     * @param prefix Length of hypotheses that will be copied
     *
     * @return Returns the new matrix.
     */
    protected double[][] copyCols(double[][] newMat, double[][] oldMat, int prefix) {
        // This loops over the old rows, so newMat needs at least as many rows, and prefix must not
        // exceed the old row width. Columns from prefix on keep whatever newMat held.
        for (int i = 0; i < oldMat.length; i++) {
            System.arraycopy(oldMat[i], 0, newMat[i], 0, prefix);
        }
        return newMat;
    }

    /**
     * Delete the outdated hypotheses in the calcTable which do not match the
     * new string.
     *
     * @param calcTable Main matrix table of the calculation
     * @param newOcc Current occurrence to test
     * @param lastOcc Last occurrence to test
     * @param prefix Length of the prefix that is identical with both words
     * @param dbox Path decoding of the calculation
     * @return Main matrix of the calculation (only modified entries)
     */
    protected double[][] resetTableProbs(double[][] calcTable, char[] newOcc, char[] lastOcc, int prefix, PathDecoding dbox) {
        // only the last columns of the new occurrence are reset
        if (prefix < newOcc.length - 1 && lastOcc != null) {
            // The last column of the new sequence is zeroed in every row, and the column before it
            // too unless prefix is 1. Example: length 5 and prefix 2 zero columns 4 and 3.
            int c = newOcc.length - 1;
            boolean resetPrev = prefix != 1;
            for (double[] cl : calcTable) {
                cl[c] = 0;
                if (resetPrev) {
                    cl[c - 1] = 0;
                }
            }
        }
        return calcTable;
    }

}
