/*
 * Filters the text lines that the parent seam refiner returns, using a neural net loaded from
 * disk. For each line polygon, process crops its box from the rotated image cached for the
 * rotation id and scale. It then takes up to numOfNetUp square windows along the line, shrinks
 * each to desS by desS and runs the net on it; a line is kept once the net's second output exceeds
 * netThres. getDefaultParamSet declares the five parameters and init reads them and loads the net,
 * so init has to run before process. Kept lines carry a confidence and an invert flag, and the
 * returned region's score is the mean of the kept confidences.
 */
package de.evdetix.citlab.roi_core.lineprocessing;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.dram.interfaces.INet;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.ImageCropper;
import de.evdetix.citlab.roi_core.roi.RoiBase;

import java.io.IOException;
import java.util.ArrayList;

public class LineRefiningSeamAI2 extends LineRefiningSeam {
    
    private static final long serialVersionUID = 1L;

    private static final Logger2 logger =
            Logger2.forTag(LineRefiningSeamAI2.class.getName());

    /**
     * Loaded by init from netName and reused for every window; each evaluation is a setInput,
     * update, getOutput sequence on this one instance.
     */
    private INet net;
    private String netName = "";
    /**
     * A line is accepted only when the net's second output value is strictly greater than this.
     */
    private double netThres = 0.15;
    /**
     * Number of windows tried per line; they start at multiples of the step computed in process.
     */
    private int numOfNetUp = 3;
    /**
     * Side length of the square input the net receives.
     */
    private int desS = 33;
    /**
     * When true, each window is also evaluated on an inverted copy of the crop, and a line
     * accepted that way is flagged as inverted.
     */
    private boolean testINV = false;

    @Override
    public ParamSet getDefaultParamSet(ParamSet defParams) {
        defParams = super.getDefaultParamSet(defParams);
        if (defParams == null) {
            defParams = new ParamSet();
        }
        // Writes the defaults into defParams under the same root key as paa, so init's lookups
        // through paa find them by the same names.
        ParamAccessAdapter adapter = new ParamAccessAdapter();
        adapter.setRootKey(paa.getRootKey());
        adapter.setParamSet(defParams);
        adapter.setParam(new Param("netPath", "Path to CNN", netName, true),
                false);
        adapter.setParam(new Param("netThres", "Threshold to accept", netThres,
                true),
                false);
        adapter.setParam(new Param("numNetUp", "Number of net updates on a line",
                numOfNetUp, true), false);
        adapter.setParam(new Param("desS", "Size of Decission Window", desS,
                true), false);
        adapter.setParam(new Param("testINV", "Test Inverted Line", testINV,
                true), false);

        paa.setParamSet(null);
        return defParams;
    }

