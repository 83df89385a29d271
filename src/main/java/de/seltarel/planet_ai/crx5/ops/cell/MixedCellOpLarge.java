/*
 * Runs a fixed chain of seven recurrent ops and eleven cell ops as one fused step for one grid
 * cell at a time, in the order OP_NAMES lists them. initialize must run after setData and setOp,
 * because it reads index arrays, channel counts, offsets, gains and block layouts from the spec.
 * loadWeights then resolves those indices into the allocator's tensors for the current precision.
 * forwardDouble or forwardFloat then calls the static kernel of each op class with the cached
 * arrays. Both setup methods read CRXGlobals.precision, so it must hold the same value at both
 * calls and match the forward method used.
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

public final class MixedCellOpLarge extends AbstractCellOp {

    /**
     * Seven recurrent op names come first, then eleven cell op names, so cell op i sits at
     * position 7 + i; for example, cell 9 is entry 16, AddCellOp. AbstractCellOp.setOp compares a
     * spec's name list with this one element by element.
     */
    public static final List<String> OP_NAMES = Arrays.asList (
            "OmniWeightRecOp", "OmniWeightRecOp", "OmniWeightRecOp", "OmniWeightRecOp", "OmniWeightRecOp",
            "OmniHistRecOp", "OmniHistRecOp",
            "ActFunctTanHCellOp",
            "ActFunctFermiCellOp", "ActFunctFermiCellOp", "ActFunctFermiCellOp", "ActFunctFermiCellOp",
            "ConvexCombinationBlockCellOp", "ConvexCombinationBlockCellOp",
            "MultBlockCellOp", "MultBlockCellOp",
            "AddCellOp", "ActFunctTanHCellOp"
    );

    /**
     * Fields sized 7 are indexed by recurrent op, the gain arrays sized 5 by weighted recurrent op
     * only, and fields sized 11 by cell op.
     */
    private final int[][] inIdx = new int[7][];
    private final int[][] outIdx = new int[7][];
    private final int[] inSize = new int[7];
    private final int[] outSize = new int[7];
    private final double[][][][] gainsD = new double[5][][][];
    private final float[][][][] gainsF = new float[5][][][];
    private final int[][] colOffsets = new int[7][];
    private final int[][] rowOffsets = new int[7][];

    /**
     * initialize sets cellSizes and cellIndices only for the lerp slots 5 and 6, the multiply
     * slots 7 and 8 and the add slot 9; the other entries stay 0 and null.
     */
    private final int[][] cellInIdx = new int[11][];
    private final int[][] cellOutIdx = new int[11][];
    private final int[] cellSizes = new int[11];
    private final int[][][] cellIndices = new int[11][][];

    /**
     * loadWeights resolves these tensor arrays, and only the D or F set matching precision is
     * filled.
     */
    private final double[][][][] inD = new double[7][][][];
    private final double[][][][] outD = new double[7][][][];
    private final float[][][][] inF = new float[7][][][];
    private final float[][][][] outF = new float[7][][][];
    private final int[] cols = new int[7];
    private final int[] rows = new int[7];

    /**
     * Activation ops use actIn and actOut, and lerp ops read three inputs from lerpA, lerpB and
     * lerpC. The multiply ops and the add op at slot 9 keep their first input in multIn and their
     * second input in multOut. All of them write into actOut.
     */
    private final double[][][][] actInD = new double[11][][][];
    private final double[][][][] actOutD = new double[11][][][];
    private final double[][][][] lerpADouble = new double[11][][][];
    private final double[][][][] lerpBDouble = new double[11][][][];
    private final double[][][][] lerpCDouble = new double[11][][][];
    private final double[][][][] multInD = new double[11][][][];
    private final double[][][][] multOutD = new double[11][][][];
    private final float[][][][] actInF = new float[11][][][];
    private final float[][][][] actOutF = new float[11][][][];
    private final float[][][][] lerpAFloat = new float[11][][][];
    private final float[][][][] lerpBFloat = new float[11][][][];
    private final float[][][][] lerpCFloat = new float[11][][][];
    private final float[][][][] multInF = new float[11][][][];
    private final float[][][][] multOutF = new float[11][][][];

    @Override
    public final void initialize () {
        // The spec must list its ops in OP_NAMES order so the casts below find the expected
        // classes; a different class at a slot throws ClassCastException.
        final RecurrentOp[] rec = this.op.recOps ();
        for (int i = 0; i < 7; i++) {
            final RecurrentOp o = rec[i];
            final int[] in = o.getInIndices ();
            final int[] out = o.getOutIndices ();

            this.inIdx[i] = in;
            this.outIdx[i] = out;
            // Channel counts come only from the first input index and the first output index;
            // loadWeights takes cols and rows from the output tensor.
            this.inSize[i] = this.context.channels[in[0]];
            this.outSize[i] = this.context.channels[out[0]];
            this.colOffsets[i] = o.offsetX ();
            this.rowOffsets[i] = o.offsetY ();
            if (i < 5) {
                //only the weighted ops carry weights, the last two have none
                switch (CRXGlobals.precision) {
                    case DOUBLE -> this.gainsD[i] = ((ConvolutionLayerOp) o).doubleWeights;

                    case FLOAT -> this.gainsF[i] = ((ConvolutionLayerOp) o).floatWeights;
                }
            }
        }
        final de.seltarel.planet_ai.crx5.ops.CellOp[] cell = this.op.cellOps ();
        for (int i = 0; i < 11; i++) {
            final de.seltarel.planet_ai.crx5.ops.CellOp o = cell[i];
            final int[] in = o.getInIndices ();
            final int[] out = o.getOutIndices ();

            this.cellInIdx[i] = in;
            this.cellOutIdx[i] = out;
        }
        // Slots 5 and 6 are the two ConvexCombinationBlockCellOp entries, whose block layouts are
        // read here through LerpGatherOp.
        for (int i = 5; i < 7; i++) {
            final LerpGatherOp o = (LerpGatherOp) cell[i];

            this.cellSizes[i] = o.blockSize;
            this.cellIndices[i] = o.blockIndex;
        }
        for (int i = 7; i < 9; i++) {
            final MultBlockCellOp o = (MultBlockCellOp) cell[i];

            this.cellSizes[i] = o.blockSize;
            this.cellIndices[i] = o.blockIndex;
        }
        {
            // The add op has no block layout, so its size is the channel count of its output
            // tensor.
            final AddCellOp o = (AddCellOp) cell[9];
            final int[] out = o.getOutIndices ();

            this.cellSizes[9] = this.context.channels[out[0]];
        }
    }

    /**
     * Must run after initialize, since it turns the index arrays cached there into tensor
     * references. The references are cached, so later changes to the allocator's lists are not
     * seen until this method runs again.
     */
    @Override
    public final void loadWeights () {
        {
            switch (CRXGlobals.precision) {
                case DOUBLE -> {
                    for (int i = 0; i < 7; i++) {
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
                    for (int i = 0; i < 7; i++) {
                        final int[] in = this.inIdx[i];
                        final int[] out = this.outIdx[i];

                        this.inF[i] = this.context.floatTensors.get (in[0]);
                        this.outF[i] = this.context.floatTensors.get (out[0]);
                        this.cols[i] = this.context.cols[out[0]];
                        this.rows[i] = this.context.rows[out[0]];
                    }
                }
            }
        }
        switch (CRXGlobals.precision) {
            case DOUBLE -> {
                for (int i = 0; i < 11; i++) {
                    final int[] in = this.cellInIdx[i];
                    final int[] out = this.cellOutIdx[i];

                    // Every cell op gets its output tensor, but only the activation slots 0 to 4
                    // and 10 read their input through actIn.
                    this.actOutD[i] = this.context.doubleTensors.get (out[0]);
                    //avoid unnecessary lookups
                    if (i < 5 || i == 10) {
                        this.actInD[i] = this.context.doubleTensors.get (in[0]);
                    }
                }
                for (int i = 5; i < 7; i++) {
                    final int[] in = this.cellInIdx[i];

                    this.lerpADouble[i] = this.context.doubleTensors.get (in[0]);
                    this.lerpBDouble[i] = this.context.doubleTensors.get (in[1]);
                    this.lerpCDouble[i] = this.context.doubleTensors.get (in[2]);
                }
                // The bound 10 includes slot 9, so the add op's two inputs land in multInD[9] and
                // multOutD[9], and both of them hold inputs.
                for (int i = 7; i < 10; i++) {
                    final int[] in = this.cellInIdx[i];

                    this.multInD[i] = this.context.doubleTensors.get (in[0]);
                    this.multOutD[i] = this.context.doubleTensors.get (in[1]);
                }
            }
            case FLOAT -> {
                for (int i = 0; i < 11; i++) {
                    final int[] in = this.cellInIdx[i];
                    final int[] out = this.cellOutIdx[i];

                    this.actOutF[i] = this.context.floatTensors.get (out[0]);
                    //avoid unnecessary lookups
                    if (i < 5 || i == 10) {
                        this.actInF[i] = this.context.floatTensors.get (in[0]);
                    }
                }
                for (int i = 5; i < 7; i++) {
                    final int[] in = this.cellInIdx[i];

                    this.lerpAFloat[i] = this.context.floatTensors.get (in[0]);
                    this.lerpBFloat[i] = this.context.floatTensors.get (in[1]);
                    this.lerpCFloat[i] = this.context.floatTensors.get (in[2]);
                }
                for (int i = 7; i < 10; i++) {
                    final int[] in = this.cellInIdx[i];

                    this.multInF[i] = this.context.floatTensors.get (in[0]);
                    this.multOutF[i] = this.context.floatTensors.get (in[1]);
                }
            }
        }
    }

    /**
     * Returns a fresh, unbound instance, so create never binds the registry prototype itself. The
     * caller must set data and op, then run initialize and loadWeights.
     */
    @Override
    public final CellOp copy () {
        return new MixedCellOpLarge ();
    }

    @Override
    public final List<String> opNames () {
        return MixedCellOpLarge.OP_NAMES;
    }

    /**
     * Runs every step for one cell position with the cached arrays, so initialize and loadWeights
     * must have run with precision DOUBLE. The steps follow OP_NAMES order, which matters wherever
     * the spec wires an earlier step's output into a later step's input.
     */
    @Override
    public final void forwardDouble (final int col, final int row) {
        for (int i = 0; i < 5; i++) {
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
        // The two history ops get no gains and no output channel count, only the input channel
        // count.
        for (int i = 5; i < 7; i++) {
            ConvolutionOverlapLayerOp.accumulateOverlap (
                    col, row,
                    this.inD[i], this.outD[i],
                    this.cols[i], this.rows[i],
                    this.inSize[i],
                    this.colOffsets[i], this.rowOffsets[i]
            );
        }

        // Cell 0 is the first tanh, and cells 1 to 4 are the Fermi activations.
        TanHActivationCellOp.applyTanH (col, row, this.actInD[0], this.actOutD[0]);
        for (int i = 1; i < 5; i++) {
            FermiActivationCellOp.applyFermi (col, row, this.actInD[i], this.actOutD[i]);
        }
        for (int i = 5; i < 7; i++) {
            LerpGatherOp.interpolate (
                    col, row,
                    this.lerpADouble[i], this.lerpBDouble[i], this.lerpCDouble[i],
                    this.actOutD[i],
                    this.cellSizes[i], this.cellIndices[i]
            );
        }

        for (int i = 7; i < 9; i++) {
            MultBlockCellOp.multiplyBlock (
                    col, row,
                    this.multInD[i], this.multOutD[i], this.actOutD[i],
                    this.cellSizes[i], this.cellIndices[i]
            );
        }
        // Slot 9 passes its two inputs from the multiply arrays and its output channel count as
        // the size.
        AddCellOp.addInto (col, row, this.multInD[9], this.multOutD[9], this.actOutD[9], this.cellSizes[9]);

        TanHActivationCellOp.applyTanH (col, row, this.actInD[10], this.actOutD[10]);
    }

    /**
     * Same sequence as forwardDouble but on the float arrays, which are filled only when precision is
     * FLOAT.
     */
    @Override
    public final void forwardFloat (final int col, final int row) {
        for (int i = 0; i < 5; i++) {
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
        for (int i = 5; i < 7; i++) {
            ConvolutionOverlapLayerOp.accumulateOverlap (
                    col, row,
                    this.inF[i], this.outF[i],
                    this.cols[i], this.rows[i],
                    this.inSize[i],
                    this.colOffsets[i], this.rowOffsets[i]
            );
        }

        // The slots match forwardDouble: activations at 0 to 4 and 10, lerp at 5 and 6, multiply
        // at 7 and 8, and add at 9.
        TanHActivationCellOp.applyTanH (col, row, this.actInF[0], this.actOutF[0]);
        for (int i = 1; i < 5; i++) {
            FermiActivationCellOp.applyFermi (col, row, this.actInF[i], this.actOutF[i]);
        }

        for (int i = 5; i < 7; i++) {
            LerpGatherOp.interpolate (
                    col, row,
                    this.lerpAFloat[i], this.lerpBFloat[i], this.lerpCFloat[i],
                    this.actOutF[i],
                    this.cellSizes[i], this.cellIndices[i]
            );
        }

        for (int i = 7; i < 9; i++) {
            MultBlockCellOp.multiplyBlock (
                    col, row,
                    this.multInF[i], this.multOutF[i], this.actOutF[i],
                    this.cellSizes[i], this.cellIndices[i]
            );
        }
        AddCellOp.addInto (col, row, this.multInF[9], this.multOutF[9], this.actOutF[9], this.cellSizes[9]);

        TanHActivationCellOp.applyTanH (col, row, this.actInF[10], this.actOutF[10]);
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
