package de.seltarel.transform.base;

/**
 * The holder which contains stuff like matrix etc.<br>
 * For later processing useful things & information.
 */
public interface MatrixHolder {

  /**
   * Sets the transformed matrix for further processing.
   * <p>
   * Each transformation on an input matrix will end up here and can then be
   * processed by further tasks in whatever way the tasks think is best.
   * </p>
   * @param theInput the transformed input matrix of the initial previous task
   * */
  void setMatrix ( double[][] theInput );

  
  /**
   * Get the current transformed matrix for further processing.
   * <p>
   * Be aware: As transformations are processed in series, this matrix may differ
   * significantly from both, the initial input matrix and the set input matrix.
   * </p>
   * @return matrix transformed by previous tasks and set matrix in case there were no tasks before.
   * */
  double[][] getMatrix ();
}
