/*
 * Runs a fixed chain of five recurrent ops and nine cell ops as one fused step for one grid cell
 * at a time, in OP_NAMES order. It has the same shape as MixedCellOpLarge but with one history op
 * and one lerp op. initialize must follow setData and setOp, and it caches indices, channel
 * counts, offsets, gains and block layouts from the spec. loadWeights resolves those indices into
 * tensors, and the forward methods pass them to each op class's static kernel.
 * CRXGlobals.precision must be the same at both setup calls and must match the forward method
 * used.
 */
package de.seltarel.planet_ai.crx5.ops.cell;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.crx5.ops.AddCellOp;
import de.seltarel.planet_ai.crx5.ops.ConvolutionLayerOp;
import de.seltarel.planet_ai.crx5.ops.ConvolutionOverlapLayerOp;
import de.seltarel.planet_ai.crx5.ops.FermiActivationCellOp;
import de.seltarel.planet_ai.crx5.ops.LerpGatherOp;
import de.seltarel.planet_ai.crx5.ops.MultBlockCellOp;
import de.seltarel.planet_ai.crx5.ops.RecurrentOp;
import de.seltarel.planet_ai.crx5.ops.TanHActivationCellOp;
import de.seltarel.planet_ai.tensor.util.ByteSizes;

import java.util.Arrays;
import java.util.List;

public final class MixedCellOpSmall extends AbstractCellOp {

    /**
     * Five recurrent op names come first, then nine cell op names, so cell op i sits at position 5
     * + i; for example, cell 7 is entry 12, AddCellOp.
     */
    public static final List<String> OP_NAMES = Arrays.asList (
            "OmniWeightRecOp", "OmniWeightRecOp", "OmniWeightRecOp", "OmniWeightRecOp", "OmniHistRecOp",
            "ActFunctTanHCellOp",
            "ActFunctFermiCellOp", "ActFunctFermiCellOp", "ActFunctFermiCellOp",
            "ConvexCombinationBlockCellOp",
            "MultBlockCellOp", "MultBlockCellOp",
            "AddCellOp", "ActFunctTanHCellOp"
    );

    /**
     * Fields sized 5 are indexed by recurrent op, the gain arrays sized 4 by weighted recurrent
     * op, and fields sized 9 by cell op.
     */
    private final int[][] inIdx = new int[5][];
    private final int[][] outIdx = new int[5][];
    private final int[] inSize = new int[5];
    private final int[] outSize = new int[5];
    private final double[][][][] gainsD = new double[4][][][];
    private final float[][][][] gainsF = new float[4][][][];
    private final int[][] colOffsets = new int[5][];
    private final int[][] rowOffsets = new int[5][];

    private final int[][] cellInIdx = new int[9][];
    private final int[][] cellOutIdx = new int[9][];
    /**
     * initialize sets cellSizes and cellIndices only for the lerp slot 4, the multiply slots 5 and
     * 6 and the add slot 7; the other entries stay 0 and null.
     */
    private final int[] cellSizes = new int[9];
    private final int[][][] cellIndices = new int[9][][];

    private final double[][][][] inD = new double[5][][][];
    private final double[][][][] outD = new double[5][][][];
    private final float[][][][] inF = new float[5][][][];
    private final float[][][][] outF = new float[5][][][];
    private final int[] cols = new int[5];
    private final int[] rows = new int[5];

    private final double[][][][] actInD = new double[9][][][];
    private final double[][][][] actOutD = new double[9][][][];
    /**
     * There is only one lerp op, so its three input tensors are plain fields rather than per-slot
     * arrays, and they stay null until loadWeights runs for the matching precision.
     */
    private double[][][] lerpADouble = null;
    private double[][][] lerpBDouble = null;
    private double[][][] lerpCDouble = null;
    /**
     * The multiply ops and the add op at slot 7 keep their first input in multIn and their second
     * input in multOut, and their results go to actOut.
     */
    private final double[][][][] multInD = new double[9][][][];
    private final double[][][][] multOutD = new double[9][][][];
    private final float[][][][] actInF = new float[9][][][];
    private final float[][][][] actOutF = new float[9][][][];
    private float[][][] lerpAFloat = null;
    private float[][][] lerpBFloat = null;
    private float[][][] lerpCFloat = null;
    private final float[][][][] multInF = new float[9][][][];
    private final float[][][][] multOutF = new float[9][][][];

    @Override
    public final List<String> opNames () {
        return MixedCellOpSmall.OP_NAMES;
    }

    /**
     * Returns a fresh, unbound instance, so create never binds the registry prototype itself. The
     * caller must set data and op, then run initialize and loadWeights.
     */
    @Override
    public final CellOp copy () {
        return new MixedCellOpSmall ();
    }

