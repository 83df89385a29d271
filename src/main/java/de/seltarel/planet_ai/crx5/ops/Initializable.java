package de.seltarel.planet_ai.crx5.ops;

/**
 * Interface to trigger layer activities that need to be evaluated once the
 * network is complete.
 * The objects implementing this interface can trigger some set-up function after the network
 * structure is completed.
 */
public interface Initializable {
  /**
   * BlockMappedCellOp builds its channel lookup table here from the final channel counts.
   */
  void initialize();
}
