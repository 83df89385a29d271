package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Lets an implementer be handed the tensor allocator it works on.
 */
public interface Visitor {

    public void setData(TensorAllocator data);
}
