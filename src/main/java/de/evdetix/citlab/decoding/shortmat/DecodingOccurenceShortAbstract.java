/*
 * Searches a bounded window of a quantized short cost matrix for the cheapest placements of
 * dictionary words or of one given character sequence. It keeps its dynamic-programming table,
 * pointers and match data in the shared decoder dbox. The public interface methods only delegate:
 * they turn word collections into a WordListCache via getDict and fall back to noSortingCosts when
 * no sorting function is passed. The word searches set the bounds, switch dbox to reversed layout,
 * seed the first table row and walk the entries of getMatchingWords, inserting candidates into a
 * sorted array or list. The single-sequence methods fill the table in normal layout against a
 * quantized cost limit and record the result with setSequence, clearing dbox.valid when the
 * sequence cannot be aligned or exceeds the limit. Because all calls share dbox, each word search
 * ends by setting reversed back to false and resetting the DP table.
 */
package de.evdetix.citlab.decoding.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.arithmetic.CharEncoding;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingOccurrence;
import de.evdetix.citlab.decoding.types.MatchPosAndWord;
import de.evdetix.citlab.decoding.types.MutableMatch;
import de.evdetix.citlab.decoding.types.WordListCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adds occurrence search on top of the standard short-matrix decoding, reading dbox, confMat and
 * nacIdx from its superclass.
 */
