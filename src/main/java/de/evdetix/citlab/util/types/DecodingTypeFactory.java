/*
 * Builds raw decoding entries as anonymous IDecodingType instances with fixed text, paths, costs
 * and end, each starting at 0 with the RAW_ENTRY label. Only the sorting cost changes: it starts
 * as NaN and is filled by getSortingCosts(isf, resort) through the given sorting function. The
 * no-argument getSortingCosts can be read only after that call.
 */
package de.evdetix.citlab.util.types;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;

public final class DecodingTypeFactory {
    /**
     * Creates a raw decoding entry starting at position 0.
     *
     * @param inputText text of the entry
     * @param collapsedBestPath collapsed best path
     * @param costs absolute costs of the entry
     * @param bestPathCost absolute costs of the best path
     * @param end end position
     * @return the decoding entry
     */
    public static IDecodingType create(final String inputText, final String collapsedBestPath, final double costs,
                                       final double bestPathCost, final int end) {
        return new IDecodingType() {
            
            // NaN marks the cached sorting cost as not yet computed; each entry keeps its own
            // cache.
            private double sorting = Double.NaN;
            
            @Override
            public final String getText() {
                return inputText;
            }
            
            @Override
            public final String getCollapsedBP() {
                return collapsedBestPath;
            }
            
            @Override
            public final int getStart() {
                return 0;
            }
            
            @Override
            public final int getEnd() {
                return end;
            }
            
            @Override
            public final double getCostAbs() {
                return costs;
            }
            
            @Override
            public final double getCostAbsBestPath() {
                return bestPathCost;
            }
            
            @Override
            public final Label getLabel() {
                return Label.RAW_ENTRY;
            }
            
            @Override
            public final double getSortingCosts() {
                if (Double.isNaN(sorting)) {
                    // Reading before any getSortingCosts(isf, resort) call fails here, for example
                    // when ScoreFunctionExp.getScore is given a fresh entry.
                    throw new RuntimeException("Sorting costs not set.");
                }
                return sorting;
            }
            
            @Override
            public final double getSortingCosts(final ISortingFunction isf, final boolean resort) {
                // Recomputes when resort is true or nothing is cached. Otherwise the cached value
                // is returned even if a different sorting function is passed.
                if (resort||Double.isNaN(sorting)) {
                    // Passes this entry, so the function sees the fixed cost and the RAW_ENTRY
                    // label; with SortFunctionOOVPrior an unknown word therefore gets the oov
                    // offset.
                    sorting = isf.getSortingCost(this);
                }
                return sorting;
            }
        };
    }
}
