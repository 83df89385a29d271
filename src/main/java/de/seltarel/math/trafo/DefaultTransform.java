package de.seltarel.math.trafo;

/**
 * This abstract class contains the dimension-agnostic implementations of
 * certain trafo methods (for convenience).
 */
public abstract class DefaultTransform implements ITransform {

    /**
     * Allocates a result array of the source's length and delegates to the two-array transform.
     */
    @Override
    public double[] transform(double ... obj) {
        return TransformUtil.apply(this, obj);
    }


    @Override
    public double[] invert(double ... img) {
        return TransformUtil.applyInverse(this, img);
    }


    /**
     * Returns a view that swaps the two directions; nothing is computed up front.
     */
    @Override
    public ITransform invert() {
        return TransformUtil.inverse(this);
    }

}