    @Override
    public void init() {
        super.init();
        netName = paa.getParam("netPath").getString();
        netThres = paa.getParam("netThres").getDouble();
        numOfNetUp = paa.getParam("numNetUp").getInt();
        desS = paa.getParam("desS").getInt();
        testINV = paa.getParam("testINV").getBoolean();
        try {
            // Deserializes the net from the file at netPath; both checked failures are rethrown
            // unchecked, so an unreadable net stops init.
            net = (INet) Serializer.loadObject(netName);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        // A null object from the loader is treated as a failed load as well.
        if (net == null) {
            throw new RuntimeException("cannot load net " + netName);
        }
    }

    @Override
    public Roi process(ImageCache imageCache, Roi roi, double scale, String roattionId, int count, ArrayList<Polygon2DInt> rot_masks) {
        // Lines come from the seam refiner; a null result or one with no points makes this method
        // return null.
        Roi rROI = super.process(imageCache, roi, scale, roattionId, count, rot_masks);

        RoiBase r = null;
        if (rROI != null) {
            if (rROI.getPoints().size() == 0) {
                rROI = null;
            }
        }
        if (rROI != null) {
            ArrayList<BoundingBox> rPoints = rROI.getPoints();
            // This key must match the one under which the rotated image was stored for this
            // rotation id and scale.
            final HybridImage rotImg = imageCache.getImage(roattionId + "_" + scale + "_Rot");
            final ITransform rot_trans = rotImg.getTransform();
            ArrayList<BoundingBox> polyshapes = new ArrayList<>();
            int snp = 0;
            double scatm = 0;
            HybridImage ii = rotImg;

            // For a region at exactly pi/2 the rotated image is transposed and each polygon has
            // its axes swapped, so lines are evaluated as if they ran horizontally.
            if (roi.getValue() == Math.PI / 2) {
                byte[][] tp = MatrixUtil.transpose(rotImg.getByteImage().planes[0]);
                ii = HybridImage.fromByteImage(new ByteImage(tp));
            }
            for (BoundingBox np : rPoints) {
                Polygon2DInt npc = np.getPolygon();
                if (roi.getValue() == Math.PI / 2) {
                    npc = PolygonUtil.swapAxes(npc);
                }

                Rectangle2DInt bb = npc.getBounds();
                // A box narrower than tall is widened to a square when that still fits the image
                // width, so the width test below can pass. Example: x 100, w 20, h 40 in a
                // 500-wide image gives 100 + 40 <= 499, so w becomes 40.
                if (bb.w < bb.h) {
                    if (bb.x + bb.h <= ii.getWidth() - 1) {
                        bb.w = bb.h;
                    }
                }

                ByteImage tiCrop = ImageCropper.crop(ii.getByteImage(), bb);
                ByteImage tiIVCrop = null;
                // The inverted crop uses the same box, so windows at the same coordinates line up
                // with the normal crop.
                if (testINV) {
                    tiIVCrop = ImageUtils.invertedCopy(ImageCropper.crop(ii.getByteImage(), bb));
                }

                // Lines whose crop is taller than wide are never evaluated and never reach
                // polyshapes, so they are dropped from the result.
                if (tiCrop.width >= tiCrop.height) {

                    double maxRt0 = 0;
                    double maxRt0iv = 0;
                    // The free width (crop width minus height) is split into numOfNetUp + 2 steps
                    // and windows start at steps 1 to numOfNetUp, leaving the line's ends
                    // unsampled. Example: width 300, height 40, three updates gives step 260 / 5 =
                    // 52, so windows start at x 52, 104 and 156.
                    int step = (tiCrop.width - tiCrop.height) / (this.numOfNetUp + 2);
                    for (int ii1 = 1; ii1 <= this.numOfNetUp; ii1++) {  // at the beginngn or at the end of the line just evaluate where we have enough data points for the text line (either width is too large or margin region of the text line!)

                        int centX = step * ii1;
                        // find correct minimaly large cropp 
                        int minY = bb.y;
                        int maxY = bb.y + tiCrop.height - 1;

                        for (int k = 0; k < npc.npoints; k++) {
                            if (npc.xpoints[k] == centX + bb.x) {
                                minY = Math.min(minY, npc.ypoints[k]);
                                maxY = Math.max(maxY, npc.ypoints[k]);
                            }
                        }
                        if (maxY == minY) {
                            minY = bb.y;
                            maxY = bb.y + tiCrop.height - 1;
                        }

                        // Starts inverted (min at the bottom, max at the top), so if no vertex
                        // lies in the column band minY ends up not below maxY and the fallback to
                        // the whole crop height applies.
                        int minYNew = bb.y + tiCrop.height - 1;
                        int maxYNew = bb.y;
                        // w2 is the current height span; vertices within w2 columns left or right
                        // of the window start define the window's vertical range.
                        int w2 = maxY - minY;
                        for (int k = 0; k < npc.npoints; k++) {
                            if (npc.xpoints[k] >= centX + bb.x - w2) {
                                if (npc.xpoints[k] <= centX + bb.x + w2) {
                                    minYNew = Math.min(minYNew, npc.ypoints[k]);
                                    maxYNew = Math.max(maxYNew, npc.ypoints[k]);
                                }
                            }
                        }
                        // Converted from image rows to rows of tiCrop.
                        minY = minYNew - bb.y;
                        maxY = maxYNew - bb.y;
                        if (minY >= maxY) {
                            minY = 0;
                            maxY = tiCrop.height - 1;
                        }

                        // Square window with side maxY - minY + 1, its left edge at centX and its
                        // top at minY inside the crop.
                        HybridImage testI = HybridImage.fromByteImage(ImageCrop.cropImage(tiCrop, centX, minY, maxY - minY + 1, maxY - minY + 1, false));

                        // Resized to desS by desS and wrapped as a one-channel input; the cropped
                        // image's slots are released once its doubles have been taken.
                        double[][] desImg = MatrixUtil.resizeAdaptive(testI.getDoubleData(), desS, desS);
                        testI.releaseSlots(-1, false);
                        final double[][][] value = new double[][][]{desImg};

                        // setInput must precede update, and getOutput is read after update; the
                        // same net instance serves every window and line.
                        net.setInput(value);
                        net.update();

                        double[][][] output = net.getOutput();

                        // Only the first row of the first output plane is read; index 1 serves as
                        // the text confidence.
                        double[] tps = output[0][0];
                        if (logger.isTraceEnabled()) {
                            if (tps[1] > this.netThres) { // thres
                                logger.log(Logger2.TRACE, AppenderFactory.createAppender(tiCrop, "START"));
                                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(value[0]), "A Refined Line, net Out; Act0: "
                                        + tps[0] + " Act1: " + tps[1]));
                            }
                        }
                        // The loop stops at the first window that beats the threshold; this break
                        // also skips the inverted test for that window and all remaining windows.
                        if (tps[1] > maxRt0) {
                            maxRt0 = tps[1];
                            if (maxRt0 > this.netThres) {
                                break;
                            }
                        }

                        // The inverted window uses the same coordinates and input path; a
                        // confident inverted window likewise ends the loop.
                        if (testINV) {
                            double[] tpsiv;

                            HybridImage testIIV = HybridImage.fromByteImage(ImageCrop.cropImage(tiIVCrop, centX, minY, maxY - minY + 1, maxY - minY + 1, false));
                            double[][] desImgIV = MatrixUtil.resizeAdaptive(testIIV.getDoubleData(), desS, desS);
                            testIIV.releaseSlots(-1, false);
                            final double[][][] value2 = new double[][][]{desImgIV};
                            net.setInput(value2);
                            net.update();
                            double[][][] output2 = net.getOutput();
                            tpsiv = output2[0][0];
                            if (logger.isTraceEnabled()) {
                                if (tpsiv[1] > 0.5) {
                                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(tiCrop, "START"));
                                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(value2[0]), "A Refined Line, net Out; Act0: "
                                            + tpsiv[0] + " Act1: " + tpsiv[1]));
                                }
                            }
                            if (tpsiv[1] > maxRt0iv) {
                                maxRt0iv = tpsiv[1];
                                if (maxRt0iv > this.netThres) {
                                    break;
                                }
                            }
                        }
                    }

