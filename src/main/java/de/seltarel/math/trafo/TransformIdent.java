/*
 * Copies every input coordinate unchanged in both directions, for any array length; since it is
 * stateless, it serves as its own inverse.
 */
package de.seltarel.math.trafo;

/**
 * Identity transform. Arbitrary, finite dimension. This is stateless and constant.
 */
public class TransformIdent extends DefaultTransform {

    private static final long serialVersionUID = 2L;


    @Override
    public boolean supportsDim(int dim) {
        return true;
    }


    @Override
    public void transform(double[] img, double ... obj) {
        // Copies obj.length entries, so img must be at least as long as obj.
        System.arraycopy(obj, 0, img, 0, obj.length);
    }


    @Override
    public void invert(double[] obj, double ... img) {
        System.arraycopy(img, 0, obj, 0, img.length);
    }


    @Override
    public ITransform invert() {
        return this;
    }


    @Override
    public String toString() {
        return "Ident";
    }


    @Override
    public boolean isInvertible() {
        return true;
    }

}
