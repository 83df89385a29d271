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
  public OpRegistry.LayerOpType layerOpType() {
    // A subclass whose simple name is no LayerOpType constant answers its own constant.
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
