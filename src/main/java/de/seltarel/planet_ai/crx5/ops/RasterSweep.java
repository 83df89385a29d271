/*
 * Runs a layer's per-cell operations over the output grid row by row from top to bottom;
 * layerIndex 0 walks each row left to right, and any other value walks right to left. When
 * CellOpFactory is enabled and cccAlgorithm is set, that single object handles each cell after
 * loading its weights once. Otherwise each cell runs every recurrent op and then every cell op, in
 * array order. Because whole rows are finished one after another, checkHistory rejects recurrent
 * ops with any nonzero y offset, both on construction and after deserialize.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.ops.cell.CellOpFactory;

import java.util.List;

public final class RasterSweep extends LayerOp2 implements LayerOp, NetworkStructure {

    public RasterSweep() {

    }

    /**
     * cccAlgorithm is not set here, so this instance uses the recOps and cellOps path unless
     * something else assigns it.
     */
    public RasterSweep(int layerIndex, TensorAllocator data, RecurrentOp[] recOps, CellOp[] cellOps) {
        this.layerIndex = layerIndex;
        this.recOps = recOps;
        this.cellOps = cellOps;

        setData(data);

        // Fails fast on a recurrent op that looks along y.
        checkHistory();
    }

    @Override
    public final void execute() {

        int eX = data.cols[outIndices[0]];
        int eY = data.rows[outIndices[0]];

        // Example: eX 4 with layerIndex 1 gives x = 3, 2, 1, 0 and stops at -1; with layerIndex 0
        // it gives 0..3 and stops at 4.
        int x_init = -1;
        int y_init = 0;

        int x_done = -1;
        int y_done = eY;

        int dX = -1;
        int dY = +1;

        if (layerIndex == 0) {
            dX = +1;

            x_init = 0;
            x_done = eX;
        } else {
            dX = -1;

            x_init = eX - 1;
            x_done = -1;
        }

        int y = y_init;

        switch (CRXGlobals.precision) {
            case DOUBLE:
                if (CellOpFactory.enabled && cccAlgorithm != null) {
                    // Weights are loaded once per execute, before any cell is processed.
                    cccAlgorithm.loadWeights();

                    while (y < y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            cccAlgorithm.forwardDouble(x, y);
                            x += dX;
                        }
                        y += dY;
                    }
                } else {
                    while (y < y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            // At each cell the recurrent ops run first and the cell ops run after
                            // them.
                            for (RecurrentOp o : recOps) {
                                o.forwardDouble(x, y);
                            }

                            for (CellOp o : cellOps) {
                                o.forwardDouble(x, y);
                            }

                            x += dX;
                        }
                        y += dY;
                    }
                }
                break;

            case FLOAT:
                if (CellOpFactory.enabled && cccAlgorithm != null) {
                    cccAlgorithm.loadWeights();

                    while (y < y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            cccAlgorithm.forwardFloat(x, y);
                            x += dX;
                        }
                        y += dY;
                    }
                } else {
                    while (y < y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            for (RecurrentOp o : recOps) {
                                o.forwardFloat(x, y);
                            }

                            for (CellOp o : cellOps) {
                                o.forwardFloat(x, y);
                            }

                            x += dX;
                        }
                        y += dY;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void deserialize(List<String> S) {
        // The recurrent ops come from the serialized data, so the y-offset rule is checked again
        // here.
        super.deserialize(S);

        checkHistory();
    }

    // rows are swept one at a time, so recurrent history may only look along x
    private void checkHistory() {
        for (RecurrentOp recurrentOperation : recOps) {
            // Every y offset of every recurrent op must be 0; one nonzero value throws a
            // RuntimeException.
            int[] x = recurrentOperation.offsetY();

            for (int i : x) {
                if (i != 0) {
                    throw new RuntimeException("history must not contain y distances");
                }
            }
        }
    }

    @Override
    public final int getInCount() {
        // Returns -1 instead of a fixed input count; getOutCount does the same for outputs.
        return -1;
    }

    @Override
    public final int getOutCount() {
        return -1;
    }

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.HorScanLayerOp;
    }
}
