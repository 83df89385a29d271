package de.seltarel.nn;

import java.util.ArrayList;

/**
 * Sweeps over a 2D grid in one of four directions and runs the registered operators at every position.
 */
public final class Sweep2D extends Action {

    private final int direction;

    private final int startX;
    private final int startY;
    private final int c1;

    public final ArrayList<Action> recurrentOps = new ArrayList<>();
    public final ArrayList<Action> cellOps = new ArrayList<>();

    private Sweep2D(int direction, byte dummy) {
        this.direction = direction;
        startX = 0;
        startY = 0;
        c1 = 0;
    }

    public Sweep2D(int direction) {
        this(direction, (byte) 0);
    }

    @Override
    public final void run() {

        int dimX = this.startX;
        int dimY = this.startY;

        // Without an input shape the extents stay at the start values, which are always zero, so
        // no position is visited.
        Dimension dim1 = inputs.get(0).shape;
        if (dim1 != null) {
            if (!dim1.equals(outputs.get(0).shape)) {
                throw new IllegalArgumentException("input and output dimensions must be equal");
            }
            dimX = dim1.dims[0];
            dimY = dim1.dims[1];
        }

        // Direction 0 to 3: values below 2 sweep x upwards, others downwards; even values sweep y
        // upwards, odd ones downwards.
        final int i = direction < 2 ? 0 : dimX - 1;
        final int j = direction % 2 == 0 ? 0 : dimY - 1;
        final int l = direction < 2 ? dimX : -1;
        final int k = direction % 2 == 0 ? dimY : -1;
        final int m = direction < 2 ? 1 : -1;
        final int n = direction % 2 == 0 ? 1 : -1;

        for (int y = j; y != k; y += n) {
            for (int x = i; x != l; x += m) {
                // At each position every recurrent operator runs before any cell operator.
                for (Action op : recurrentOps) {
                    op.applyRecurrent(x, y);
                }
                for (Action op : cellOps) {
                    op.apply(x, y);
                }
            }
        }

        // Operators keep their offset tables in strideCache; clearing them makes the next run
        // rebuild them for the shapes it sees.
        for (Action op : recurrentOps) {
            op.strideCache = null;
        }
        for (Action op : cellOps) {
            op.strideCache = null;
        }
    }
}
