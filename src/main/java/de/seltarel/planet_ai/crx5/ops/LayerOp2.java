/*
 * Groups recurrent and cell sub-ops into one layer, forwarding the tensor allocator and
 * initialization to each of them and summing their weight sizes. serialize writes a nested,
 * length-prefixed token record, and deserialize reads it back, building each sub-op from its type
 * name. recOps and cellOps start as null, so they must be assigned, for example by deserialize,
 * before tensorIndices, setData, initialize, serialize, toString or weightCount is called.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.math.util.VectorUtil;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.ops.cell.CellOpFactory;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for layer-level ops built from sub-ops.
 * <p>
 * Layer ops may contain one or more sub-ops:
 * <ul>
 *   <li>a sequence of {@link RecurrentOp} instances ({@link #recOps()})</li>
 *   <li>a sequence of {@link CellOp} instances ({@link #cellOps()})</li>
 * </ul>
 */
public abstract class LayerOp2 extends Op implements LayerOp, NetworkStructure {

    /**
     * Layer index, stored with the serialized op.
     */
    public int           layerIndex     = 0;
    /**
     * Recurrent sub-ops of this layer.
     */
    public RecurrentOp[] recOps         = null;
    /**
     * Cell sub-ops of this layer.
     */
    public CellOp[]      cellOps        = null;
    /**
     * Optional instantiated CCC-algorithm implementation for this layer.
     */
    public de.seltarel.planet_ai.crx5.ops.cell.CellOp cccAlgorithm = null;

    /**
     * {@inheritDoc}
     * <p>
     * Computes the union of all per-op index sets (inputs/outputs) for this layer's sub-ops.
     */
    @Override
    public final int[] tensorIndices() {
        HistoryHolder[] subOps = new HistoryHolder[recOps.length + cellOps.length];
        System.arraycopy(recOps, 0, subOps, 0, recOps.length);
        System.arraycopy(cellOps, 0, subOps, recOps.length, cellOps.length);
        // Each sub-op takes two slots, inputs then outputs, with recurrent ops first; 2 recurrent
        // and 3 cell ops give 10 index arrays for the union.
        int[][] inOut = new int[subOps.length * 2][];
        int i = 0;
        for (HistoryHolder subOp : subOps) {
            inOut[i++] = subOp.getInIndices();
            inOut[i++] = subOp.getOutIndices();
        }

        return VectorUtil.sortedUnion(inOut);
    }

    /**
     * Assigns the tensor allocator and propagates it to all sub-ops.
     *
     * @param data tensor allocator/pool
     */
    @Override
    public final void setData(TensorAllocator data) {
        super.setData(data);

        // The sub-ops get the same allocator instance as the layer, so they all read and write one
        // tensor pool.
        for (RecurrentOp recurrentOp : recOps) {
            recurrentOp.setData(data);
        }
        for (CellOp cellOp : cellOps) {
            cellOp.setData(data);
        }
    }

    /**
     * Initializes all sub-ops.
     * <p>
     * If the layer ops are supported by the {@link CellOpFactory}, this method also instantiates
     * a CCC-algorithm implementation and initializes it.
     *
     * @throws RuntimeException if CCC instantiation fails
     */
    @Override
    public final void initialize() {

        for (RecurrentOp o : recOps) {
            o.initialize();
        }
        for (CellOp c : cellOps) {
            c.initialize();
        }

        // The factory is consulted only after every sub-op has been initialized, and it receives
        // this layer together with its sub-ops. A supported layer that yields null throws, while
        // an unsupported one leaves cccAlgorithm as it was.
        if (CellOpFactory.supports(this)) {
            this.cccAlgorithm = CellOpFactory.create(this, data);
            if (cccAlgorithm == null) {
                throw new RuntimeException("ccc-algorithm error");
            }
            this.cccAlgorithm.initialize();
        }
    }

    @Override
    public final List<String> opTypeNames() {
        // Holds one type name per sub-op, recurrent ops first.
        List<String> ret = new ArrayList<>();
        for (RecurrentOp recurrentOp : recOps) {
            ret.add(recurrentOp.recOpType().name());
        }
        for (CellOp cellOp : cellOps) {
            ret.add(cellOp.getCellOpType().name());
        }
        return ret;
    }

    @Override
    public final RecurrentOp[] recOps() {
        return recOps;
    }

    @Override
    public final CellOp[] cellOps() {
        return cellOps;
    }

