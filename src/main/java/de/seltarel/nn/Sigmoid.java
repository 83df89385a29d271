package de.seltarel.nn;

/**
 * Sigmoid function for calculation of Sigmoid float[] data.
 *
 */
public final class Sigmoid {
    
    /**
     * Calculate the sigmoid function output of {@code f}.
     *
     * @param f input data
     * @return calculated output
     */
    public static float sigmoid(final float f) {
        // Computes 1 / (1 + e^-f). For example, f = 0 gives 0.5.
        return 1.0F / ((float) Math.exp(-f) + 1.0F);
    }
}
