package de.seltarel.transform.base;

import de.seltarel.math.util.MatrixUtil;

/**
 * Base transform class for {@link Transformer} implementations.<br>
 * Provides deep copy of the matrix before manipulation but actual manipulation
 * is done by {@link #transform(MatrixHolder)}. Implementations must implement
 * the latter method with their specific manipulation behaviour.
 */
public abstract class AbstractTransform implements Transformer {

  /**
   * Flag indicating, if this transform will be applied at all.<br>
   * TRUE will transform input matrix, FALSE will just deep copy it.
   * */
  public boolean enabled = true;

  /**
   * Both branches hand back a fresh matrix from MatrixUtil.copyMatrix rather than passing the
   * input array on.
   */
  public double[][] apply( double[][] input ) {
    double[][] result;
    if ( enabled ) {
      TransformedMatrix extendedMatrix = new TransformedMatrix();
      // deep copy, just to be sure
      double [][] data = MatrixUtil.copyMatrix ( input );

      // setMatrix runs MatrixUtil.checkRectangular on the copy before transform sees it.
      extendedMatrix.setMatrix ( data );
      // The holder returned by transform carries the result; it may be extendedMatrix itself.
      result = transform ( extendedMatrix ).getMatrix ();
    } else {
      result = MatrixUtil.copyMatrix ( input );
    }
    return result;
  }

}
