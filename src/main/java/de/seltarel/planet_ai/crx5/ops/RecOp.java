package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Recurrent operation holding an additional pair of recurrent index sets.
 */
public abstract class RecOp extends Op implements RecurrentOp {

    /**
     * Recurrent input indices.
     */
    public int[] recInIndices;
    /**
     * Recurrent output indices.
     */
    public int[] recOutIndices;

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
        // recInIndices and recOutIndices are not set by any constructor here, so both stay null
        // until assigned.
        return recInIndices;
    }

    @Override
    public final int[] offsetY() {
        return recOutIndices;
    }

    @Override
    public OpRegistry.RecOpType recOpType() {
        // The enum constant comes from the simple class name; a subclass whose name is no
        // RecOpType constant answers its own constant.
        return OpRegistry.RecOpType.valueOf(getClass().getSimpleName());
    }

}
