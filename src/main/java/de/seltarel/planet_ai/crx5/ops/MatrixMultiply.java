/*
 * Multiplies non-overlapping blocks of the input by a per-output-channel kernel: output cell (y,
 * x) reads the dims.row by dims.col block starting at input row dims.row*y and column dims.col*x.
 * Each result is added onto the value already held in the output cell. execute uses the double or
 * float kernel that matches CRXGlobals.precision. Serialization writes the base count, the base
 * entries, dims and the kernel, and deserialize expects exactly that many entries. The full
 * constructor works only in DOUBLE precision, and initialize rejects running in place.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.tensor.util.ByteSizes;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

// z = x*K                     K matrix

public final class MatrixMultiply extends BaseLayerOp {

    /**
     * Kernel indexed [out channel][block row][block column][in channel]; floatValues has the same
     * layout and is filled only through deserialize in FLOAT mode.
     */
    public double[][][][] doubleValues;
    public float[][][][] floatValues;
    /**
     * Serves as both block size and stride: with dims 2x2, output cell (1,1) reads input rows 2..3
     * and columns 2..3.
     */
    public Offset dims;

    public MatrixMultiply() {

    }

    /**
     * The kernel is given only as doubles, so FLOAT precision is refused because floatValues would
     * remain null.
     */
    public MatrixMultiply(int[] inIndices, int[] outIndices, TensorAllocator data, double[][][][] K,
            Offset dims) {
        super(inIndices, outIndices, data);

        if (CRXGlobals.precision == CRXGlobals.Precision.FLOAT) {
            throw new IllegalStateException("Globals.minPrec == Globals.Precision.FLOAT");
        }

        doubleValues = K;
        this.dims = dims;
    }

    @Override
    public final void initialize() {
        super.initialize();

        // In place, writing output cell (y, x) would overwrite input cells that later blocks still
        // read.
        if (sameIndices) {
            throw new IllegalArgumentException("in place operation not allowed here");
        }
    }

    @Override
    public final void execute() {

        switch (CRXGlobals.precision) {
            case DOUBLE: {
                double[][][] outTensor = data.doubleTensors.get(outIndices[0]);
                double[][][] inTensor = data.doubleTensors.get(inIndices[0]);

                // The output extent drives the loops; the input needs at least dims.row*vEy rows
                // and dims.col*vEx columns, because indices are not checked and a smaller input
                // throws.
                int vEx = data.cols[outIndices[0]];
                int vEy = data.rows[outIndices[0]];

                int outChannels = data.channels[outIndices[0]];
                int channels = data.channels[inIndices[0]];

                int kEx = dims.col;
                int kEy = dims.row;

                double S;
                double[][][] K;
                double[][] outT_x, inT_x_dx, K_dx;
                double[] outT_xy, K_, inT_xy_dx;

                for (int y = 0; y < vEy; y++) {
                    outT_x = outTensor[y];
                    for (int x = 0; x < vEx; x++) {
                        outT_xy = outT_x[x];

                        for (int ch = 0; ch < outChannels; ch++) { // outChannels
                            // Starts from the existing output value, so the result is added to
                            // whatever the output already contains.
                            S = outT_xy[ch];
                            K = doubleValues[ch];

                            for (int s_y = 0; s_y < kEy; s_y++) {

                                K_dx = K[s_y];
                                // Input row for block row s_y: output row y starts its block at
                                // kEy*y.
                                inT_x_dx = inTensor[kEy * y + s_y];

                                for (int s_x = 0; s_x < kEx; s_x++) {

                                    K_ = K_dx[s_x];
                                    inT_xy_dx = inT_x_dx[kEx * x + s_x];

                                    for (int ch_ = 0; ch_ < channels; ch_++) {
                                        // Sums kernel times input over the input channels at this
                                        // block position.
                                        S = S + K_[ch_] * inT_xy_dx[ch_];
                                    }
                                }
                            }
                            outT_xy[ch] = S;
                        }
                    }
                }
            }
            break;

            // Mirrors the DOUBLE branch using float tensors and floatValues.
            case FLOAT: {
                float[][][] outTensor = data.floatTensors.get(outIndices[0]);
                float[][][] inTensor = data.floatTensors.get(inIndices[0]);

                int vEx = data.cols[outIndices[0]];
                int vEy = data.rows[outIndices[0]];

                int outChannels = data.channels[outIndices[0]];
                int channels = data.channels[inIndices[0]];

                int kEx = dims.col;
                int kEy = dims.row;

                float S;
                float[][][] K;
                float[][] outT_x, inT_x_dx, K_dx;
                float[] outT_xy, K_, inT_xy_dx;

                for (int y = 0; y < vEy; y++) {
                    outT_x = outTensor[y];
                    for (int x = 0; x < vEx; x++) {
                        outT_xy = outT_x[x];

                        for (int ch = 0; ch < outChannels; ch++) { // outChannels
                            S = outT_xy[ch];
                            K = floatValues[ch];

                            for (int s_y = 0; s_y < kEy; s_y++) {

                                K_dx = K[s_y];
                                inT_x_dx = inTensor[kEy * y + s_y];

                                for (int s_x = 0; s_x < kEx; s_x++) {

                                    K_ = K_dx[s_x];
                                    inT_xy_dx = inT_x_dx[kEx * x + s_x];

                                    for (int ch_ = 0; ch_ < channels; ch_++) {
                                        S = S + K_[ch_] * inT_xy_dx[ch_];
                                    }
                                }
                            }
                            outT_xy[ch] = S;
                        }
                    }
                }
            }
            break;

            default:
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
    public final int serialize(List<String> L) {

        List<String> content = new ArrayList<>();
        // The base entry count goes at index 0, followed by the base entries, dims and the kernel.
        content.add(0, Integer.toString(super.serialize(content)));
        content.add(dims.format());

        switch (CRXGlobals.precision) {
            case DOUBLE:
                content.add(TensorCodec.encodeDoubleTensor4(doubleValues));
                break;
            case FLOAT:
                content.add(TensorCodec.encodeFloatTensor4(floatValues));
                break;
            default:
                break;
        }

        L.addAll(content);

        // Returns base + 3 entries when the precision is DOUBLE or FLOAT.
        return content.size();
    }

    @Override
    public final void deserialize(List<String> S) {

        int super_length = Integer.parseInt(S.get(0));
        // The count, the base entries, dims and the kernel make base + 3 entries; any other size
        // throws.
        if (S.size() != super_length + 3) {
            throw new IllegalArgumentException();
        }
        // The base class gets only entries 1 through super_length.
        super.deserialize(S.subList(1, super_length + 1));

        dims = new Offset();
        dims.parse(S.get(super_length + 1));

        // Only the kernel matching the current precision is replaced.
        switch (CRXGlobals.precision) {
            case DOUBLE:
                doubleValues = TensorCodec.parseDoubleTensor4(S.get(super_length + 2));
                break;
            case FLOAT:
                floatValues = TensorCodec.parseFloatTensor4(S.get(super_length + 2));
                break;
            default:
                break;
        }
    }

    @Override
    public final Offset geometry() {
        return dims;
    }

    @Override
    public final int weightCount() {
        // Adds the ByteSizes figures for both kernel arrays.
        return ByteSizes.byteSizeDouble4(doubleValues) + ByteSizes.byteSizeFloat4(floatValues);
    }

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.ConvolutionLayerOp;
    }
}
