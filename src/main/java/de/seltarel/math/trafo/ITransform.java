package de.seltarel.math.trafo;

import java.io.Serializable;

/**
 * This interface defines the basic "transform" interface between two vector
 * spaces of any dimensions.
 * 
 * Essentially, a transformation is a (mathematical) function that maps
 * tuples (vectors, points) to tuples. (The length of these tuples is
 * also called the dimension of the transform; certain transforms can be
 * applied to tuples of any dimension, though.)
 */
public interface ITransform extends Serializable {

    /**
     * Transform the source vector and place the result into the target vector,
     * i.e. {@code transform(tgt, src)} reads the second data vector (the object/source)
     * and writes the result of the transform into the first data vector (the img/target).
     */
    public void transform(final double[] tgt, double ... src);


    /**
     * Returns the image in a newly allocated array.
     */
    public double[] transform(double ... src);


    /**
     * The reverse of transform(tgt, src): reads src as an image and writes its object into tgt.
     */
    public void invert(double[] tgt, double ... src);


    public double[] invert(double ... src);


    public boolean isInvertible();


    public ITransform invert();


    /**
     * Tells whether tuples of length dim can be passed to this transform.
     */
    public boolean supportsDim(final int dim);

}
