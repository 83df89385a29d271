package de.seltarel.ocrtech.normalization.shape;

import java.io.Serializable;

/**
 * Class for tangens hyperbolicus based scaling on vectors.
 *
 */
public class TanHVecScaler implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TanHScalingLUT lookupTable;

    public TanHVecScaler(final int targetSize, final int maxSize) {
        lookupTable = new TanHScalingLUT(targetSize, maxSize);
    }

    public int getTargetSize() {
        return lookupTable.getTargetSize();
    }

    /**
     * scale vector.
     *
     * @param data input vector
     * @param direction position of interest (beginning or end)
     * @return scaled vector
     */
    double[] scale(final double[] data, final TanHScalingLUT.ScalingDirection direction) {
        // Cells start at 0 and keep the maximum. Inputs longer than the table fall back to the
        // last target index.
        final double[] result = new double[lookupTable.getTargetSize()];
        switch (direction) {
            case POSITIVE:
                double val;
                int idx;
                for (int i = 0; i < data.length; i++) {
                    idx = lookupTable.lookup(i);
                    val = result[idx];
                    result[idx] = Math.max(val, data[i]);
                }
                break;
            case NEGATIVE:
                final int endIdx = lookupTable.getTargetSize() - 1;
                for (int i = 0; i < data.length; i++) {
                    // The last input maps to the last target index, mirroring the positive case.
                    idx = endIdx - lookupTable.lookup(data.length - i - 1);
                    result[idx] = Math.max(result[idx], data[i]);
                }
                break;
        }
        return result;
    }

    /**
     * create lookup table for scaling.
     *
     * @param size table size
     * @param direction position of interest - beginning or end
     * @return lookup table for scaling source array to target using scale() method.
     */
    int[] createLUT(final int size, final TanHScalingLUT.ScalingDirection direction) {
        return lookupTable.createLUT(size, direction);
    }

    @Override
    public String toString() {
        return "TanHVecScaler{" +
                "lookupTable=" + lookupTable +
                '}';
    }

    /**
     * Returns the lookup table's cached array itself, not a copy.
     */
    public int[] getBackLUT() {
        return lookupTable.getBackLUT();
    }
}
