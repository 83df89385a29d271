/*
 * Builds a tent-shaped kernel for KernelAbstract. The weight at (y, x) is (1 - |y|/radiusY) * (1 -
 * |x|/radiusX) inside the bounds rectangle and 0 outside it, times a factor that makes the
 * absolute weights in the bounds sum to 1. computeFactor sets bounds and factor and must run
 * before value is used, so both the constructor and readObject call it.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;

/**
 * Create a 2d triangle
 */
public class Triangle extends KernelAbstract {
  
  @SuppressWarnings("unused")
  private static final long serialVersionUID = 1L;
  
  @SuppressWarnings("unused")
  private static final Logger2 logger = Logger2.forTag(Triangle.class.getName());
  
  private transient Rectangle2DInt bounds;
  
  private double factor = 1;
  
  /**
   * Radius in x; the weight falls linearly from the center and reaches 0 at this distance.
   */
  private final int radiusX;
  
  private final int radiusY;
  
  /**
   * Create triangle with size
   * 
   * @param sizeX
   *          the x size
   * @param sizeY
   *          the y size
   */
  public Triangle(final int sizeX, final int sizeY) {
    
    // A size of 0 becomes 1, so value never divides by zero.
    radiusX = (sizeX == 0) ? 1 : sizeX;
    radiusY = (sizeY == 0) ? 1 : sizeY;
    
    computeFactor();
  }
  
  /**
   * Create triangle with equal sizes
   * 
   * @param sizeBoth
   *          both sizes
   */
  public Triangle(final int sizeBoth) {
    this(sizeBoth, sizeBoth);
  }
  
  /**
   * The sum is taken with factor still 1, so it adds up the unscaled weights; e.g. if they total
   * 4, factor becomes 0.25.
   */
  private void computeFactor() {
    this.bounds = new Rectangle2DInt();
    this.bounds.grow(this.radiusX - 1, this.radiusY - 1);
    
    double sum = 0;
    for (int i = this.bounds.y; i < this.bounds.y + this.bounds.h; i++) {
      for (int j = this.bounds.x; j < this.bounds.x + this.bounds.w; j++) {
        sum += Math.abs(value(i, j));
      } 
    } 
    this.factor = 1 / sum;
  }
  
  @Override
  protected Rectangle2DInt getBounds() {
    return this.bounds;
  }
  
  @Override
  final double value(final int y, final int x) {
    
    final double triVal;
    
    if (this.bounds.contains(x, y)) {
      
      // For radius 5 the weight at y = 2, x = 0 is (1 - 0.4) * (1 - 0) = 0.6 before scaling.
      double fDist = Math.abs((1.0 - Math.abs((double) y / this.radiusY)) * (1.0 - Math.abs((double) x / this.radiusX)));
      
      double rVal = fDist * factor;
      
      triVal = rVal;
    } else {
      triVal = 0.0;
    }
    
    return triVal;
  }
  
  private void readObject(final java.io.ObjectInputStream in) throws IOException,
  ClassNotFoundException {
    
    in.defaultReadObject();
    
    // factor must be 1 while computeFactor sums the weights, or the deserialized scale would be
    // applied twice.
    this.factor = 1;
    computeFactor();
  }
  
  /**
   * Test main
   * 
   * @param args
   *          command line args
   */
  public static void main(final String[] args) {
    
    // Convolving a single 1 at (10, 10) with a 5 by 5 kernel spreads the kernel's weights around
    // that point; the result is discarded.
    KernelAbstract tri = new Triangle(5, 5);
    
    int[] size = new int[] {20, 20};
    double[][] image = (double[][])Array.newInstance(double.class, size);
    image[10][10] = 1;
    
    tri.convolve(image);
    
  }
  
}
