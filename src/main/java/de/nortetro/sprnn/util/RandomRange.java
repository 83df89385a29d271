/*
 * Draws doubles spread evenly between min and max from the Random handed to the base class, and
 * reports the same min and max as its bounds and in describe(); both fields are public and read on
 * every call.
 */
package de.nortetro.sprnn.util;

import de.nortetro.sprnn.RandomDistribution;

import java.util.Random;

public final class RandomRange extends RandomDistribution {

    public RandomRange(final Random r, final double min, final double max) {
        super (r);
        this.min = min;
        this.max = max;
    }

    public double min;
    public double max;

    @Override
    public final double next() {
        // nextDouble() is in [0, 1), so min=2, max=5 and a draw of 0.5 give 2 + 3 * 0.5 = 3.5, and
        // max itself is never returned.
        return min + (max - min) * random.nextDouble();
    }

    @Override
    public final String describe() {
        
        return
            this.getClass().getCanonicalName() +
            ";min=" + min +
            ";max=" + max;
    }

    @Override
    public final double lowerBound() {
        // Returns the lower end of the range.
        return min;
    }

    @Override
    public final double upperBound() {
        return max;
    }
}
