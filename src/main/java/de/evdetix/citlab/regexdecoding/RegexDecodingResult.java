/*
 * Turns the last Prefix of a decoded path into a result by walking its before links back to the
 * first step, then reversing the collected states, characters and per-step emission costs so that
 * index i means path step i everywhere. rawText keeps the NaC placeholder characters, while text
 * and the collapsed pattern merge repeats and drop NaC. Group queries scan the path states for
 * runs whose group set contains an index and turn each run into a RegexEntry, whose cost sums
 * emission and transition costs over its slice minus a normalization. Per-index entry lists and
 * sorting costs are computed on first request and cached.
 */
package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.regexdecoding.calculator.GraphTrans;
import de.evdetix.citlab.regexdecoding.calculator.Prefix;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.CostTable.LogCostTable;
import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.IKnot;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link IDecodingType} of a regex decoding with additional methods to access
 * the entries of its groups.
 */
public final class RegexDecodingResult implements IDecodingType {

    private HashMap<Integer, RegexEntry> entryCache = new HashMap<>();
    public HashMap<Integer, RegexEntry> entriesById = new HashMap<>();

    /**
     * Cache for entriesForGroup, keyed by group index; filled on first query and never cleared.
     */
    private HashMap<Integer, List<RegexEntry>> groupEntries = new HashMap<>();
    /**
     * Cache for entriesForIdx, keyed by group index, holding the lists after NaC-led entries were
     * dropped.
     */
    private HashMap<Integer, List<RegexEntry>> filteredEntries = new HashMap<>();
    /**
     * NaN means the sorting cost has not been computed yet; getSortingCosts() without a function
     * throws in that state.
     */
    private double sortingCosts = Double.NaN;
    private final HashMap<Integer, String> idxToGroupName;
    public final HashMap<String, Integer> groupNameToIdx;
    /**
     * Both transition fields are null unless the graph is a GraphTrans, and the constructor and
     * computeCost then skip transition costs and normalization.
     */
    final LogCostTable transCost;
    final CostTable transHandle;
    double costAbs;
    /**
     * knots, emissionCosts and rawChars are parallel arrays with one entry per path step.
     */
    IKnot[] knots;
    Double[] emissionCosts;
    /**
     * Set to null by the constructor and final, so sumExtraCosts always yields null and every
     * RegexEntry starts with a NaN sorting cost.
     */
    final Double[] extraCosts;
    public String rawText;
    private char[] rawChars;
    private String text;
    private final int start;
    private final int end;
    private final String pattern;
    private final String collapsedPattern;

    /**
     * Special result from a RegEx calculator.
     * @param pattern original pattern
     */
    public RegexDecodingResult(Prefix last, IGraph graph, int start, int end, String pattern) {
        super();
        idxToGroupName = graph.getIdx2groupName();
        groupNameToIdx = graph.getGroupName2Idx();
        if (!(graph instanceof GraphTrans)) {
            transCost = null;
            transHandle = null;
        } else {
            transCost = ((GraphTrans) graph).getTranscost();
            transHandle = ((GraphTrans) graph).getTransHandle();
        }
        List<IKnot> knotList = new LinkedList<>();
        StringBuilder str = new StringBuilder();
        List<Double> costs = new LinkedList<>();
        // Read before the loop, because the loop moves last back along the chain.
        costAbs = last.costAcc;
        // The first prefix, whose before is null, is included too, so the arrays hold one entry
        // per prefix in the chain.
        while (last != null) {
            knotList.add(last.state);
            str.append(last.emission.character);
            costs.add(last.emission.cost);
            last = last.before;
        }
        // Prefixes are visited from last to first, so all three sequences are reversed into path
        // order.
        Collections.reverse(costs);
        str = str.reverse();
        Collections.reverse(knotList);
        // The array is typed StateDft, so every state on the path must be a StateDft or toArray
        // throws ArrayStoreException.
        knots = knotList.toArray(new StateDft[knotList.size()]);
        emissionCosts = costs.toArray(new Double[costs.size()]);
        extraCosts = null;
        // With a transition table, the cost between start and end is subtracted from the
        // accumulated path cost, the same way computeCost subtracts it over an entry's slice.
        costAbs -= transHandle != null ? transHandle.costBetween(start, end) : 0;
        rawText = str.toString();
        rawChars = rawText.toCharArray();
        text = collapseRepeats(rawText);
        this.start = start;
        this.end = end;
        this.pattern = pattern;
        this.collapsedPattern = collapseRepeats(this.pattern);
    }

    @Override
    public final String getText() {
        return text;

    }

    @Override
    public final double getCostAbs() {
        return costAbs;
    }

