/*
 * Represents a 2D affine map img = M·obj + v, with M held in m00, m01, m10, m11 and v in m0, m1.
 * Inverse coefficients are computed on the first inversion and cached behind a flag. invert()
 * returns a second instance with the forward and inverse sets swapped, and the two point at each
 * other, so t.invert().invert() is t itself. The ITransform constructor converts any 2D transform
 * by probing it at three points.
 */
package de.seltarel.math.trafo;

import java.util.Arrays;

public class TransformAffine extends DefaultTransform {

    private static final long serialVersionUID = 2L;

    /*
     * The affine coefficients.
     */
    private double m00;
    private double m01;
    private double m10;
    private double m11;
    private double m0;
    private double m1;

    /**
     * Set once the im fields hold the inverse; the copy constructor and the inverse instance carry
     * it over, so neither recomputes.
     */
    private boolean have_inverted_coeff = false;
    /* The coefficients of the inverse transform, computed on demand. */
    private double im00;
    private double im01;
    private double im10;
    private double im11;
    private double im0;
    private double im1;
    /** Remember the inverse transformation explicitly. */
    private TransformAffine inverted_trafo = null;


    /**
     * An empty trafo, only for internal use; the fields get set afterwards.
     */
    private TransformAffine() { }


    public TransformAffine(double m00, double m01, double m10, double m11, double m0, double m1) {
        this.m00 = m00;
        this.m01 = m01;
        this.m10 = m10;
        this.m11 = m11;
        this.m0 = m0;
        this.m1 = m1;
    }


    /**
     * Another affine transform is copied with its cached inverse, but not its inverse instance,
     * which the copy builds anew. Any other transform is probed: the image of (0,0) is the offset,
     * and the images of (1,0) and (0,1) minus that offset are the matrix columns. For example,
     * Shift 5 -4 gives (5,-4), (6,-4) and (5,-3), so the identity matrix and offset (5,-4). o is
     * reset before each probe because a stack may overwrite its input. The result matches t only
     * if t is affine on 2D points.
     */
    public TransformAffine(ITransform t) {
        if (t instanceof TransformAffine) {
            final TransformAffine ta = (TransformAffine) t;
            this.m00 = ta.m00;
            this.m01 = ta.m01;
            this.m10 = ta.m10;
            this.m11 = ta.m11;
            this.m0 = ta.m0;
            this.m1 = ta.m1;
            this.im00 = ta.im00;
            this.im01 = ta.im01;
            this.im10 = ta.im10;
            this.im11 = ta.im11;
            this.im0 = ta.im0;
            this.im1 = ta.im1;
            this.have_inverted_coeff = ta.have_inverted_coeff;
        } else {
            double[] o = new double[2];
            double[] i = new double[2];
            o[0] = 0;
            o[1] = 0;
            t.transform(i, o);
            this.m0 = i[0];
            this.m1 = i[1];

            o[0] = 1;
            o[1] = 0;
            t.transform(i, o);
            this.m00 = i[0] - m0;
            this.m10 = i[1] - m1;

            o[0] = 0;
            o[1] = 1;
            t.transform(i, o);
            this.m01 = i[0] - m0;
            this.m11 = i[1] - m1;
        }
    }


