/*
 * Computes each output j as a sum over all inputs of block-times-weight products, followed by an
 * activation. The output cell at row y0, column x0 reads the input block of tileH rows and tileW
 * columns starting at row y0·tileH and column x0·tileW. Blocks therefore never overlap, and the
 * block is multiplied with weights.get(j).get(x) for every output channel. Flat indices are walked
 * by telescoping increments: each loop step cancels what an inner loop added and moves one place
 * in the next dimension. Filter offsets for each output are built on the first run and reused from
 * kernelOffsetCache.
 */
package de.seltarel.nn;

import de.seltarel.binding.DataInfo;
import de.seltarel.binding.NativeActivation.ActivationFunction;
import de.seltarel.math.util.Strides;

/**
 * 2D tiling operator. Each output is the optional bias plus the tile-wise products of all inputs with their weights,
 * followed by the activation function.
 */
public final class TiledLayer extends Action {

    static final int[] PERM_SWAP01 = new int[]{1, 0, 2};
    static final int[] PERM_4D = new int[]{2, 1, 0, 3};

    /**
     * Builds a one-element TensorVectorList whose single TensorVector holds only A.
     */
    public static TensorVectorList wrapInput(DataObject A) {
        TensorVectorList wrapped = new TensorVectorList();
        TensorVector vtv = new TensorVector();
        vtv.add(A);
        wrapped.add(vtv);
        return wrapped;
    }

    /**
     * These fields and the in* fields below keep the last shape read. A later run or toString
     * reuses them when a DataObject has a null shape or empty dims.
     */
    private int outRows = 0;
    private int outCols = 0;
    private int outChannels = 0;

    private int inRows = 0;
    private int inCols = 0;
    private int inChannels = 0;

    private int tileH;
    private int tileW;
    private int groups;
    private int dilation;
    private int padTop;
    private int padLeft;
    /**
     * The constructor sets this to the identity function; it is applied in place to each finished
     * output array.
     */
    private Activations.Function activation;

    public TensorVectorList weights;
    private TensorVector bias;

    public TiledLayer(int h, int w, int groups, int dilation, int padTop, int padLeft) {
        this(h, w, groups, dilation, padTop, padLeft, (byte) 0);
    }

    private TiledLayer(int h, int w, int groups, int dilation, int padTop, int padLeft, byte dummy) {
        this.tileH = h;
        this.tileW = w;
        this.bias = new TensorVector();
        this.groups = groups;
        this.dilation = dilation;
        this.padTop = padTop;
        this.padLeft = padLeft;

        this.weights = new TensorVectorList();
        this.activation = Activations.forId(ActivationFunction.IDENTITY.ordinal);
    }

