package de.seltarel.math.trafo;

/**
 * Utility functions for working with trafo instances.
 */
public final class TransformUtil {

    /**
     * Apply a transform and store the result in a newly allocated array.
     * (Only a convenience.)
     */
    public static double[] apply(ITransform trafo, double ... src) {
        // The result has the same length as src; the transform must support that dimension.
        final double[] img = new double[src.length];
        trafo.transform(img, src);
        return img;
    }


    /**
     * Apply an inverted a transform and store the result in a newly allocated array.
     * (Only a convenience.)
     */
    public static double[] applyInverse(ITransform trafo, double ... img) {
        final double[] obj = new double[img.length];
        trafo.invert(obj, img);
        return obj;
    }


    /**
     * Take over the transform and swap its both endpoints, i.e. the resulting transform
     * deals with objectives as images and vice versa.
     */
    public static ITransform inverse(final ITransform trafo) {
        // A null input gives null. The wrapper keeps the given transform by reference, so later
        // changes to it show through, and inverting the wrapper returns the original object.
        return null == trafo ? null : new DefaultTransform() {

            @Override
            public final boolean supportsDim(int dim) {
                return trafo.supportsDim(dim);
            }


            @Override
            public final void transform(double[] img, double ... obj) {
                trafo.invert(img, obj);
            }


            @Override
            public final void invert(double[] obj, double ... img) {
                trafo.transform(obj, img);
            }


            @Override
            public final ITransform invert() {
                return trafo;
            }


            @Override
            public final boolean isInvertible() {
                return true;
            }

        };
    }


    /**
     * null counts as identity, so concat drops it like TransformIdent.
     */
    private static boolean isIdentity(ITransform trafo) {
        return (null == trafo) || (trafo instanceof TransformIdent);
    }


    /**
     * Concats trafo instances: the result first applies t, then the given
     * trafos in order. Identities (and null) are skipped; a stack given as t
     * is extended in place.
     */
    public static ITransform concat(ITransform t, ITransform ... trafo) {
        TransformStack ts;

        // cnt counts the non-identity arguments. x holds the last one and is only used directly
        // when cnt is 1.
        int cnt = 0;
        ITransform x = null;
        for (ITransform d : trafo) {
            if (! isIdentity(d)) {
                x = d;
                ++cnt;
            }
        }

        // If every argument is an identity or null, t is returned unchanged, even when t is null.
        if (null != x) { // there is at least one "useful" trafo:
            if (isIdentity(t)) {
                // A lone stack is wrapped in a new stack instead of being returned. Otherwise a
                // later concat would extend the caller's stack in place.
                if ((1 == cnt) && (! (x instanceof TransformStack)))
                    return x;
                else
                    t = (ts = new TransformStack());
            } else {
                // A stack passed as t is mutated, so every holder of that reference sees the added
                // entries.
                if (t instanceof TransformStack)
                    ts = (TransformStack) t;
                else {
                    // Example: concat(shift, ident, scale) yields a new Stack [shift, scale].
                    ts = new TransformStack();
                    ts.add(t);
                    t = ts;
                }
            }

            for (ITransform d : trafo) {
                if (! isIdentity(d))
                    ts.add(d);
            }
        }

        return t;
    }


    /**
     * Extend the state of a trafo holder with another trafo by concatenation.
     * But if possible, in-place. (The extension trafo is on the "left" side
     * of the current trafo.)
     */
    public static void extend(TransformHolder hdl, ITransform ... trafo) {
        hdl.setTransform(concat(hdl.getTransform(), trafo));
    }

}