    /**
     * Find all production results directly called to termination during groupIdx idx.
     *
     * @param group group representation name
     * @return all parts of the production occurred during group representation.
     */
    public final List<RegexEntry> entriesForGroup(String group) {
        List<RegexEntry> ret;
        if (groupNameToIdx.containsKey(group)) {
            int idx = this.groupNameToIdx.get(group);
            ret = new LinkedList<>();
            // Returns the cached list itself, so changes made by a caller show up in later calls.
            if (groupEntries.containsKey(idx)) {
                ret = groupEntries.get(idx);
            } else {
                // Each search resumes at the previous entry's exclusive end, which lies past the
                // whole run, so the loop moves forward and stops when no later state carries the
                // group.
                RegexEntry entry = findEntry(idx, 0);
                while (entry != null) {
                    ret.add(entry);
                    entry = findEntry(idx, entry.end);
                }
                groupEntries.put(idx, ret);
            }
        } else {
            // Unknown group names yield a fresh empty list that is not cached.
            ret = new LinkedList<>();
        }
        return ret;
    }

    /**
     * Returns the first run of states carrying idx at or after start, but ends it right after the
     * last non-NaC character of the run; a run of only NaC gives a one-step entry at its first
     * position.
     */
    private RegexEntry nextEntry(int idx, int start) {
        RegexEntry ret;
        int i = start;
        while (i < knots.length && !knots[i].getGroups().contains(idx)) {
            i++;
        }
        if (i == knots.length) {
            ret = null;
        } else {
            int end = i;
            for (int j = i; j < knots.length && knots[j].getGroups().contains(idx); j++) {
                if (rawChars[j] != ConfMat.NaC) {
                    end = j;
                }
            }
            // For a run at steps 3..6 with characters a, b, NaC, NaC this returns [3,5); the next
            // search from 5 then yields the NaC-only entries [5,6) and [6,7), which entriesForIdx
            // drops.
            ret = new RegexEntry(i, end + 1, this, pattern);
        }
        return ret;
    }

    /**
     * Find all production results directly called to termination during idx.
     *
     * @param idx corresponds to a representation name
     * @return all parts of the production occurred during representation idx.
     */
    public final List<RegexEntry> entriesForIdx(int idx) {
        List<RegexEntry> ret = new LinkedList<>();
        if (filteredEntries.containsKey(idx)) {
            ret = filteredEntries.get(idx);
        } else {
            RegexEntry nextEntry = nextEntry(idx, 0);
            while (nextEntry != null) {
                // Drops any entry whose raw text begins with NaC, including the trailing NaC
                // pieces that nextEntry splits off.
                if (!nextEntry.rawText.startsWith(ConfMat.NaC + "")) {
                    ret.add(nextEntry);
                }
                nextEntry = nextEntry(idx, nextEntry.end);
            }
            filteredEntries.put(idx, ret);
        }
        return ret;
    }

    /**
     * Find all production results directly called to termination during group idx.
     *
     * @param idx corresponds to a representation name
     * @param start starting index to search for entry
     * @return all parts of the production occurred during representation idx.
     */
    public final RegexEntry findEntry(int idx, int start) {
        RegexEntry ret;
        int i = start;
        while (i < knots.length && !knots[i].getGroups().contains(idx)) {
            i++;
        }
        if (i >= knots.length) {
            ret = null;
        } else {
            // Unlike nextEntry, the end runs to the end of the group run, trailing NaC steps
            // included.
            int endExcl = i;
            while (endExcl < knots.length && knots[endExcl].getGroups().contains(idx)) {
                endExcl++;
            }
            // The start moves back over NaC steps right before the run: raw characters x, NaC,
            // NaC, a, b with the group on steps 3..4 give the entry [1,5).
            int startIncl = i - 1;
            while (startIncl >= 0 && rawChars[startIncl] == ConfMat.NaC) {
                startIncl--;
            }
            ret = new RegexEntry(startIncl + 1, endExcl, this, pattern);
        }
        return ret;
    }

    @Override
    public final String toString() {
        return text + "(" + costAbs + ")[" + rawText.replace(ConfMat.NaC, '_') + "]";
    }

    @Override
    public final int getStart() {
        return start;
    }

    @Override
    public final int getEnd() {
        return end;
    }

    @Override
    public final double getCostAbsBestPath() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final Label getLabel() {
        return Label.REGEX_ENTRY;
    }

    @Override
    public final String getCollapsedBP() {
        return this.collapsedPattern;
    }

    /**
     *
     * @return score used for sorting.
     */
    @Override
    public final double getSortingCosts() {
        // Only the overload taking a sorting function sets this value for a result.
        if (Double.isNaN(sortingCosts)) {
            throw new RuntimeException("Sorting costs not set.");
        }
        return sortingCosts;
    }

