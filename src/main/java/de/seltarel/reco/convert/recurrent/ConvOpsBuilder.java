/*
 * Wires one source layer to one input slot of a target layer inside a ConvertContext by building a
 * two-step op list. Each method appends a new entry to the network state's nonzeros list and adds
 * a Copy from the source layer's output index into that entry. It then adds a MatrixMultiply
 * (addConvOps) or a Convolution (addConvOverlapOps) from that entry into the target's input index.
 * The new entry's index is the key under which the subsample, the source and the target are
 * recorded, and the op list is stored under the (source, target, inSlot) triple or the (source,
 * target) pair, as addTriple chooses.
 */
package de.seltarel.reco.convert.recurrent;

import com.belmezo.misc.util.Babbler;
import com.belmezo.misc.util.Tuples;
import de.seltarel.planet_ai.crx5.geom.Coordinate;
import de.seltarel.planet_ai.crx5.geom.Extent;
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.ops.Convolution;
import de.seltarel.planet_ai.crx5.ops.MatrixMultiply;
import de.seltarel.planet_ai.crx5.ops.Copy;
import de.seltarel.planet_ai.crx5.ops.LayerOp;

import java.util.ArrayList;
import java.util.List;

public final class ConvOpsBuilder {

    public static void addConvOps(final int sourceLayerIndex, final int targetLayerIndex, final int inSlot,
                                  final double[][][][] coeffs, final Offset subsample, final boolean addTriple, final ConvertContext ctx) {

        // Both layer indices must already have entries in layerIndexData, and inSlot must be a
        // valid position in the target's inIndices.
        final LayerIndexData sourceLayerInfo = ctx.layerIndexData.get(sourceLayerIndex);
        final LayerIndexData targetLayerInfo = ctx.layerIndexData.get(targetLayerIndex);

        Babbler.babble(" (convolutional: " + sourceLayerInfo.outIndex
                                          + " -> " + targetLayerInfo.inIndices[inSlot]
                                          + " subsample:" + subsample + ")");

        final List<LayerOp> ops = new ArrayList<>();

        // The size is read before the add below, so it equals the position the new entry lands at;
        // with 7 entries present, the copy slot is 7.
        final int copyTargetIndex = ctx.network.state.nonzeros.size();

        {
            final Index indicesTarget = new Index();
            // The new entry takes the source output entry's value, so the copy slot is described
            // the same way as the slot it copies.
            indicesTarget.value = ctx.network.state.nonzeros.get(sourceLayerInfo.outIndex).value;
            ctx.network.state.nonzeros.add(indicesTarget);
        }
        ctx.subsampleByLayer.put(copyTargetIndex, subsample);

        final int[] sources = {sourceLayerInfo.outIndex};
        final int[] targets = {copyTargetIndex};
        final Copy nextOp = new Copy(sources, targets, ctx.network.state);
        // The Copy goes first in the list because the multiply reads the copy slot, not the
        // source's output slot.
        ops.add(nextOp);

        final int matMulSource = copyTargetIndex;
        final int[] matMulTarget = {targetLayerInfo.inIndices[inSlot]};
        final MatrixMultiply convOp = new MatrixMultiply(new int[]{matMulSource}, matMulTarget, ctx.network.state,
                                                   coeffs, subsample);
        ops.add(convOp);

        ctx.sourceLayerByOp.put(copyTargetIndex, sourceLayerInfo.outIndex);
        ctx.targetLayerByOp.put(copyTargetIndex, targetLayerInfo.inIndices[inSlot]);
        if (addTriple) {
            ctx.tripleOps.put(Tuples.triple(sourceLayerIndex, targetLayerIndex, inSlot), ops);
        } else {
            // Map.put replaces any list already stored under the same pair, so a second call for
            // the same two layers with another inSlot keeps only the latest ops in pairOps.
            ctx.pairOps.put(Tuples.pair(sourceLayerIndex, targetLayerIndex), ops);
        }
    }

    /**
     * Same wiring as addConvOps, but uses Convolution, which also takes the tile extent and
     * start coordinate.
     */
    public static void addConvOverlapOps(final int sourceLayerIndex, final int targetLayerIndex, final int inSlot,
                    final double[][][][] coeffs, final Offset subsample, final Extent extent, final Coordinate start, final boolean addTriple,
                    final ConvertContext ctx) {

        final LayerIndexData sourceLayerInfo = ctx.layerIndexData.get(sourceLayerIndex);
        final LayerIndexData targetLayerInfo = ctx.layerIndexData.get(targetLayerIndex);

        Babbler.babble(" (convolutional overlap: " + sourceLayerInfo.outIndex
                        + " -> " + targetLayerInfo.inIndices[inSlot]
                        + " subsample (yx):" + subsample + " tile (yx):" + extent + ")");

        final List<LayerOp> ops = new ArrayList<>();

        final int copyTargetIndex = ctx.network.state.nonzeros.size();

        {
            final Index indicesTarget = new Index();
            indicesTarget.value = ctx.network.state.nonzeros.get(sourceLayerInfo.outIndex).value;
            ctx.network.state.nonzeros.add(indicesTarget);
        }
        ctx.subsampleByLayer.put(copyTargetIndex, subsample);

        final int[] sources = {sourceLayerInfo.outIndex};
        final int[] targets = {copyTargetIndex};
        final Copy nextOp = new Copy(sources, targets, ctx.network.state);
        ops.add(nextOp);

        final int matMulSource = copyTargetIndex;
        final int[] matMulTarget = {targetLayerInfo.inIndices[inSlot]};
        final Convolution convOp = new Convolution(new int[]{matMulSource}, matMulTarget,
                        ctx.network.state, coeffs, subsample, extent, start);
        ops.add(convOp);

        ctx.sourceLayerByOp.put(copyTargetIndex, sourceLayerInfo.outIndex);
        ctx.targetLayerByOp.put(copyTargetIndex, targetLayerInfo.inIndices[inSlot]);
        if (addTriple) {
            ctx.tripleOps.put(Tuples.triple(sourceLayerIndex, targetLayerIndex, inSlot), ops);
        } else {
            ctx.pairOps.put(Tuples.pair(sourceLayerIndex, targetLayerIndex), ops);
        }
    }
}
