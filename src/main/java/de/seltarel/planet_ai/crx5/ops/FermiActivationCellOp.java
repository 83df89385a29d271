package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.MathUtil;

/**
 * Non linear executor applying the Fermi function to one tensor slice.
 */
public final class FermiActivationCellOp extends BaseCellOp {

    /**
     * Default no-arg constructor.
     */
    public FermiActivationCellOp() {
        super();
    }

    public FermiActivationCellOp(int[] inIdx, int[] outIdx, TensorAllocator data) {
        super(inIdx, outIdx, data);
    }

    @Override
    public final void forwardDouble(int offset, int polyOffset) {
        // Both variants use the same tensor indices: forwardDouble reads the double map and forwardFloat
        // the float map.
        double[][][] inv = data.doubleTensors.get(inIndices[0]);
        double[][][] outv = data.doubleTensors.get(outIndices[0]);
        applyFermi(offset, polyOffset, inv, outv);
    }

    @Override
    public final void forwardFloat(int offset, int polyOffset) {
        float[][][] inv = data.floatTensors.get(inIndices[0]);
        float[][][] outv = data.floatTensors.get(outIndices[0]);
        applyFermi(offset, polyOffset, inv, outv);
    }

    public static void applyFermi(int offset, int polyOffset, double[][][] inv, double[][][] outv) {
        // Only the vector at [polyOffset][offset] is processed. For example, offset 3 with
        // polyOffset 1 maps in[1][3] to out[1][3], and every other position is left untouched.
        MathUtil.fermiAct(inv[polyOffset][offset], outv[polyOffset][offset]);
    }

    public static void applyFermi(int offset, int polyOffset, float[][][] inv, float[][][] outv) {
        MathUtil.fermiAct(inv[polyOffset][offset], outv[polyOffset][offset]);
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
        return OpRegistry.CellOpType.ActFunctFermiCellOp;
    }
}
