package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

public abstract class BaseCellOp extends Op implements CellOp {

  public BaseCellOp() {
  }

  public BaseCellOp(final int[] in,
      final int[] out,
      final TensorAllocator memory) {
    super(in, out, memory);
  }

  @Override
  public final OpRegistry.CellOpType getCellOpType() {
    // Every subclass simple name must match a CellOpType constant, or valueOf throws
    // IllegalArgumentException.
    return OpRegistry.CellOpType.valueOf(this.getClass().getSimpleName());
  }
}
