/*
 * Runs a layer's per-cell operations over the output grid in one of four corner-to-corner orders
 * chosen by layerIndex. Values below 2 walk columns left to right and higher values walk right to
 * left; even values walk rows top to bottom and odd values bottom to top. So 0 starts top-left, 1
 * bottom-left, 2 top-right and 3 bottom-right. Rows form the outer loop. Each cell goes to
 * cccAlgorithm when CellOpFactory is enabled and it is set; otherwise every recurrent op runs
 * first and then every cell op.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.ops.cell.CellOpFactory;

public final class WavefrontSweep extends LayerOp2 implements LayerOp, NetworkStructure {

    public WavefrontSweep() {

    }

    public WavefrontSweep(int layerIndex, TensorAllocator data, RecurrentOp[] recOps,
            CellOp[] cellOps) {
        this.layerIndex = layerIndex;
        this.recOps = recOps;
        this.cellOps = cellOps;

        setData(data);
    }

    @Override
    public final void execute() {

        int eX = data.cols[outIndices[0]];
        int eY = data.rows[outIndices[0]];

        // The -1 defaults are always replaced by the two branches below.
        int x_init = -1;
        int y_init = -1;

        int x_done = -1;
        int y_done = -1;

        int dX = -1;
        int dY = -1;

        // left to right
        if (layerIndex < 2) {
            x_init = 0;
            x_done = eX;

            dX = 1;
        }
        // right to left
        else {
            x_init = eX - 1;
            x_done = -1;

            dX = -1;
        }

        // top to buttom
        if (layerIndex % 2 == 0) {
            y_init = 0;
            y_done = eY;

            dY = 1;
        }
        // buttom to top
        else {
            y_init = eY - 1;
            // Example: eY 3 with an odd layerIndex gives y = 2, 1, 0 and stops at -1.
            y_done = -1;

            dY = -1;
        }

        // The loops test with != because the sweep can move in either direction along both axes.
        int y = y_init;

        switch (CRXGlobals.precision) {
            case DOUBLE:
                if (CellOpFactory.enabled && cccAlgorithm != null) {
                    // Weights are loaded once, before the sweep starts.
                    cccAlgorithm.loadWeights();

                    while (y != y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            cccAlgorithm.forwardDouble(x, y);
                            x += dX;
                        }
                        y += dY;
                    }
                } else {
                    while (y != y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            // Recurrent ops run before the cell ops at each cell, in array order.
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

                    while (y != y_done) {
                        int x = x_init;
                        while (x != x_done) {

                            cccAlgorithm.forwardFloat(x, y);
                            x += dX;
                        }
                        y += dY;
                    }
                } else {
                    // Same order as the DOUBLE branch, calling the float forward methods.
                    while (y != y_done) {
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
    public final int getInCount() {
        return -1;
    }

    @Override
    public final int getOutCount() {
        return -1;
    }

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.DiagScanLayerOp;
    }
}
