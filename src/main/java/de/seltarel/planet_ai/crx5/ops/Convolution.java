/*
 * Computes a strided, padded 2D convolution from one input tensor into a separate output tensor,
 * adding each result onto the value already held in the output cell. The kernel is indexed [output
 * channel][window row][window column][input channel]. execute uses the double or float arrays that
 * match CRXGlobals.precision. serialize and deserialize write and read the base entries, step,
 * window, padding and kernel in that fixed order. The full constructor works only in DOUBLE
 * precision, and initialize rejects an operation whose input and output indices are the same.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.geom.Coordinate;
import de.seltarel.planet_ai.crx5.geom.Extent;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.tensor.util.ByteSizes;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

public final class Convolution extends BaseLayerOp {

    // Kernel !
    public double[][][][] doubleValues;
    /**
     * Kernel used in FLOAT mode; the full constructor leaves it null, and deserialize fills it
     * when the precision is FLOAT.
     */
    public float[][][][] floatValues;
    /**
     * In execute, step is the step between neighbouring output cells in input coordinates, while
     * window gives the window extent.
     */
    public Offset step;
    public Extent window;
    /**
     * Added to the scaled output position, so a negative value moves the window before the first
     * input row or column; positions that fall outside the input are skipped, which acts like zero
     * padding.
     */
    public Coordinate padding;

    /**
     * Leaves every field null, so deserialize has to run before execute, serialize or geometry.
     */
    public Convolution() {
    }

    public Convolution(int[] in_indices, int[] out_indices, TensorAllocator data, double[][][][] K, Offset step, Extent window, Coordinate padding) {
        super(in_indices, out_indices, data);

        // The kernel arrives only as doubles, so in FLOAT mode floatValues would stay null and
        // execute would fail on it.
        if (CRXGlobals.precision == CRXGlobals.Precision.FLOAT) {
            throw new IllegalStateException("Globals.minPrec == Globals.Precision.FLOAT");
        }

        this.doubleValues = K;
        this.step = step;
        this.window = window;
        this.padding = padding;
    }

    @Override
    public final void initialize() {
        super.initialize();

        // Overlapping windows read input cells near an output cell after that cell has been
        // written, so sharing one tensor would corrupt later results.
        if (sameIndices) {
            throw new IllegalArgumentException("in place operation not allowed here");
        }
    }

    /**
     * The input row is step.row*v_y + padding.row + s_y. With step.row 2, padding.row -1 and
     * window.row 3, output row 0 reads rows -1..1 (row -1 skipped) and output row 1 reads rows
     * 1..3.
     */
    @Override
    public final void execute() {

        switch (CRXGlobals.precision) {
            case DOUBLE: {
                // The loops follow the output extent; the input extent only shows up as the array
                // lengths used in the bounds checks.
                double[][][] outTensor = data.doubleTensors.get(outIndices[0]);
                double[][][] inTensor = data.doubleTensors.get(inIndices[0]);

                final int vEx = data.cols[outIndices[0]];
                final int vEy = data.rows[outIndices[0]];

                final int outChannels = data.channels[outIndices[0]];
                final int inputChannels = data.channels[inIndices[0]];

                final int eX = step.col;
                final int eY = step.row;

                final int s_eX = window.col;
                final int s_eY = window.row;

                final int p_eX = padding.col;
                final int p_eY = padding.row;

                for (int v_y = 0; v_y < vEy; v_y++) {
                    double[][] outT_x = outTensor[v_y];

                    for (int v_x = 0; v_x < vEx; v_x++) {
                        double[] outT_xy = outT_x[v_x];

                        for (int out_ch = 0; out_ch < outChannels; out_ch++) {

                            // The sum starts from the current output value, so calling execute
                            // twice without resetting the output adds the convolution twice.
                            double S = outT_xy[out_ch];
                            double[][][] K = doubleValues[out_ch];

                            for (int s_y = 0; s_y < s_eY; s_y++) {

                                // Example: step.row 1, padding.row -1, window.row 3, v_y 0 gives
                                // in_y -1, 0, 1.
                                int in_y = (eY * v_y) + p_eY + s_y;

                                // dont leave the buffer limits
                                if (in_y < 0 || in_y >= inTensor.length) {
                                    // A row outside the input contributes nothing; the rest of the
                                    // window is still summed.
                                    continue;
                                }

                                double[][] K_dx = K[s_y];
                                double[][] inT_x_dx = inTensor[in_y];

                                for (int s_x = 0; s_x < s_eX; s_x++) {

                                    // Columns use the same formula as rows: with step.col 2 and
                                    // padding.col 0, v_x 3 reads columns 6 up to 6 + window.col -
                                    // 1.
                                    int in_x = (eX * v_x) + p_eX + s_x;

                                    // dont leave the buffer limits
                                    if (in_x < 0 || in_x >= inT_x_dx.length) {
                                        continue;
                                    }

                                    double[] K_ = K_dx[s_x];
                                    double[] inT_xy_dx = inT_x_dx[in_x];

                                    for (int ch_ = 0; ch_ < inputChannels; ch_++) {

                                        // Dot product over the input channels for one window
                                        // position, added to the running sum.
                                        S = (K_[ch_] * inT_xy_dx[ch_]) + S;
                                    }
                                }

                            }

                            outT_xy[out_ch] = S;
                        }
                    }
                }
            }
            break;

            // Same algorithm as the DOUBLE branch, using float tensors and floatValues.
            case FLOAT: {
                float[][][] outTensor = data.floatTensors.get(outIndices[0]);
                float[][][] inTensor = data.floatTensors.get(inIndices[0]);

                final int vEx = data.cols[outIndices[0]];
                final int vEy = data.rows[outIndices[0]];

                final int outChannels = data.channels[outIndices[0]];
                final int inputChannels = data.channels[inIndices[0]];

                final int eX = step.col;
                final int eY = step.row;

                final int s_eX = window.col;
                final int s_eY = window.row;

                final int p_eX = padding.col;
                final int p_eY = padding.row;

                for (int v_y = 0; v_y < vEy; v_y++) {
                    float[][] outT_x = outTensor[v_y];

                    for (int v_x = 0; v_x < vEx; v_x++) {
                        float[] outT_xy = outT_x[v_x];

                        for (int out_ch = 0; out_ch < outChannels; out_ch++) {

                            float S = outT_xy[out_ch];
                            float[][][] K = floatValues[out_ch];

                            for (int s_y = 0; s_y < s_eY; s_y++) {

                                int in_y = (eY * v_y) + p_eY + s_y;

                                // dont leave the buffer limits
                                if (in_y < 0 || in_y >= inTensor.length) {
                                    continue;
                                }

                                float[][] K_dx = K[s_y];
                                float[][] inT_x_dx = inTensor[in_y];

                                for (int s_x = 0; s_x < s_eX; s_x++) {

                                    int in_x = (eX * v_x) + p_eX + s_x;

                                    // dont leave the buffer limits
                                    if (in_x < 0 || in_x >= inT_x_dx.length) {
                                        continue;
                                    }

                                    float[] K_ = K_dx[s_x];
                                    float[] inT_xy_dx = inT_x_dx[in_x];

                                    for (int ch_ = 0; ch_ < inputChannels; ch_++) {

                                        S = (K_[ch_] * inT_xy_dx[ch_]) + S;
                                    }
                                }

                            }

                            outT_xy[out_ch] = S;
                        }
                    }
                }
            }
            break;

            // Any other precision leaves the output untouched.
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

    // serialize and de-serialize
    @Override
    public final int serialize(List<String> L) {

        // super.serialize appends the base entries to content and returns how many it added.
        List<String> content = new ArrayList<>();
        // Index 0 receives the base entry count, giving the layout count, base entries, step,
        // window, padding, kernel.
        content.add(0, Integer.toString(super.serialize(content)));
        // Step, window and padding follow the base entries in the same order deserialize reads
        // them.
        content.add(step.format());
        content.add(window.format());
        content.add(padding.format());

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

        // Entries are collected separately first so that the count can go in front before
        // everything is appended to L; with 3 base entries, 8 entries are appended and 8 is
        // returned.
        L.addAll(content);

        return content.size();
    }

    @Override
    public final void deserialize(List<String> S) {

        // Layout check: the count, the base entries, step, window, padding and the kernel make
        // base + 5 entries, so any other size throws.
        int super_length = Integer.parseInt(S.get(0));
        if (S.size() != super_length + 5) {
            throw new IllegalArgumentException();
        }
        // The base class receives only its own entries, entries 1 through super_length.
        super.deserialize(S.subList(1, super_length + 1));

        step = new Offset();
        step.parse(S.get(super_length + 1));

        window = new Extent();
        window.parse(S.get(super_length + 2));

        padding = new Coordinate();
        padding.parse(S.get(super_length + 3));

        // Only the kernel array for the current precision is replaced; the other keeps its old
        // value.
        switch (CRXGlobals.precision) {
            case DOUBLE:
                doubleValues = TensorCodec.parseDoubleTensor4(S.get(super_length + 4));
                break;
            case FLOAT:
                floatValues = TensorCodec.parseFloatTensor4(S.get(super_length + 4));
                break;
            default:
                break;
        }
    }

    @Override
    public final Offset geometry() {
        // Reports step, the output step, as the geometry.
        return step;
    }

    @Override
    public final int weightCount() {
        // Adds the ByteSizes figures for the double kernel and the float kernel.
        return ByteSizes.byteSizeDouble4(doubleValues) + ByteSizes.byteSizeFloat4(floatValues);
    }

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.ConvolutionOverlapLayerOp;
    }
}
