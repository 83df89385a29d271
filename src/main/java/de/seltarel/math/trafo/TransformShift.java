package de.seltarel.math.trafo;

/**
 * Per-coordinate translation: img[i] = obj[i] + shift[i].
 */
public class TransformShift extends DefaultTransform {

    private static final long serialVersionUID = 2L;

    /**
     * The actual transform state.
     */
    private double[] shift;

    private TransformShift inverted = null;


    private TransformShift() { }


    /**
     * The constructor with a general shift vector. The dimension of the trafo
     * is the length of that vector.
     * @param shift An array of doubles, one per dimension.
     */
    public TransformShift(double ... shift) {
        // The caller's array is stored as is, so later changes to it change this transform. An
        // inverse built earlier does not follow those changes.
        this.shift = shift;
    }


    /**
     * All dimensions up to the length of the shift vector are supported.
     */
    @Override
    public boolean supportsDim(int dim) {
        // Tuples shorter than the shift vector use only its leading entries.
        return this.shift.length >= dim;
    }


    @Override
    public void transform(double[] img, double[] obj) {
        // Reads obj.length entries of shift, so shift must be at least as long as obj.
        for (int i = 0; i < obj.length; i++) img[i] = obj[i] + shift[i];
    }


    @Override
    public void invert(double[] obj, double[] img) {
        for (int i = 0; i < img.length; i++) obj[i] = img[i] - shift[i];
    }


    /**
     * Built once with negated entries, for example (5, -4) becomes (-5, 4). It is linked back so
     * that invert().invert() returns this object.
     */
    @Override
    public TransformShift invert() {
        if (this.inverted == null) {
            this.inverted = new TransformShift();
            this.inverted.shift = new double[this.shift.length];
            for (int i = 0; i < this.shift.length; i++) {
                this.inverted.shift[i] = -this.shift[i]; 
            }

            this.inverted.inverted = this;
        }

        return this.inverted;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Shift");
        for (double s : this.shift) sb.append(' ').append(s);
        return sb.toString();
    }


    @Override
    public boolean isInvertible() {
        return true;
    }

}
