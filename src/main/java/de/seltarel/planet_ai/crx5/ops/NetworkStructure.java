package de.seltarel.planet_ai.crx5.ops;

import java.util.List;

/**
 * Describes a built network: op type names used for serialization, its tensor indices, and its
 * recurrent and cell ops.
 */
public interface NetworkStructure {

  // ------------- Serialization methods ---------------------------------------------------------------------------

  List<String> opTypeNames();

  // ------------ Model -------------------------------------------------------------------------------------------

  int[] tensorIndices();

  RecurrentOp[] recOps();

  CellOp[] cellOps();
}
