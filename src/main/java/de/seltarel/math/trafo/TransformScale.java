/*
 * Multiplies each coordinate by its own factor going forward and divides by it on inversion.
 * invert() builds a transform of reciprocal factors once, and the two point at each other, so
 * invert().invert() returns this.
 */
package de.seltarel.math.trafo;

public class TransformScale extends DefaultTransform {

    private static final long serialVersionUID = 2L;

    /**
     * The actual transform state.
     */
    private double[] scale;

    private TransformScale inverted = null;


    private TransformScale() { }


    /**
     * The full constructor.
     * @param scale An array of doubles, one per dimension.
     */
    public TransformScale(double ... scale) {
        this.scale = scale;
    }


    /**
     * All dimensions up to the number of scale coefficients are supported.
     */
    @Override
    public boolean supportsDim(int dim) {
        return this.scale.length >= dim;
    }


    @Override
    public void transform(double[] img, double[] obj) {
        // Walks obj.length entries, so an input longer than the factor array throws, and a shorter
        // one uses only the leading factors.
        for (int i = 0; i < obj.length; i++) img[i] = obj[i] * scale[i];
    }


    @Override
    public void invert(double[] obj, double[] img) {
        for (int i = 0; i < img.length; i++) obj[i] = img[i] / scale[i];
    }


    @Override
    public TransformScale invert() {
        if (this.inverted == null) {
            this.inverted = new TransformScale();
            this.inverted.scale = new double[this.scale.length];
            for (int i = 0; i < this.scale.length; i++) {
                this.inverted.scale[i] = 1 / this.scale[i]; 
            }

            this.inverted.inverted = this;
        }

        return this.inverted;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Scale");
        for (double s : this.scale) sb.append(' ').append(s);
        return sb.toString();
    }


    @Override
    public boolean isInvertible() {
        // A zero factor makes the division and the reciprocal infinite or NaN, so it counts as not
        // invertible.
        for (double s : this.scale) if (s == 0) return false;
        return true;
    }

}
