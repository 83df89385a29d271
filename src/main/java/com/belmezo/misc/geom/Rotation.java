package com.belmezo.misc.geom;

/**
 * Rotate a point by a specified angle around a specified center point; store the intermediate results.
 * 
 * @see RotationCW
 * @see RotationCCW
 *
 */
public class Rotation implements IRotationSet {
  private static final long serialVersionUID = 1L;
  private Mode mode = Mode.CCW;
  /**
   * This delegate does the math. It starts counterclockwise to match the default mode and is
   * replaced when the mode changes.
   */
  IRotationSet rot = new RotationCCW();
  /**
   * rotation Mode
   * 
   */
  public enum Mode {
    /**
     * counterclock wise
     */
    CCW,
    /**
     * clock wise
     */
    CW
  }

  /**
   * Set rotation mode and return. Default is CCW.
   * @param mode rotation mode
   * @return this
   */
  public Rotation setMode(Mode mode) {
    // Switching mode builds a new delegate that keeps the angle and the center.
    if (mode != this.mode) {
      this.mode = mode;
      IRotationSet old = rot;
      switch (mode) {
      case CCW:
        rot = new RotationCCW(rot.getAngle());
        break;
      case CW:
        rot = new RotationCW(rot.getAngle());
        break;
      default:
      }
      rot.setCenter(old.getCenterX(), old.getCenterY());
    }
    return this;
  }

  /**
   * get rotation mode
   * @return Mode
   */
  public Mode getMode() {
    return mode;
  }

  /**
   * Constructor.
   */
  public Rotation() {
  }
  
  /**
   * Constructor.
   * @param angle angle in radians.
   */
  public Rotation(double angle) {
    // The default mode is CCW, so a positive angle turns counterclockwise.
    rot.setAngle(angle);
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
  public IRotationSet setCenter(double x, double y) {
    // Returns the current delegate rather than this object.
    return rot.setCenter(x, y);
  }

  @Override
  public IRotationSet setAngle(double angle) {
    return rot.setAngle(angle);
  }

  @Override
  public double rotateY(double x, double y) {
    return rot.rotateY(x, y);
  }

  @Override
  public double rotateX(double x, double y) {
    return rot.rotateX(x, y);
  }

  @Override
  public double getSin() {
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

  @Override
  public double getAngle() {
    return rot.getAngle();
  }

  /**
   * Convert degrees to radians.
   * @param degrees degrees
   * @return radians
   */
  public static double rad(double degrees) {
    return RotationCCW.rad(degrees);
  }

  /**
   * Convert radians to degrees.
   * @param radians radians
   * @return degrees
   */
  public static double deg(double radians) {
    return RotationCCW.deg(radians);
  }

  @Override
  public String toString() {
    return rot.toString() + " mode=" + mode.name();
  }
}