    @Override
    public final int serialize(List<String> data) {

        List<String> subData = new ArrayList<>();
        int n = super.serialize(subData);
        // The record reads [n, base tokens..., layerIndex, recCount, then for each rec op its type
        // name, token count and tokens, then cellCount with the same triple for each cell op].
        subData.add(0, Integer.toString(n));

        subData.add(Integer.toString(layerIndex));

        subData.add(Integer.toString(recOps.length));
        for (RecurrentOp recOp : recOps) {
            List<String> subData2 = new ArrayList<>();
            subData.add(recOp.recOpType().name());
            n = recOp.serialize(subData2);
            // Each sub-op's token count comes before its tokens so that deserialize can slice
            // exactly that run out of the flat list.
            subData.add(Integer.toString(n));
            subData.addAll(subData2);
        }

        subData.add(Integer.toString(cellOps.length));
        for (CellOp cellOp : cellOps) {
            List<String> subData2 = new ArrayList<>();
            subData.add(cellOp.getCellOpType().name());
            n = cellOp.serialize(subData2);
            subData.add(Integer.toString(n));
            subData.addAll(subData2);
        }

        data.addAll(subData);

        // Returns the total number of tokens added; with no sub-ops and two base tokens it is 1 +
        // 2 + 1 + 1 + 1 = 6.
        return subData.size();
    }

    @Override
    public void deserialize(List<String> data) {
        int n;
        int idx = 0;
        int argLen;

        n = Integer.parseInt(data.get(idx++));
        // Reading follows the serialize order exactly, and idx always points at the next unread
        // token.
        super.deserialize(data.subList(idx, idx + n));
        idx += n;

        this.layerIndex = Integer.parseInt(data.get(idx++));

        int numRecOps = Integer.parseInt(data.get(idx++));
        recOps = new RecurrentOp[numRecOps];
        for (int i = 0; i < numRecOps; i++) {
            // valueOf throws IllegalArgumentException for a name with no enum constant, and the
            // default branch throws for a known constant that has no class mapped here.
            OpRegistry.RecOpType recOpType = OpRegistry.RecOpType.valueOf(data.get(idx++));
            RecurrentOp recOp;
            switch (recOpType) {
                case OmniHistRecOp -> recOp = new ConvolutionOverlapLayerOp();
                case OmniWeightRecOp -> recOp = new ConvolutionLayerOp();

                default -> throw new IllegalArgumentException();
            }
            argLen = Integer.parseInt(data.get(idx++));
            // Each sub-op sees only a view of its own argLen tokens, so its deserialize reads from
            // index 0.
            recOp.deserialize(data.subList(idx, idx + argLen));
            idx += argLen;
            recOps[i] = recOp;
        }

        int numCellOps = Integer.parseInt(data.get(idx++));
        cellOps = new CellOp[numCellOps];
        for (int i = 0; i < numCellOps; i++) {
            OpRegistry.CellOpType cellOpType = OpRegistry.CellOpType.valueOf(data.get(idx++));
            CellOp cellOp;
            switch (cellOpType) {
                // Several serialized names map to classes with different names; for example,
                // ConvexCombinationCellOp builds a LerpDenseOp, so each name and its class must
                // stay paired here.
                case ActFunctFermiCellOp -> cellOp = new FermiActivationCellOp();
                case ActFunctTanHCellOp -> cellOp = new TanHActivationCellOp();
                case AddCellOp -> cellOp = new AddCellOp();
                case ConvexCombinationCellOp -> cellOp = new LerpDenseOp();
                case ConvexCombinationBlockCellOp -> cellOp = new LerpGatherOp();
                case MultCellOp -> cellOp = new MultCellOp();
                case MultBlockCellOp -> cellOp = new MultBlockCellOp();

                default -> throw new IllegalArgumentException();
            }
            argLen = Integer.parseInt(data.get(idx++));
            cellOp.deserialize(data.subList(idx, idx + argLen));
            idx += argLen;
            this.cellOps[i] = cellOp;
        }

    }

    @Override
    public OpRegistry.LayerOpType layerOpType() {
        // The constant is looked up by simple class name; subclasses whose name differs answer
        // their own constant.
        return OpRegistry.LayerOpType.valueOf(getClass().getSimpleName());
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append(super.toString()).append("\n");

        str.append(" rec ops:").append(recOps.length).append("\n");
        int i = 0;
        for (RecurrentOp recOp : recOps) {
            str.append("  ").append(i++).append(" ").append(recOp).append("\n");
        }

        str.append(" cell ops:").append(cellOps.length).append("\n");
        i = 0;
        for (CellOp cellOp : cellOps) {
            str.append("  ").append(i++).append(" ").append(cellOp).append("\n");
        }

        // Each sub-op is listed with its position, and trailing newlines are removed from the
        // result.
        return TensorCodec.stripTrailingNewlines(str.toString());
    }

    @Override
    public final Offset geometry() {
        // No geometry is reported at layer level, so callers receive null.
        return null;
    }

    @Override
    public final int weightCount() {
        // Sums the sub-ops' sizes in bytes; cccAlgorithm is not included.
        int n = 0;
        for (RecurrentOp recOp : recOps) {
            n += recOp.weightCount();
        }
        for (CellOp cellOp : cellOps) {
            n += cellOp.weightCount();
        }
        return n;
    }
}
