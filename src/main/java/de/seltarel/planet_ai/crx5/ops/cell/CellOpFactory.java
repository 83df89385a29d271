/*
 * Maps each supported op-name sequence to a prototype fused op and builds configured copies from
 * it. The static block fills the registry once, keyed by each prototype's name list. create copies
 * the prototype, then binds the allocator and the spec.
 */
package de.seltarel.planet_ai.crx5.ops.cell;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.ops.NetworkStructure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CellOpFactory {

    public static boolean enabled = false;
    private static final Map<List<String>, CellOp> registry = new HashMap<> ();

    static {
        {
        CellOp op = new MixedCellOpSmall ();
            CellOpFactory.registry.put (op.opNames (), op);
        }
        {
            CellOp op = new MixedCellOpLarge ();
            CellOpFactory.registry.put (op.opNames (), op);
        }
    }

    public static boolean supports (final NetworkStructure spec) {
        return CellOpFactory.registry.containsKey (spec.opTypeNames ());
    }

    public static CellOp create (final NetworkStructure spec, final TensorAllocator ctx) {
        // Call supports first: for a spec with no registered name list, get returns null and copy
        // throws NullPointerException.
        final CellOp op = CellOpFactory.registry.get (spec.opTypeNames ()).copy ();
        op.setData (ctx);
        op.setOp (spec);
        return op;
    }
}
