/*
 * Passes the whole input tensor and the output tensor to MathUtil.fermiAct in one call, reading
 * from the float or double tensor maps as CRXGlobals.precision selects. The activation therefore
 * covers every position at once rather than one cell at a time. It takes exactly one input and one
 * output index, which the Op constructor enforces, and reports itself as ActFunctFermiLayerOp.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.MathUtil;

/**
 * Op that applies the Fermi function to the whole input tensor and stores the result into the output tensor.
 */
public final class CopyCellOp extends BaseLayerOp {

    /**
     * Default no-arg constructor.
     */
    public CopyCellOp() {
        super();
    }

    public CopyCellOp(int[] inIdx, int[] outIdx, TensorAllocator data) {
        super(inIdx, outIdx, data);
    }

    @Override
    public final void execute() {

        switch (CRXGlobals.precision) {
            case FLOAT -> {
                float[][][] outv = data.floatTensors.get(outIndices[0]);
                MathUtil.fermiAct(data.floatTensors.get(inIndices[0]), outv);
            }
            case DOUBLE -> {
                double[][][] outv = data.doubleTensors.get(outIndices[0]);
                MathUtil.fermiAct(data.doubleTensors.get(inIndices[0]), outv);
            }
        }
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
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.ActFunctFermiLayerOp;
    }
}
