package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.MathUtil;

/**
 * Non linear executor applying the Tanh function to one tensor slice.
 */
public final class TanHActivationCellOp extends BaseCellOp {

    /**
     * Default no-arg constructor.
     */
    public TanHActivationCellOp() {
        super();
    }

    public TanHActivationCellOp(int[] inIdx, int[] outIdx, TensorAllocator data) {
        super(inIdx, outIdx, data);
    }

    @Override
    public final void forwardDouble(int col, int row) {
        // Both variants use the same tensor indices: forwardDouble reads the double map and forwardFloat
        // the float map.
        double[][][] inv = data.doubleTensors.get(inIndices[0]);
        double[][][] outv = data.doubleTensors.get(outIndices[0]);
        applyTanH(col, row, inv, outv);
    }

    @Override
    public final void forwardFloat(int col, int row) {
        float[][][] inv = data.floatTensors.get(inIndices[0]);
        float[][][] outv = data.floatTensors.get(outIndices[0]);
        applyTanH(col, row, inv, outv);
    }

    public static void applyTanH(int col, int row, double[][][] inv, double[][][] outv) {
        // Only the vector at [row][col] is processed. For example, col 3 with
        // row 1 maps in[1][3] to out[1][3], and every other position is left untouched.
        MathUtil.tanhAct(inv[row][col], outv[row][col]);
    }

    public static void applyTanH(int col, int row, float[][][] inv, float[][][] outv) {
        MathUtil.tanhAct(inv[row][col], outv[row][col]);
    }

    @Override
    public final int getInCount() {
        return 1;
    }

    @Override
    public final int getOutCount() {
        return 1;
    }

    @Override
    public final OpRegistry.CellOpType getCellOpType() {
        return OpRegistry.CellOpType.ActFunctTanHCellOp;
    }
}
