/*
 * Orders ILangModGroup objects by their sorting cost under one fixed ISortingFunction, using
 * Double.compare.
 */
package de.evdetix.citlab.langmod.types;

import de.evdetix.citlab.citech.types.ISortingFunction;

import java.util.Comparator;

public final class SortingCostComparator implements Comparator {

    private final ISortingFunction sortingFunction;
    private final boolean recalc;

    @Override
    public final int compare(Object o0, Object o1) {
        // This is a raw Comparator, so any argument that is not an ILangModGroup throws
        // ClassCastException here.
        ILangMod.ILangModGroup n0 = (ILangMod.ILangModGroup) o0;
        ILangMod.ILangModGroup n1 = (ILangMod.ILangModGroup) o1;

        return Double.compare(n0.getSortingCosts(sortingFunction, recalc), n1.getSortingCosts(sortingFunction, recalc));
    }

    /**
     * Every comparison passes recalc as false.
     */
    public SortingCostComparator( ISortingFunction sortingfunctionToUse) {
        this.sortingFunction = sortingfunctionToUse;
        // The order is ascending by sorting cost.
        recalc = false;
    }

}
