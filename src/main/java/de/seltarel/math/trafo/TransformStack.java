/*
 * Chains its element transforms: transform applies them in list order, invert runs their inverses
 * from last to first, and both skip null entries. Both pass intermediate results back and forth
 * between the two given arrays instead of allocating new ones.
 */
package de.seltarel.math.trafo;

import java.util.ArrayList;

public class TransformStack extends ArrayList<ITransform> implements ITransform {

    private static final long serialVersionUID = 1L;


    @Override
    public boolean supportsDim(int dim) {
        for (final ITransform t : this)
            if (! t.supportsDim(dim))
                return false;

        return true;
    }


    /**
     * Applies the trafos in order, using both arrays alternately as buffers;
     * the input array may therefore be overwritten.
     */
    @Override
    public void transform(double[] img, double ... obj) {
        double[] src = obj;
        double[] tgt = img;
        // cc is true while the latest result sits in the caller's input array, which happens after
        // an even count of applied transforms, including none; a final copy then moves it into
        // img. For example, two transforms write img, then obj, and obj is then copied into img.
        boolean cc = true;

        for (final ITransform t : this) {
            if (null != t) {
                t.transform(tgt, src);
                cc = ! cc;
                final double[] tmp = tgt;
                tgt = src;
                src = tmp;
            }
        }

        if (cc) {
            copyInto(tgt, src);
        }
    }


    @Override
    public void invert(double[] obj, double ... img) {
        double[] src = img;
        double[] tgt = obj;
        boolean cc = true;
        ITransform t;

        // Walks backwards so that the last transform applied going forward is undone first.
        for (int i = size() - 1; 0 <= i; --i) {
            if (null != (t = this.get(i))) {
                t.invert(tgt, src);
                cc = ! cc;
                final double[] tmp = tgt;
                tgt = src;
                src = tmp;
            }
        }

        if (cc) {
            copyInto(tgt, src);
        }
    }


    @Override
    public ITransform invert() {
        // Returns a view that calls this stack's methods, so later changes to the stack show
        // through it.
        return TransformUtil.inverse(this);
    }


    @Override
    public double[] transform(double ... obj) {
        // This still writes into the caller's obj array when two or more transforms are applied.
        return TransformUtil.apply(this, obj);
    }


    @Override
    public double[] invert(double ... img) {
        return TransformUtil.applyInverse(this, img);
    }


    private static void copyInto(double[] tgt, double[] src) {
        System.arraycopy(src, 0, tgt, 0, src.length);
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Stack");
        for (final ITransform t : this) sb.append(' ').append(t);
        return sb.toString();
    }


    @Override
    public boolean isInvertible() {
        for (final ITransform t : this) {
            if (! t.isInvertible()) {
                return false;
            }
        }

        return true;
    }

}