    @Override
    public final void initialize () {
        // The spec must list its ops in OP_NAMES order so the casts find the expected classes; a
        // different class at a slot throws ClassCastException.
        final RecurrentOp[] rec = this.op.recOps ();
        for (int i = 0; i < 5; i++) {
            final RecurrentOp o = rec[i];
            final int[] in = o.getInIndices ();
            final int[] out = o.getOutIndices ();

            this.inIdx[i] = in;
            this.outIdx[i] = out;
            // Channel counts come only from the first input index and the first output index.
            this.inSize[i] = this.context.channels[in[0]];
            this.outSize[i] = this.context.channels[out[0]];
            this.colOffsets[i] = o.offsetX ();
            this.rowOffsets[i] = o.offsetY ();
            if (i < 4) {
                //only the weighted ops carry weights, the last one has none
                switch (CRXGlobals.precision) {
                    case DOUBLE -> this.gainsD[i] = ((ConvolutionLayerOp) o).doubleWeights;

                    case FLOAT -> this.gainsF[i] = ((ConvolutionLayerOp) o).floatWeights;
                }
            }
        }
        final de.seltarel.planet_ai.crx5.ops.CellOp[] cell = this.op.cellOps ();
        for (int i = 0; i < 9; i++) {
            final de.seltarel.planet_ai.crx5.ops.CellOp o = cell[i];
            final int[] in = o.getInIndices ();
            final int[] out = o.getOutIndices ();

            this.cellInIdx[i] = in;
            this.cellOutIdx[i] = out;
        }
        {
            // Slot 4 is the ConvexCombinationBlockCellOp entry, whose block layout is read through
            // LerpGatherOp.
            final LerpGatherOp o = (LerpGatherOp) cell[4];

            this.cellSizes[4] = o.blockSize;
            this.cellIndices[4] = o.blockIndex;
        }
        for (int i = 5; i < 7; i++) {
            final MultBlockCellOp o = (MultBlockCellOp) cell[i];

            this.cellSizes[i] = o.blockSize;
            this.cellIndices[i] = o.blockIndex;
        }
        {
            // The add op's size is the channel count of its output tensor.
            final AddCellOp o = (AddCellOp) cell[7];
            final int[] out = o.getOutIndices ();

            this.cellSizes[7] = this.context.channels[out[0]];
        }
    }

    /**
     * Must run after initialize, since it turns the cached index arrays into tensor references.
     * The references are cached, so later changes to the allocator's lists are not seen until this
     * method runs again.
     */
    @Override
    public final void loadWeights () {
        switch (CRXGlobals.precision) {
            case DOUBLE -> {
                for (int i = 0; i < 5; i++) {
                    final int[] in = this.inIdx[i];
                    final int[] out = this.outIdx[i];

                    this.inD[i] = this.context.doubleTensors.get (in[0]);
                    this.outD[i] = this.context.doubleTensors.get (out[0]);
                    // The grid width and height come from each recurrent op's output tensor.
                    this.cols[i] = this.context.cols[out[0]];
                    this.rows[i] = this.context.rows[out[0]];
                }
            }
            case FLOAT -> {
                for (int i = 0; i < 5; i++) {
                    final int[] in = this.inIdx[i];
                    final int[] out = this.outIdx[i];

                    this.inF[i] = this.context.floatTensors.get (in[0]);
                    this.outF[i] = this.context.floatTensors.get (out[0]);
                    this.cols[i] = this.context.cols[out[0]];
                    this.rows[i] = this.context.rows[out[0]];
                }
            }
        }

        switch (CRXGlobals.precision) {
            case DOUBLE -> {
                for (int i = 0; i < 9; i++) {
                    final int[] in = this.cellInIdx[i];
                    final int[] out = this.cellOutIdx[i];

                    this.actOutD[i] = this.context.doubleTensors.get (out[0]);
                    // Only the activation slots 0 to 3 and 8 read their input through actIn; the
                    // other slots use the lerp and multiply fields.
                    if (i < 4 || i == 8) {
                        this.actInD[i] = this.context.doubleTensors.get (in[0]);
                    }
                }
                {
                    final int[] in = this.cellInIdx[4];

                    this.lerpADouble = this.context.doubleTensors.get (in[0]);
                    this.lerpBDouble = this.context.doubleTensors.get (in[1]);
                    this.lerpCDouble = this.context.doubleTensors.get (in[2]);
                }
                // The bound 8 includes slot 7, so the add op's two inputs land in multInD[7] and
                // multOutD[7].
                for (int i = 5; i < 8; i++) {
                    final int[] in = this.cellInIdx[i];

                    this.multInD[i] = this.context.doubleTensors.get (in[0]);
                    this.multOutD[i] = this.context.doubleTensors.get (in[1]);
                }
            }
            case FLOAT -> {
                for (int i = 0; i < 9; i++) {
                    final int[] in = this.cellInIdx[i];
                    final int[] out = this.cellOutIdx[i];

                    this.actOutF[i] = this.context.floatTensors.get (out[0]);
                    if (i < 4 || i == 8) {
                        this.actInF[i] = this.context.floatTensors.get (in[0]);
                    }
                }
                {
                    final int[] in = this.cellInIdx[4];

                    this.lerpAFloat = this.context.floatTensors.get (in[0]);
                    this.lerpBFloat = this.context.floatTensors.get (in[1]);
                    this.lerpCFloat = this.context.floatTensors.get (in[2]);
                }
                for (int i = 5; i < 8; i++) {
                    final int[] in = this.cellInIdx[i];

                    this.multInF[i] = this.context.floatTensors.get (in[0]);
                    this.multOutF[i] = this.context.floatTensors.get (in[1]);
                }
            }
        }
    }

