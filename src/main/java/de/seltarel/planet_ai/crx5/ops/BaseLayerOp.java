package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.geom.Offset;

public abstract class BaseLayerOp extends Op implements LayerOp {

  public BaseLayerOp() {
  }

  public BaseLayerOp(final int[] in,
      final int[] out,
      final TensorAllocator memory) {
    super(in, out, memory);
  }

  @Override
  public final OpRegistry.LayerOpType layerOpType() {
    // Every subclass simple name must match a LayerOpType constant, or valueOf throws
    // IllegalArgumentException.
    return OpRegistry.LayerOpType.valueOf(this.getClass().getSimpleName());
  }

  /**
   * null means geometry calculation is unsupported. Subclasses override this to provide it.
   */
  @Override
  public Offset geometry() {
    return null;
  }
}
