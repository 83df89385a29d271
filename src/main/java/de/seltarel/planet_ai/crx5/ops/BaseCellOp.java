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
  public OpRegistry.CellOpType getCellOpType() {
    // A subclass whose simple name is no CellOpType constant answers its own constant.
    return OpRegistry.CellOpType.valueOf(this.getClass().getSimpleName());
  }
}
