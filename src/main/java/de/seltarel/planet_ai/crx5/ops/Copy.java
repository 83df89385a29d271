/*
 * Copies every cell of one input tensor into a separate output tensor, using the input's rows,
 * columns and channel count as the extent. Each cell copies only its first channels values, so the
 * output must be at least as large as the input. When the input and output indices are the same,
 * execute does nothing.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;

public final class Copy extends BaseLayerOp {

    public Copy() {
    }

    public Copy(int[] in_indices, int[] out_indices, TensorAllocator data) {
        super(in_indices, out_indices, data);
    }

    @Override
    public final void execute() {

        // no need in place operations here
        if (sameIndices) {
            // Copying a tensor onto itself would change nothing.
            return;
        }

        switch (CRXGlobals.precision) {
            case DOUBLE: {
                double[][][] outTensor = data.doubleTensors.get(outIndices[0]);
                double[][][] inTensor = data.doubleTensors.get(inIndices[0]);

                // The extent comes from the input, so an output with fewer rows, columns or
                // channels makes indexing or System.arraycopy throw an out-of-bounds exception.
                final int eX = data.cols[inIndices[0]];
                final int eY = data.rows[inIndices[0]];

                final int channels = data.channels[inIndices[0]];

                double[][] outT_z, inT_z;
                double[] outT_zy, inT_zy;

                for (int z = 0; z < eY; z++) {

                    outT_z = outTensor[z];
                    inT_z = inTensor[z];

                    for (int y = 0; y < eX; y++) {

                        outT_zy = outT_z[y];
                        inT_zy = inT_z[y];

                        // Any output entries beyond channels are left unchanged.
                        System.arraycopy(inT_zy, 0, outT_zy, 0, channels);
                    }
                }
            }
            break;

            case FLOAT: {
                float[][][] outTensor = data.floatTensors.get(outIndices[0]);
                float[][][] inTensor = data.floatTensors.get(inIndices[0]);

                final int eX = data.cols[inIndices[0]];
                final int eY = data.rows[inIndices[0]];

                final int channels = data.channels[inIndices[0]];

                float[][] outT_z, inT_z;
                float[] outT_zy, inT_zy;

                for (int z = 0; z < eY; z++) {

                    outT_z = outTensor[z];
                    inT_z = inTensor[z];

                    for (int y = 0; y < eX; y++) {

                        outT_zy = outT_z[y];
                        inT_zy = inT_z[y];

                        System.arraycopy(inT_zy, 0, outT_zy, 0, channels);
                    }
                }
            }
            break;

            default:
                // Any other precision copies nothing.
                break;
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
        return OpRegistry.LayerOpType.CopyIntoLayerOp;
    }
}
