package com.belmezo.misc.geom;

/**
 * Rotate a (x,y) point by a specified angle around a specified center point; CCW is positive angle.
 * 
 * NOTE: positive angle is CCW.
 *
 */
public class RotationCCW implements IRotationSet {
  private static final long serialVersionUID = 1L;

  /** angle of rotation in radians */
  private double angle = 0.0;
  
  /** sin of angle */
  private double sin = 0.0;
  
  /** cosine of angle */
  private double cos = 1.0;
  
  /** center x */
  private double cx = 0.0;
  
  /** center y */
  private double cy = 0.0;
  
  /** Constructor */
  public RotationCCW() {
  }
  
  /** Constructor 
   * @param angle angle of rotation in radians. */
  public RotationCCW(double angle) {
    applyAngle(angle);
  }

  /**
   * Caches sin and cos so rotate calls need no trig. The angle, sin and cos change only together,
   * here.
   */
  private RotationCCW applyAngle(double angle) {
    this.angle = angle;
    sin = Math.sin(angle);
    cos = Math.cos(angle);
    return this;
  }
  @Override
  public RotationCCW setAngle(double angle) {
    return applyAngle(angle);
  }
  @Override
  public double getAngle() {
    return angle;
  }
  @Override
  public double getSin() {
    return sin;
  }
  @Override
  public double getCos() {
    return cos;
  }
  @Override
  public RotationCCW setCenter(double cx, double cy) {
    this.cx = cx;
    this.cy = cy;
    return this;
  }
  @Override
  public double getCenterX() {
    return cx;
  }
  @Override
  public double getCenterY() {
    return cy;
  }
  @Override
  public double rotateX(double x, double y) {
    return computeX(x, y, sin);
  }
  @Override
  public double rotateY(double x, double y) {
    return computeY(x, y, sin);
  }
  @Override
  public double unrotateX(double x, double y) {
    // Negating sin rotates by -angle, since cos(-a)=cos(a) and sin(-a)=-sin(a). So unrotate undoes
    // rotate.
    return computeX(x, y, -sin);
  }
  @Override
  public double unrotateY(double x, double y) {
    return computeY(x, y, -sin);
  }
  private double computeX(double x, double y, double s) {
    // Translate to the center, rotate, then translate back. Example: center (0,0), angle pi/2 (sin
    // 1, cos 0) maps (1,0) to (0,1).
    return (x-cx) * cos - (y-cy) * s + cx;
  }
  private double computeY(double x, double y, double s) {
    return (x-cx) * s + (y-cy) * cos + cy;
  }
  /**
   * Convert degrees to radians.
   * @param degrees degrees
   * @return radians
   */
  public static double rad(double degrees) {
    return Math.toRadians(degrees);
  }
  /**
   * Convert radians to degrees.
   * @param radians radians
   * @return degrees
   */
  public static double deg(double radians) {
    return Math.toDegrees(radians);
  }
  @Override
  public String toString() {
    return "x=" + cx + " y=" + cy + " a=" + angle;
  }
}
