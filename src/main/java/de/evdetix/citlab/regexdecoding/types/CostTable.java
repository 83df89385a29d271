/*
 * Turns per-frame log probabilities into negative-log costs for decoding. costBetween scores a
 * span of frames: it exponentiates and renormalises logProbs, then runs
 * ForwardBackward.forwardSumRange over the span and caches the result per start and end.
 * LogCostTable instead converts a probability matrix once into per-cell costs. The caller must set
 * logProbs, and for non-zero costs also alphabet and transitionCosts, before the first costBetween
 * call.
 */
package de.evdetix.citlab.regexdecoding.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;

import java.util.Arrays;

public class CostTable {

    public final static Logger2 LOG = Logger2.forTag(CostTable.class.getName());
    public CharMap<Integer> alphabet = null;
    /**
     * Triangular cache: row start holds one slot per possible end, and -1 marks a slot not yet
     * computed.
     */
    public double[][] costCache;
    public double[][] transitionCosts;

    public double[][] logProbs = null;

    /**
     * returns the cost of this block, aka the costs for all possible emissions
     * given this block. Results are cached.
     *
     * @param start start of the block
     * @param end end of the block
     */
    public final double costBetween(final int start, final int end) {
        if (costCache == null) {
            // Allocated lazily, so logProbs must already be set when the first lookup happens.
            costCache = new double[logProbs.length][];
        }
        if (costCache[start] == null) {
            // Only ends after start fit, so row start has length logProbs.length - start.
            costCache[start] = new double[logProbs.length - start];
            Arrays.fill(costCache[start], -1);
        }
        // Slot index is end - start - 1, so end must satisfy start < end <= logProbs.length; for
        // start 2 and end 5 the value sits in slot 2.
        if (costCache[start][end - start - 1] < 0) {
            double retValue;
            if (transitionCosts == null) {
                // Without transition costs every span costs 0.
                retValue = 0;
            } else {
                // An all-ones emission vector, one entry per alphabet symbol, is passed to the
                // forward sum.
                double[] emission_vec = new double[alphabet.keySet().size()];
                Arrays.fill(emission_vec, 1);
                double[][] exp_logProbs = new double[logProbs.length][logProbs[0].length];
                for (int j = 0; j < exp_logProbs.length; j++) {
                    double fac = 0;
                    double[] exp_logProbsJ = exp_logProbs[j];
                    double[] logProbsJ = logProbs[j];
                    for (int i = 0; i < logProbsJ.length; i++) {
                        exp_logProbsJ[i] = Math.exp(logProbsJ[i]);
                        fac += exp_logProbsJ[i];
                    }
                    // Rows whose exponentiated values do not sum to 1 within 1e-14 are divided by
                    // their sum; a row summing to 0.5 has each entry doubled.
                    if (Math.abs(fac - 1) > 1e-14){
                        LOG.log(Logger2.WARN, "sum is " + fac + " instead of 1.0. Normalizing to 1.");
                        for (int i = 0; i < logProbsJ.length; i++) {
                            exp_logProbsJ[i] = exp_logProbsJ[i] / fac;
                        }
                    }
                }
                final double alpha_sum = ForwardBackward.forwardSumRange(exp_logProbs, transitionCosts, emission_vec, start, end);
                // The forward sum over the span becomes a cost through -ln, so a sum of 1 costs 0
                // and smaller sums cost more.
                retValue = -Math.log(alpha_sum);
            }
            costCache[start][end - start - 1] = retValue;
        }
        return costCache[start][end - start - 1];
    }

    public static final class LogCostTable
    {

        public CharMap<Integer> alphabet;
        /**
         * Negative natural logs of the delegate entries; a probability of 0 becomes positive
         * infinity.
         */
        public double[][] costs;

        public LogCostTable(final double[][] delegate, final CharMap<Integer> alphabet) {
            this.costs = toNegativeLog(delegate);
            this.alphabet = alphabet;
        }

        /**
         * @return cost at index for the alphabet with given alphabetIndex.
         * Returns infinity if index or alphabetIdx is negative.
         */
        public final double costAt(final int index, final int alphabetIdx) {
            // Negative indices return infinite cost, the same as a zero-probability cell.
            if ((index < 0) || (alphabetIdx < 0)) {
                return Double.POSITIVE_INFINITY;
            }
            return costs[index][alphabetIdx];
        }

        private static double[][] toNegativeLog(final double[][] confMat) {
            // Every row is allocated with the width of row 0.
            final double[][] logCost = new double[confMat.length][confMat[0].length];
            for (int i = 0; i < logCost.length; i++) {
                double[] lc = logCost[i];
                double[] cm = confMat[i];
                for (int j = 0; j < cm.length; j++) {
                    lc[j] = -(Math.log(cm[j]));
                }
            }
            return logCost;
        }

    }
}
