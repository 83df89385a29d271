/*
 * Contract for a fused op that is matched to a spec by its opNames list, bound with setOp, and
 * cloned for each use with copy.
 */
package de.seltarel.planet_ai.crx5.ops.cell;

import de.seltarel.planet_ai.crx5.ops.Initializable;
import de.seltarel.planet_ai.crx5.ops.NetworkStructure;
import de.seltarel.planet_ai.crx5.ops.Propagator;
import de.seltarel.planet_ai.crx5.ops.Visitor;

import java.util.List;

public interface CellOp extends Initializable, Propagator, Visitor {
    void setOp (NetworkStructure op);
    CellOp copy();
    List<String> opNames();
    void loadWeights();
}
