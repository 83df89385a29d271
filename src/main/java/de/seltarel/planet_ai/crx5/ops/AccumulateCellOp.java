/*
 * Adds every input tensor, element by element, onto the one output tensor, using float or double
 * storage as CRXGlobals.precision selects. execute gathers the input arrays from the allocator,
 * then walks rows, columns and channels, using the output's dimensions for every input, so each
 * input must be at least that large. The output is not cleared first, so its current contents are
 * the starting value of the sum.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Sums multiple tensors into the output tensor.
 */
public final class AccumulateCellOp extends BaseLayerOp {

    /**
     * Default no-arg constructor.
     */
    public AccumulateCellOp() {
        super();
    }

    public AccumulateCellOp(int[] inIdx, int[] outIdx, TensorAllocator data) {
        super(inIdx, outIdx, data);
    }

    @Override
    public final void execute() {

        // Only the branch matching the global precision runs, and the other tensor map is not
        // read.
        switch (CRXGlobals.precision) {
            case FLOAT -> {
                float[][][] outv = data.floatTensors.get(outIndices[0]);
                float[][][][] inv = new float[inIndices.length][][][];
                for (int i = 0; i < inIndices.length; i++) {
                    inv[i] = data.floatTensors.get(inIndices[i]);
                }
                // Loop bounds come only from the output tensor's shape in the allocator: rows 4,
                // cols 5 and channels 3 give 60 additions per input.
                int width = data.cols[outIndices[0]];
                int height = data.rows[outIndices[0]];
                int numFeatures = data.channels[outIndices[0]];

                for (int n = 0; n < inv.length; n++) {
                    float[][][] inv0 = inv[n];
                    for (int y = 0; y < height; y++) {
                        float[][] ov = outv[y];
                        float[][] ov0 = inv0[y];
                        for (int x = 0; x < width; x++) {
                            float[] ov00 = ov[x];
                            float[] ov000 = ov0[x];
                            for (int c = 0; c < numFeatures; c++) {
                                // Accumulates in place: if out holds 1 and two inputs hold 2 and 3
                                // at the same position, out ends as 6, not 5.
                                ov00[c] += ov000[c];
                            }
                        }
                    }
                }
            }
            case DOUBLE -> {
                double[][][] outv = data.doubleTensors.get(outIndices[0]);
                double[][][][] inv = new double[inIndices.length][][][];
                for (int i = 0; i < inIndices.length; i++) {
                    inv[i] = data.doubleTensors.get(inIndices[i]);
                }
                int width = data.cols[outIndices[0]];
                int height = data.rows[outIndices[0]];
                int numFeatures = data.channels[outIndices[0]];

                for (int n = 0; n < inv.length; n++) {
                    double[][][] inv0 = inv[n];
                    for (int y = 0; y < height; y++) {
                        double[][] ov = outv[y];
                        double[][] ov0 = inv0[y];
                        for (int x = 0; x < width; x++) {
                            double[] ov00 = ov[x];
                            double[] ov000 = ov0[x];
                            for (int c = 0; c < numFeatures; c++) {
                                ov00[c] += ov000[c];
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getInCount() {
        // -1 marks any number of inputs, so the Op constructor skips the input length check, and
        // zero inputs leave the output unchanged.
        return -1;
    }

    @Override
    public final int getOutCount() {
        return 1;
    }

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.AddLayerOp;
    }
}
