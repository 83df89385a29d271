package de.seltarel.planet_ai.crx5.ops;

/**
 * An op that propagates by cell and lists its neighbour offsets as separate column and row arrays.
 */
public interface RecurrentOp extends
    Initializable,
    Propagator,
    TextSerializable,
    Visitor,
    HistoryHolder {

  /**
   * List of cell col distances wrt. neighbour (this op).
   *
   * @return col distances
   */
  int[] offsetX();

  /**
   * List of cell row distances wrt. neighbour (this op).
   *
   * @return row distances
   */
  int[] offsetY();

  OpRegistry.RecOpType recOpType();
}
