package de.seltarel.planet_ai.crx5.ops;

/**
 * Per-cell forward step in double or float precision, plus weight count.
 */
public interface Propagator {

  void forwardDouble(int col, int row);

  void forwardFloat(int col, int row);

  int weightCount();
}
