/*
 * Finds long straight strokes in a page image and appends them as point lists to the given cut
 * polygons. The image is binarised, either by a fixed threshold of 200 when it is mostly white or
 * by optional background removal plus a scaled Otsu threshold, and then inverted. Its contours
 * give a height limit, and contours up to that height are blanked in a copy. The output of
 * Imgproc.b on that copy is read as angle and offset pairs and split by angle into two sets. Each
 * pair is then walked across the inverted image to collect runs of hits longer than the limit.
 */
package de.evdetix.citlab.roi_core.layoutanalysis;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.algo.Contour;
import de.seltarel.imaging.algo.OtsuThreshold;
import de.seltarel.imaging.algo.Threshold;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.PolygonRefiner;
import de.evdetix.citlab.roi_core.contour.ImageInpainter;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class LayoutAnalysisStrokes extends ParamSetHandlerAbstract implements PolygonRefiner {

    private final static Logger2 log = Logger2.forTag(LayoutAnalysisStrokes.class.getName());
    private static final long serialVersionUID = 1L;

    ;
    /**
     * maxAngle is in degrees; otsuFac scales the Otsu threshold, so a factor of 0.9 on a threshold
     * of 150 gives 135.
     */
    private double maxAngle = 5, otsuFac = 1;

    /**
     * maxGap is the number of missed steps a stroke may bridge; spread is the half-width of the
     * pixel window checked around the line at each step.
     */
    private int maxGap = 2, spread = 1;

    private boolean useBackRem = true;

    @Override
    public ParamSet getDefaultParamSet(ParamSet pSet) {
        paa.setParamSet(pSet);
        paa.setParam(new Param("maxAngle", "max Angle around 90° to regard in degree", maxAngle, true), false);
        paa.setParam(new Param("maxGap", "MaxGap allowed in a Stroke", maxGap, true), false);
        paa.setParam(new Param("spread", "Spread for foreground-search", spread, true), false);
        paa.setParam(new Param("useBR", "use Background-Removing", useBackRem, true), false);
        paa.setParam(new Param("oF", "OtsuFactor", otsuFac, true), false);
        return paa.getParamSet();
    }

    /**
     * Reads the values back under the same names that getDefaultParamSet registers, so init must
     * run after those params exist, and the names in both methods must match.
     */
    @Override
    public void init() {
        maxAngle = paa.getParam("maxAngle").getDouble();
        maxGap = paa.getParam("maxGap").getInt();
        spread = paa.getParam("spread").getInt();
        useBackRem = paa.getParam("useBR").getBoolean();
        otsuFac = paa.getParam("oF").getDouble();
    }

    /**
     * Adds the long horizontal and vertical strokes found in the image to the given cutPolygons
     *
     * @param input input image
     * @param binary not used
     * @param cutPolygons given cutPolygons
     * @return the given cutPolygons followed by the found strokes
     */
    @Override
    public ArrayList<Polygon2DInt> process(HybridImage input, HybridImage binary, ArrayList<Polygon2DInt> cutPolygons) {
        // The input polygons come first in the result, unchanged, followed by vertPoly and then
        // horPoly.
        ArrayList<Polygon2DInt> result = new ArrayList<>();
        result.addAll(cutPolygons);

        boolean isBin = ImageUtils.isBinary(input);
        // Share of pixels with value 255; for a 1000 by 1000 image with 600000 such pixels, the
        // ratio is 0.6 and the fixed threshold of 200 is used.
        double ratio = (double) ImageOps.histogram(input.getByteImage())[255] / (input.getHeight() * input.getWidth());

        ByteImage img = input.getByteImage().deepCopy();
        if (ratio > 0.5) {
            Threshold.threshold(img, 200);
            isBin = true;
        }
        if (isBin == false) {
            if (useBackRem) {
                // The background-removed image replaces img, and the inpainted HybridImage's slots
                // are released once its byte image has been taken.
                HybridImage bg = ImageInpainter.inpaint(input);
                img = bg.getByteImage();
                bg.releaseSlots(-1, false);
            }
            // The Otsu value is scaled by otsuFac and truncated to int before thresholding.
            int threshold = (int) (OtsuThreshold.computeOtsuThreshold(img) * otsuFac);
            Threshold.threshold(img, threshold);
        }

        if (log.isTraceEnabled()) {
            log.log(Integer.MIN_VALUE, AppenderFactory.createAppender(img.deepCopy(), "Input Img - BackRem/Bin"));
        }

        ImageOps.invert(img);


        Contour.prepare(img);
        ArrayList<Contour> conts = Contour.findContours(img);
        // The mean height of contours taller than 6 pixels feeds the size limit below; smaller
        // contours are left out of the mean.
        long cumHeight = 0;
        int count = 0;
        for (Contour c : conts) {
            if (c.getBounds().h > 6) {
                cumHeight += c.getBounds().h;
                count++;
            }
        }
        // Ten times the mean contour height, capped at a third of the image height and never below
        // a twentieth of it, both by integer division; for height 3000 and mean 20 it is
        // max(min(200, 1000), 150) = 200, and with no counted contours it is 150.
        double maxSmallHeight = Math.max(Math.min(count == 0 ? 0 : cumHeight * 10.0 / count, input.getHeight() / 3), input.getHeight() / 20);
        // Small contours are blanked in this copy only; plane below still holds them, so the
        // stroke walks test every pixel of the inverted image.
        byte maskH[][] = MatrixUtil.copyMatrix(img.planes[0]);
        for (Contour c : conts) {
            // Each contour no taller than the limit has its whole bounding rectangle set to zero,
            // including any pixels of other contours inside that rectangle.
            if (c.getBounds().h <= maxSmallHeight && c.getArea() >= 0) {
                Rectangle2DInt r = c.getBounds();
                for (int y = r.y; y <= r.h + r.y - 1; y++) {
                    byte[] row = maskH[y];
                    for (int x = r.x; x <= r.w + r.x - 1; x++) {
                        row[x] = 0;
                    }
                }
            }
        }
        if (log.isTraceEnabled()) {
            log.log(Integer.MIN_VALUE, AppenderFactory.createAppender(img.deepCopy(), "Input Img - BackRem/Bin/invert/SmallRemove"));
        }
        HybridImage tmp = HybridImage.fromByteImage(new ByteImage(maskH));
        Mat cv = tmp.getMat();
        Mat lines = new Mat();
        Imgproc.b(cv, lines);
        ArrayList<double[]> vertLines = new ArrayList<double[]>();
        ArrayList<double[]> horLines = new ArrayList<double[]>();
        // A maxAngle above 22 degrees is only logged; processing goes on with that value.
        if (maxAngle > 22) {
            Logger2.forTag(this.getClass().getName()).log(50000, "MaxAngle to Big!");
        }
        double maxAngleRad = maxAngle * (Math.PI / 180);
        for (int i = 0; i < Mat.n_cols(lines.a_4); i++) {
            double dttl[] = lines.a(i);
            // The second value is compared as an angle in radians: within maxAngle of 0, pi or 2
            // pi it goes to horLines, and within maxAngle of pi/2 or 3 pi/2 it goes to vertLines;
            // with maxAngle 5, the window is about 0.087 radians.
            if (Math.abs(dttl[1]) < maxAngleRad || Math.abs(dttl[1] - Math.PI) < maxAngleRad
                    || Math.abs(dttl[1] - 2 * Math.PI) < maxAngleRad) {
                // Stored as slope and offset of x = a*y + b; cos is far from zero in this branch,
                // so both divisions are finite.
                horLines.add(new double[]{-Math.sin(dttl[1]) / Math.cos(dttl[1]), dttl[0] / Math.cos(dttl[1])});
            }
            if (Math.abs(dttl[1] - Math.PI / 2) < maxAngleRad
                    || Math.abs(dttl[1] - 3 * Math.PI / 2) < maxAngleRad) {
                vertLines.add(new double[]{-Math.cos(dttl[1]) / Math.sin(dttl[1]), dttl[0] / Math.sin(dttl[1])});
            }
        }


        byte[][] plane = img.planes[0];
        ArrayList<Polygon2DInt> horPoly = new ArrayList<>();
        for (double[] dttl : horLines) {
            int startX = 0, stopX = 0;
            boolean found = false;
            for (int y = 0; y < plane.length; y++) {

                byte[] row = plane[y];
                // Walks every row and predicts the column x of the line in that row.
                int x = (int) Math.round(dttl[0] * y + dttl[1]);

                boolean lhs = false;
                int iStart = 0, stop = 0;
                // The window spans 2*spread+1 columns around x, clipped to the row; if x lies far
                // outside the image, the window is empty and the row counts as a miss.
                iStart = Math.max(0, x - spread);
                stop = Math.min(row.length - 1, x + spread);
                boolean l = false;
                for (; iStart <= stop; ++iStart) {
                    if (row[iStart] != 0) {
                        lhs = true;
                        break;
                    }
                }

                l = (lhs);
                // A hit starts or extends a stroke, and a miss closes it only after more than
                // maxGap steps without hits; with maxGap 2 and the last hit at row 10, the miss at
                // row 13 closes the stroke.
                if (found == false && l == false) {
                } else if (found == false && l == true) {
                    found = true;
                    startX = y;
                    stopX = y;
                } else if (found == true && l == false) {
                    if (y - stopX > maxGap) {
                        found = false;
                        // Only strokes longer than maxSmallHeight are kept, and the polygon holds
                        // one point per step from start to stop.
                        if (stopX - startX > maxSmallHeight) {
                            Polygon2DInt poly = new Polygon2DInt();
                            for (int i = startX; i <= stopX; ++i) {
                                poly.addPoint(
                                        (int) Math.round(i * dttl[0] + dttl[1]),
                                        i);
                            }
                            horPoly.add(poly);
                            found = false;
                        }
                    }
                } else if (found == true && l == true) {
                    stopX = y;
                }
            }
            // a stroke closed inside the loop has already been handled
            if (found && stopX - startX > maxSmallHeight) {
                Polygon2DInt poly = new Polygon2DInt();
                for (int i = startX; i <= stopX; ++i) {
                    double xN = i * dttl[0] + dttl[1];
                    poly.addPoint((int) Math.round(xN), i);

                }
                horPoly.add(poly);
            }
        }

        ArrayList<Polygon2DInt> vertPoly = new ArrayList<>();
        for (double[] dttl : vertLines) {

            boolean found = false;
            int startY = 0, stopY = 0;
            for (int x = 0; x < plane[0].length; ++x) {
                int y = (int) Math.round(dttl[0] * x + dttl[1]);

                boolean upper = false, lower = false;
                lower = false;
                upper = false;
                int yStart = Math.max(0, y - spread);
                int stop = Math.min(plane.length - 1, y + spread);
                boolean l = false;
                for (; yStart <= stop; ++yStart) {
                    if (plane[yStart][x] != 0) {
                        upper = true;
                        break;
                    }
                }
                l = (upper);
                if (found == false && l == false) {
                } else if (found == false && l == true) {
                    found = true;
                    startY = x;
                    stopY = x;
                } else if (found == true && l == false) {
                    if (x - stopY > maxGap) {
                        found = false;
                        if (stopY - startY > maxSmallHeight) {
                            Polygon2DInt poly = new Polygon2DInt();
                            for (int i = startY; i <= stopY; ++i) {
                                double yN = i * dttl[0] + dttl[1];
                                poly.addPoint(i, (int) Math.round(yN));
                            }
                            vertPoly.add(poly);
                            found = false;
                        }
                    }
                } else if (found == true && l == true) {
                    stopY = x;
                }
            }
            // a stroke closed inside the loop has already been handled
            if (found && stopY - startY > maxSmallHeight) {
                Polygon2DInt poly = new Polygon2DInt();
                for (int i = startY; i <= stopY; ++i) {
                    double yN = i * dttl[0] + dttl[1];
                    poly.addPoint(i, (int) Math.round(yN));
                }
                vertPoly.add(poly);
            }
        }
        result.addAll(vertPoly);
        result.addAll(horPoly);
        if (log.isTraceEnabled()) {
            log.log(Integer.MIN_VALUE, AppenderFactory.createAppender(input, "Inp Img with CutLines", PolygonUtil.wrapAll(vertPoly)));
        }
        if (log.isTraceEnabled()) {
            log.log(Integer.MIN_VALUE, AppenderFactory.createAppender(input, "Inp Img with CutLines", PolygonUtil.wrapAll(horPoly)));
        }
        // Releases the mask image's slots; the returned polygons are plain point lists built
        // above.
        tmp.releaseSlots(-1, false);
        return result;
    }

}