    @Override
    public final void run() {
        
        // The input count must equal the size of the first weight vector. The output count must
        // equal the bias count only when a bias is present; an empty bias skips that check.
        if (inputs.size() != weights.get(0).size()
                || (!bias.items.isEmpty() && outputs.size() != bias.size())) {
            throw new IllegalArgumentException("exactly " + weights.get(0).size()
                    + " input arguments and " + weights.size()
                    + " output arguments required, got " + inputs.size()
                    + " and " + outputs.size());
        }

        // Holds one slot per output, filled lazily below; the outer array keeps the length from
        // the first run's output count.
        int[][] offs = kernelOffsetCache;
        if (offs == null) {
            offs = new int[outputs.size()][];
            kernelOffsetCache = offs;
        }

        /* offsets in output */
        for (int j = 0; j < outputs.size(); ++j) {
            DataObject output = outputs.get(j);
            if(output.type != DataInfo.Type.FLOAT_32.value) {
                throw new IllegalArgumentException("Float32 required for input and output");
            }
            if (output.data == null) {
                output.data = new float[output.size];
            }
            if (output.shape != null && output.shape.dims.length > 0) {
                outRows = output.shape.dims[0];
                outCols = output.shape.dims[1];
                outChannels = output.shape.dims[2];
            }

            int[] strides = Strides.inverseStrides(new int[]{outRows, outCols, outChannels}, PERM_SWAP01);

            // With these three steps, l0 equals x0·strides[1] + y0·strides[0] + i0·strides[2].
            // After outChannels steps of strides[2], outStride tops the row up to strides[0];
            // after outRows rows, outBlockSize tops it up to strides[1]. If strides were {2, 6, 1}
            // with 3 rows and 2 channels, both outStride and outBlockSize are 0.
            final int outBlockSize = strides[1] - strides[0] * outRows;
            final int outStride = strides[0] - strides[2] * outChannels;
            final int outStride2 = strides[2];

            final float[] b = (float[]) output.data;

            // Without a bias, b is not reset, so the sums add onto whatever the output array
            // already holds (zeros when just allocated).
            if (!bias.items.isEmpty()) {
                final float[] bias0 = (float[]) bias.get(j).data;
                // initialize output tile with bias
                for (int x0 = 0, l0 = 0; x0 < outCols; ++x0, l0 += outBlockSize) {
                    for (int y0 = 0; y0 < outRows; ++y0, l0 += outStride) {
                        for (int i0 = 0; i0 < outChannels; ++i0, l0 += outStride2) {
                            b[l0] = bias0[i0];
                        }
                    }
                }
            }

            int[] stride2 = offs[j];
            // Filter offsets are computed once per output and kept in kernelOffsetCache.
            if (stride2 == null) {

                /* stride in filter */
                int[] strideF = Strides.inverseStrides(new int[]{tileH, tileW, outChannels, inChannels}, PERM_4D);

                // Built from outChannels and from the inChannels value held in the field at this
                // point; the input loop below only updates that field afterwards.
                stride2 = new int[]{
                    // offset after the tile row loop
                    strideF[2] - strideF[1] * tileW,
                    // offset after the tile column loop
                    strideF[1] - strideF[0] * tileH,
                    // offset after the input channel loop
                    strideF[0] - strideF[3] * inChannels,
                    // stride for the input channel loop
                    strideF[3]
                };

                offs[j] = stride2;

            }
            final int filterYOffset = stride2[0];
            final int filterXOffset = stride2[1];
            final int filterInOffset = stride2[2];
            final int filterStride = stride2[3];

            for (int x = 0; x < inputs.size(); ++x) {

                DataObject input = inputs.get(x);
                
                if(input.type != DataInfo.Type.FLOAT_32.value) {
                    throw new IllegalArgumentException("Float32 required for input and output");
                }

                if (input.shape != null && input.shape.dims.length > 0) {
                    inRows = input.shape.dims[0];
                    inCols = input.shape.dims[1];
                    inChannels = input.shape.dims[2];
                }

                int[] strides3 = Strides.inverseStrides(new int[]{inRows, inCols, inChannels}, PERM_SWAP01);
                
                // These steps make k0 = x0·tileW·strides3[1] + y0·tileH·strides3[0] +
                // l1·strides3[1] + l2·strides3[0] + l3·strides3[2]. inChannelSkip cancels the
                // tileW column steps, so every output channel rereads the same block. With tileH 2
                // and tileW 3, output row 1, column 2 reads input rows 2 to 3 and columns 6 to 8.
                final int inColumnSkip = -strides3[0] * tileH * outRows + tileW * strides3[1];
                final int inRowSkip = tileH * strides3[0];
                final int inChannelSkip = -tileW * strides3[1];
                final int offXOutSkip = strides3[1] - strides3[0] * tileH;
                final int offChInSkip = strides3[0] - inChannels * strides3[2];
                final int offXInStride2 = strides3[2];

                final float[] a = (float[]) input.data;
                final float[] k = (float[]) weights.get(j).get(x).data;

                for (int x0 = 0, l0 = 0, k0 = 0; x0 < outCols; ++x0, l0 += outBlockSize, k0 += inColumnSkip) {
                    for (int y0 = 0; y0 < outRows; ++y0, l0 += outStride, k0 += inRowSkip) {
                        // f0 restarts at 0 for each cell and reaches i0·strideF[2] + l1·strideF[1]
                        // + l2·strideF[0] + l3·strideF[3], because each filter offset removes the
                        // inner loop's total before stepping the outer dimension.
                        for (int i0 = 0, f0 = 0; i0 < outChannels; ++i0, l0 += outStride2, f0 += filterYOffset, k0 += inChannelSkip) {
                            // Starting from b[l0] lets successive inputs add into the same cell.
                            float accum = b[l0];
                            for (int l1 = 0; l1 < tileW; ++l1, k0 += offXOutSkip, f0 += filterXOffset) {
                                for (int l2 = 0; l2 < tileH; ++l2, k0 += offChInSkip, f0 += filterInOffset) {
                                    for (int l3 = 0; l3 < inChannels; ++l3, f0 += filterStride, k0 += offXInStride2) {
                                        accum += k[f0] * a[k0];
                                    }
                                }
                            }
                            b[l0] = accum;
                        }
                    }
                }
            }

            // apply function
            activation.applyInPlace(b);

        }

    }

    @Override
    public final String toString() {

        // Reports the last seen shapes and the weight grid as inputs by outputs.
        return this.getOpName() + "\n"
                + "source " + inRows + "x" + inCols + "x" + inChannels
                + " (" + (inRows * inCols * inChannels) + ")\n"
                + "target " + outRows + "x" + outCols + "x" + outChannels
                + " (" + (outRows * outCols * outChannels) + ")\n"
                + "tile " + tileH + "x" + tileW + "\n"
                + "weight " + weights.get(0).size() + "x" + weights.size() + " bias " + bias.size() + "\n"
                + Activations.nameOf(activation.id);
    }
}
