/*
 * Shifts v by a uniform offset drawn from the caller's Random. The double version yields values in
 * [v - jitter, v + jitter).
 */
package de.seltarel.math.util;

import java.util.Random;

public final class RandomJitter
{
    public static double randomDouble(double v, double jitter, Random rngSource)
    {
        return v - jitter + 2 * jitter * rngSource.nextDouble();
    }

    public static float randomFloat(float v, float jitter, Random rngSource)
    {
        return v - jitter + 2 * jitter * rngSource.nextFloat();
    }

    public static int randomInt(int v, int jitter, Random rngSource)
    {
        // nextInt(2 * jitter + 1) gives 0..2*jitter, so every integer from v - jitter to v +
        // jitter inclusive is possible; jitter 0 returns v.
        return v - jitter + rngSource.nextInt(2 * jitter + 1);
    }
}
