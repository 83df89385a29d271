/*
 * Derives a decoder's per-position scales from its quantized cost matrix by finding the cheapest
 * label path with dynamic programming, in which two consecutive gap labels add a repeat cost
 * derived from the threshold. initScales fills the table, backtracks the path into bestPath,
 * stores each position's cost along it in maxValues and sets scale to their sum minus a forward
 * log score at the threshold. setBounds recomputes that score when the span changes, and costAt
 * returns the cached value for the current span or computes a fresh one for any other span.
 */
package de.evdetix.citlab.decoding.shortmat;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.math.util.VectorUtil;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;

class PathDecoder extends ShortMatDecoder {

    private static final Logger2 logger = Logger2.forTag(PathDecoder.class.getName());

    short yIndex;

    private double baseCost;

    private final double threshold;



    public PathDecoder(double threshold) {
        super();
        this.threshold = threshold;

    }



    @Override
    protected final void initScales(short[][] mat) {
        scale = 0;

        maxValues = new double[mat.length];
        bestPath = new int[mat.length];
        // yIndex is the threshold in quantized form; its distance above zeroCode is the extra cost
        // of a gap that follows a gap.
        yIndex = costFunction.quantize(this.threshold);

        int repeatCost = yIndex - this.zeroCode;
        baseCost = ForwardBackward.forwardLogScore(mat, yIndex, 0, mat.length, gapKey, costFunction);

        int[][] dpTable = new int[mat.length][mat[0].length];
        // init path
        short[] firstRow = mat[0];
        int[] currentTableRow = dpTable[0];
        for (int i = 0; i < currentTableRow.length; i++) {
            currentTableRow[i] = firstRow[i];
        }
        for (int i = 1; i < dpTable.length; i++) {
            int[] predLine = dpTable[i - 1];
            short[] refLine = mat[i];
            currentTableRow = dpTable[i];
            java.util.Arrays.fill(currentTableRow, Integer.MAX_VALUE);
            // Each cell takes the cheapest predecessor over all labels, so the pass costs rows
            // times labels squared; e.g. with gap 0, rows [2,5] and [1,3] and repeat cost 4, row 1
            // becomes [min(7,6), min(5,8)] = [6,5].
            for (int j = 0; j < predLine.length; j++) {
                int predValue = predLine[j];

                for (int k = 0; k < refLine.length; k++) {
                    int cost = refLine[k];
                    if (j == gapKey && k == gapKey) {
                        cost += predValue + repeatCost;
                    } else {
                        cost += predValue;
                    }
                    currentTableRow[k] = Math.min(cost, currentTableRow[k]);

                }
            }

        }

        int[] bestPathInk = new int[dpTable.length];
        //look for min 
        int lastRowIndex = dpTable.length - 1;
        currentTableRow = dpTable[lastRowIndex];
        // Backtracking starts at the cheapest final label and, in each earlier row, takes the
        // first label whose value plus the transition reproduces the current value, so ties go to
        // the lower index; in the example, final label 1 (value 5) leads back to label 0, because
        // 2 + 3 = 5.
        int k = VectorUtil.indexOfMinInt(currentTableRow);
        int lastMax = currentTableRow[k];
        bestPathInk[lastRowIndex] = k;
        short lastCost = mat[lastRowIndex][k];
        for (int j = lastRowIndex - 1; j >= 0; j--) {
            currentTableRow = dpTable[j];
            int i;
            for (i = 0; i < currentTableRow.length; i++) {
                int vPrime = currentTableRow[i];
                if (i == gapKey && k == gapKey) {
                    vPrime = vPrime + lastCost + repeatCost;
                } else {
                    vPrime = vPrime + lastCost;
                }
                if (lastMax == vPrime) {
                    bestPathInk[j] = i;
                    lastMax = currentTableRow[i];
                    lastCost = mat[j][i];
                    break;
                }
            }
            if (i >= currentTableRow.length) {
                // no predecessor matched: keep the previous column
                i = k;
            }
            k = i;

        }

        this.bestPath = bestPathInk;

        maxValues[0] = (mat[0][this.bestPath[0]]);
        this.scale += maxValues[0];
        for (int i = 1; i < this.bestPath.length; i++) {
            // Consecutive gaps on the path cost repeatCost extra.
            maxValues[i] = this.bestPath[i] == gapKey && this.bestPath[i - 1] == gapKey
                    ? mat[i][this.bestPath[i]] + repeatCost
                    : mat[i][this.bestPath[i]];
            this.scale += maxValues[i];
        }
        this.scale -= baseCost;

    }

    @Override
    public final void setBounds(int min, int max) {
        // Only a changed span triggers the recomputation of the forward score.
        if (min != this.minPos || this.maxPos != max) {
            super.setBounds(min, max);
            this.baseCost = ForwardBackward.forwardLogScore(costMatrix, yIndex, min, max, gapKey, costFunction);
        }
    }

    final double costAt(int min, int max) {
        return (min == this.minPos && max == this.maxPos) ? this.baseCost : ForwardBackward.forwardLogScore(costMatrix, yIndex, min, max, gapKey, costFunction);
    }


}
