/*
 * Decodes a reference character sequence against a confidence matrix by dynamic programming over
 * quantized short costs. setConfMat must come first: it turns the matrix's short values into
 * costs, records each row's cheapest column and the product of those minimum costs, sets the
 * bounds to every row and marks the decoder invalid. The DP cost table and the pointer table are
 * then filled by code outside this class. After that, getPath walks the pointers backwards into a
 * per-position index path and getSuffixCosts converts the table's final reference rows into
 * dequantized costs per end position. Both return null while the decoder is not marked valid.
 */
package de.evdetix.citlab.decoding.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ShortQuantizer;

import de.evdetix.citlab.decoding.DecodingBase;
import de.evdetix.citlab.decoding.DecodingStandardAbstract;
import de.evdetix.citlab.decoding.arithmetic.CharEncoding;

import java.util.Arrays;

/**
 * This decoder works fast with cost matrices which are associated with a
 * CharMap<Integer>.
 */
public class ShortMatDecoder extends DecodingBase {

    /**
     * Quantized code of cost 0.0 under the current quantizer; it is set in setConfMat.
     */
    public short zeroCode;
    /**
     * Holds the complement of the matrix's short values, each v stored as -v-1, so 5 becomes -6
     * and -1 becomes 0, and a higher confidence becomes a lower cost.
     */
    public short[][] costMatrix;
    protected ShortQuantizer costFunction;
    public int[] workBuffer;

    /**
     * Product of the dequantized minimum costs of all rows of the cost matrix.
     */
    protected double scale;

    /**
     * Maps the DP cost table to a corresponding set of quantized values (scaled
     * to Integer.MAXVALUE)
     *
     */
    public int dpTable[][];

    /**
     * Each table starts with one empty row, so growTable can read dpTable[0].length on its first
     * call.
     */
    public ShortMatDecoder() {
        dpTable = new int[1][0];
        pointers = new int[1][0];
    }

    /**
     * For each row this keeps the smallest value and its column. The strict comparison makes the
     * first column win a tie. A row made up only of Short.MAX_VALUE keeps bestPath 0, because the
     * array is freshly zeroed. Every row is assumed to be as wide as row 0.
     */
    protected void initScales(short[][] mat) {
        scale = 1.0;
        this.maxValues = new double[mat.length];
        this.bestPath = new int[mat.length];
        for (int row=0;row<mat.length;row++){
            short min = Short.MAX_VALUE;
            for (int col=0;col<mat[0].length;col++){
                if (min > mat[row][col]){
                    min=mat[row][col];
                    this.bestPath[row]=col;
                }
            }
            maxValues[row] = costFunction.dequantize(min);
            scale *= maxValues[row];
        }
    }