    /**
     *
     * @param sf sorting function summing the costs in an arbitrary way as desired. (e.g. regarding #rejects)
     * @param update set true to enforce update of the sorting costs (for repeated use)
     * @return score used for sorting.
     */
    @Override
    public final double getSortingCosts(ISortingFunction sf, boolean update) {
        if (update || Double.isNaN(sortingCosts)) {
            sortingCosts = sf.getSortingCost(this);
        }
        return sortingCosts;
    }

    /**
     * Drops NaC and merges equal neighbours, while a NaC between two equal characters keeps both:
     * with _ as NaC, "aa_ab" becomes "aab".
     */
    private static String collapseRepeats(String s) {
        StringBuilder ret = new StringBuilder();
        char lastChar = ConfMat.NaC;
        for (int i = 0; i < s.length(); i++) {
            char currentChar = s.charAt(i);
            if (currentChar != lastChar && currentChar != ConfMat.NaC) {
                ret.append(currentChar);
            }
            lastChar = currentChar;
        }
        return ret.toString();
    }

    /**
     * Special type to handle partial results of the regex decoding.
     * Supports IDecodingType
     */
    public final static class RegexEntry implements IDecodingType {

        private int start;
        int end;
        public String rawText;
        private String text;
        private double costAbs;
        private final String collapsedBP;
        private double sortingCosts;

        public RegexEntry(int start, int end, RegexDecodingResult all, String pattern) {
            // Cost and extra cost are computed from the whole result before delegating, so the
            // entry keeps only its slice of the text.
            this(start, end, all.rawText, computeCost(all, start, end), sumExtraCosts(all, start, end), pattern);
        }

        private RegexEntry(int start, int end, String rawText, double costAbs, Double extraCost, String pattern) {
            super();
            this.start = start;
            this.end = end;
            if (start == end) {
                this.rawText = "";
            } else {
                this.rawText = rawText.substring(start, end);
            }
            this.text = collapseRepeats(this.rawText);
            this.costAbs = costAbs;
            // The pattern is sliced with path indices, so it must be at least end characters long
            // or substring throws.
            this.collapsedBP = collapseRepeats(pattern.substring(start, end));
            // Without extra costs the sorting cost stays NaN until a sorting function sets it.
            sortingCosts = extraCost == null ? Double.NaN : this.costAbs + extraCost;
        }

        @Override
        public final int getStart() {
            return start;
        }

        @Override
        public final int getEnd() {
            return end;
        }

        @Override
        public final double getCostAbs() {
            return costAbs;
        }

        @Override
        public final String getText() {
            return text;

        }

        @Override
        public final String toString() {
            return text + "(" + rawText.replace(ConfMat.NaC + "", "_") + ")[" + start + "," + end + "]" + "cost=" + costAbs;
        }

        @Override
        public final String getCollapsedBP() {
            return collapsedBP;
        }

        @Override
        public final double getCostAbsBestPath() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public final Label getLabel() {
            return Label.REGEX_ENTRY;
        }

        /**
         * Sums the emission costs of steps start..end-1 and, for each step after the first, the
         * table cost whose row is keyed by the character at that step and whose column by the
         * character before it, matching the [to][from] layout GraphTrans fills; the norm for the
         * same range is subtracted at the end.
         */
        private static double computeCost(RegexDecodingResult all, int start, int end) {
            double ret = 0;
            Double[] costs = all.emissionCosts;
            double norm = all.transHandle == null ? 0 : all.transHandle.costBetween(start, end);
            for (int i = start; i < end; i++) {
                ret += costs[i];
                if (i > start && all.transCost != null) {
                    LogCostTable costTable = all.transCost;
                    char from = all.rawText.charAt(i);
                    char to = all.rawText.charAt(i - 1);
                    ret += costTable.costs[costTable.alphabet.getKey(from)][costTable.alphabet.getKey(to)];
                }
            }
            return ret - norm;
        }

        /**
         * Returns null, not zero, when the result has no extra costs, so the constructor can leave
         * the sorting cost unset.
         */
        private static Double sumExtraCosts(RegexDecodingResult all, int start, int end) {
            Double[] costs = all.extraCosts;
            Double ret;
            if (costs == null) {
                ret = null;
            } else {
                ret = 0.0;
                for (int i = start; i < end; i++) {
                    ret += costs[i];
                }
            }
            return ret;
        }

        @Override
        public final double getSortingCosts() {
            if (Double.isNaN(sortingCosts)) {
                throw new RuntimeException("Sorting costs not set.");
            }
            return sortingCosts;
        }

        @Override
        public final double getSortingCosts(ISortingFunction sf, boolean update) {
            if (update || Double.isNaN(sortingCosts)) {
                sortingCosts = sf.getSortingCost(this);
            }
            return sortingCosts;
        }

    }
}
