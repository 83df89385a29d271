/*
 * Rotates points clockwise by passing every call to an inner RotationCCW, negating the angle on
 * the way in and again in getAngle; center, sine and cosine come straight from the inner object.
 */
package com.belmezo.misc.geom;

/**
 * Clockwise rotation wrapper of the counterclockwise version; it stores the
 * negated angle in a {@link RotationCCW}.
 *
 */
public class RotationCW implements IRotationSet {
  private static final long serialVersionUID = 1L;
  RotationCCW rot = new RotationCCW();
  
  /** Constructor.*/
  public RotationCW() {
    
  }
  
  /** Constructor */
  public RotationCW(double angle) {
    rot.setAngle(-angle);
  }
  
  @Override
  public RotationCW setAngle(double angle) {
    rot.setAngle(-angle);
    return this;
  }
  @Override
  public double getAngle() {
    // Negating again gives back the caller's clockwise angle, e.g. setAngle(0.5) stores -0.5 and
    // this returns 0.5.
    return -rot.getAngle();
  }
  @Override
  public double unrotateY(double x, double y) {
    return rot.unrotateY(x, y);
  }
  @Override
  public double unrotateX(double x, double y) {
    return rot.unrotateX(x, y);
  }
  @Override
  public RotationCCW setCenter(double x, double y) {
    // Returns the inner RotationCCW, not this, so a chained setAngle on the result takes a
    // counterclockwise angle.
    return rot.setCenter(x, y);
  }
  @Override
  public double rotateY(double x, double y) {
    return rot.rotateY(x, y);
  }
  @Override
  public double rotateX(double x, double y) {
    // Example: angle π/2, center (0,0), point (1,0): the inner sin is -1 and cos is 0, giving
    // (0,-1).
    return rot.rotateX(x, y);
  }
  @Override
  public double getSin() {
    // The sine of the stored negated angle, so angle π/2 gives -1.
    return rot.getSin();
  }
  @Override
  public double getCos() {
    return rot.getCos();
  }
  @Override
  public double getCenterY() {
    return rot.getCenterY();
  }
  @Override
  public double getCenterX() {
    return rot.getCenterX();
  }
  public static double rad(double degrees) {
    return RotationCCW.rad(degrees);
  }
  public static double deg(double radians) {
    return RotationCCW.deg(radians);
  }
  @Override
  public String toString() {
    return rot.toString();
  }
  
}
