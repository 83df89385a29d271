package de.seltarel.nn;

import java.util.ArrayList;

/**
 * Sweeps over a 2D grid row by row, along x forwards or backwards, and runs the registered operators at every
 * position.
 */
public final class Sweep extends Action {

    public final ArrayList<Action> recurrentOps = new ArrayList<>();
    public final ArrayList<Action> cellOps = new ArrayList<>();
    int axis;

    public Sweep(int dimension) {
        this.axis = dimension;
    }

    @Override
    public final void run() {

        DataObject input = inputs.get(0);

        // The input shape must be set, since its extents are read before the comparison.
        Dimension dim = input.shape;
        int dimX = dim.dims[0];
        int dimY = dim.dims[1];
        if (!dim.equals(outputs.get(0).shape)) {
            throw new IllegalArgumentException("input and output dimensions must be equal");
        }

        // Axis 0 sweeps x upwards and any other value downwards; y always runs upwards.
        final int i = axis == 0 ? 0 : dimX - 1;
        final int l = axis == 0 ? dimX : -1;
        final int m = axis == 0 ? 1 : -1;

        for (int y = 0; y < dimY; ++y) {
            for (int x = i; x != l; x += m) {
                // At each position the recurrent list gets applyRecurrent before the cell list gets
                // apply.
                for (Action op : recurrentOps) {
                    op.applyRecurrent(x, y);
                }
                for (Action op : cellOps) {
                    op.apply(x, y);
                }
            }
        }

        // Clearing the cached offset tables makes the next run rebuild them.
        for (Action op : recurrentOps) {
            op.strideCache = null;
        }
        for (Action op : cellOps) {
            op.strideCache = null;
        }
    }
}
