package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.crx5.geom.Offset;

public interface LayerOp extends
    Initializable,
    TextSerializable,
    Visitor,
    HistoryHolder {

  /**
   * BaseLayerOp derives this from the simple class name of the implementation.
   */
  OpRegistry.LayerOpType layerOpType();

  /**
   * @return null if calculating the geometry is not supported
   */
  Offset geometry();

  String describe();

  int weightCount();

  /**
   * Computes the content of the out-tensors of this LayerOp.
   */
  void execute();
}