public abstract class DecodingOccurenceShortAbstract extends DecodingStandardShortAbstract
        implements IDecodingOccurrence
{

    /**
     * Fallback sorting function for the overloads that take none and for a null sortPar. It stays
     * null unless a subclass assigns it, and then matches are built with a null sorting function.
     */
    protected ISortingFunction noSortingCosts = null;


    /**
     * Searches for the single sequence seq. maxCosts is both the acceptance limit for the
     * alignment and the starting threshold for filling matches.
     */
    @Override
    public DecodingMatch[] getMatchCostsOcc(CharSequence seq, DecodingMatch[] matches, int start, int end, double maxCosts) {
        return getMatchPosCostOcc(seq, matches, start, end, maxCosts);
    }
    /**
     * Delegates to getCostEnd2, which checks the window against the matrix length and copies
     * dbox.bounds into the first two slots of prevSize, so prevSize needs at least two elements.
     */
    @Override
    public double getCostEnd(CharSequence seq, int start, int end, double maxCosts, int[] prevSize) {
        return getCostEnd2(seq, start, end, maxCosts, prevSize);
    }
    /**
     * Same contract as getCostEnd, but through getCostBegin2, which records a path from the window
     * start to the cheapest end found.
     */
    @Override
    public double getCostBegin(CharSequence seq, int start, int end, double maxCosts, int[] prevSize) {
        return getCostBegin2(seq, start, end, maxCosts, prevSize);
    }
    /**
     * Keeps at most matches.length results, ranked with noSortingCosts.
     */
    @Override
    public DecodingMatch[] getMatchPosCostOcc(Collection<? extends CharSequence> words, int start, int end, DecodingMatch[] matches) {
        return getMatchPosCostOcc(getDict(words), start, end, matches, noSortingCosts);
    }
    /**
     * List form: every candidate under the cutoff is returned, with no fixed count.
     */
    @Override
    public List<DecodingMatch> getMatchPosCostOcc(Collection<? extends CharSequence> words, int start, int end, double cutoff, List<DecodingMatch> matches) {
        return getMatchPosCostOcc(getDict(words), start, end, cutoff, matches, noSortingCosts);
    }
    /**
     * A null sortPar falls back to noSortingCosts here and in the next overload.
     */
    @Override
    public DecodingMatch[] getMatchPosCostOcc(Collection<? extends CharSequence> words, int start, int end, DecodingMatch[] matches, ISortingFunction sortPar) {
        return getMatchPosCostOcc(getDict(words), start, end, matches, (sortPar==null)?noSortingCosts:sortPar);
    }
    @Override
    public List<DecodingMatch> getMatchPosCostOcc(Collection<? extends CharSequence> words, int start, int end, double cutoff, List<DecodingMatch> matches, ISortingFunction sortPar) {
        return getMatchPosCostOcc(getDict(words), start, end, cutoff, matches, (sortPar==null)?noSortingCosts:sortPar);
    }
    /**
     * Ranks dictionary words over matches that all start at the window start dbox.minPos. For each
     * word it tries every end position from the word's run count to the end of the window, keeping
     * the best sortPar-ranked entries in matches, which must have at least one slot.
     */
    @Override
    public DecodingMatch[] getMatchPosCostStart(Collection<? extends CharSequence> words, int start, int end, DecodingMatch[] matches, ISortingFunction sortPar) 
    {
        // calcEntryCosts and initFirstRow both work on the transposed cost matrix.
        WordListCache dict = getDict(words);
        short[][] mat = transpose(dbox.costMatrix);
        MatchState state = new MatchState();

        // determine start positions and length of sub-matrix (shared for all string-matchings)
        this.dbox.setBounds(start, end);
        // Word searches fill dpTable in reversed layout, with rows indexed by encoded symbol and
        // columns by position. This is the opposite of the single-sequence methods.
        this.dbox.reversed = true;
        // The decoded text is cut to the requested window; its repeat-collapsed form is stored in
        // every match.
        String snippedseq = this.dbox.toDecodedString().substring(start, end);
        String snippedseqsimpl = ForwardBackward.collapseRepeats(snippedseq);
        // The best-path cost of the window is computed once and attached to every match as
        // bpCosts.
        double bpCosts = calcBPCost(this.dbox.maxValues, start, end);
        int span = this.dbox.maxPos - this.dbox.minPos; // number of possible CTC-positions

        // With no positions, nothing is searched and the matches array comes back unchanged, not
        // even reset.
        if (span == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
            this.dbox.reversed = false;
            this.dbox.resetDpTable();
        }
        else {
            // Each slot is either reset or filled with an UNDEFINED placeholder carrying infinite
            // costs, so no entry is null when candidates are compared against the last slot.
            for(int j = 0; j < matches.length; j++) {
                if (matches[j] != null)
                    matches[j].reset();
                else {
                    matches[j] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null,-1,-1, IDecodingType.Label.UNDEFINED, sortPar);
                }
            }
            if (span == 0) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
                this.dbox.reversed = false;
                this.dbox.resetDpTable();
            } else {
                // Unlike the other word searches, the first row is seeded from the transposed cost
                // matrix starting at start, rather than with uniform zeroCode steps.
                initFirstRow(this.dbox.dpTable, mat, start, span);
                // DP table is sub-matrix (start-to-span-columns) from confusion matrix
                short naCost = dbox.quantize(Double.MAX_VALUE);
                int[] currPos = new int[span];
                short costDim = dbox.quantize(0.0);
                for(int i = 0; i < span; i++)
                    currPos[i] = costDim * i + naCost;
                // After each insertion the array is sorted again, and the last slot is the one the
                // next candidate replaces.
                int currWorst = matches.length-1;

                // Entries are handled in the order getMatchingWords yields them. Consecutive
                // entries sharing a prefix let calcEntryCosts keep those table rows.
                for (Triple<CharSequence, char[], int[]> triple : dict.getMatchingWords(confMat)) {
                    // null means the word is skipped: it has more runs than positions, cannot be
                    // encoded, is rejected by isValid, or is empty.
                    double[] costs = calcEntryCosts(start, span, currPos, triple, state, mat);
                    if(costs == null)
                        continue;
                    CharSequence seq = triple.first;
                    char[] encodeSeq = triple.second;

                    // End positions below the word's run count are not tried, consistent with
                    // calcEntryCosts refusing words with more runs than positions.
                    int seqLen = CharEncoding.countRuns(seq);
                    for(int i = seqLen ; i <= costs.length; i += 1) {
                        // current match costs = costs at end of (sub)row / dpTable row
                        double currCosts = costs[i-1];

                        // getPath returns a list of class indices representing the optimal line through the matrix
                        int[] bestPath = dbox.getPath(i);
                        // t ends as the number of leading NaC entries in the path, which is the
                        // offset of its first character position.
                        int t = 0;
                        // skip leading NaC positions of the path
                        while(bestPath[t]==nacIdx.intValue()) t++;
                        DecodingMatch currWorstWord = matches[currWorst];
                        // The match is stored as starting at dbox.minPos, not at t + dbox.minPos
                        // as in the occurrence search, and ending at dbox.minPos + i.
                        MatchPosAndWord newMatch2 = new MatchPosAndWord(currCosts, bpCosts, seq, snippedseqsimpl, dbox.minPos, dbox.minPos+i, IDecodingType.Label.DICT_ENTRY, sortPar);
                        // t equal to i means the path up to i holds no character, so that end
                        // position is never inserted.
                        if(t != i && currWorstWord.getSortingCosts() > newMatch2.getSortingCosts()){
                            matches[currWorst] = newMatch2;
                            Arrays.sort(matches);
                        }

                        // skip the following end positions that only extend the same match
                        int shift;
                        // The loop stops at the first shift where the cost no longer rises above
                        // costs[i-1], or where neither comparison between the last and
                        // second-to-last symbol rows holds. For example, an exit at shift 3 gives
                        // i += 2, and with the loop step the next try is i+3, so ends i+1 and i+2
                        // are skipped; an exit at shift 1 leaves the next try at i+1.
                        for(shift = 1; i+shift-1 < costs.length && ( costs[i-1] < costs[i+shift-1]   && (((dbox.dpTable[encodeSeq.length-1][i+shift-2] >= dbox.dpTable[encodeSeq.length-2][i+shift-2] ) || (((dbox.dpTable[encodeSeq.length-2][i+shift   -1] >= dbox.dpTable[encodeSeq.length-1][i+shift-1]))))) )  ;shift++) {
                        }

                        shift --;
                        i += shift;
                    }
                }
                // Restoring normal layout and clearing the table leaves dbox ready for the
                // single-sequence methods, which set reversed to false themselves.
                this.dbox.reversed = false;
                this.dbox.resetDpTable();
            }
        }

        return matches; 
    }

    /**
     * Finds the words whose alignment ends exactly at the window end dbox.minPos + span. Each word
     * gets one total cost from calcNLP instead of a cost per end position, and its start comes
     * from calcStartPos.
     */
    @Override
    public DecodingMatch[] getMatchPosCostEnd(Collection<? extends CharSequence> words, int start, int end, DecodingMatch[] matches, ISortingFunction sortPar)
    {
        WordListCache dict = getDict(words);
        short[][] mat = transpose(dbox.costMatrix);
        dbox.reversed = true;
        MatchState state = new MatchState();
        dbox.setBounds(start, end);
        String snippedseqsimpl = ForwardBackward.collapseRepeats(dbox.toDecodedString().substring(start, end));
        double bpCosts = calcBPCost(dbox.maxValues, start, end);
        int span = dbox.maxPos - dbox.minPos; // number of possible CTC-positions

        if (span == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
            dbox.reversed = false;
            dbox.resetDpTable();
        }
        else {
            for(int j = 0; j < matches.length; j++) {
                if (matches[j] != null)
                    matches[j].reset();
                else {
                    matches[j] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null,-1,-1, IDecodingType.Label.UNDEFINED, sortPar);
                }
            }
            if (span == 0) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
                dbox.reversed = false;
                dbox.resetDpTable();
            } else {
                // Seeds row 0 with cumulative zeroCode steps in reversed layout, widening dpTable
                // and pointers if the window exceeds the table.
                fillFirstRowCosts(dbox.dpTable, dbox.zeroCode, span);
                short naCost = dbox.quantize(Double.MAX_VALUE);
                int[] currPos = new int[span];
                short costDim = dbox.quantize(0.0);
                for(int i = 0; i < span; i++)
                    currPos[i] = costDim * i + naCost;
                int currWorst = matches.length-1;

                for (Triple<CharSequence, char[], int[]> triple : dict.getMatchingWords(confMat)) {
                    char[] encodeSeq = triple.second;
                    CharSequence seq = triple.first;
                    // Words with more runs than positions are skipped before calcNLP runs.
                    if (CharEncoding.countRuns(seq) <= span) {
                        double currCosts = calcNLP(start, span, currPos, triple, state, mat);
                        // A cheap absolute-cost test against the last slot avoids building a
                        // MatchPosAndWord for words that cannot enter. The sorting-cost test below
                        // then decides the replacement.
                        if (currCosts < matches[matches.length-1].getCostAbs()) {
                            int startPos = calcStartPos(span, encodeSeq.length-1, dbox);
                            MatchPosAndWord newMatch = new MatchPosAndWord(currCosts, bpCosts, seq, snippedseqsimpl, startPos+dbox.minPos, dbox.minPos+span, IDecodingType.Label.DICT_ENTRY, sortPar);
                            if (newMatch.getSortingCosts() < matches[currWorst].getSortingCosts()) {
                                matches[matches.length-1] = newMatch;
                                Arrays.sort(matches);
                            }
                        }
                    }
                }
                dbox.reversed = false;
                dbox.resetDpTable();
            }
        }
        return matches;
    }

    /**
     * Occurrence search: for each word, end positions that pass the look-ahead test yield a
     * candidate starting at the path's first character. The array keeps the candidates with the
     * lowest cost per covered position.
     */
    protected DecodingMatch[] getMatchPosCostOcc(WordListCache dict, int start, int end, DecodingMatch[] matches, ISortingFunction sortPar)
    {
        dbox.reversed = true;
        short[][] mat = transpose(dbox.costMatrix);
        MatchState state = new MatchState();
        dbox.setBounds(start, end);
        String snippedseqsimpl = ForwardBackward.collapseRepeats(dbox.toDecodedString().substring(start, end));
        double bpCosts = calcBPCost(dbox.maxValues, start, end);
        int span = dbox.maxPos - dbox.minPos; // number of possible CTC-positions

        if (span == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
            dbox.reversed = false;
            dbox.resetDpTable();
        }
        else {
            for(int j = 0; j < matches.length; j++) {
                if (matches[j] != null)
                    matches[j].reset();
                else {
                    matches[j] = new MatchPosAndWord(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, null,-1,-1, IDecodingType.Label.UNDEFINED, sortPar);
                }
            }
            if (span == 0) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
                dbox.reversed = false;
                dbox.resetDpTable();
            } else {
                fillFirstRowCosts(dbox.dpTable, dbox.zeroCode, span);
                short naCost = dbox.quantize(Double.MAX_VALUE);
                int[] currPos = new int[span];
                short costDim = dbox.quantize(0.0);
                for(int i = 0; i < span; i++)
                    currPos[i] = costDim * i + naCost;
                int currWorst = matches.length-1;

                for (Triple<CharSequence, char[], int[]> triple : dict.getMatchingWords(confMat)) {
                    double[] costs = calcEntryCosts(start, span, currPos, triple, state, mat);
                    if (costs != null) {
                        char[] encodeSeq = triple.second;
                        for (int i = CharEncoding.countRuns(triple.first); i <= costs.length; i++) {
                            double currCosts = costs[i-1];
                            // only local minima of the end costs are candidates
                            if (i >= costs.length-1 || !(currCosts > costs[i+1])) {
                                int[] bestPath = dbox.getPath(i);
                                int t;
                                for (t = 0; bestPath[t] == nacIdx.intValue(); t++) {}
                                DecodingMatch currWorstWord = matches[currWorst];
                                // compare costs per position
                                if (t != i && currWorstWord.getCostAbs() / (currWorstWord.getEnd() - currWorstWord.getStart()) > currCosts / (i - t)) {
                                    // The worst match object is overwritten in place instead of a
                                    // new one being created, and the array is sorted again.
                                    currWorstWord.set(triple.first, t+dbox.minPos, i+dbox.minPos, snippedseqsimpl, currCosts, bpCosts, IDecodingType.Label.DICT_ENTRY);
                                    Arrays.sort(matches);
                                }
                                int shift;
                                for(shift = 1; i+shift-1 < costs.length && costs[i-1] < costs[i+shift-1] && (dbox.dpTable[encodeSeq.length-1][i+shift-2] >= dbox.dpTable[encodeSeq.length-2][i+shift-2] || dbox.dpTable[encodeSeq.length-2][i+shift-1] >= dbox.dpTable[encodeSeq.length-1][i+shift-1]); shift++) {
                                }
                                // Same skip rule as in the start search: the next end tried is i +
                                // shift.
                                i += shift - 1;
                            }
                        }
                    }
                }
                dbox.reversed = false;
                dbox.resetDpTable();
            }
        }
        return matches;
    }

    /**
     * List form of the occurrence search: every candidate below the cutoff is added, with no limit
     * on count, and the list is sorted once at the end.
     */
    protected List<DecodingMatch> getMatchPosCostOcc(WordListCache dict, int start, int end, double cutoff, List<DecodingMatch> matches, ISortingFunction sortPar)
    {
        short[][] mat = transpose(dbox.costMatrix);
        MatchState state = new MatchState();
        dbox.setBounds(start, end);
        dbox.reversed = true;
        String snippedseqsimpl = ForwardBackward.collapseRepeats(dbox.toDecodedString().substring(start, end));
        double bpCosts = calcBPCost(dbox.maxValues, start, end);
        int span = dbox.maxPos - dbox.minPos; // number of possible CTC-positions
        // Clearing happens before the span check, so an empty window yields an empty list.
        matches.clear();

        if (span == 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "Number of postions = 0. Returning null pointer");
            dbox.reversed = false;
            dbox.resetDpTable();
        }
        else {
            // Here the quantized cutoff, not Double.MAX_VALUE, is the base of currPos.
            short naCost = dbox.quantize(cutoff);
            int[] currPos = new int[span];
            short costDim = dbox.quantize(0.0);
            for(int i = 0; i < span; i++)
                currPos[i] = costDim * i + naCost;
            fillFirstRowCosts(dbox.dpTable, dbox.zeroCode, span);

            for (Triple<CharSequence, char[], int[]> triple : dict.getMatchingWords(confMat)) {
                double[] costs = calcEntryCosts(start, span, currPos, triple, state, mat);
                if (costs != null) {
                    CharSequence seq = triple.first;
                    char[] encodeSeq = triple.second;
                    // All end positions from 1 upward are tried, not only those from the run
                    // count.
                    for (int i = 1; i <= costs.length; i++) {
                        double currCosts = costs[i-1];
                        // Costs at or above Double.MAX_VALUE, infinity included, count as no
                        // match. The look-ahead to costs[i+1] is the same as in the array search.
                        if (!(currCosts >= Double.MAX_VALUE) && (i >= costs.length-1 || !(currCosts > costs[i+1]))) {
                            int[] bestPath = dbox.getPath(i);
                            int t;
                            for (t = 0; bestPath[t] == nacIdx.intValue(); t++) {}
                            // The match is stored with the start and end of its path positions.
                            matches.add(new MatchPosAndWord(currCosts, bpCosts, seq, snippedseqsimpl, t + dbox.minPos, i + dbox.minPos, IDecodingType.Label.DICT_ENTRY, sortPar));
                            int shift;
                            // Same skip rule, but bounded by span instead of costs.length.
                            for(shift = 1; i+shift-1 < span && costs[i-1] < costs[i+shift-1] && (dbox.dpTable[encodeSeq.length-1][i+shift-2] >= dbox.dpTable[encodeSeq.length-2][i+shift-2] || dbox.dpTable[encodeSeq.length-2][i+shift-1] >= dbox.dpTable[encodeSeq.length-1][i+shift-1]); shift++) {
                            }
                            shift--;
                            i = shift + i;
                        }
                    }
                }
            }
            // Candidates are ranked by the natural order of DecodingMatch.
            Collections.sort(matches);
            dbox.reversed = false;
            dbox.resetDpTable();
        }
        return matches;
    }

    /**
     * Aligns one given sequence in normal layout within a cost limit. It then reports up to
     * matches.length end positions whose suffix cost stays under maxCosts, tightening that limit
     * once the array is full.
     */
    protected DecodingMatch[] getMatchPosCostOcc(CharSequence seq, DecodingMatch[] matches, int start, int end, double maxCosts)
    {
        this.dbox.reversed = false;
        this.dbox.setBounds(start, end);
        String snippedseqsimpl = ForwardBackward.collapseRepeats(this.dbox.toDecodedString().substring(start, end));
        double bpCosts = calcBPCost(this.dbox.maxValues, start, end);
        // The local alias refers to the same decoder object as this.dbox.
        ShortMatDecoder dbox = this.dbox;
        final int nAlign = dbox.maxPos - dbox.minPos; // number of possible CTC-positions

        // A sequence with more runs than positions, with a character absent from charMap, or with
        // no characters leaves dbox marked invalid instead of being aligned.
        if (CharEncoding.countRuns(seq) > nAlign) {
            dbox.valid = false;
        } else {
            char[] currEntry = CharEncoding.encodeChars(seq, dbox.charMap);
            if (currEntry == null) { // check whether all character exist in char map
                dbox.valid = false;
            } else if (seq.length() == 0) {
                dbox.valid = false;
                if (nAlign != 0) {
                    calcEmptySeqNLP(dbox.costMatrix, currEntry, dbox.minPos, nAlign, dbox);
                }
            } else {
                // encode entry to indices stored in workBuffer
                dbox.workBuffer = CharEncoding.encodeIndicesInto(dbox.workBuffer, currEntry, dbox.charMap, nacIdx.intValue());
                // The quantized limit bounds the table fill. The table that calcTableLimit returns
                // is stored back into dbox.dpTable.
                short quantCosts = dbox.quantize(maxCosts);
                // fillFirstColCosts must run first: it grows dpTable and pointers to at least
                // nAlign rows by currEntry.length columns and seeds column 0.
                fillFirstColCosts(dbox.dpTable, dbox.zeroCode, nAlign, currEntry.length);
                dbox.dpTable = calcTableLimit(dbox.costMatrix, currEntry, quantCosts, dbox.zeroCode, dbox.minPos, nAlign);
                // first is the chosen end position and second its cost. A cost at or above
                // maxCosts marks dbox invalid.
                Pair<Integer, Double> info = calcEndPosAndNLP(currEntry, seq, nAlign, dbox);
                if (info.second >= maxCosts) {
                    dbox.valid = false;
                } else {
                    dbox.setSequence(currEntry, info.second, calcStartPos(info.first, currEntry.length-1, dbox), info.first);
                }
            }
        }

        int len = end - start;
        // costs[i] is the suffix cost of a match ending after i+1 positions of the window.
        double[] costs = this.dbox.getSuffixCosts();
        // Empty slots get MutableMatch objects and existing ones are reset, so no earlier result
        // survives into this call.
        for (int j = 0; j < matches.length; j++) {
            if (matches[j] == null)
                matches[j] = new MutableMatch();
            else
                matches[j].reset();
        }
        if (start < this.dbox.costMatrix.length && end <= this.dbox.costMatrix.length) {
            if (costs != null) {
                int idx = 0;
                // i starts at the run count minus one, so no match covers fewer positions than the
                // sequence has runs.
                for (int i = CharEncoding.countRuns(seq) - 1; i < len; i++) {
                    if (costs[i] < maxCosts) {
                        int[] bestPath = this.dbox.getPath(i + 1);
                        int t;
                        for (t = 0; bestPath[t] == nacIdx.intValue(); t++) {}
                        matches[idx].set(seq, t + this.dbox.minPos, i + 1 + this.dbox.minPos, snippedseqsimpl, costs[i], bpCosts, IDecodingType.Label.UNDEFINED);
                        // Slots fill in order. Once the array is full, idx stays on the last slot,
                        // so each further qualifying end overwrites it and is sorted in. With 3
                        // slots, the third hit sorts the array and maxCosts becomes the cost in
                        // slot 2; a fourth hit must be cheaper than that.
                        if (idx < matches.length - 1) {
                            idx++;
                        } else {
                            // all slots filled: the worst match now defines the threshold
                            Arrays.sort(matches);
                            maxCosts = matches[idx].getCostAbs();
                        }
                    }
                }
            }
        } else {
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \n" + "Mat.length = " + this.dbox.costMatrix.length + "\nstart index = " + start + " \nend index = " + end + "from: \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return matches;
    }

    /**
     * An empty window with an empty sequence costs 0 without touching dbox or prefixSize, and a
     * window outside the matrix costs infinity. Otherwise the window is set, getCostBegin runs,
     * and the resulting dbox.bounds are copied into prefixSize[0] and prefixSize[1].
     */
    protected double getCostBegin2(CharSequence seq, int start, int end, double maxCosts, int[] prefixSize) {
        double costInR;
        if ((end - start) == 0 && seq.length() == 0) {
            costInR = 0.0;
        } else if (start < dbox.costMatrix.length && end <= dbox.costMatrix.length) {
            dbox.setBounds(start, end);
            costInR = getCostBegin(seq, maxCosts);
            prefixSize[0] = dbox.bounds[0];
            prefixSize[1] = dbox.bounds[1];
        } else {
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \n" + "Mat.length = " + dbox.costMatrix.length + "\nstart index = " + start + " \nend index = " + end + "from: \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
            costInR = Double.POSITIVE_INFINITY;
        }
        return costInR;
    }

    /**
     * Same cases as getCostBegin2, applied to getCostEnd. Here reversed is cleared before the
     * range check.
     */
    protected double getCostEnd2(CharSequence seq, int start, int end, double maxCosts, int[] prefixSize) {
        double costInR;
        if ((end - start) == 0 && seq.length() == 0) {
            costInR = 0.0;
        } else {
            dbox.reversed = false;
            if (start < dbox.costMatrix.length && end <= dbox.costMatrix.length) {
                dbox.setBounds(start, end);
                costInR = getCostEnd(seq, maxCosts);
                prefixSize[0] = dbox.bounds[0];
                prefixSize[1] = dbox.bounds[1];
            } else {
                Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "Start or End index out of range. \n" + "Mat.length = " + dbox.costMatrix.length + "\nstart index = " + start + " \nend index = " + end + "from: \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
                costInR = Double.POSITIVE_INFINITY;
            }
        }
        return costInR;
    }

    /*
    Returns the costs of the best alignment of the sequence ending at the end of the current bounds.
    The result is set as sequence into the decoder; in case of an invalid value (here inf.)
    the decoder is marked as not valid.
    */
    protected double getCostEnd(CharSequence seq, double maxCosts) {
        // Infinity is what every early exit returns, except the empty-sequence case.
        double costInR = Double.POSITIVE_INFINITY;
        final int nAlign = dbox.maxPos - dbox.minPos; // number of possible CTC-positions
        dbox.reversed = false;

        if (CharEncoding.countRuns(seq) > nAlign) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "more Character than ConfMat postions. Subsampling to high?");
            dbox.valid = false;
            return costInR;
        }

        short quantCosts = dbox.quantize(maxCosts);
        char[] currEntry = CharEncoding.encodeChars(seq, dbox.charMap);

        // Besides clearing valid, an unencodable sequence also clears dbox.sequence.
        if (currEntry == null) { // check whether all character exist in char map
            dbox.valid = false;
            dbox.sequence = null;
            return costInR;
        }
        if (seq.length() == 0) {
            dbox.valid = false;
            // if string is empty we return the costs for a NAC-prefix
            if(nAlign == 0){
                costInR = 0.0;
            }
            else {
                costInR = calcEmptySeqNLP(dbox.costMatrix, currEntry, dbox.minPos, nAlign, dbox);
            }
            return costInR;
        }

        // encode entry to indices stored in workBuffer
        dbox.workBuffer = CharEncoding.encodeIndicesInto(dbox.workBuffer, currEntry, dbox.charMap, nacIdx.intValue());

        // fillFirstColCosts may grow dpTable and pointers, so it has to precede calcTableLimit.
        fillFirstColCosts(dbox.dpTable, dbox.zeroCode, nAlign, currEntry.length);

        dbox.dpTable = calcTableLimit(dbox.costMatrix, currEntry, quantCosts, dbox.zeroCode, dbox.minPos, nAlign);
        // The start position is traced back from the last position row and the last encoded
        // symbol.
        final int startPos = calcStartPos(nAlign, currEntry.length-1, dbox);
        // In this layout rows are positions and columns are encoded symbols. Taking the smaller of
        // the last two columns in the last row lets the alignment end on either the final symbol
        // or the one before it, and getCost converts that value for nAlign positions.
        costInR = dbox.getCost(Math.min(dbox.dpTable[nAlign-1][currEntry.length-1], dbox.dpTable[nAlign-1][currEntry.length-2]), nAlign);
        dbox.setSequence(currEntry, costInR, startPos, nAlign);

        // The sequence is recorded before this check, so a rejected result leaves it set while
        // valid is false.
        if(costInR >= maxCosts){
            dbox.valid = false;
            costInR = Double.POSITIVE_INFINITY;
        }
        else {
            dbox.setSequence(currEntry, costInR, startPos, nAlign);
        }
        return costInR;
    }

    /**
     * Aligns seq from the window start to the cheapest end found by calcEndPosAndNLP and records
     * the path from position 0 to that end. The first column is seeded from the cost matrix with
     * initFirstCol rather than with zeroCode steps.
     */
    protected double getCostBegin(CharSequence seq, double maxCosts) { 
        double costInR = Double.POSITIVE_INFINITY;

        final int nAlign = dbox.maxPos - dbox.minPos; // number of possible CTC-positions
        dbox.reversed = false;
        
        if (CharEncoding.countRuns(seq) > nAlign) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "more Character than ConfMat postions. Subsampling to high?");
            dbox.valid = false;
            return costInR;
        }

        short quantCosts = dbox.quantize(maxCosts);

        char[] currEntry = CharEncoding.encodeChars(seq, dbox.charMap);

        if (currEntry == null) { // check whether all character exist in char map
            dbox.valid = false;
            dbox.sequence = null;
            return costInR;
        }
        if (seq.length() == 0) {
            dbox.valid = false;
            if(nAlign == 0){
                costInR = 0.0;
            }
            else {
                costInR = calcEmptySeqNLP(dbox.costMatrix, currEntry, dbox.minPos, nAlign, dbox);
            }
            return costInR;
        }

        // encode entry to indices stored in workBuffer
        dbox.workBuffer = CharEncoding.encodeIndicesInto(dbox.workBuffer, currEntry, dbox.charMap, nacIdx.intValue());

        initFirstCol(dbox.dpTable, dbox.costMatrix, dbox.minPos, nAlign, currEntry.length);

        dbox.dpTable =  calcTableLimit(dbox.costMatrix, currEntry, quantCosts, dbox.zeroCode, dbox.minPos, nAlign);
        // info.first is the chosen end position and info.second its cost, which is compared
        // against maxCosts below.
        Pair<Integer,Double> info = calcEndPosAndNLP(currEntry, seq, nAlign, dbox);

        if(info.second >= maxCosts){
            dbox.valid = false;
            costInR = Double.POSITIVE_INFINITY;
        }
        else {
            // we want the explicit path
            dbox.setSequence(currEntry, info.second, 0, info.first);
            costInR = info.second;
        }
        return costInR;
    }

    /**
     * Prepares the reversed table for one dictionary entry and returns its cost for every end
     * position, or null when the entry is skipped. The run-count test comes before state.lastSeq
     * is updated, so a word rejected for length keeps the previous entry's rows as the prefix
     * reference. Any later rejection has already replaced lastSeq.
     */
    private double[] calcEntryCosts(int start, int count, int[] currPos, Triple<CharSequence,char[], int[]> entry,
                                    MatchState state, short[][] matT) {
        char[] currEntry;

        int nRuns = CharEncoding.countRuns(entry.first);
        if (nRuns > count)
            return null;

        currEntry =  entry.second;

        if (currEntry == null) { // check whether all character exist in char map
            dbox.valid = false;
            return null;
        }

        // rows of the common prefix with the previous entry can be reused
        int commonPLen = CharEncoding.commonPrefixLength(state.lastSeq, currEntry);
        state.lastSeq = currEntry;

        if (!isValid(state, commonPLen, currEntry)) // row empty or invalid
        {
            return null;
        }

        if( entry.first.length() == 0){
            dbox.valid = false;
            Logger2.forTag(getClass().getName()).log(Logger2.WARN,"Empty sequence in dictionary but does not really make sense in this context.");
            return null;
        }

        // Only rows up to min(commonPLen, state.endIdx + 1) are kept from the previous entry; the
        // others are recomputed.
        recalcTableTrans(matT, start, count, Math.min(commonPLen, state.endIdx + 1), currEntry.length, currPos, state, entry.third, dbox.dpTable); 
        // The end position and its cost come from calcEndPosAndNLP, and the start is traced back
        // from that end. Storing them with setSequenceReversed makes getSuffixCosts reflect this
        // entry.
        Pair<Integer, Double> endAndCosts = calcEndPosAndNLP(currEntry, entry.first, count, dbox);
        int startPos = calcStartPos(endAndCosts.first, currEntry.length - 1, dbox);
        dbox.setSequenceReversed(currEntry, endAndCosts.second, startPos, endAndCosts.first);
        return dbox.getSuffixCosts();
    }


    /**
     * Seeds row 0 of the reversed layout with cumulative multiples of nac and marks each
     * position's pointer KEY_CONT; nac 5 with n 3 gives 5, 10, 15. The table is widened when it
     * has fewer than n columns, and pointers are indexed by position first, the transpose of the
     * table.
     */
    private void fillFirstRowCosts(int[][] table, short nac, int n) {
        int mat1 = table.length, mat2 = table[0].length;
        if (mat2 < n) {
          table = createNewTable(Math.max(mat1, 1), Math.max(n, mat2));
          dbox.dpTable = table;
        }
        
        if (table[0].length > dbox.pointers.length || table.length > dbox.pointers[0].length)
          dbox.pointers = new int[table[0].length][table.length];
            
        int v = 0;
        for (int i = 0; i < n; i++) {
          v += nac;
          table[0][i] = v;
          dbox.pointers[i][0] = KEY_CONT;
        } 
    }
    
    /**
     * Normal-layout counterpart: grows dpTable to at least maxx rows and maxy columns and keeps
     * pointers the same shape as the table.
     */
    private void fillFirstColCosts(int[][] table, short nac, int maxx, int maxy) {
        int mat1 = table.length, mat2 = table[0].length;
        if (mat1 < maxx || mat2 < maxy){
        	table = createNewTable(Math.max(maxx, mat1), Math.max(mat2, maxy));
        	dbox.dpTable = table;
        	dbox.pointers = new int[table.length][table[0].length];
        }
        if (table.length > dbox.pointers.length || table[0].length > dbox.pointers[0].length) {
            dbox.pointers = new int[table.length][table[0].length];
        }

        // Column 0 gets cumulative multiples of nac for the first maxx positions, each pointer
        // marked KEY_CONT; nac 5 with maxx 3 gives 5, 10, 15.
        int v = 0;
        for (int i = 0; i < maxx; i++) {
            v += nac;
            table[i][0] = v;
            dbox.pointers[i][0] = KEY_CONT;
        }
    }

}
