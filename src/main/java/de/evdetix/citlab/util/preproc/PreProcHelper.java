/*
 * Holds static helpers for three jobs: optional training noise on numbers, scaling an image
 * together with its mask, and finding a horizontal seam in a grayscale byte image to turn into a
 * region mask. Seam detection runs seamCarveMask → findSeamPolygons → traceSeamPolygons. That step
 * builds gradient images, finds boundary rows per vertical slice (findSeamBoundaries with
 * matchSeamPoints and mergeSeamLines), keeps the line nearest the vertical centre, adds border
 * lines and sorts them. refineSeamPolygons then routes a minimal-cost path through each band
 * between neighbouring lines (computeSeamColumnY, computeSeamPaths), and findSeamPolygons joins
 * paths into closed band polygons. Every image array is indexed [row][column]. The only shared
 * state is the static logger and the static Random used by the noise helpers.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.seltarel.imaging.algo.ImageScaler;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.reco.types.RecoTrainMode;
import de.evdetix.citlab.util.CubicSplineSolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class PreProcHelper {

    /**
     * Shared logger; traceSeamPolygons also checks its TRACE level before building the extra
     * gradient images, slice crops and overlays it emits for diagnosis.
     */
    public static Logger2 logger = Logger2.forTag(PreProcHelper.class.getName());

    /**
     * Returns value shifted by a uniform integer in [-noise, noise] only when owner has NOISE mode
     * active and noise is positive; otherwise value comes back unchanged.
     */
    public static int addNoiseInt(IImagePreProcess owner, int value, int noise) {
        if (owner.isModeActive(RecoTrainMode.NOISE) && noise > 0) {
            // nextInt(2 * noise + 1) yields 0..2*noise, so noise 3 gives 0..6 and an offset of
            // -3..3; if 2 * noise + 1 overflows int, nextInt gets a non-positive bound and throws
            // IllegalArgumentException.
            int add_noise = -1 * noise + random.nextInt(2 * noise + 1);
            value = value + add_noise;
        }
        return value;
    }

    /**
     * The offset (2r - 1) * noise with r in [0, 1) lies in [-noise, noise) and is subtracted, so
     * the result lies in (value - noise, value + noise]; with noise 2 and value 10 the result is
     * in (8, 12].
     */
    public static double addNoiseDouble(IImagePreProcess owner, double value, double noise) {
        if (owner.isModeActive(RecoTrainMode.NOISE) && noise > 0) {
            double add_noise = (2 * random.nextDouble() - 1) * noise;
            value = value - add_noise;
        }
        return value;
    }

    /**
     * Float counterpart of addNoiseDouble using nextFloat, with the same half-open range around
     * value.
     */
    public static float addNoiseFloat(IImagePreProcess owner, float value, float noise) {
        if (owner.isModeActive(RecoTrainMode.NOISE) && noise > 0) {
            float add_noise = (2 * random.nextFloat() - 1) * noise;
            value = value - add_noise;
        }
        return value;
    }

    /*
     * scale function with write the scaled mask copy to the property
     * ImagePropertyIDs.MASK
     */
    public static HybridImage scaleImageWithMask(HybridImage source, int width, int height, boolean highquality) {
        // The source's transform is cleared while its byte image is read and scaled, then put
        // back, so the scaled pixels come from the untransformed image; if either call throws, the
        // source is left without its transform.
        ITransform oldTrafo = source.getTransform();
        source.setTransform(null);
        
        // Filter selector handed to ImageScaler.scaleWithFilter: 2 when highquality is set, 1
        // otherwise.
        int highquality_algo;
        if (highquality) {
            highquality_algo = 2;
        } else {
            highquality_algo = 1;
        }
        ByteImage baseImage = source.getByteImage();
        ByteImage result = ImageScaler.scaleWithFilter(baseImage, width, height, highquality_algo);
        HybridImage hi = HybridImage.fromByteImage(result);
        source.setTransform(oldTrafo);

        // The new image's own transform is what maps each polygon of a collection mask into the
        // scaled coordinates.
        ITransform tf = hi.getTransform();
        // Without a MASK property on the source, the returned image gets no MASK property at all.
        if (source.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
            Object mask = source.getProperty(ImagePropertyIDs.MASK.toString());
            if (mask != null) {
                if (mask instanceof Collection) {
                    // Unchecked cast; an element that is not a Polygon2DInt fails with
                    // ClassCastException only when the loop reaches it.
                    Collection<Polygon2DInt> poly_c = (Collection<Polygon2DInt>) mask;
                    ArrayList<Polygon2DInt> res = new ArrayList();
                    for (Polygon2DInt poly_int : poly_c) {
                        Polygon2DInt pnew = PolygonUtil.copy(poly_int);
                        PolygonUtil.transform(pnew, tf);
                        // Vertices are clamped into [0, width-1] × [0, height-1] after
                        // transforming, e.g. with width 100 an x of 104 becomes 99 and an x of -3
                        // becomes 0.
                        for (int i2 = 0; i2 < pnew.npoints; ++i2) {
                            pnew.xpoints[i2] = Clamp.clampInt(0, pnew.xpoints[i2], width - 1);
                            pnew.ypoints[i2] = Clamp.clampInt(0, pnew.ypoints[i2], height - 1);
                        }
                        res.add(pnew);
                    }
                    hi.setProperty(ImagePropertyIDs.MASK.toString(), res);
                } else if (mask instanceof boolean[][]) {
                    boolean[][] maskb = (boolean[][]) mask;
                    // A boolean mask is resized by MatrixUtil to the target width and height
                    // instead of being transformed.
                    maskb = MatrixUtil.resizeBooleans(maskb, width, height);
                    hi.setProperty(ImagePropertyIDs.MASK.toString(), maskb);
                } else {
                    // Any other mask type is logged and the result's MASK is explicitly set to
                    // null.
                    logger.log(Logger2.ERROR, "cannot interprete mask, expect Collection or boolean[][], but get '" + (mask == null ? "null" : mask.getClass()) + "'. Delete mask.");
                    hi.setProperty(ImagePropertyIDs.MASK.toString(), null);
                }
            }
        }
        return hi;
    }

    /**
     * Returns a boolean mask sized from getdata's row and column counts only when seam detection
     * yields exactly one polygon; it returns null when it gets another count or rasterizing throws
     * a RuntimeException. Since too small or unsplittable images fall back to one full-image
     * rectangle, they give a mask of that whole rectangle.
     */
    public static boolean[][] seamCarveMask(byte[][] getdata, double strength) {
        boolean[][] submask = null;
        // A slice count of -1 lets traceSeamPolygons choose the number of vertical slices from the
        // image shape; a positive strength turns on guide-line mode.
        ArrayList<Polygon2DInt> polys = PreProcHelper.findSeamPolygons(getdata, strength, -1);
        if (polys.size() != 1) {
            logger.log(Logger2.WARN, "get !=1 polygons from seamcarving algorithm (" + polys.size() + ")");
        } else {
            try {
                submask = MaskUtil.rasterize(polys, getdata.length, getdata[0].length);
            } catch (RuntimeException e) {
                logger.logThrowable(Logger2.WARN, "error creating the mask", e);
            }
        }
        return submask;
    }

    /**
     * Splits data into band polygons bounded by consecutive seam lines from traceSeamPolygons;
     * data must have at least one row, because data[0] sets the width.
     */
    public static ArrayList<Polygon2DInt> findSeamPolygons(byte[][] data, double inclineOverall, int slices) {
        Rectangle2DInt r2i = new Rectangle2DInt(0, 0, data[0].length - 1, data.length - 1);
        ArrayList<Polygon2DInt> res = new ArrayList<Polygon2DInt>();
        ArrayList<Polygon2DInt> linees = new ArrayList<Polygon2DInt>();
        // A positive inclineOverall enables guide-line routing (emptytospem) and passes the
        // incline on as a distance cost; zero or negative turns both off.
        if (inclineOverall > 0) {
            linees = traceSeamPolygons(data, slices, true, inclineOverall);
        } else {
            linees = traceSeamPolygons(data, slices, false, 0);
        }
        // No usable split, meaning null from an image with 5 or fewer rows or columns, an empty
        // list or a single line, falls back to one rectangle over the whole image.
        if (linees == null || linees.isEmpty() || linees.size() == 1) {
            res.add(PolygonUtil.fromRectangle(r2i));
        } else if (inclineOverall <= 0) {
            // Without guide mode consecutive lines share bands: line i and line i+1 bound one
            // polygon, so n lines give n-1 polygons.
            for (int i2 = 0; i2 + 1 < linees.size(); ++i2) {
                Polygon2DInt pn = new Polygon2DInt();
                Polygon2DInt plower = linees.get(i2);
                // The outline runs forward along the lower-index line and back along the
                // higher-index one, which closes the band without a crossing at the joins.
                PolygonUtil.append2(pn, plower);
                Polygon2DInt pupper = linees.get(i2 + 1);
                for (int i = pupper.npoints - 1; i >= 0; --i) {
                    pn.addPoint(pupper.xpoints[i], pupper.ypoints[i]);
                }
                res.add(pn);
            }
        } else {
            // In guide mode lines arrive in disjoint pairs: with three boundaries the first band
            // yields a path guided by its lower-index line's successor and the last band one
            // guided by its predecessor. Pairs (0,1), (2,3) are therefore joined, and an unpaired
            // last line is dropped.
            for (int i2 = 0; i2 + 1 < linees.size(); i2 += 2) {
                Polygon2DInt pn = new Polygon2DInt();
                Polygon2DInt plower = linees.get(i2);
                PolygonUtil.append2(pn, plower);
                Polygon2DInt pupper = linees.get(i2 + 1);
                for (int i = pupper.npoints - 1; i >= 0; --i) {
                    pn.addPoint(pupper.xpoints[i], pupper.ypoints[i]);
                }
                res.add(pn);
            }
        }

        return res;
    }

    /**
     * Builds horizontal and vertical gradient magnitudes, finds rough boundary lines, keeps the
     * one nearest the centre, adds top and bottom border lines where missing, sorts them and
     * refines each band into paths. Returns null for images too small to process.
     */
    private static ArrayList<Polygon2DInt> traceSeamPolygons(byte[][] data, int slices, boolean emptytospem, double inclineOverall) {
        ArrayList<Polygon2DInt> linees = null;
        // Images with 5 or fewer rows or columns return null, which findSeamPolygons treats as no
        // seam.
        if (data.length <= 5 || data[0].length <= 5) {
            return linees;
        }
        // Row-wise central difference data[y][x-1] - data[y][x+1]; the first and last column stay
        // 0.
        int[][] gradX = new int[data.length][data[0].length];
        for (int y = 0; y < data.length; ++y) {
            byte[] sliceValues = data[y];
            int[] sliceGradX = gradX[y];
            for (int x = 1; x < sliceValues.length - 1; ++x) {
                int gx = ((sliceValues[x - 1] & 0xff) - (sliceValues[x + 1] & 0xff));
                sliceGradX[x] = gx;
            }
        }
        // Vertical [1,2,1]/4 smoothing of the absolute difference; |a + 2b + c| ≤ 4 × 255, so
        // results fit 0..255 and are stored as bytes that later code reads with & 0xff. The first
        // and last rows stay 0.
        byte[][] gradx = new byte[data.length][data[0].length];
        int[] lastGrad = gradX[0];
        int[] curGrad = gradX[1];
        for (int y = 1; y < gradX.length - 1; ++y) {
            for (int i = 0; i < gradx[y].length; ++i) {
                gradx[y][i] = (byte) (Math.abs(lastGrad[i] + 2 * curGrad[i] + gradX[y + 1][i]) / 4);
            }
            lastGrad = curGrad;
            curGrad = gradX[y + 1];
        }

        // gradX is reused for vertical differences: at y = 1 lastData is row 0 and sliceValues is
        // row 2, so row y holds data[y-1] - data[y+1], and rows 0 and last stay 0.
        gradX = new int[data.length][data[0].length];
        byte[] lastData = data[0];
        byte[] curData = data[1];
        for (int y = 1; y < data.length - 1; ++y) {
            byte[] sliceValues = data[y + 1];
            int[] sliceGradX = gradX[y];
            for (int i = 0; i < sliceGradX.length; ++i) {
                sliceGradX[i] = (lastData[i] & 0xff) - (sliceValues[i] & 0xff);
            }
            lastData = curData;
            curData = sliceValues;
        }
        // Horizontal [1,2,1]/4 smoothing of the vertical difference with abs, giving grady in
        // 0..255.
        byte[][] grady = new byte[data.length][data[0].length];
        for (int y = 0; y < data.length; ++y) {
            int[] sliceOriginal = gradX[y];
            byte[] sliceValues = grady[y];
            for (int x = 1; x < sliceValues.length - 1; ++x) {
                int gx = (sliceOriginal[x - 1] + 2 * sliceOriginal[x] + sliceOriginal[x + 1]);
                sliceValues[x] = (byte) (Math.abs(gx) / 4);
            }
        }

        if (logger.forTag(PreProcHelper.class.getName()).isTraceEnabled()) {
            logger.forTag(PreProcHelper.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender(new ByteImage(gradx), "SobelImageX"));
            logger.forTag(PreProcHelper.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender(new ByteImage(grady), "SobelImageY"));
        }
        // The automatic count is ceil(width / 5 / height), at least 1; e.g. width 1000 and height
        // 50 give 4 slices of 250 columns.
        if (slices <= 0) {
            slices = Math.max((int) Math.ceil((double) data[0].length / 5 / data.length), 1);
        }
        // Images less than four times wider than tall always use one slice, even when the caller
        // asked for more; e.g. 150 × 50 becomes 1 slice.
        if (gradx[0].length < gradx.length * 4) {
            slices = 1;
            logger.log(Logger2.DEBUG, "reduce slice to one. imagesize: [Y;X]=[" + gradx.length + ";" + gradx[0].length + "]");
        }
        if (logger.forTag(PreProcHelper.class.getName()).isTraceEnabled()) {
            ByteImage sobelImage = new ByteImage(gradx);
            int size = sobelImage.width / slices;
            int curxpos = 0;
            for (int i = 0; i < slices - 1; ++i) {
                logger.forTag(PreProcHelper.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender(ImageCrop.cropImage(sobelImage, curxpos, 0, size, gradx.length - 1, false), "ImagePart: " + i));
                curxpos += size;
            }
            logger.forTag(PreProcHelper.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender(ImageCrop.cropImage(sobelImage, curxpos, 0, gradx[0].length - 1 - curxpos, gradx.length - 1, false), "ImagePart: " + (slices - 1)));
        }
        // Only the horizontal gradient gradx feeds the boundary search; grady enters later as part
        // of the band cost.
        ArrayList<Polygon2DInt> polys = findSeamBoundaries(gradx, slices);

        // keep only the polygon closest to the vertical center
        if (polys.size() > 1) {
            // meanYDeviation is the distance of a line's mean row from (height - 1) / 2; with
            // height 51 the centre is 25, so a line at mean 20 (deviation 5) beats one at mean 40
            // (deviation 15).
            double[] deviations = new double[polys.size()];
            for (int i = 0; i < deviations.length; ++i) {
                deviations[i] = meanYDeviation(polys.get(i), data.length);
            }
            int index = VectorUtil.indexOfMin(deviations);
            Polygon2DInt polyused = polys.get(index);
            polys.clear();
            polys.add(polyused);
        }
        // A border line is added unless the kept line already starts at row 0 or its bounds end at
        // the last row, so every band gets a line on each side.
        boolean addtop = true, addbot = true;
        for (Polygon2DInt poly : polys) {
            if (poly.getBounds().y == 0) {
                addtop = false;
            }
            if (poly.getBounds().y + poly.getBounds().h == gradx.length - 1) {
                addbot = false;
            }
        }
        if (addtop) {
            // Border lines are two-point horizontal lines; computeSeamColumnY reads only their y
            // values, so their end x does not change the per-column rows.
            polys.add(new Polygon2DInt(new int[]{0, gradx[0].length}, new int[]{0, 0}, 2));
        }
        if (addbot) {
            polys.add(new Polygon2DInt(new int[]{0, gradx[0].length}, new int[]{gradx.length - 1, gradx.length - 1}, 2));
        }

        // Integer mean rows put lines in ascending order, so consecutive list entries bound the
        // bands that refineSeamPolygons walks from smallest y upward.
        Collections.sort(polys, new Comparator<Polygon2DInt>() {
            @Override
            public int compare(Polygon2DInt p1, Polygon2DInt p2) {
                int val1 = 0;
                for (int i = 0; i < p1.npoints; ++i) {
                    val1 += p1.ypoints[i];
                }
                val1 /= p1.npoints;
                int val2 = 0;
                for (int i = 0; i < p2.npoints; ++i) {
                    val2 += p2.ypoints[i];
                }
                val2 /= p2.npoints;
                return Integer.compare(val1, val2);
            }
        });
        // refineSeamPolygons names the two gradient images y_up and grad_x, but it only adds them
        // per pixel, so their order does not matter.
        linees = refineSeamPolygons(gradx, grady, polys, emptytospem, inclineOverall);

        // For the trace overlay every boundary and refined path is traced out and back along
        // itself so it draws as a thin outline over the input image.
        if (logger.forTag(PreProcHelper.class.getName()).isTraceEnabled()) {
            ArrayList<Polygon2DInt> bordered = new ArrayList();
            for (Polygon2DInt poly : polys) {
                Polygon2DInt pd = new Polygon2DInt();
                pd.addPoint(0, poly.ypoints[0]);
                for (int i = 0; i < poly.npoints; ++i) {
                    pd.addPoint(poly.xpoints[i], poly.ypoints[i]);
                }
                pd.addPoint(gradx[0].length - 1, poly.ypoints[poly.npoints - 1]);
                for (int i = poly.npoints - 1; i >= 0; --i) {
                    pd.addPoint(poly.xpoints[i], poly.ypoints[i]);
                }
                bordered.add(pd);
            }
            ArrayList<Polygon2DInt> tobuffered = new ArrayList();
            for (Polygon2DInt poly : linees) {
                Polygon2DInt pd = new Polygon2DInt();
                for (int i = 0; i < poly.npoints; ++i) {
                    pd.addPoint(poly.xpoints[i], poly.ypoints[i]);
                }
                for (int i = poly.npoints - 1; i >= 0; --i) {
                    pd.addPoint(poly.xpoints[i], poly.ypoints[i]);
                }
                tobuffered.add(pd);
            }
            ArrayList<Polygon2DInt> all = new ArrayList();
            all.addAll(bordered);
            all.addAll(tobuffered);
            if (logger.isTraceEnabled()) {
                logger.forTag(PreProcHelper.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender(new ByteImage(data), "Input Img", PolygonUtil.wrapAll(all)));
            }
        }
        return linees;
    }

    /**
     * Splits the columns into slices and sums the gradient per row in each slice. It smooths every
     * profile, picks strong local maxima as candidate boundary rows, and links candidates across
     * neighbouring slices into step-shaped polylines, one vertex pair per slice.
     */
    private static ArrayList<Polygon2DInt> findSeamBoundaries(byte[][] gradx, int slices) {
        int[] startx = new int[slices];
        int[] endx = new int[slices];
        int width = gradx[0].length;
        // E.g. width 103 and 4 slices give sliceW 25: slices cover columns 0-24, 25-49 and 50-74,
        // and the last slice takes every column from 75 on.
        int sliceW = width / slices;
        int curxpos = 0;
        for (int i = 0; i < slices - 1; ++i) {
            startx[i] = curxpos;
            endx[i] = curxpos + sliceW - 1;
            curxpos += sliceW;
        }
        startx[slices - 1] = curxpos;
        endx[slices - 1] = curxpos + gradx[0].length - 1;
        // meanSlices[s][y] is the sum, not the mean, of gradx over slice s's columns in row y.
        double[][] meanSlices = new double[slices][gradx.length];
        double[] curEnergyY = meanSlices[0];
        for (int y = 0; y < gradx.length; ++y) {
            byte[] sliceValues = gradx[y];
            int curslice = 0;
            for (int x = 0; x < sliceValues.length; ++x) {
                // Slices are contiguous, so moving at most one slice forward per column is enough.
                if (x > endx[curslice]) {
                    curEnergyY = meanSlices[++curslice];
                }
                curEnergyY[y] += (sliceValues[x] & 0xff);
            }
            // Back to slice 0 before the next row starts at column 0.
            curEnergyY = meanSlices[0];
        }

        double[][] filtered = new double[slices][];
        for (int i = 0; i < slices; ++i) {
            double[] slice = meanSlices[i];
            // The length minus 20 is clamped to 1..10: 50 rows give 10, 25 rows give 5, 15 rows
            // give 1.
            int xError = Math.max(slice.length - 20, 1);//max 10, at least 1
            xError = Math.min(xError, 10);
            double xE2 = 1 * xError;
            xE2 *= xE2;
            // smooth the energy profile by solving a penta-diagonal system
            {
                double normE = 0.05;
                // With xError 10, xE2 is 100 and alpha is 0.0005, which gives beta = 0.9995 × 2 /
                // 0.0015 ≈ 1332.7.
                double alpha = normE / xE2;
                double[] y_s = new double[slice.length - 2];
                // scaled second differences of the profile
                double beta = (1 - alpha) * 2 / (3 * alpha);
                // y_s[x-1] = 3 × (slice[x+1] - 2·slice[x] + slice[x-1]) for interior x only, so n
                // = length - 2.
                for (int x = 1; x < slice.length - 1; ++x) {
                    {
                        double Droot = slice[x + 1] - slice[x];
                        Droot /= (1);
                        Droot *= 3d;
                        y_s[x - 1] = Droot;
                        Droot = slice[x] - slice[x - 1];
                        Droot /= (1);
                        Droot *= 3d;
                        y_s[x - 1] -= Droot;
                    }
                }
                {
                    // The banded system has main diagonal 54β+4, first off-diagonals 1-36β and
                    // second off-diagonals 9β, with entries past the matrix edge zeroed. n ≥ 2 is
                    // needed for these writes, and traceSeamPolygons' size check guarantees n ≥ 4.
                    double offDiag1 = -36 * beta + 1;
                    double offDiag2 = 3 * beta * 3;
                    int n = y_s.length;
                    double[] l2_upper = new double[n];
                    Arrays.fill(l2_upper, offDiag2);
                    l2_upper[n - 1] = 0;
                    l2_upper[n - 2] = 0;
                    double[] l1_upper = new double[n];
                    Arrays.fill(l1_upper, offDiag1);
                    l1_upper[n - 1] = 0;
                    double[] main_dag = new double[n];
                    Arrays.fill(main_dag, 54 * beta + 4);
                    double[] l1_lower = new double[n];
                    Arrays.fill(l1_lower, offDiag1);
                    l1_lower[n - 1] = 0;
                    double[] l2_lower = new double[n];
                    Arrays.fill(l2_lower, offDiag2);
                    l2_lower[n - 1] = 0;
                    l2_lower[n - 2] = 0;
                    double[] coeffs = CubicSplineSolver.solvePentadiagonal(CubicSplineSolver.decomposePentadiagonal(l2_upper, l1_upper, main_dag, l1_lower, l2_lower), y_s);
                    double[] smoothed = new double[slice.length];
                    // Interior values subtract β times a [3,-6,3] mix of three coefficients; the
                    // first two and last two rows use shortened stencils because coeffs only
                    // exists for indices 0..n-1.
                    for (int x = 2; x < smoothed.length - 2; ++x) {
                        smoothed[x] = slice[x] - (3 * coeffs[x - 2] + -6 * coeffs[x - 1] + 3 * coeffs[x]) * beta;
                    }
                    smoothed[0] = slice[0] - 3 * beta * coeffs[0];
                    smoothed[1] = slice[1] - (-6 * coeffs[0] + 3 * coeffs[1]) * beta;
                    smoothed[smoothed.length - 2] = slice[smoothed.length - 2]
                            - (3 * coeffs[smoothed.length - 4] + -6 * coeffs[smoothed.length - 3]) * beta;
                    smoothed[smoothed.length - 1] = slice[smoothed.length - 1] - coeffs[smoothed.length - 3] * (beta * 3);
//Finalize filtration
                    filtered[i] = smoothed;
                }
            }
        }
        int[][] peakpos = new int[filtered.length][];
        double[][] peakmax = new double[filtered.length][];
        int[] pknum = new int[filtered.length];
        double sumall = 0;
        int countall = 0;
        // Local maxima are stored as their value and local minima as the negated value, so the
        // sign tells the type; an end point counts when it differs from its only neighbour.
        for (int i = 0; i < filtered.length; ++i) {
            double[] slice = filtered[i];
            int[] peak_idx = new int[slice.length];
            double[] peaks = new double[slice.length];
            peakpos[i] = peak_idx;
            peakmax[i] = peaks;
//compute peaks
            double lastval = slice[0];
            double curval = slice[1];
            // Every smoothed value of every slice is added once, so meanPeaksVal below is a global
            // mean across all slices, not a per-slice one.
            sumall += lastval;
            sumall += curval;
            ++countall;
            ++countall;
            // When slice[0] equals slice[1], entry 0 stays at row 0 with value 0 yet is still
            // counted, because pknum starts at 1.
            if (slice[0] > slice[1]) {
                peak_idx[0] = 0;
                peaks[0] = +slice[0];
            }
            if (slice[0] < slice[1]) {
                peak_idx[0] = 0;
                peaks[0] = -slice[0];
            }
            pknum[i] = 1;
            for (int y = 2; y < slice.length; ++y) {
                double nextval = slice[y];
                sumall += nextval;
                ++countall;
                // Strict comparisons mean a flat plateau produces no extremum, so maxima and
                // minima need not alternate.
                if (curval > lastval && curval > nextval) {
                    peak_idx[pknum[i]] = y - 1;
                    peaks[pknum[i]] = +curval;
                    ++pknum[i];
                } else if (curval < lastval && curval < nextval) {
                    peak_idx[pknum[i]] = y - 1;
                    peaks[pknum[i]] = -curval;
                    ++pknum[i];
                }
                lastval = curval;
                curval = nextval;
            }
            if (slice[slice.length - 1] > slice[slice.length - 2]) {
                peak_idx[pknum[i]] = slice.length - 1;
                peaks[pknum[i]] = +slice[slice.length - 1];
                ++pknum[i];
            }
            if (slice[slice.length - 1] < slice[slice.length - 2]) {
                peak_idx[pknum[i]] = slice.length - 1;
                peaks[pknum[i]] = -slice[slice.length - 1];
                ++pknum[i];
            }
        }
        double meanPeaksVal = sumall / countall;
        int[][] selected_y = new int[filtered.length][];
//for every peak array create a second reduced version with only the high with low chance to be similar to their neighbour
        for (int i = 0; i < filtered.length; ++i) {
            ArrayList<MaxHolder> mxhnew = new ArrayList();
            ArrayList<MaxHolder> mxhworse = new ArrayList();
            int[] peak_idx = peakpos[i];
            double[] peaks = peakmax[i];

            // Only entries above the global mean pass; with a positive mean, negated minima never
            // do, so only maxima are candidates.
            for (int i2 = 0; i2 < pknum[i]; ++i2) {
                if (peaks[i2] > 1.0 * meanPeaksVal) {
                    // Next to a negated minimum the sum is max minus min, so a side passes when
                    // the minimum is below 90% of the peak: 100 beside 85 gives 15 > 10, while 100
                    // beside 95 gives 5 and fails. Peaks passing on both sides go straight to
                    // mxhnew, and peaks passing on one side or sitting at an end go to mxhworse.
                    if (i2 > 0 && i2 < pknum[i] - 1 && peaks[i2] + peaks[i2 - 1] > .1 * peaks[i2] && peaks[i2] + peaks[i2 + 1] > .1 * peaks[i2]) {
                        mxhnew.add(new MaxHolder(i2, peak_idx[i2], peaks[i2]));
                    } else {
                        if (i2 > 0 && peaks[i2] + peaks[i2 - 1] > .1 * peaks[i2]) {
                            mxhworse.add(new MaxHolder(i2, peak_idx[i2], peaks[i2]));
                        } else if (i2 < pknum[i] - 1 && peaks[i2] + peaks[i2 + 1] > .1 * peaks[i2]) {
                            mxhworse.add(new MaxHolder(i2, peak_idx[i2], peaks[i2]));
                        }
                    }
                }
            }
            // Weak maxima two entries apart (max, min, max) are compared: mscore averages the
            // drops into the shared minimum, and mglob averages the drops on their outer sides.
            int j = 0;
            for (; j < mxhworse.size() - 1; ++j) {
                MaxHolder mxl = mxhworse.get(j);
                MaxHolder mxr = mxhworse.get(j + 1);
                if (Math.abs(mxl.index - mxr.index) == 2) {
                    double midval = peaks[(mxl.index + mxr.index) / 2];
                    double scr = mxl.strength + midval;
                    // E.g. left 100, middle -95, right 98: scr = 5 and mscore = (-95 + 98 + 5) / 2
                    // = 4; against an outer drop of 60 the ratio 0.07 is under 0.1, so only the
                    // stronger 100 is kept.
                    double mscore = (midval + mxr.strength + scr) / 2;
                    double mglob = 0;
                    int mloc = 0;
                    int minlocmax = Math.min(mxl.index, mxr.index);
                    int maxlocmax = Math.max(mxl.index, mxr.index);
                    {
                        if (minlocmax > 0) {
                            mglob += peaks[minlocmax] + peaks[minlocmax - 1];
                            ++mloc;
                        }
                        if (maxlocmax < pknum[i] - 1) {
                            mglob += peaks[maxlocmax] + peaks[maxlocmax + 1];
                            ++mloc;
                        }
                        mglob /= mloc;
                    }
                    if (mscore / mglob < .1) {
                        if (mxl.strength > mxr.strength) {
                            mxhnew.add(mxl);
                        } else {
                            mxhnew.add(mxr);
                        }
                        // Skips the partner so it is not added again on the next pass.
                        ++j;
                        continue;
                    }
                }
                mxhnew.add(mxl);
            }
            // Adds the last weak maximum only if the loop stopped right before it; after merging
            // the final pair j equals the size, and an empty list gives j = 0, which is not -1, so
            // nothing is added.
            if (j == mxhworse.size() - 1) {
                mxhnew.add(mxhworse.get(j));
            }
            // Rows come out in insertion order, both-sided maxima first and weak ones after, not
            // sorted by y.
            int[] ysel = new int[mxhnew.size()];
            for (int pi = 0; pi < ysel.length; ++pi) {
                ysel[pi] = mxhnew.get(pi).position;
            }
            selected_y[i] = ysel;
        }

        ArrayList<Polygon2DInt> pnew = new ArrayList<>();
        // With one slice every selected row becomes a horizontal two-point line from x 0 to width.
        if (slices == 1) {
            int[] ysel = selected_y[0];
            for (int pi = 0; pi < ysel.length; ++pi) {
                pnew.add(new Polygon2DInt(new int[]{0, width}, new int[]{ysel[pi], ysel[pi]}, 2));
            }
        } else {
            ArrayList<int[]> polypoints = new ArrayList<>();
            for (int i = 0; i < slices - 1; ++i) {
                // Candidates in neighbouring slices are paired by mutual nearest row within a
                // third of the slice width, e.g. sliceW 250 allows a row difference below 83.
                ArrayList<Pair<Integer, Integer>> pn = matchSeamPoints(selected_y[i], selected_y[i + 1], sliceW / 3);
                for (Pair<Integer, Integer> pair : pn) {
                    boolean isnew = true;
                    // A pair extends an existing line that already has pair.first in slice i;
                    // otherwise it starts a new line with -1 in every other slice. Lookup is by
                    // row value, so the first line with that row wins.
                    for (int[] lval : polypoints) {
                        if (lval[i] == pair.first) {
                            lval[i + 1] = pair.second;
                            isnew = false;
                            break;
                        }
                    }
                    if (isnew) {
                        int[] pLine = new int[slices];
                        Arrays.fill(pLine, -1);
                        pLine[i] = pair.first;
                        pLine[i + 1] = pair.second;
                        polypoints.add(pLine);
                    }
                }
            }
            polypoints = mergeSeamLines(polypoints);
            for (int[] polyline : polypoints) {
                int numValid = 0;
                int startIndex = -1;
                int endIndex = -1;
                // Only the first contiguous run of valid slices is turned into vertices; values
                // after a gap are ignored, and numValid counts just that run.
                for (int i = 0; i < polyline.length; ++i) {
                    if (polyline[i] != -1) {
                        if (startIndex == -1) {
                            startIndex = i;
                        }
                        ++numValid;
                    } else if (startIndex != -1) {
                        endIndex = i - 1;
                        break;
                    }
                }
                if (endIndex == -1) {
                    endIndex = polyline.length - 1;
                }
                // Each slice in the run contributes two vertices at its start and end column,
                // which makes a step-shaped line; e.g. slices 1-2 with rows 30 and 34 and sliceW
                // 25 give (25,30), (49,30), (50,34), (74,34).
                int[] pnx = new int[numValid * 2];
                int[] pny = new int[numValid * 2];
                pnx[0] = startx[startIndex];
                pny[0] = polyline[startIndex];
                pnx[1] = endx[startIndex];
                pny[1] = polyline[startIndex];
                pnx[numValid * 2 - 2] = startx[endIndex];
                pny[numValid * 2 - 2] = polyline[endIndex];
                pnx[numValid * 2 - 1] = endx[endIndex];
                pny[numValid * 2 - 1] = polyline[endIndex];
                for (int k = 1; k < numValid - 1; ++k) {
                    pnx[2 * k] = startx[startIndex + k];
                    pny[2 * k] = polyline[startIndex + k];
                    pnx[2 * k + 1] = endx[startIndex + k];
                    pny[2 * k + 1] = polyline[startIndex + k];
                }
                Polygon2DInt poly = new Polygon2DInt(pnx, pny, numValid * 2);
                pnew.add(poly);
            }
        }
        return pnew;
    }

    /**
     * Candidate maximum: index is its entry in the peak arrays (used for the two-apart test),
     * position is its row, and strength is its stored peak value.
     */
    private static class MaxHolder {

        private int index = -1;
        private int position = -1;
        private double strength = -1;

        public MaxHolder(int peakIdx, int pIdx, double max) {
            index = peakIdx;
            position = pIdx;
            strength = max;
        }

    }

    /**
     * Returns |mean row − (height − 1) / 2|, the distance of the polyline's average row from the
     * vertical centre.
     */
    private static double meanYDeviation(Polygon2DInt pdi, int height) {
        double val = 0;
        for (int i = 0; i < pdi.npoints; ++i) {
            val += pdi.ypoints[i];
        }
        val /= pdi.npoints;
        val = Math.abs(val - .5 * (height - 1));
        return val;
    }

    /**
     * Joins per-slice lines that cover disjoint slices and have no other line between them, then
     * fills a gap between two valid values. The result holds the input arrays themselves, and
     * merges write into them, so the input rows are changed in place.
     */
    private static ArrayList<int[]> mergeSeamLines(ArrayList<int[]> polypoints) {
        ArrayList<int[]> polypoints2 = new ArrayList<>();
        {// Step I: merge lines that share no slice and have no other line between them
            for (int[] prev_line : polypoints) {

                {
                    boolean isnew = true;
                    for (int[] line2 : polypoints2) {
                        // Two lines qualify only if no slice has a value in both.
                        boolean allMatch = true;
                        for (int i = 0; i < line2.length; ++i) {
                            int prev_point = line2[i];
                            int new_point = prev_line[i];
                            if (prev_point != -1 && new_point != -1) {
                                allMatch = false;
                            }
                        }
                        if (allMatch) {
                            {//search: CAN A REPLACE B
                                // lowest and highest span the rows of both lines with -1 ignored;
                                // highest starts at 0, so -1 never raises it.
                                int highest = 0;
                                int lowest = 100000;
                                for (int i = 0; i < line2.length; ++i) {
                                    int prev_point = line2[i];
                                    int new_point = prev_line[i];
                                    if (prev_point != -1) {
                                        lowest = Math.min(lowest, prev_point);//smallest value of both lines
                                    }
                                    if (new_point != -1) {
                                        lowest = Math.min(lowest, new_point);
                                    }
                                    highest = Math.max(highest, prev_point);//largest value of both lines
                                    highest = Math.max(highest, new_point);
                                }
                                allMatch = true;
                                // The merge is blocked if any third line has a value strictly
                                // inside (lowest, highest); its -1 entries fall at or below lowest
                                // and are skipped. E.g. rows 20 and 26 merge unless another line
                                // has a value from 21 to 25.
                                for (int[] prev_line_closer : polypoints) {
                                    if (prev_line_closer == line2 || prev_line_closer == prev_line) {
                                        continue;//do not check yourself
                                    }
                                    //search if a 3. line is between prev line1 and prev line2
                                    for (int i = 0; i < prev_line_closer.length; ++i) {
                                        int prev_point = prev_line_closer[i];
                                        if (prev_point <= lowest || prev_point >= highest) {
                                            continue;
                                        }
                                        allMatch = false;
                                        break;
                                    }
                                    if (allMatch) {
                                        continue;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }

                        // The valid entries of prev_line are copied into the existing line and the
                        // search stops; otherwise prev_line is appended as a line of its own.
                        if (allMatch) {
                            isnew = false;
                            for (int i2 = 0; i2 < line2.length; ++i2) {
                                int new_point = prev_line[i2];
                                if (new_point != -1) {
                                    line2[i2] = new_point;
                                }
                            }
                            break;
                        }
                    }
                    //add at the end if still new
                    if (isnew) {
                        polypoints2.add(prev_line);
                    }
                }
            }
        }
        {// Step II: Fill values between 2 values
            // E.g. [20,-1,-1,30] becomes [20,25,25,30]. A leading or trailing gap is never filled,
            // since then endIndex is missing or exceeds startIndex. With several inner gaps only
            // the last is filled: [10,-1,20,-1,30] sets index 3 to 25 and leaves index 1 at -1.
            for (int[] line2 : polypoints2) {
                int startIndex = -1;
                int endIndex = -1;
                for (int i = 0; i < line2.length - 1; ++i) {
                    int prev_point = line2[i];
                    int new_point = line2[i + 1];
                    if (prev_point != -1 && new_point == -1) {
                        endIndex = i + 1;
                    } else if (prev_point == -1 && new_point != -1) {
                        startIndex = i;
                    }
                }
                if (endIndex != -1 && startIndex != -1) {
                    int cval = (line2[endIndex - 1] + line2[startIndex + 1]) / 2;
                    for (int i2 = endIndex; i2 <= startIndex; ++i2) {
                        line2[i2] = cval;
                    }
                }
            }
        }
        return polypoints2;
    }

    /**
     * Pairs rows of two candidate lists by mutual nearest neighbour with a difference strictly
     * below maxXDiff, so each row is used at most once. E.g. [10,40] against [12,70] with limit 8
     * gives only (10,12).
     */
    private static ArrayList<Pair<Integer, Integer>> matchSeamPoints(int[] selected_y, int[] selected_y0, int maxXDiff) {
        // For each row, the index of its nearest row in the other list, or -1 when none is close
        // enough; strict < keeps the earlier index on ties.
        int[] indexMap0 = new int[selected_y.length];
        int[] indexMap1 = new int[selected_y0.length];
//match bottom to top
        for (int i = 0; i < selected_y.length; ++i) {
            int miny = selected_y[i];

            int minDy_index = -1;
            int minY = 100000;
            for (int i2 = 0; i2 < selected_y0.length; ++i2) {
                int dy = Math.abs(miny - selected_y0[i2]);
                if (dy < maxXDiff && dy < minY) {
                    minDy_index = i2;
                    minY = dy;
                }
            }
            indexMap0[i] = minDy_index;
        }
        //match top to bottom
        for (int i = 0; i < selected_y0.length; ++i) {
            int miny = selected_y0[i];

            int minDy_index = -1;
            int minY = 100000;
            for (int i2 = 0; i2 < selected_y.length; ++i2) {
                int dy = Math.abs(miny - selected_y[i2]);
                if (dy < maxXDiff && dy < minY) {
                    minDy_index = i2;
                    minY = dy;
                }
            }
            indexMap1[i] = minDy_index;
        }

        ArrayList<Pair<Integer, Integer>> pn = new ArrayList();
        for (int i = 0; i < indexMap0.length; ++i) {
            int x1index = indexMap0[i];
            if (x1index < 0) {
                continue;
            }
            int inversereference = indexMap1[x1index];
            // A pair is kept only when the match points back to i.
            if (inversereference == i) {
                pn.add(new Pair<>(selected_y[i], selected_y0[x1index]));
            }
        }
        return pn;
    }

    /**
     * Walks bands between consecutive boundary lines, which must be sorted by mean row with x
     * values ascending in each line. Each band of at least 5 rows is turned into a per-pixel cost
     * grid and handed to computeSeamPaths, and all paths are collected in band order.
     */
    private static ArrayList<Polygon2DInt> refineSeamPolygons(byte[][] y_up, byte[][] grad_x, ArrayList<Polygon2DInt> polys, boolean emptytospem, double inclineOverall) {

        int w = y_up[0].length;
//compute slices
        ArrayList<Polygon2DInt> pnew = new ArrayList();
        if (!polys.isEmpty()) {
            Polygon2DInt plower = polys.get(0);
            Rectangle2DInt boundsLower = plower.getBounds();
            int[] y_bottom = computeSeamColumnY(plower, w);
            int spem = 0;
            for (int i = 1; i < polys.size(); ++i) {
                // In guide mode the first band gets 2 (guided by polys[i]), the last gets 1
                // (guided by polys[i-1]) and middle bands get 3 (both); with exactly two lines the
                // first rule wins and gives 2. Otherwise spem stays 0.
                if (emptytospem && polys.size() >= 2) {
                    spem = i == 1 ? 2 : i == polys.size() - 1 ? 1 : 3;
                }
                Rectangle2DInt boundsHigher = null;
                int[] y_top_point = null;
                int[][] textureNoise = null;
                {

                    {
                        Polygon2DInt pupper = polys.get(i);
                        Rectangle2DInt boundsUpper = pupper.getBounds();
                        int[] y_top = computeSeamColumnY(pupper, w);
                        // Band rows run from the lower line's top row to the end of the upper
                        // line's bounds, indexed relative to boundsLower.y, which computeSeamPaths
                        // later adds back as yshift.
                        textureNoise = new int[boundsUpper.y + boundsUpper.h - boundsLower.y][w];
                        boundsHigher = boundsUpper;
                        y_top_point = y_top;
                    }

                    // Bands under 5 rows produce no path, but the boundaries below still advance
                    // to the next pair.
                    if (boundsHigher.y + boundsHigher.h - boundsLower.y >= 5) {
                        int textureSumm = 0;
                        int textureCount = 0;
                        for (int y = boundsLower.y; y < boundsHigher.y + boundsHigher.h; ++y) {
                            byte[] att = y_up[y];
                            byte[] stable = grad_x[y];
                            int[] ttarget = textureNoise[y - boundsLower.y];
                            for (int x = 0; x < w; ++x) {
                                // Pixel cost is the sum of both gradient magnitudes, 0..510.
                                int val = (att[x] & 0xff) + (stable[x] & 0xff);
                                ttarget[x] = val;
                                textureSumm += val;
                                ++textureCount;
                            }
                        }

                        // Mean cost over the band, by integer division.
                        ArrayList<Polygon2DInt> prefitnew = computeSeamPaths(textureNoise, y_bottom, y_top_point, spem, boundsLower.y, textureSumm / textureCount, 0, inclineOverall);
                        pnew.addAll(prefitnew);
                    }
                }
                // The current upper line becomes the lower line of the next band.
                boundsLower = boundsHigher;

                y_bottom = y_top_point;
            }
        }
        return pnew;
    }

    /**
     * Expands a polyline into one row per column. The vertex index advances at most once per
     * column, when x passes the current vertex's x, and stays on the last vertex, so vertices must
     * be sorted by x. For a two-point border, column 0 reads vertex 0 and later columns read
     * vertex 1.
     */
    private static int[] computeSeamColumnY(Polygon2DInt pupper, int w) {
        int ix = 0;
        int[] y_points = new int[w];
        for (int x = 0; x < y_points.length; ++x) {
            if (x > pupper.xpoints[ix] && ix < pupper.npoints - 1) {
                ix++;
            }
            y_points[x] = pupper.ypoints[ix];
        }

        return y_points;
    }

    private static ArrayList<Polygon2DInt> computeSeamPaths(int[][] lut, int[] y_bottom_points, int[] yvals_points, int spem, int yshift, int averageGraytone, double incline, double inclineOverall) {
        ArrayList<Polygon2DInt> pnew = new ArrayList();
        // After transposing, lut[x] is column x with band-relative rows.
        lut = MatrixUtil.transpose(lut);
        int colorPanelty = (int) (0.0 * averageGraytone);
        // E.g. inclineOverall 0.5 gives a bonus of 50 per row of distance; spem 0 and unknown
        // values zero it so only texture counts.
        int bonus = (int) (100 * inclineOverall);
        ArrayList<int[]> varts = null;
        // Guide lines: 1 uses the lower-index boundary, 2 the higher-index one, and 3 both, which
        // makes two paths in that order.
        switch (spem) {
            case 0: {
                varts = new ArrayList<>();
                varts.add(y_bottom_points);
                bonus = 0;
                break;
            }
            case 1: {
                varts = new ArrayList<>();
                varts.add(y_bottom_points);
                break;
            }
            case 2: {
                varts = new ArrayList<>();
                varts.add(yvals_points);
                break;
            }
            case 3: {
                varts = new ArrayList<>();
                varts.add(y_bottom_points);
                varts.add(yvals_points);
                break;
            }
            default: {
                varts = new ArrayList<>();
                varts.add(y_bottom_points);
                bonus = 0;
                break;
            }
        }
        for (int[] toplims : varts) {
//cost and backtrace matrices
            int[][] min_yi_prev = new int[lut.length][lut[0].length];
            int[][] backtraceMat = new int[lut.length][lut[0].length];
            int[] toptable = null;
            for (int x = 0; x < min_yi_prev.length; ++x) {
                // Boundaries and guide are converted to band-relative rows by subtracting yshift.
                int ylowerLimit = y_bottom_points[x] - yshift;
                int yUpperLimit = yvals_points[x] - yshift;
                int ytopLimit = toplims[x] - yshift;
                int[] btarget = min_yi_prev[x];
                int[] backtraceTable = backtraceMat[x];
                
                int[] texturerow = lut[x];

                for (int y = 0; y < btarget.length; ++y) {
                    int val = 0;
                    
                    // Rows strictly between the boundaries cost 100 per texture unit plus bonus
                    // per row of distance to the guide: texture 3 at 4 rows away with bonus 50
                    // costs 300 + 200 = 500. Rows on or outside the boundaries cost a flat 50000.
                    if (y > ylowerLimit && y < yUpperLimit) {
                        val = 100 * texturerow[y];
                        
                        // penalize the distance to the guiding line
                        val += Math.abs(ytopLimit - y) * bonus;
                    } else {
                        val = 50000;//outside of the allowed band
                    }
                    // The first column has no predecessor; each later cell adds the cheapest of
                    // the previous column's rows y-1, y and y+1.
                    if (toptable != null) {
                        int[] scores = new int[3];
                        if(y>0)
                        {
                            scores[0] += toptable[y - 1] + colorPanelty;
                        }
                        else
                        {
                            // At the top or bottom row the missing neighbour is replaced by two
                            // cells plus 100000, which makes that move far costlier than the real
                            // options.
                            scores[0] += toptable[y] + toptable[y+1] + 100000;
                        }
                        scores[1] = toptable[y];
                        if(y<toptable.length-1)
                        {
                            scores[2] += toptable[y + 1] + colorPanelty;  
                        }
                        else
                        {
                            scores[2] += toptable[y] + toptable[y-1] + 100000;
                        }
                        // On ties staying on the same row wins first, then coming from y-1.
                        int scoreMinIndex = 1;
                        if (scores[1] <= scores[0] && scores[1] <= scores[2]) {
                            scoreMinIndex = 1;
                        } else if (scores[0] <= scores[2]) {
                            scoreMinIndex = 0;
                        } else {
                            scoreMinIndex = 2;
                        }
                        int minimalScore = scores[scoreMinIndex];
                        val += minimalScore;
                        //backtrace
                        if (scoreMinIndex == 0) {
                            // backtraceTable stores the offset to the predecessor row: -1, 0 or
                            // +1.
                            backtraceTable[y] = -1;
                        }
                        if (scoreMinIndex == 1) {
                            backtraceTable[y] = 0;
                        }
                        if (scoreMinIndex == 2) {
                            backtraceTable[y] = 1;
                        }
                    }
                    btarget[y] = val;
                }
                toptable = btarget;
            }
            //Backtrace path
            int min_index = VectorUtil.indexOfMinInt(toptable);
            int[] result = new int[y_bottom_points.length];
            result[result.length - 1] = min_index;
            for (int p = result.length - 1; p > 0; --p) {
                min_index += backtraceMat[p][min_index];
                result[p - 1] = min_index;
            }
            int[] xpoints = new int[result.length];
            for (int i = 0; i < xpoints.length; ++i) {
                xpoints[i] = i;
            }
            Polygon2DInt plogical = new Polygon2DInt(xpoints, result, xpoints.length);
            // Converts band-relative rows back to image rows.
            plogical.translate(0, yshift);
            pnew.add(plogical);
        }
        return pnew;
    }

    /**
     * Signed form of the horizontal gradient built in traceSeamPolygons, without abs. Border rows
     * and columns stay 0, data needs at least two rows, and division truncates toward zero, so -7
     * / 4 gives -1.
     */
    public static int[][] computeSobelX(byte[][] data) {
        int[][] gradX = new int[data.length][data[0].length];
        for (int y = 0; y < data.length; ++y) {
            byte[] sliceValues = data[y];
            int[] sliceGradX = gradX[y];
            for (int x = 1; x < sliceValues.length - 1; ++x) {
                int gx = ((sliceValues[x - 1] & 0xff) - (sliceValues[x + 1] & 0xff));
                sliceGradX[x] = gx;
            }
        }
        int[][] gradx = new int[data.length][data[0].length];
        int[] lastGrad = gradX[0];
        int[] curGrad = gradX[1];
        for (int y = 1; y < gradX.length - 1; ++y) {
            for (int i = 0; i < gradx[y].length; ++i) {
                gradx[y][i] = (lastGrad[i] + 2 * curGrad[i] + gradX[y + 1][i]) / 4;
            }
            lastGrad = curGrad;
            curGrad = gradX[y + 1];
        }
        return gradx;
    }

    /**
     * Signed form of the vertical gradient: row y starts from data[y-1] - data[y+1] and is then
     * smoothed [1,2,1]/4 along the row. Border rows and columns stay 0, and data needs at least
     * two rows.
     */
    public static int[][] computeSobelY(byte[][] data) {
        int[][] gradX = new int[data.length][data[0].length];
        byte[] lastData = data[0];
        byte[] curData = data[1];
        for (int y = 1; y < data.length - 1; ++y) {
            byte[] sliceValues = data[y + 1];
            int[] sliceGradX = gradX[y];
            for (int i = 0; i < sliceGradX.length; ++i) {
                sliceGradX[i] = (lastData[i] & 0xff) - (sliceValues[i] & 0xff);
            }
            lastData = curData;
            curData = sliceValues;
        }
        int[][] grady = new int[data.length][data[0].length];
        for (int y = 0; y < data.length; ++y) {
            int[] sliceOriginal = gradX[y];
            int[] sliceValues = grady[y];
            for (int x = 1; x < sliceValues.length - 1; ++x) {
                int gx = (sliceOriginal[x - 1] + 2 * sliceOriginal[x] + sliceOriginal[x + 1]);
                sliceValues[x] = (gx) / 4;
            }
        }
        return grady;
    }

    /**
     * Unseeded generator shared by the three noise helpers, so repeated runs give different
     * offsets.
     */
    private static final Random random = new Random();

    /**
     * Declares no members; it only implements the empty IPPMapper interface.
     */
    public static class PPMapperStack implements IPPMapper {
    }

    /**
     * Declares no members; it only implements the empty IPPMapper interface.
     */
    public static class PPMapperYShift implements IPPMapper {

    }

    /**
     * Declares no methods; here it serves only as the common supertype of the two mapper classes
     * above.
     */
    public interface IPPMapper {

    }

}
