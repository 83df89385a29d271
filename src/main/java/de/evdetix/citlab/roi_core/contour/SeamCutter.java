/*
 * Finds straight runs along the outlines of nonzero components and blacks out the long ones.
 * cutSeams traces contours, keeps those with a long enough bounding box diagonal and passes each
 * point list to findSegments, which probes windows for collinearity; fitSegment grows each hit
 * along the closed contour using the least-squares line of fitLine, checked by fitsLine. Segments
 * more elongated than polyThresh are returned as polygons, those beyond maskThresh are filled with
 * 0 in a copy of the image.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.types.Pair;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.MatrixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class SeamCutter {

    public SeamCutter() {
    }

    /**
     * Substitutes detected horizontal/vertical seams in the supplied image with
     * black pixels.
     *
     * @param image      input image
     * @param minLength  minimal length of a seam ({@code int})
     * @param tolerance  segmentation tolerance ({@code double})
     * @param polyThresh threshold when a Polygon2 is extracted ({@code double})
     * @param maskThresh threshold when a seam is masked out ({@code double})
     * @return Pair of the seam masked out image and ArrayList of extracted
     * Polygon2s ({@code Pair<HybridImage, ArrayList<Polygon2DInt>>})
     */
    public static Pair<HybridImage, ArrayList<Polygon2DInt>> cutSeams( HybridImage image,
            int minLength, double tolerance, double polyThresh, double maskThresh ) {
        ArrayList<Polygon2DInt> recogs = new ArrayList<>();
        Mat src_img = image.getMat();
        ArrayList<MatOfPoint> contours = new ArrayList<>();
        // Find connected components
        Mat src_gray = src_img.clone();
        // Tracing runs on a clone and the fill on a second clone, so the input's matrix is not
        // written. CHAIN_APPROX_NONE keeps each boundary pixel, which findSegments needs because
        // it measures length in point counts.
        Imgproc.findContours( src_gray, contours, new Mat(), Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_NONE );
        src_gray.release();
        ArrayList<MatOfPoint> toDelete = new ArrayList<>();
        ArrayList<MatOfPoint> contoursMinLength = new ArrayList<>();
        // Remove too small contours
        Rect rectMat;
        for( MatOfPoint mat : contours ) {
            rectMat = Imgproc.boundingRect( mat );
            // A 30 x 40 bounding box has diagonal 50 and passes minLength 50.
            if( Math.sqrt( rectMat.height * rectMat.height + rectMat.width * rectMat.width ) >= minLength ) {
                contoursMinLength.add( mat );
            }
        }

        // Remove detected lines of minimum length
        for( MatOfPoint mat : contoursMinLength ) {
            ArrayList<Point[]> l = findSegments( mat.toArray(), minLength, tolerance );
            for( Point[] s : l ) {
                MatOfPoint _mat_ = new MatOfPoint( s );
                rectMat = Imgproc.boundingRect( _mat_ );
                // Elongation is the larger side ratio of the segment's bounding box; a 4 x 200 box
                // gives 50. Both thresholds are tested independently, so a segment may be
                // recorded, filled, both or neither.
                if( (rectMat.height / (double) rectMat.width) > polyThresh
                        || (rectMat.width / (double) rectMat.height) > polyThresh ) {
                    List<Point> toListSeg = Arrays.asList( _mat_.toArray() );
                    Polygon2DInt newRecog = new Polygon2DInt();
                    for( Point p : toListSeg ) {
                        newRecog.addPoint( (int) p.x, (int) p.y );
                    }
                    recogs.add( newRecog );
                }

                // Remove only very long detected lines
                if( (rectMat.height / (double) rectMat.width) > maskThresh
                        || (rectMat.width / (double) rectMat.height) > maskThresh ) {
                    toDelete.add( _mat_ );
                } else {
                    // Segments not kept for filling free their native matrix now; kept ones are
                    // freed after fillPoly.
                    _mat_.release();
                }
            }
        }

        // Fill the contours to delete black
        src_gray = src_img.clone();
        Imgproc.fillPoly( src_gray, toDelete, new Scalar( 0 ) );
        HybridImage out = HybridImage.fromMat( src_gray );
        out.setProperties( image.getProperties() );
        for( MatOfPoint p : contoursMinLength ) {
            p.release();
        }
        for( MatOfPoint mat : toDelete ) {
            mat.release();
        }
        for( MatOfPoint mat : contours ) {
            mat.release();
        }
        return new Pair<>( out, recogs );
    }

    private static ArrayList<Point[]> findSegments( Point[] arr, int minLength, double tolerance ) {

        ArrayList<Point[]> lineSegments = new ArrayList<>();
        // Windows span half the minimum length in points: with minLength 20, A, B and C are points
        // j-10, j-5 and j, and j advances by 10.
        int seg_length = minLength / 2;

        int j = seg_length;
        while( j < arr.length ) {
            Point A = arr[j - seg_length];
            Point B = arr[j - seg_length / 2];
            // dis is B's squared distance from line AC, the squared cross product over the squared
            // length of AC. A=(0,0), B=(5,1), C=(10,0) gives 100/100 = 1, passing tolerance 2
            // since 1 < 4. If A equals C the quotient is NaN and the test fails.
            Point C = arr[j];
            // Squared: Parallelogram(AB, AC)^2 / Distance(A,C)^2
            double dis = ((B.y - A.y) * (C.x - A.x) - (B.x - A.x) * (C.y - A.y)) * ((B.y - A.y) * (C.x - A.x) - (B.x - A.x) * (C.y - A.y))
                    / ((C.x - A.x) * (C.x - A.x) + (C.y - A.y) * (C.y - A.y));

            //check if middle point of the segment is on the line between the segments ends
            if( dis < tolerance * tolerance ) {
                Pair<Point[], int[]> res = fitSegment( arr, j - seg_length, j, minLength, tolerance );
                if( res != null && res.first != null ) {
                    lineSegments.add( res.first );
                    // An end below both j and the start means the segment wrapped past the last
                    // point to the beginning, so scanning stops; otherwise it resumes at the later
                    // of the segment end and the next window.
                    if( res.second[1] < Math.min( j, res.second[0] ) ) {
                        j = arr.length;
                    } else {
                        j = Math.max( res.second[1], j + seg_length );
                    }
                    continue;
                }
            }
            j += seg_length;
        }
        return lineSegments;
    }

    /**
     * Returns the points from start to end, wrapping around the closed contour, with the final
     * {start, end}, or null if the seed window misses the line or the grown run is shorter than
     * minLength in points or in diagonal.
     */
    private static Pair<Point[], int[]> fitSegment( Point[] arr, int start, int end, int minLength, double tolerance ) {
        int orig_start = start;
        int orig_end = end;
        Pair<Point[], int[]> result;
        boolean isFurtherImproved = true;
        double[] theta = fitLine( arr, start, end );
        if( !fitsLine( arr, start, end, theta, tolerance ) ) {
            return null;
        }
        // Each pass extends end forward, then start backward, while points stay within tolerance
        // of the current line; both walks wrap and stop on meeting the other bound. Another pass
        // follows only if a bound moved and the refitted line still fits every point.
        while( isFurtherImproved ) {
            int new_end = end;
            boolean new_end_found = true;
            while( new_end_found ) {
                if( new_end + 1 < arr.length ) {
                    new_end += 1;
                } else {
                    new_end = 0;
                }
                if( new_end == start ) {
                    new_end_found = false;
                    continue;
                }
                boolean fit;
                Point p = arr[new_end];
                // An infinite slope marks a near-vertical fit, measured in x; otherwise the
                // residual is the vertical offset from b + w1 times x.
                if( Double.isInfinite( theta[1] ) ) {
                    fit = Math.abs( p.x - theta[0] ) <= tolerance;
                } else {
                    fit = Math.abs( theta[0] + theta[1] * p.x - p.y ) <= tolerance;
                }
                if( fit ) {
                    end = new_end;
                } else {
                    new_end_found = false;
                }
            }
            boolean new_start_found = true;
            int new_start = start;
            while( new_start_found ) {
                if( new_start - 1 >= 0 ) {
                    new_start -= 1;
                } else {
                    new_start = arr.length - 1;
                }
                if( new_start == end ) {
                    new_start_found = false;
                    continue;
                }
                boolean fit;
                Point p = arr[new_start];
                if( Double.isInfinite( theta[1] ) ) {
                    fit = Math.abs( p.x - theta[0] ) <= tolerance;
                } else {
                    fit = Math.abs( theta[0] + theta[1] * p.x - p.y ) <= tolerance;
                }
                if( fit ) {
                    start = new_start;
                } else {
                    new_start_found = false;
                }
            }
            theta = fitLine( arr, start, end );
            isFurtherImproved = (orig_start != start || orig_end != end) && fitsLine( arr, start, end, theta, tolerance );
            orig_end = end;
            orig_start = start;

        }
        // With wrap-around, start 95 and end 4 in a 100-point contour give 100 - 95 + 4 + 1 = 10
        // points.
        int length;
        if( start > end ) {
            length = arr.length - start + end + 1;
        } else {
            length = end - start + 1;
        }
        if( length < minLength ) {
            return null;
        }
        Point[] temp = new Point[length];
        int index = start;
        int indexInNew = 0;
        boolean goon = true;
        // The copy also tracks the bounding box, so a run long in points but folded back on itself
        // fails the diagonal check below.
        double xmax = 0.0;
        double ymax = 0.0;
        double xmin = 1000000.0;
        double ymin = 1000000.0;
        while( goon ) {
            Point p = arr[index];
            xmin = Math.min( xmin, p.x );
            ymin = Math.min( ymin, p.y );
            xmax = Math.max( xmax, p.x );
            ymax = Math.max( ymax, p.y );
            temp[indexInNew] = p;
            index++;
            indexInNew++;
            if( index == end + 1 ) {
                goon = false;
            }
            if( index == arr.length ) {
                index = 0;
            }
        }
        double dist = Math.sqrt( (xmax - xmin) * (xmax - xmin) + (ymax - ymin) * (ymax - ymin) );
        if( dist < minLength ) {
            return null;
        } else {
            result = new Pair<>( temp, new int[]{start, end} );
        }

        return result;
    }

    /**
     * fit a line through the points.
     *
     * @param arr   array of points
     * @param start integer index of the start in the point arr
     * @param end   integer index of the end in the point arr
     * @return array of doubles corresponding to theta = (b,w1)
     */
    private static double[] fitLine( Point[] arr, int start, int end ) {
        int length;
        if( start > end ) {
            length = arr.length - start + end + 1;
        } else {
            length = end - start + 1;
        }

        // Rows of X are (1, x) with targets y, so least squares yields theta = (intercept, slope).
        double[][] X = new double[length][2];
        double[] y = new double[length];
        double xmax = 0.0;
        double xmin = Double.MAX_VALUE;
        double xsum = 0.0;
        int index = start;
        int indexInNew = 0;
        boolean goon = true;
        while( goon ) {
            X[indexInNew][0] = 1.0;
            X[indexInNew][1] = arr[index].x;
            xmin = Math.min( xmin, X[indexInNew][1] );
            xmax = Math.max( xmax, X[indexInNew][1] );
            xsum += X[indexInNew][1];
            y[indexInNew] = arr[index].y;
            index++;
            indexInNew++;
            if( index == end + 1 ) {
                goon = false;
            }
            if( index == arr.length ) {
                index = 0;
            }
        }
        // When all x lie within 5 pixels the normal matrix nears singularity, its determinant
        // being n squared times the variance of x, so theta becomes (mean x, +infinity); x = 10,
        // 11, 12, 10 gives 10.75.
        if( xmax - xmin < 5 ) {
            //vertical line
            double m = xsum / length;
            double[] theta = new double[2];
            theta[0] = m;
            theta[1] = Double.POSITIVE_INFINITY;
            return theta;
        }

        double[][] Xinv;
        double[] theta;

        double[][] Xtrans = MatrixUtil.transpose( X );
        double[][] Xtrans_times_X = MatrixUtil.multiply( Xtrans, X );
        double[] Xtrans_times_y = MatrixUtil.multiply( Xtrans, y );
        //check if any line can be fitted
        if( Xtrans_times_X.length != 2 ) {
            Logger2.forTag( SeamCutter.class.getName() ).log( Logger2.ERROR, "Matrix not 2x2" );
            Xinv = null;
        } else {
            // The 2x2 normal matrix is inverted as 1/(ad - bc) times [[d, -b], [-c, a]], solving
            // the normal equations for theta.
            double det;
            double a, b, c, d;
            Xinv = new double[2][2];
            a = Xtrans_times_X[0][0];
            b = Xtrans_times_X[0][1];
            c = Xtrans_times_X[1][0];
            d = Xtrans_times_X[1][1];
            det = (1 / (a * d - b * c));
            Xinv[0][0] = d * det;
            Xinv[1][1] = a * det;
            Xinv[1][0] = -det * c;
            Xinv[0][1] = -det * b;
        }
        theta = MatrixUtil.multiply( Xinv, Xtrans_times_y );

        return theta;
    }

    /**
     * Applies fitSegment's distance rule to every point from start to end, wrapping past the last
     * index, and returns false at the first point off by more than tol.
     */
    private static boolean fitsLine( Point[] arr, int start, int end, double[] theta, double tol ) {
        //arr, start, end, theta, tolerance
        int index = start;
        boolean goon = true;
        boolean fit = false;

        while( goon ) {
            Point p = arr[index];
            if( Double.isInfinite( theta[1] ) ) {
                if( !(Math.abs( p.x - theta[0] ) <= tol) ) {
                    return false;
                }
            } else if( !(Math.abs( theta[0] + theta[1] * p.x - p.y ) <= tol) ) {
                return false;
            }
            index++;
            if( index == end + 1 ) {
                goon = false;
            }
            if( index == arr.length ) {
                index = 0;
            }
            fit = true;
        }
        return fit;
    }
}