    /**
     * Runs every step for one cell position with the cached arrays, so initialize and loadWeights
     * must have run with precision DOUBLE. The steps follow OP_NAMES order, which matters wherever
     * the spec wires an earlier step's output into a later step's input.
     */
    @Override
    public final void forwardDouble (final int col, final int row) {
        for (int i = 0; i < 4; i++) {
            ConvolutionLayerOp.accumulateWeighted (
                    col, row,
                    this.inD[i], this.outD[i],
                    this.cols[i], this.rows[i],
                    this.outSize[i], this.inSize[i],
                    this.gainsD[i],
                    this.colOffsets[i],
                    this.rowOffsets[i]
            );
        }
        // Recurrent op 4, the history op, gets no gains and no output channel count.
        ConvolutionOverlapLayerOp.accumulateOverlap (
                col, row,
                this.inD[4], this.outD[4],
                this.cols[4], this.rows[4],
                this.inSize[4],
                this.colOffsets[4], this.rowOffsets[4]
        );

        // Cell 0 is the first tanh, cells 1 to 3 are the Fermi activations, and cell 8 is the
        // final tanh.
        TanHActivationCellOp.applyTanH (col, row, this.actInD[0], this.actOutD[0]);
        for (int i = 1; i < 4; i++) {
            FermiActivationCellOp.applyFermi (col, row, this.actInD[i], this.actOutD[i]);
        }
        LerpGatherOp.interpolate (
                col, row,
                this.lerpADouble, this.lerpBDouble, this.lerpCDouble,
                this.actOutD[4],
                this.cellSizes[4], this.cellIndices[4]
        );

        for (int i = 5; i < 7; i++) {
            MultBlockCellOp.multiplyBlock (
                    col, row,
                    this.multInD[i], this.multOutD[i], this.actOutD[i],
                    this.cellSizes[i], this.cellIndices[i]
            );
        }
        // Slot 7 passes its two inputs from the multiply arrays and its output channel count as
        // the size.
        AddCellOp.addInto (col, row, this.multInD[7], this.multOutD[7], this.actOutD[7], this.cellSizes[7]);

        TanHActivationCellOp.applyTanH (col, row, this.actInD[8], this.actOutD[8]);
    }

    /**
     * Same sequence as forwardDouble but on the float arrays, which are filled only when precision is
     * FLOAT.
     */
    @Override
    public final void forwardFloat (final int col, final int row) {
        for (int i = 0; i < 4; i++) {
            ConvolutionLayerOp.accumulateWeighted (
                    col, row,
                    this.inF[i], this.outF[i],
                    this.cols[i], this.rows[i],
                    this.outSize[i], this.inSize[i],
                    this.gainsF[i],
                    this.colOffsets[i],
                    this.rowOffsets[i]
            );
        }
        ConvolutionOverlapLayerOp.accumulateOverlap (
                col, row,
                this.inF[4], this.outF[4],
                this.cols[4], this.rows[4],
                this.inSize[4],
                this.colOffsets[4], this.rowOffsets[4]
        );

        // The slots match forwardDouble: activations at 0 to 3 and 8, lerp at 4, multiply at 5 and
        // 6, and add at 7.
        TanHActivationCellOp.applyTanH (col, row, this.actInF[0], this.actOutF[0]);
        for (int i = 1; i < 4; i++) {
            FermiActivationCellOp.applyFermi (col, row, this.actInF[i], this.actOutF[i]);
        }

        LerpGatherOp.interpolate (
                col, row,
                this.lerpAFloat, this.lerpBFloat, this.lerpCFloat,
                this.actOutF[4],
                this.cellSizes[4], this.cellIndices[4]
        );

        for (int i = 5; i < 7; i++) {
            MultBlockCellOp.multiplyBlock (
                    col, row,
                    this.multInF[i], this.multOutF[i], this.actOutF[i],
                    this.cellSizes[i], this.cellIndices[i]
            );
        }
        AddCellOp.addInto (col, row, this.multInF[7], this.multOutF[7], this.actOutF[7], this.cellSizes[7]);

        TanHActivationCellOp.applyTanH (col, row, this.actInF[8], this.actOutF[8]);
    }

    /**
     * Sums the sizes that ByteSizes reports for both gain arrays; initialize fills only the one
     * matching precision and leaves the other's entries null.
     */
    @Override
    public final int weightCount () {
        return ByteSizes.byteSizeDouble4 (this.gainsD) + ByteSizes.byteSizeFloat4 (this.gainsF);
    }
}
