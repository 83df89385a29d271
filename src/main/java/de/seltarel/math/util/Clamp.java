/*
 * The int and double versions return the larger of v and min(min, max). clampFloat limits v to the
 * range 0..max, so (1.5, 1) gives 1 and (-2, 1) gives 0.
 */
package de.seltarel.math.util;

public final class Clamp
{
    public static int clampInt(int v, int min, int max)
    {
        int bound = min >= max ? max : min;
        return (v <= bound) ? bound : v;
    }

    public static float clampFloat(float v, float max)
    {
        float bounded = v < max ? v : max;
        return 0f > bounded ? 0f : bounded;
    }

    public static double clampDouble(double v, double min, double max)
    {
        double bound = min < max ? min : max;
        return v > bound ? v : bound;
    }
}
