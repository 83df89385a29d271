/*
 * Holds one decoded match: the word, a half-open position range [begin, end), its absolute cost,
 * the collapsed best-path string and its cost, and a label. Each time the object is built or
 * changed through set, a sorting cost is derived from it with the stored ISortingFunction.
 * compareTo orders by that sorting cost, while equals and hashCode use only the word, cost, begin
 * and end.
 */
package de.evdetix.citlab.decoding.types;

import com.belmezo.misc.logging.Logger2;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;

import java.io.Serializable;

/**
 * This class is a container for information for a full match. <br> The range of
 * the match is defined by the start position (includes that position which is
 * matched by the first character) and the end position (denotes the position
 * after the last matched position).
 */
public final class MatchPosAndWord implements DecodingMatch, Serializable {
    private static final long serialVersionUID = 1L;
    
    
    private static final Logger2 LOGGER = Logger2.forClass(MatchPosAndWord.class);

    ////////////////////
    // Data Fields
    ////////////////////
    /**
     * The original word.
     */
    private CharSequence word;
    /**
     * Start position of the match.
     */
    public int begin;
    /**
     * End position of the match.
     */
    public int end;
    /**
     * The cost of the match.
     */
    private double costs;
    
    /**
     * Key used by compareTo. It equals costs when there is no sorting function or no word.
     */
    protected double sortingCosts;
    protected ISortingFunction calc;
    private String bestString;
    private double bSCost;
    private IDecodingType.Label label;

    
    public final ISortingFunction getCalc() {
        return this.calc;
    }

    ////////////////////
    // Constructors
    ////////////////////
    /**
     * Constructs a new object.
     */
    public MatchPosAndWord(double costs, double bSCost, final CharSequence word, String bestString, int begin, int end, IDecodingType.Label label, ISortingFunction calc) {
        this.word = word;
        this.begin = begin;
        this.end = end;
        this.costs = costs;
        this.calc = calc;
        this.bestString = bestString;
        this.bSCost = bSCost;
        this.label = label;
        // Runs last because the sorting function is given this object and may read any of its
        // fields.
        this.calcSortingCosts(this.calc);

    }

    ////////////////////
    // Methods
    ////////////////////
    @Override
    public final double getSortingCosts() {
        return this.sortingCosts;
    }

    /**
     * Returns the word of the current match.
     */
    @Override
    public final CharSequence getWord() {
        return this.word;
    }

    /**
     * Returns the word as a String.
     */
    public final String getWordString() {
        return String.valueOf(this.word);
    }

    @Override
    public final double getCostAbs() {
        return this.costs;
    }

    /**
     * Returns the start position of the current match.
     */
    @Override
    public final int getStart() {
        return begin;
    }

    /**
     * Returns the end position of the current match.
     */
    @Override
    public final int getEnd() {
        return end;
    }

    /**
     * Creates a copy of the current object.
     */
    public final MatchPosAndWord copy() {
        return new MatchPosAndWord(costs, bSCost, word, bestString, begin, end, label, calc);
    }

    /**
     * Orders by sorting cost, while equals compares the absolute cost, so two matches can compare
     * as 0 without being equal.
     */
    @Override
    public final int compareTo(final DecodingMatch t) {
        return Double.compare(this.sortingCosts, t.getSortingCosts());
    }

    @Override
    public final String toString() {
        return word + " (costs=" + String.format("%.3e", getCostAbs()) + " sortingCosts=" + String.format("%.3e", getSortingCosts()) + " from " + begin + " to " + end + ")";
    }

    /**
     * With a null function or a null word the absolute cost is used unchanged. Otherwise the
     * function's result is used.
     */
    public final void calcSortingCosts(ISortingFunction f) {
        if (f == null || this.word == null) {
            this.sortingCosts = this.costs;
        } else {
            this.sortingCosts = f.getSortingCost(this);
        }
    }

    /**
     * Only stores the function. sortingCosts keeps its old value until set, calcSortingCosts or
     * getSortingCosts(f, true) runs.
     */
    @Override
    public final void setCalcSortingCosts(ISortingFunction f) {
        this.calc = f;
    }

    public final ISortingFunction getCalcSortingCosts() {
        return this.calc;
    }

    @Override
    public final String getText() {
        return (word == null) ? null : word.toString();
    }

    @Override
    public final String getCollapsedBP() {
        return bestString;
    }

    @Override
    public final double getCostAbsBestPath() {
        return bSCost;
    }

    @Override
    public final IDecodingType.Label getLabel() {
        return label;
    }
    
    
    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals checks, folding the 64-bit cost into an int the
        // standard way.
        int hash = 7;
        hash = 97 * hash + (this.word != null ? this.word.hashCode() : 0);
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.costs) ^ (Double.doubleToLongBits(this.costs) >>> 32));
        hash = 97 * hash + this.begin;
        hash = 97 * hash + this.end;
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MatchPosAndWord other = (MatchPosAndWord) obj;
        // Costs are compared by bit pattern, so NaN equals NaN but 0.0 differs from -0.0.
        if (Double.doubleToLongBits(this.costs) != Double.doubleToLongBits(other.costs)) {
            return false;
        }
        if (this.begin != other.begin) {
            return false;
        }
        if (this.end != other.end) {
            return false;
        }
        if (!(this.word == other.word || (this.word != null && this.word.equals(other.word)))) {
            return false;
        }
        return true;
    }

    /**
     * The sorting function is kept. With a null word the sorting cost falls back to positive
     * infinity.
     */
    @Override
    public final void reset() {
        set(null, -1, -1, null, Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY, IDecodingType.Label.UNDEFINED);
    }

    @Override
    public final void set(CharSequence w, int start, int end, String bestString, double costs, double bSCost, final IDecodingType.Label label) {
        this.word = w;
        this.begin = start;
        this.end = end;
        this.bestString = bestString;
        this.bSCost = bSCost;
        this.costs = costs;
        this.label = label;
        this.calcSortingCosts(this.calc);
    }

    /**
     * f is used only for this calculation and is not stored in calc. It must be non-null whenever
     * reCalc is true.
     */
    @Override
    public final double getSortingCosts(ISortingFunction f, boolean reCalc) {
        if (reCalc) {
            this.sortingCosts = f.getSortingCost(this);
        }
        return this.sortingCosts;
    }

}