    public TransformAffine(double[][] mat, double[] vec) {
        this(mat[0][0], mat[0][1], mat[1][0], mat[1][1], vec[0], vec[1]);
    }


    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.m00) ^ (Double.doubleToLongBits(this.m00) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.m01) ^ (Double.doubleToLongBits(this.m01) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.m10) ^ (Double.doubleToLongBits(this.m10) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.m11) ^ (Double.doubleToLongBits(this.m11) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.m0) ^ (Double.doubleToLongBits(this.m0) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.m1) ^ (Double.doubleToLongBits(this.m1) >>> 32));
        return hash;
    }


    /**
     * Compares bit patterns, so NaN equals NaN but 0.0 differs from -0.0. Only the forward
     * coefficients count, as in hashCode.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        final TransformAffine other = (TransformAffine) o;
        if (Double.doubleToLongBits(this.m00) != Double.doubleToLongBits(other.m00)) return false;
        if (Double.doubleToLongBits(this.m01) != Double.doubleToLongBits(other.m01)) return false;
        if (Double.doubleToLongBits(this.m10) != Double.doubleToLongBits(other.m10)) return false;
        if (Double.doubleToLongBits(this.m11) != Double.doubleToLongBits(other.m11)) return false;
        if (Double.doubleToLongBits(this.m0) != Double.doubleToLongBits(other.m0)) return false;
        if (Double.doubleToLongBits(this.m1) != Double.doubleToLongBits(other.m1)) return false;
        return true;
    }


    /**
     * Compute and store the reversed matrix coeffiecents.
     */
    private void computeInverse() {
        this.have_inverted_coeff = true;

        // det holds 1/(m01·m10 − m00·m11), the negated reciprocal of the determinant, which is why
        // the signs below are flipped against the usual adjugate formula. For (1,2,3,4,5,6) it is
        // 0.5, giving im00=-2, im01=1, im10=1.5, im11=-0.5, im0=4 and im1=-4.5, so (13,24) maps
        // back to (2,3). A singular matrix divides by zero and yields infinite or NaN coefficients
        // rather than an exception.
        final double det = 1. / (m01 * m10 - m00 * m11);

        im00 = -m11 * det;
        im01 = m01 * det;
        im0 = (m0 * m11 - m01 * m1) * det;
        im10 = m10 * det;
        im11 = -m00 * det;
        im1 = det * (m1 * m00 - m10 * m0);
    }


    /**
     * We only support 2d transforms.
     */
    public boolean supportsDim(int dim) {
        return 2 == dim;
    }


    /**
     * Reads and writes only indices 0 and 1; any further entries of img stay untouched.
     */
    public void transform(double[] img, double ... obj) {
        img[0] = m00 * obj[0] + m01 * obj[1] + m0;
        img[1] = m10 * obj[0] + m11 * obj[1] + m1;
    }


    /**
     * Fills the inverse cache on first use, so even this point inversion changes the instance's
     * state.
     */
    public void invert(double[] obj, double ... img) {
        if (! have_inverted_coeff) {
            computeInverse();
        }

        obj[0] = im00 * img[0] + im01 * img[1] + im0;
        obj[1] = im10 * img[0] + im11 * img[1] + im1;
    }


    /**
     * The inverse's im fields are this instance's forward coefficients, so it never needs
     * computeInverse.
     */
    public TransformAffine invert() {
        if (inverted_trafo == null) {
            if (! have_inverted_coeff)
                computeInverse();

            inverted_trafo = new TransformAffine();
            inverted_trafo.m00 = im00;
            inverted_trafo.m01 = im01;
            inverted_trafo.m10 = im10;
            inverted_trafo.m11 = im11;
            inverted_trafo.m0 = im0;
            inverted_trafo.m1 = im1;

            inverted_trafo.im00 = m00;
            inverted_trafo.im01 = m01;
            inverted_trafo.im10 = m10;
            inverted_trafo.im11 = m11;
            inverted_trafo.im0 = m0;
            inverted_trafo.im1 = m1;

            inverted_trafo.have_inverted_coeff = have_inverted_coeff;
            inverted_trafo.inverted_trafo = this;
        }

        return inverted_trafo;
    }


    public String toString() {
        return "Affine [[ "+ m00 +" , "+ m01 +" ] [ "+ m10 +" , "+ m11 +" ]] ["+ m0 +" , "+ m1 +" ]";
    }


    /**
     * Demo helper: maps (x,y) forward and back. Both arrays are first set to Double.MAX_VALUE so
     * that a value left from the previous call cannot pass for a result.
     */
    private static void printRoundTrip(TransformAffine trafo, double[] img, double[] obj, double x, double y) {
        img[0] = x;
        img[1] = y;
        obj[0] = Double.MAX_VALUE;
        obj[1] = Double.MAX_VALUE;

        trafo.transform(obj, img);
        System.out.print(x +" + "+ y +" => "+ obj[0] +" + "+ obj[1]);

        img[0] = Double.MAX_VALUE;
        img[1] = Double.MAX_VALUE;
        trafo.invert(img, obj);
        System.out.println(" => "+ img[0] +" + "+ img[1]);
    }


    public double[][] getMatrix() {
        return new double[][] {{m00, m01}, {m10, m11}};
    }


    public double[] getVector() {
        return new double[] {m0, m1};
    }


    /**
     * Tests the exact determinant; only an exact zero counts as singular.
     */
    public boolean isInvertible() {
        return m00 * m11 - m01 * m10 != 0;
    }


    public static TransformAffine getIdentityAffineTransform() {
        return new TransformAffine(1, 0, 0, 1, 0, 0);
    }


    /**
     * The stack applies scale first, then shift, so its probed form is diag(2,3) with offset
     * (5,-4).
     */
    public static void main(String[] args) {
        final TransformAffine t = new TransformAffine(1, 2, 3, 4, 5, 6);
        double[] x = new double[2];
        double[] y = new double[2];
        printRoundTrip(t, x, y, 0, 0);
        printRoundTrip(t, x, y, 2, 3);
        printRoundTrip(t, x, y, 3, 2);

        TransformShift sh = new TransformShift(5, -4);
        System.out.println(new TransformAffine(sh));
        TransformScale sc = new TransformScale(2, 3);
        System.out.println(new TransformAffine(sc));

        TransformStack st = new TransformStack();
        st.add(sc);
        st.add(sh);
        System.out.println(new TransformAffine(st));

        TransformAffine ta = TransformAffine.getIdentityAffineTransform();
        double[] into = new double[] {Math.E, Math.PI};
        double[] out = ta.transform(into);
        System.out.println(Arrays.toString(into) + " -> " + Arrays.toString(out));
    }

}
