package de.seltarel.planet_ai.crx5.ops;

public interface Propagator {

  /**
   * Implementations treat the first argument as the column and the second as the row.
   */
  void forward(int channel, int row);

  void backward(int channel, int row);

  int weightCount();
}
