/*
 * Triangular (tent) convolution kernel for KernelAbstract. The weights fall linearly from the
 * centre to zero at the radius along each axis, and the two factors multiply. The constructor sums
 * the absolute weights over the bounds once and scales them so they total 1.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.MatrixUtil;

public class Triangle extends KernelAbstract {

    private static final long serialVersionUID = 1L;
    
    private static final Logger2 logger = Logger2.forTag(Triangle.class.getName());
    private double factor = 1;
    private final int radiusX, radiusY;
    private final Rectangle2DInt bounds;

    public Triangle(int radiusX, int radiusY) {
        // Radii below 1 are raised to 1, which keeps the divisions in value() finite.
        this.radiusX = radiusX > 0 ? radiusX : 1;
        this.radiusY = radiusY > 0 ? radiusY : 1;
        bounds = new Rectangle2DInt(1, 1);
        {
            bounds.grow(this.radiusX - 1, this.radiusY - 1);
            bounds.h = Math.max(bounds.h, 1);
            bounds.w = Math.max(bounds.w, 1);
        }
        {
            double tot = 0;
            for (int y = bounds.y; y < bounds.y + bounds.h; y++) {
                for (int x = bounds.x; x < bounds.x + bounds.w; x++) {
                    tot += Math.abs(value(y, x));
                }
            }
            // value() multiplies by factor, which is still 1 during the sum above, so the sum
            // covers raw weights; afterwards the kernel weights total 1.
            factor = 1 / tot;
        }
    }

    public Triangle(int radius) {
        this(radius, radius);
    }

    @Override
    protected Rectangle2DInt getBounds() {
        return bounds;
    }

    @Override
    final double value(int y, int x) {
        double result;
        if (bounds.contains(x, y)) {
            // Example with radius 5: the raw weight is 1 at (0,0), 0.6 at x=2,y=0, and
            // 0.6*0.8=0.48 at x=2,y=-1, all before scaling by factor.
            result = (1 - Math.abs((double) y / radiusY)) * (1 - Math.abs((double) x / radiusX)) * factor;
        } else {
            result = 0;
        }
        return result;
    }
    /**
     * Visual check: four unit impulses on a 21x21 grid are convolved twice, the second time with
     * the extra 5,5 arguments. Each result is scaled so that its maximum is 1 before it is logged.
     */
    public static void main(String[] args){
          KernelAbstract tri = new Triangle(5,5);
        double[][] input = new double[21][21];
        input[10][10]=1;
        input[10][5]=1;
        input[5][10]=1;
        input[5][5]=1;
        logger.log(Logger2.TRACE,AppenderFactory.createAppender(HybridImage.fromDoubles(input),"input"));
        double[][] output=tri.convolve(input);
        {
            double max = MatrixUtil.minMax(output).second;
            for (double[] oa : output) {
                for (int j = 0; j < oa.length; j++) {
                    oa[j] /= max;
                }
            }
        }
          logger.log(Logger2.TRACE,AppenderFactory.createAppender(HybridImage.fromDoubles(output),"output"));
        output=tri.convolve(input,5,5);
        {
            double max = MatrixUtil.minMax(output).second;
            for (double[] oa : output) {
                for (int j = 0; j < oa.length; j++) {
                    oa[j] /= max;
                }
            }
        }
         logger.log(Logger2.TRACE,AppenderFactory.createAppender(HybridImage.fromDoubles(output),"output"));
          logger.log(Logger2.TRACE,AppenderFactory.createAppender());
    }
}
