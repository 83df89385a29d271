package de.seltarel.transform.base;

/**
 * Base interface for {@link MatrixHolder} transformation.
 * */
public interface Transformer {

  /**
  * Transforms the given holder.<br>
  * The implementing class has to take care itself, how to deal with the input.<br>
  * 
  * @param theContext input might be a {@link TransformedMatrix} including
  * the matrix.
  * @return transformation result.
  * */
 public MatrixHolder transform ( final MatrixHolder theContext );
}
