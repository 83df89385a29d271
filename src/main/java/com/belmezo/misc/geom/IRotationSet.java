package com.belmezo.misc.geom;

/**
 * Rotate a point by a specified angle around a specified center point; store the intermediate results.
 *
 */
public interface IRotationSet extends IRotation {
  /**
   * Set center.
   * @param cx center x
   * @param cy center y
   * @return the updated rotation
   */
  IRotationSet setCenter(double cx, double cy);
  
  /**
   * Set angle.
   * @param angle angle in radians
   * @return the updated rotation
   */
  IRotationSet setAngle(double angle);

  /**
   * Get sine
   * @return sine
   */
  double getSin();
  
  /**
   * Get cosine.
   * @return cosine
   */
  double getCos();

  /**
   * Get center x.
   * @return center x
   */
  double getCenterX();

  /**
   * Get center y.
   * @return center y
   */
  double getCenterY();

  /**
   * Get angle.
   * @return angle
   */
  double getAngle();
}
