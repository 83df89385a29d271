/*
 * Holds the network spec and tensor allocator that concrete fused cell ops read, and setOp rejects
 * a spec whose op type names differ, element by element, from the subclass's opNames list.
 */
package de.seltarel.planet_ai.crx5.ops.cell;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.ops.NetworkStructure;

public abstract class AbstractCellOp implements CellOp {

    protected NetworkStructure op = null;
    protected TensorAllocator context = null;

    @Override
    public final void setOp (NetworkStructure op) {
        if (!this.opNames ().equals (op.opTypeNames ())) {
            throw new IllegalArgumentException ("ccc op signature mismatch");
        }

        this.op = op;
    }

    @Override
    public final void setData (TensorAllocator context) {
        this.context = context;
    }
}
