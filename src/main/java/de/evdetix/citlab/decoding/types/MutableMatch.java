/*
 * Keeps a decoding match in public, reusable fields so one object can be refilled through set
 * instead of creating a new one. Each set makes the sorting cost equal to the absolute cost. Only
 * getSortingCosts(f, true) replaces it with a function's result, and ordering always uses the
 * absolute cost.
 */
package de.evdetix.citlab.decoding.types;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;

/**
 * A mutable decoding match that can be reset and reused.
 */
public final class MutableMatch implements DecodingMatch {

    public CharSequence word = null;
    public int start = -1, end = -1;
    public double costAbs = Double.POSITIVE_INFINITY;
    /**
     * Field initialisers run in order, so this starts at positive infinity.
     */
    private double sortingCosts = costAbs;
    private String bestString;
    private double bestPathCost;
    private IDecodingType.Label label;

    /**
     * Any sorting cost recomputed through getSortingCosts has no effect on this order.
     */
    @Override
    public final int compareTo(DecodingMatch dm) {
        // Ordering uses costAbs, not sortingCosts.
        return Double.compare(costAbs, dm.getCostAbs());
    }

    @Override
    public final String toString() {
        // The word must be non-null here and in getText.
        return word.toString() + "(" + start + "," + end + "; cost= " + costAbs + ")";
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
    public final CharSequence getWord() {
        return word;
    }

    @Override
    public final double getSortingCosts() {
        return sortingCosts;
    }

    /**
     * Keeps the best-path string, its cost and the label. The cost becomes Double.MAX_VALUE, which
     * is finite, unlike the positive infinity a new object starts with.
     */
    @Override
    public final void reset() {
        set(null, -1, -1,bestString, Double.MAX_VALUE, bestPathCost, label);
    }

    @Override
    public final void set(CharSequence w, int start, int end, String bestString, double costs, double bestPathCost, final IDecodingType.Label label) {
        this.word = w;
        this.start = start;
        this.end = end;
        this.costAbs = costs;
        this.bestString = bestString;
        this.bestPathCost = bestPathCost;
        this.label = label;
        this.sortingCosts = costs;
    }

    @Override
    public final void setCalcSortingCosts(ISortingFunction f) {
        // Callers get an exception here. Sorting functions are applied only through
        // getSortingCosts(f, true).
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getText() {
        return this.word.toString();
    }

    @Override
    public final String getCollapsedBP() {
        return bestString;
    }

    @Override
    public final double getCostAbsBestPath() {
        return bestPathCost;
    }

    @Override
    public final IDecodingType.Label getLabel() {
        return label;
    }

    /**
     * The result is stored, but the next set overwrites it with the absolute cost.
     */
    @Override
    public final double getSortingCosts(ISortingFunction f, boolean reCalc) {
        if (reCalc) {
            this.sortingCosts = f.getSortingCost(this);
        }
        return this.sortingCosts;
    }

}
