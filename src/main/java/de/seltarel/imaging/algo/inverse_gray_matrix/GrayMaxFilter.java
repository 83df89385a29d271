/*
 * Runs GrayMorphology.maxFilter over a gray matrix iterations times in a row, each pass taking the
 * previous pass's result, through one shared instance. transform stores the result back into the
 * holder and returns that same holder, while apply returns the result matrix.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

import de.seltarel.math.util.MatrixUtil;
import de.seltarel.transform.base.AbstractTransform;
import de.seltarel.transform.base.MatrixHolder;

public final class GrayMaxFilter extends AbstractTransform {

    private static final GrayMaxFilter INSTANCE = new GrayMaxFilter();

    public static GrayMaxFilter getInstance() {
        return INSTANCE;
    }

    private int iterations = 1;

    @Override
    public final MatrixHolder transform(final MatrixHolder imp) {
        // When the inherited enabled flag is off or iterations is not positive, the holder comes
        // back with its matrix untouched.
        if (enabled && iterations > 0) {
            double[][] m = MatrixUtil.copyMatrix(imp.getMatrix());
            for (int i = 0; i < iterations; i++) {
                m = GrayMorphology.maxFilter(m);
            }
            imp.setMatrix(m);
        }
        return imp;
    }

    @Override
    public final double[][] apply(final double[][] m) {
        if (!enabled) {
            return m;
        }
        // Unlike transform there is no iterations > 0 test here, so zero iterations return the
        // copyMatrix result.
        double[][] m2 = MatrixUtil.copyMatrix(m);
        for (int i = 0; i < iterations; i++) {
            m2 = GrayMorphology.maxFilter(m2);
        }
        return m2;
    }

}
