package de.seltarel.transform.base;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.copy.Copyable;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformTarget;
import de.seltarel.math.util.MatrixUtil;

import java.util.ArrayList;

/**
 * Holder of initially input matrix for further processing.<br>
 * Thus has final publicly available methods {@link #getMatrix()},
 * {@link #setMatrix(double[][])}.
 * <p>
 * Implements {@link Copyable} for deep copy support and 
 * {@link TransformTarget} for propagation of applied transforms to
 * implementing client.
 * </p>
 * */
public class TransformedMatrix implements MatrixHolder,
    Copyable<MatrixHolder>, TransformTarget {

  /** The matrix. */
  double[][] matrix = null;

  /** Transforms accepted from clients. */
  private ArrayList<ITransform> transforms = new ArrayList<ITransform> ();

  /**
   * @see Object#clone()
   */
  @Override
  public Object clone () throws CloneNotSupportedException {
    // Goes through deepCopy, so the clone gets the array from MatrixUtil.copyMatrix instead of
    // this instance's array.
    return deepCopy ();
  }

  /**
   * @see TransformTarget#accept(ITransform)
   */
  @Override
  public final void accept ( ITransform theTransform ) {
    if ( transforms != null ) {
      transforms.add ( theTransform );
    }
  }

  /**
   * @return the matrix
   */
  @Override
  final public double[][] getMatrix () {
    // Returns the stored reference; changes made through it change this holder's matrix.
    return this.matrix;
  }

  /**
   * @param theMatrix the matrix to set
   */
  @Override
  final public void setMatrix ( double[][] theMatrix ) {
    // check matrix integrity - should be consistent in rectangularity
    MatrixUtil.checkRectangular ( theMatrix );
    // Stored as given, so the caller's later changes to the array show through getMatrix.
    this.matrix = theMatrix;
  }

  /**
   * Makes deep copy of this instance.
   * <p>
   * Clones this in super way, then deep copies relevant data by
   * tools from {@link MatrixUtil}.
   * </p>
   * @return this deep copy of this instance.
   * @throws CloneNotSupportedException
   *           the clone not supported exception
   */
  private MatrixHolder deepCopy () throws CloneNotSupportedException {
    // super.clone copies field references, so the clone shares the transforms list and, until
    // replaced below, the matrix array. A null matrix stays null in the clone.
    TransformedMatrix _clone = (TransformedMatrix) super.clone ();

    // deep copy, just to be sure
    if ( this.matrix != null ) {
      // An IllegalArgumentException here is only logged, and the clone keeps the shared array.
      try {
        double[][] copy = MatrixUtil.copyMatrix ( this.matrix );
        _clone.setMatrix ( copy );
      }catch (IllegalArgumentException iae){
        Logger2.forTag ( TransformedMatrix.class.getName () ).logThrowable ( Logger2.ERROR, null, iae );
      }
    }

    return _clone;
  }

}
