package com.belmezo.misc.geom;

import java.io.Serializable;

/**
 * Rotate a point by a specified angle around a specified center point; store the intermediate results.
 *
 */
public interface IRotation extends Serializable {

  /**
   * Rotate X.
   * @param x x value in
   * @param y y value in
   * @return rotated X
   */
  double rotateX(double x, double y);

  /**
   * Rotate Y.
   * @param x x value in
   * @param y y value in
   * @return rotated Y
   */
  double rotateY(double x, double y);

  /**
   * Un-rotate X.
   * @param x x value in
   * @param y y value in
   * @return un-rotated X
   */
  double unrotateX(double x, double y);

  /**
   * Un-Rotate Y.
   * @param x x value in
   * @param y y value in
   * @return un-rotated Y
   */
  double unrotateY(double x, double y);

}