                    // A line's confidence is its best window's score; the properties are written
                    // into the line's own source map, so the caller's BoundingBox objects change
                    // too.
                    if (maxRt0 > this.netThres) {
                        scatm += maxRt0;
                        snp++;
                        PropertyMap actPropMap = np.getSource();
                        actPropMap.addProperty("line_textconf", maxRt0);
                        actPropMap.addProperty("line_invert", false);
                        polyshapes.add(np);
                    }

                    // Because either test passing ends the window loop at once, at most one of the
                    // two acceptances happens for a line.
                    if (testINV) {
                        if (maxRt0iv > this.netThres) {
                            scatm += maxRt0iv;
                            snp++;
                            PropertyMap actPropMap = np.getSource();
                            actPropMap.addProperty("line_textconf", maxRt0iv);
                            actPropMap.addProperty("line_invert", true);
                            polyshapes.add(np);
                        }
                    }
                }
            }
            // The result keeps the parent's region value and the rotation id and uses the rotated
            // image's transform; its score is scatm / snp, which is 0.0 / 0.0, i.e. NaN, when no
            // line was accepted.
            r = new RoiBase(rROI.getValue(), roattionId, rot_trans);
            r.setPoints(polyshapes);
            r.setScore(scatm / snp);

        }

        return r;
    }
    
}