    @Override
    public final int[] tracePath(int[] pathArray, int maxDimension, int fromPos, int toPos) {
        // Positions are shifted by minPos so that they index the tables. Negative results only log
        // a warning and the method carries on.
        int normFrom = fromPos - this.minPos;
        int normTo = toPos - this.minPos;
        if (normFrom < 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "first position negativ! error");
        }
        if (normTo < 0) {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "final position greater length! error");
        }
        // Maps each character of the reference sequence to its column index in the char map, using
        // gapKey for the gap symbol.
        int[] charRef = CharEncoding.encodeIndicesInto(
                new int[sequence.length], sequence,
                this.charMap, this.gapKey);
        int col
                = /**
                 * * The end-row is the row that hosts the most recent character
                 * of the path and that has the smallest cost.
                 */
                charRef.length - 1;
        // Positions at or after the end position are cleared to 0.
        for (int i = maxDimension - 1; i >= normTo; --i) {
            pathArray[i] = 0;
        }
        // The trace may end on either of the last two reference columns. If the last column's cost
        // is not smaller, the one before it is chosen, so a tie goes to col - 1. When reversed,
        // dpTable is indexed [column][position] rather than [position][column].
        if (reversed) {
            if (dpTable[col][normTo - 1] >= dpTable[col - 1][normTo - 1])
            {
                col = col - 1;
            }
        } else {
            if (dpTable[normTo - 1][col] >= dpTable[normTo - 1][col - 1])
            {
                col = col - 1;
            }
        }

        // Walks backwards one position at a time and writes the current column's character index.
        // A KEY_CONT pointer keeps the column, KEY_APP moves back one column and KEY_SKIP moves
        // back two. Any other pointer value aborts with a RuntimeException that includes the
        // reference and the bounds.
        for (int pos = normTo - 1; pos >= normFrom; --pos) {
            pathArray[pos] = charRef[col];
            if (DecodingStandardAbstract.KEY_CONT != pointers[pos][col]) {
                if (DecodingStandardAbstract.KEY_APP == pointers[pos][col]) {
                    --col;
                } else if (DecodingStandardAbstract.KEY_SKIP == pointers[pos][col]) {
                    --col;
                    --col;
                } else {
                    throw new RuntimeException("Uups. Could not calculate path. " + "Team of highly trained monkeys is on the way. If you see them show "
                            + "this information to them:\n"
                            + "Reference = " + String.valueOf(sequence).replaceAll(ConfMat.NaC + "", "_")
                            + "\nfinal Pos = " + normTo
                            + "\nnumber of Positions = "
                            + (maxPos - minPos));
                }
            }
        }

        // Positions before the start position are cleared to 0.
        for (int i = normFrom - 1; i >= 0; --i) {
            pathArray[i] = 0;
        }
        return pathArray;
    }

    /**
     * Results are cached in cachedScores until something outside this method clears it.
     */
    public final double[] getSuffixCosts() {
        if (!valid) {
            return null;
        } else if (cachedScores == null) {
            if (reversed) {
                int maxlen = maxPos - minPos;
                cachedScores = new double[maxlen];
                // For a reference of length 7, minimumStart is (int)(6 * 0.5) = 3. Entries 0 and 1
                // are then infinite, and computing starts at index 2.
                int minimumStart = (int) ((sequence.length -1) * 0.5);
                for (int i = 0; i < minimumStart - 1; i++) {
                    cachedScores[i] = Double.POSITIVE_INFINITY;
                }
                for (int i = minimumStart - 1; i < maxlen; i++) {
                    // The cost at end position i is the cheaper of the last two reference rows. It
                    // is dequantized with length i + 1, the number of positions covered.
                    cachedScores[i] = getCost(Math.min(dpTable[sequence.length - 1][i], dpTable[sequence.length - 2][i]), i + 1);
                }
            } else {
                int maxlen = maxPos - minPos;
                cachedScores = new double[maxlen];
                int minimumStart = (int) ((sequence.length - 1 )* 0.5);
                for (int i = 0; i < minimumStart - 1; i++) {
                    cachedScores[i] = Double.POSITIVE_INFINITY;
                }
                for (int i = minimumStart - 1; i < maxlen; i++) {
                    cachedScores[i] = getCost(Math.min(dpTable[i][sequence.length - 1], dpTable[i][sequence.length - 2]), i + 1);
                }
            }
        }
        return cachedScores;
    }

    protected int[] bestPath2;
    
    /**
     * maxPosition is counted from minPos. The buffer is reused while its length still matches
     * maxPos - minPos, so callers should copy the result if they keep it.
     */
    public final int[] getPath(int maxPosition) {
        if (!valid) {
            return null;
        }
        int maxDimension = maxPos - minPos;
        if (bestPath2 == null || bestPath2.length != maxDimension) {
            bestPath2 = new int[maxDimension];
        }
        bestPath2 = tracePath(bestPath2, maxDimension, minPos, minPos + maxPosition);
        return bestPath2;
    }

    public final void setConfMat(ConfMat confMat) {
        final short[][] mat = confMat.getShortMat();
        short[][] costMatrix = new short[mat.length][];
        // create inverse matrix
        for (int i = 0; i < mat.length; i++) {
            // Each row is copied, so the ConfMat's own matrix is not changed by the complement
            // below.
            costMatrix[i] = Arrays.copyOf(mat[i], mat[i].length);
        }
        for (short[] arr : costMatrix) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = (short) (-arr[i] - 1);
            }
        }
        final CharMap<Integer> cm = confMat.getCharMap();
        // Costs are quantized over the range 0.0 to 50.0.
        ShortQuantizer costFunction = new ShortQuantizer(0.0, 50.0);
        this.costMatrix = costMatrix;
        this.costFunction = costFunction;
        this.zeroCode = costFunction.quantize(0.0);
        this.charMap = cm;
        this.gapKey = cm.getKey(ConfMat.NaC);
        initScales(this.costMatrix);
        bestPath2 = null;
        this.setBounds(0, this.costMatrix.length);
        // Cleared so that getPath and getSuffixCosts return null until decoding marks the decoder
        // valid again.
        valid = false;
    }

    public final void resetDpTable() {
        for (int[] arr : dpTable) {
            // Integer.MAX_VALUE is the largest int, so any real cost compares smaller than an
            // untouched cell.
            Arrays.fill(arr, Integer.MAX_VALUE);
        }
    }

    public final double getCost(int value, int length) {
        return costFunction.dequantizeSum(value, length);
    }

    public final short quantize(double value) {
        return costFunction.quantize(value);
    }

    /**
     * Reallocates only when the table is too short in either dimension. Only the first min(old,
     * new) rows are filled with Integer.MAX_VALUE, with the old row copied over their start when
     * extend is set. Any later rows keep Java's default zeros.
     */
    public final void growTable(final int numberOfColumns, final int numberOfRows, final boolean extend) {
        if (this.dpTable[0].length < numberOfColumns || this.dpTable.length < numberOfRows) {
            int[][] grownDpTable = new int[numberOfColumns][numberOfRows];
            for (int i = 0; i < Math.min(dpTable.length, grownDpTable.length); i++) {
                final int[] row = dpTable[i];
                final int[] grownRow = grownDpTable[i];
                Arrays.fill(grownRow, Integer.MAX_VALUE);
                if (extend) {
                    System.arraycopy(row, 0, grownRow, 0, row.length);
                }
            }
            this.dpTable = grownDpTable;
        }
    }

}
