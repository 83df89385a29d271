package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Recurrent operation holding an additional pair of recurrent index sets.
 */
public abstract class RecOp extends Op implements RecurrentOp {

    /**
     * Column offsets of the neighbour cells.
     */
    public int[] colOffsets;
    /**
     * Row offsets of the neighbour cells.
     */
    public int[] rowOffsets;

    /**
     * Default no-arg constructor.
     */
    public RecOp() {
        super();
    }

    /**
     * Constructs a recurrent op with index sets and tensor allocator.
     *
     * @param inIdx input tensor indices
     * @param outIdx output tensor indices
     * @param data tensor allocator/pool
     */
    public RecOp(int[] inIdx, int[] outIdx, TensorAllocator data) {
        super(inIdx, outIdx, data);
    }

    @Override
    public final int[] offsetX() {
        // colOffsets and rowOffsets are not set by any constructor here, so both stay null
        // until assigned.
        return colOffsets;
    }

    @Override
    public final int[] offsetY() {
        return rowOffsets;
    }

    @Override
    public OpRegistry.RecOpType recOpType() {
        // The enum constant comes from the simple class name; a subclass whose name is no
        // RecOpType constant answers its own constant.
        return OpRegistry.RecOpType.valueOf(getClass().getSimpleName());
    }

}
