/*
 * Turns a cached, post-processed Canny edge image into text-line polygons and wraps them as Roi
 * results. process fetches the edge image and, depending on the flags, unites it with a
 * binarization or dilates it. It then blanks out the exclusion polygons and may crop to a dotted
 * line. Next it runs RegionExtractor against the obstacle polygons, traces contours of the
 * labelled result and filters them by area and height. In mode 2 it repeats the extraction on the
 * transposed image and keeps one or both orientations. init copies the parameter values into the
 * fields the pipeline reads.
 */
package de.evdetix.citlab.roi_core.lineprocessing;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.algo.AdaptiveThresholder;
import de.seltarel.imaging.algo.BinaryDilation;
import de.seltarel.imaging.algo.Contour;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiGenerator;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.ImageReleaser;
import de.evdetix.citlab.roi_core.contour.ImageUnion;
import de.evdetix.citlab.roi_core.contour.PolygonMerger2;
import de.evdetix.citlab.roi_core.contour.RegionExtractor;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * LineGrowingARLS: This class contains the code which is able to cut a binary
 * image into polygons containing single textlines to seed e.g. line
 * segmentation. The Canny image gets from the cache and is extruded by
 * measurements.
 */
public class LineGrowingARLS extends ParamSetHandlerAbstract implements RoiGenerator {

    /**
     * Used for trace-level image dumps, which are built only when trace logging is enabled.
     */
    private final static Logger2 logger = Logger2.forClass(LineGrowingARLS.class);

    /**
     * Registers each tunable under a short key, using the current field value as the default; init
     * reads the same keys back, so a renamed key must change in both places.
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet default_ps
    ) {
        paa.setParamSet(default_ps);
        paa.setParam(new Param("disM", "Distance Measurement of CCs", disMeas, true), false);
        paa.setParam(new Param("heiM", "Heightratio Measurement of CCs", heiMeas, true), false);
        paa.setParam(new Param("interM", "Intersection Measurement of CCs", interMeas, true), false);
        paa.setParam(new Param("minH", "Minimum Height of CCs regarded", minHeight, true), false);
        paa.setParam(new Param("cutLR", "ReUnion of Cutting lines (maybe cutted cause of bad image quality)", cutLineReUnion, true), false);
        paa.setParam(new Param("returnAll", "Returns all lines, also small stuff without many CCs", returnAll, true), false);
        paa.setParam(new Param("dotL", "Take Care of dotted Lines", dotLineRespect, true), false);
        paa.setParam(new Param("binC", "Recalc Foreground Image using Binarization information", binCheck, true), false);
        paa.setParam(new Param("histC", "Using a histogramm Check for 90\u00b0 orientation", histCheck, true), false);
        paa.setParam(new Param("histH", "Calculation of the TextHeight using Histogramm.", histHeight, true), false);
        paa.setParam(new Param("morphGrow", "Morphologiy Growing of edges in NOT binC-Mode", morphGrow, true), false);
        return paa.getParamSet();
    }

    @Override
    public void init() {
        // getParam looks values up by the keys set in getDefaultParamSet, so this must run after
        // the param set holds them; until then the field initializers at the end of the class
        // apply.
        this.disMeas = paa.getParam("disM").getDouble();
        this.heiMeas = paa.getParam("heiM").getDouble();
        this.interMeas = paa.getParam("interM").getDouble();
        this.minHeight = paa.getParam("minH").getInt();
        this.cutLineReUnion = paa.getParam("cutLR").getBoolean();
        this.returnAll = paa.getParam("returnAll").getBoolean();
        this.dotLineRespect = paa.getParam("dotL").getBoolean();
        this.binCheck = paa.getParam("binC").getBoolean();
        this.histCheck = paa.getParam("histC").getBoolean();
        this.histHeight = paa.getParam("histH").getBoolean();
        this.morphGrow = paa.getParam("morphGrow").getBoolean();
    }

    @Override
    public ArrayList<Roi> process(ImageCache cache, double imageScale, String imageName, final int mode, ArrayList<Polygon2DInt> polygons, List<Polygon2DInt> exclusionPolygons) {
        // Each isTerminated check aborts with null rather than an empty list; images already
        // placed in autoImages are not released on these early exits.
        if (isTerminated()) {
            return null;
        }
        // Collects intermediate images that are handed to ImageReleaser on the regular return
        // paths.
        ArrayList<HybridImage> autoImages = new ArrayList<>();
        /*------------------------Region Extraction---------------------*/
        HybridImage imageCanny = cache.getImage(imageName + "_" + imageScale + "_Rot_Canny_postProcessed");
        if (isTerminated()) {
            return null;
        }
        // Chosen by priority: binCheck wins over morphGrow, and with neither set the edge image is
        // used directly.
        HybridImage imageForeground;

        if (binCheck) {
            HybridImage imageRot = cache.getImage(imageName + "_" + imageScale + "_Rot");
            AdaptiveThresholder ad = new AdaptiveThresholder();
            ad.minValue = 50;
            // The adaptive binarization of the rotated image is inverted and then united with the
            // edge image; the union, not the binary image alone, is stored under the _Rot_Bin key.
            HybridImage imageBin = HybridImage.fromByteImage(ImageOps.invert(ad.binarize(imageRot.getByteImage())));
            imageForeground = ImageUnion.union(imageCanny, imageBin);
            // Only the binary image is queued for release; the union stays alive in the cache.
            autoImages.add(imageBin);
            cache.putImage(imageName + "_" + imageScale + "_Rot_Bin", imageForeground);
        } else if (morphGrow) {
            imageForeground = HybridImage.fromByteImage(BinaryDilation.dilate(imageCanny.getByteImage()));
        } else {
            imageForeground = imageCanny;
        }
        if (isTerminated()) {
            return null;
        }

        ArrayList<Polygon2DInt> obstacles;
        // With cutLineReUnion, narrow obstacle polygons are merged first so line cuts split by
        // poor image quality act as one barrier.
        if (cutLineReUnion) {
            obstacles = PolygonMerger2.mergeNarrowPolygons(polygons);
        } else {
            obstacles = polygons;
        }

        if (isTerminated()) {
            return null;
        }

        /*------------------------Checks & ARLS-----------------------*/
        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(imageCanny, "Postprocessed canny, input for line growing"));
            if (exclusionPolygons != null) {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(imageForeground, "Input for ARLS, exclusion != null", PolygonUtil.wrapAll(exclusionPolygons)));
            } else {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(imageForeground, "Input for ARLS, exclusion = null"));
            }
        }

        // Blank out the exclusion polygons in a copy of the foreground image
        if (exclusionPolygons != null) {
            // Masking works on a copy, so the image held in the cache keeps its pixels.
            HybridImage imageUnmasked = imageForeground;
            imageForeground = imageUnmasked.copy();
            final byte[][] img = imageForeground.getByteImage().planes[0];
            for (Polygon2DInt p : exclusionPolygons) {
                if (isTerminated()) {
                    return null;
                }
                // Each span covers x from xl up to but not including xr on row y; both row and
                // column are clipped to the image, so polygons reaching outside the image do not
                // index out of range.
                PolygonUtil.fillPolygon(p, new PolygonUtil.SpanConsumer() {
                    @Override
                    public final void drawSpan(int y, int xl, int xr) {
                        if (y >= 0 && y < img.length) {
                            byte[] pixelRow = img[y];
                            for (int x = xl; x < xr; x++) {
                                if (x >= 0 && x < img[0].length) {
                                    pixelRow[x] = 0;
                                }
                            }
                        }
                    }
                });
            }
            // The transform is carried over so polygons found on the masked image map back through
            // the same transform passed to createLineResult.
            imageForeground.setTransform(imageUnmasked.getTransform());

            //DOTTED LINE CHECK
            if (dotLineRespect && imageForeground.getHeight() > 500) {
                boolean xRangeA, yRangeUnder, xDistReal;//Dotted Line Allowed Max XYDist, XDist real 
                // Contours are traced on a copy, leaving the foreground pixels for the extraction
                // below.
                ByteImage imageCheckDot = imageForeground.getByteImage().copy();
                Contour.prepare(imageCheckDot);

                ArrayList<Polygon2DInt> dotLines = findDottedLines(Contour.findContours(imageCheckDot), imageForeground.getByteImage());
                // Find the first exclusion polygon followed by a dotted line and crop the foreground to that dotted line
                boolean foundDot;
                Polygon2DInt tempDot, possibleDot = null;
                Rectangle2DInt tempBound, possibleBound;

                for (Polygon2DInt pE : exclusionPolygons) {
                    possibleBound = pE.getBounds();
                    foundDot = false;
                    for (Polygon2DInt pD : dotLines) { // Search for dotted Line Candidat.

                        tempDot = pD;
                        tempBound = tempDot.getBounds();
                        // A dotted line qualifies when it starts no more than 20 px left of the
                        // exclusion's right edge and less than 300 px to its right, and its
                        // vertical centre lies strictly inside the exclusion's rows. For example,
                        // an exclusion at x=100, w=200 has its right edge at 299; a line at x=350
                        // passes because 350 > 279 and 350 - 299 = 51 < 300.
                        xRangeA = tempBound.x > (possibleBound.x + possibleBound.w) - 1 - 20;
                        yRangeUnder = tempBound.y + tempBound.h / 2 > possibleBound.y;
                        xDistReal = tempBound.x - ((possibleBound.x + possibleBound.w) - 1) < 300;
                        if (xRangeA && xDistReal && yRangeUnder
                                && tempBound.y + tempBound.h / 2 < possibleBound.y + possibleBound.h - 1) {
                            foundDot = true;
                            possibleDot = tempDot;
                            break;
                        }
                    }
                    // Only the first exclusion polygon with a matching dotted line leads to a
                    // crop; the break below ends the search.
                    if (foundDot && possibleDot != null) {
                        tempBound = mergeBoundsByRow(possibleDot, dotLines);
                        possibleBound = findNearestBounds(tempBound, dotLines);
                        if (tempBound != null) {
                            int yPositionDotDash = 0;
                            if (possibleBound != null) {
                                // The crop starts 8 px above the nearest wide dotted line above
                                // the row, clamped at 0, or at the top when there is none.
                                yPositionDotDash = Math.max(possibleBound.y - 8, 0);
                            }
                            // The crop ends 8 px below the merged row and is limited by the image
                            // height. For example, with the line above at y=120 the top is 112; a
                            // row at y=400, h=10 gives 409 + 8 - 112 = 305 rows, and in a 1000 px
                            // image min(887, 305) = 305.
                            int cropHeight = Math.min(imageForeground.getHeight() - yPositionDotDash - 1, (tempBound.y + tempBound.h - 1) + 8 - yPositionDotDash);
                            imageForeground = HybridImage.fromByteImage(ImageCrop.cropImage(imageForeground.getByteImage(), tempBound.x, yPositionDotDash, tempBound.w, cropHeight, false));
                        }
                        break;
                    }
                }
            }

            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(imageForeground, "New Foreground Image"));
            }
        }
        int checkNo = 0;
        //0-Unknown, 1-Horizontal, 2-Vertical
        ByteImage imgCheck = null;
        // With mode 2 and histCheck, the code compares the emptiest rows of the image with those
        // of its transpose. Each window is centred on the image, with half-sizes of a third of the
        // width and the height. An orientation is picked only if a sum exceeds 1000 and one side
        // is below a fifth of the other. For example, sumHor=300 and sumVert=2000 give 1500 <
        // 2000, so checkNo becomes 1.
        if (mode == 2 && histCheck) {
            byte[][] img = imageForeground.getByteImage().planes[0];
            int sumHor = averageLowSums(img, img[0].length / 3, img.length / 3, img[0].length / 2, img.length / 2); //Hor:Ein Drittel rückwärts
            // The transposed image is kept in imgCheck and reused by the vertical pass below.
            imgCheck = new ByteImage(MatrixUtil.transpose(img));
            img = imgCheck.planes[0];
            int sumVert = averageLowSums(img, img[0].length / 3, img.length / 3, img[0].length / 2, img.length / 2); //Vert:Ein drittel runter
            if (sumHor > 1000 || sumVert > 1000) {
                if (sumHor * 5 < sumVert)
                    checkNo = 1;
                if (sumVert * 5 < sumHor)
                    checkNo = 2;
            }
        }

        if (isTerminated()) {
            return null;
        }

        // The main line growing step; obstacles bound the regions and the three measures plus
        // minHeight control how components join.
        RegionExtractor.ExtractionResult labeledImage = RegionExtractor.extract(imageForeground, obstacles, disMeas, heiMeas, interMeas, minHeight, histHeight);
        if (isTerminated()) {
            return null;
        }

        if (Logger2.forTag(this.getClass().getName()).isTraceEnabled()) {
            if (obstacles != null) {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(labeledImage.getImage().copy(), "ARLS with Obstacles", PolygonUtil.wrapAll(PolygonUtil.copyAll(obstacles))));
            } else {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(labeledImage.getImage().copy(), "ARLS"));
            }
        }
        /*------------------------Remove False Lines--------------------*/
        if (!returnAll && labeledImage.getPolygons().size() <= 3) {
            // Unless returnAll is set, three or fewer extracted regions count as no usable text
            // lines.
            ImageReleaser.releaseAll(autoImages);
            return null;
        }

        /*------------------------Create Output-------------------------*/
        HybridImage labeledImageImg = labeledImage.getImage();
        // The labelled image is queued for release once its contours are read.
        autoImages.add(labeledImageImg);
        ByteImage byteLabeledImg = labeledImageImg.getByteImage();

        Contour.prepare(byteLabeledImg);
        ArrayList<Contour> cons = Contour.findContours(byteLabeledImg);
        ArrayList<Polygon2DInt> conPols = new ArrayList<>();
        for (Contour c : cons) {
            // Thresholds scale with the image: at imageScale 0.5 a contour needs an area above 64
            // / 0.25 = 256 and a height above 6 / 0.5 = 12 with the default minHeight.
            if (c.getArea() > 64 / (imageScale * imageScale) && c.getBounds().h > minHeight / imageScale) {
                conPols.add(c.getPolygon());
            }
        }
        // Drops line polygons lying inside another one so nested contours do not yield duplicate
        // lines.
        conPols = removeContained(conPols);
        if (conPols == null || isTerminated()) {
            return null;
        }

        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromByteImage(byteLabeledImg), "ARLS_X Img, CC - No: " + conPols.size()));
        }

        if (mode == 2) {
            // Reuses the transpose from the histogram check when there was one.
            if (imgCheck == null) {
                byte[][] img = imageForeground.getByteImage().planes[0];
                imgCheck = new ByteImage(MatrixUtil.transpose(img));

            }
            ArrayList<Polygon2DInt> polysTrans = new ArrayList<>();
            // Obstacles get their axes swapped so they sit in the coordinates of the transposed
            // image.
            for (Polygon2DInt p : obstacles) {
                polysTrans.add(PolygonUtil.swapAxes(p));
            }
            HybridImage imageSwapped = HybridImage.fromByteImage(imgCheck);
            autoImages.add(imageSwapped);
            labeledImage = RegionExtractor.extract(imageSwapped, polysTrans, disMeas, heiMeas, interMeas, minHeight, histHeight);

            if (isTerminated()) {
                return null;
            }

            HybridImage imageSwappedCC = labeledImage.getImage();
            autoImages.add(imageSwappedCC);
            ByteImage byteSwappedImg = imageSwappedCC.getByteImage();
            Contour.prepare(byteSwappedImg);
            cons = Contour.findContours(byteSwappedImg);
            ArrayList<Polygon2DInt> conPolsTrans = new ArrayList<>();
            for (Contour c : cons) {
                if (c.getArea() > 64 / (imageScale * imageScale) && c.getBounds().h > minHeight / imageScale) {
                    conPolsTrans.add(c.getPolygon());
                }
            }
            conPolsTrans = removeContained(conPolsTrans);

            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromByteImage(byteSwappedImg), "ARLS_Y Img, CC - No: " + conPolsTrans.size()));
            }

            // An orientation is kept if the histogram picked it, or if its polygon count exceeds
            // the smaller count by under 5 % or by fewer than 9. The side whose count equals
            // minimal always passes, so at least one result is returned. With 40 and 45 polygons,
            // 0° passes at 0 % and 90° passes because 5 < 9, so both are returned.
            int minimal = Math.min(conPols.size(), conPolsTrans.size());
            ArrayList<Roi> roiAll = new ArrayList<>();
            int roiNo = 0;
            double degreesIn = 0;
            if (checkNo == 1 || (double) (conPols.size() - minimal) / (double) minimal < 0.05 || conPols.size() - minimal < 9) {
                roiNo++;
                //Angle: 0 Degree
                roiAll.add(createLineResult(degreesIn, imageName, imageForeground.getTransform(), conPols));
                if (Logger2.forTag(this.getClass().getName()).isTraceEnabled()) {
                    HybridImage swappedCopy = imageForeground.copy();
                    swappedCopy.setTransform(null);
                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(swappedCopy, "First Lines!", PolygonUtil.wrapAll(conPols)));
                }
            }
            if (checkNo == 2 || (double) (conPolsTrans.size() - minimal) / (double) minimal < 0.05 || conPolsTrans.size() - minimal < 9) {
                roiNo++;
                //Angle: 90 Degree Rotation
                degreesIn = Math.PI / 2;
                roiAll.add(createLineResult(degreesIn, imageName, imageForeground.getTransform(), conPolsTrans));
                if (Logger2.forTag(this.getClass().getName()).isTraceEnabled()) {
                    ByteImage swappedCopy = imgCheck.copy();
                    swappedCopy.setTransform(null);
                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(swappedCopy, "First Lines!", PolygonUtil.wrapAll(conPolsTrans)));
                }
            }
            if (roiNo == 2) {
                logger.log(Logger2.TRACE, "Unclear orientation take both!");
            }

            ImageReleaser.releaseAll(autoImages);
            return roiAll;
        } else {
            //Typical Single Orientation Printing
            ArrayList<Roi> roi = new ArrayList<>();
            // Outside mode 2 only the unrotated pass is used, so checkNo and imgCheck play no
            // part.
            roi.add(createLineResult(0.0, imageName, imageForeground.getTransform(), conPols));
            if (Logger2.forTag(this.getClass().getName()).isTraceEnabled()) {
                HybridImage imageRot = cache.getImage(imageName + "_" + imageScale + "_Rot").copy();
                imageRot.setTransform(null);
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(imageRot, "First Lines!", PolygonUtil.wrapAll(conPols)));
            }

            ImageReleaser.releaseAll(autoImages);
            return roi;
        }
    }

    /**
     * Removes Contained Polygons. Modifies the input list.
     * <p>
     * @param cons The polygons to fix.
     * @return The list without contained polygons.
     */
    private static ArrayList<Polygon2DInt> removeContained(ArrayList<Polygon2DInt> cons) {
        // Modifies and returns the same list, never null; the work grows quadratically with the
        // number of polygons.
        boolean contained;
        Rectangle2DInt b;
        // A polygon is removed when some other polygon contains all four corners of its bounding
        // box. Removed polygons are no longer tested as containers, because the inner loop reads
        // the shrinking list.
        for (Iterator<Polygon2DInt> iterator = cons.iterator(); iterator.hasNext();) {
            Polygon2DInt c = iterator.next();
            b = c.getBounds();
            contained = false;
            for (Polygon2DInt cI : cons) {
                if (cI != c) {
                    if (cI.contains(b.x, b.y)
                            && cI.contains(b.x + b.w, b.y)
                            && cI.contains(b.x, b.y + b.h)
                            && cI.contains(b.x + b.w, b.y + b.h)) {
                        contained = true;
                        break;
                    }
                }
            }
            if (contained) {
                iterator.remove();
            }
        }
        return cons;
    }

    /**
     * Handles the special case of dotted lines
     * <p>
     * @param cons        Contours which were generated from the canny.
     * @param sourceImage The source image.
     * @return A list with all dotted lines
     */
    private ArrayList<Polygon2DInt> findDottedLines(ArrayList<Contour> cons, ByteImage sourceImage) {
        // Only components smaller than 8 px in both directions, such as dots, are kept as seeds.
        ArrayList<Rectangle2DInt> oldRect = new ArrayList<>();
        for (Contour c : cons) {
            Rectangle2DInt b = c.getBounds();
            if (b.w < 8 && b.h < 8) {
                oldRect.add(b);
            }
        }
        int[] dims = {sourceImage.height, sourceImage.width};
        // Array.newInstance gives a zero-filled image of the source size, so only the seeds are
        // set.
        byte[][] image1 = (byte[][]) Array.newInstance(byte.class, dims);

        byte color1 = (byte) 255;//fill value for the small components
        for (Rectangle2DInt r : oldRect) {
            // Each seed fills its rows from r.y up to r.y + r.h - 2 and the matching columns, one
            // pixel short of the bounds on each axis.
            for (int i = r.y; i < r.y + r.h - 1; i++) {
                for (int j = r.x; j < r.x + r.w - 1; j++) {
                    image1[i][j] = color1;
                }
            }
        }
        ByteImage bImage = new ByteImage(image1);

        if (logger.isTraceEnabled()) {//LOGGING 
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(bImage, "Dotted Line"));
        }

        // Fixed, generous measures and a minimum height of 1 let the tiny seeds grow into runs
        // along a row, with no obstacles.
        RegionExtractor.ExtractionResult labeledImage = RegionExtractor.extract(HybridImage.fromByteImage(bImage), null, 60, 2, 0.4, 1, histHeight);

        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(labeledImage.getImage(), "Dotted Line Blur"));
        }

        ArrayList<Polygon2DInt> dotLines = new ArrayList<>();
        ByteImage byteLabeledImg = labeledImage.getImage().getByteImage();

        Contour.prepare(byteLabeledImg);
        cons = Contour.findContours(byteLabeledImg);
        for (Contour c : cons) {
            Polygon2DInt p = c.getPolygon();
            Rectangle2DInt r = p.getBounds();
            // Only very flat runs count as dotted lines: a 600×8 run has a ratio of 75 and is
            // kept.
            if (((double) r.w / (double) r.h) > 60) {
                dotLines.add(p);
            }

        }
        if (Logger2.forTag(this.getClass().getName()).isTraceEnabled()) {//LOGGING 
            int[] dims2 = {sourceImage.height, sourceImage.width};
            byte[][] image2 = (byte[][]) Array.newInstance(byte.class, dims2);

            byte color2 = (byte) 255;//fill value for the dotted lines
            for (Polygon2DInt r : dotLines) {
                Rectangle2DInt r2 = r.getBounds();
                for (int i = r2.y; i < r2.y + r2.h - 1; i++) {
                    for (int j = r2.x; j < r2.x + r2.w - 1; j++) {
                        image2[i][j] = color2;
                    }
                }
            }
            ByteImage bImage2 = new ByteImage(image2);
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(bImage2, "Dotted Line Blur"));
        }
        return dotLines;
    }

    /**
     * Try to merge a rectangle with blurred rectangles in it's y surrounding.
     * <p>
     * @param originalPolygon Common dot starting polygon
     * @param dotLines        List of all polygons in image which are dotLike.
     * @return returns merged rectangle if scusessfull, returns the bounds of the parameter otherwise.
     */
    private static Rectangle2DInt mergeBoundsByRow(Polygon2DInt originalPolygon, ArrayList<Polygon2DInt> dotLines) {
        // Merging repeats until a pass adds nothing. A union can lower rDot.y, which brings
        // further rows within reach. For example, rDot.y=100 absorbs r.y=97, and the next pass
        // then takes r.y=93, since |93 - 97| = 4 < 5. Each merge removes an element, so the loop
        // ends.
        Rectangle2DInt rDot = originalPolygon.getBounds();
        ArrayList<Polygon2DInt> pyough = PolygonUtil.copyAll(dotLines);
        boolean found = true;//Just to go into while one
        while (found) {
            found = false;
            for (Iterator<Polygon2DInt> iterator = pyough.iterator(); iterator.hasNext();) {
                Polygon2DInt dotPo = iterator.next();
                Rectangle2DInt r = dotPo.getBounds();
                if (Math.abs(r.y - rDot.y) < 5) {
                    rDot = rDot.union(r);
                    iterator.remove();
                    found = true;
                }
            }
        }
        return rDot;
    }

    /**
     * Finds the lowest wide dotted line above the reference rectangle that overlaps it horizontally.
     * <p>
     * @param rDot     Dotted Line, reference Rectangle.
     * @param dotLines List of all polygons in image which are dotLike.
     * @return Returns the nearest overlaying Rectangle, null if none is found.
     */
    private static Rectangle2DInt findNearestBounds(Rectangle2DInt rDot, ArrayList<Polygon2DInt> dotLines) {
        // Candidates need a width above 250 px and a shared x range of positive length. Their top
        // must also lie more than 30 px above rDot's top; the lowest one is chosen. With
        // rDot.y=400, lines at y=100 and y=300 qualify and 300 wins.
        Rectangle2DInt newB = null;
        for (Iterator<Polygon2DInt> findDash = dotLines.iterator(); findDash.hasNext();) {
            Polygon2DInt dash = findDash.next();
            Rectangle2DInt rDash = dash.getBounds();
            if (rDash.w > 250 && Math.min(rDot.x + rDot.w - 1, rDash.x + rDash.w - 1) > Math.max(rDot.x, rDash.x) && rDash.y < rDot.y - 30) {
                if (newB == null || rDash.y > newB.y) {
                    newB = rDash;
                }
            }
        }
        return newB;
    }

    /**
     * Cheap calculation of the average of the low sums of a part of the submitted matrix. Only values up into the 6th part will be included
     * @param img          Image/ Matrix to test
     * @param x_below      horizontal half width of the examined window
     * @param y_below      vertical half height of the examined window
     * @param x_start      center column of the examined window
     * @param y_start      center row of the examined window
     * @return mean of the gathered sums
     */
    private static int averageLowSums(byte[][] img, int x_below, int y_below, int x_start, int y_start) {
        // The window spans 2*y_below+1 rows and 2*x_below+1 columns centred on (x_start, y_start).
        // With the callers' values, it spans the middle two thirds of each axis.
        int[] sums = new int[(y_below * 2) + 1];
        int xSet = -x_below;
        int ySet = -y_below;
        int xSum, ix, iy;

        for (iy = ySet; iy <= y_below; iy++) {
            xSum = 0;
            for (ix = xSet; ix <= x_below; ix++) {
                // Masking with 0xFF reads the signed byte as an unsigned value from 0 to 255.
                xSum += (int) img[iy + y_start][ix + x_start] & 0xFF;
            }
            sums[iy - ySet] = xSum;
        }

        // After sorting in ascending order, the emptiest rows come first. The mean of the lowest
        // sixth is integer-divided. For example, 201 rows average their 33 smallest sums.
        Arrays.sort(sums);
        int ySum = 0;
        for (int i = 0, end = sums.length / 6; i < end; i++) {// Only 6th part is looked.
            ySum += sums[i];
        }

        return ySum / (sums.length / 6);
    }

    /**
     * Returns a roi-Struct for the found RoiGenerator for Lines.
     * <p>
     * @param degrees   rotation of the lines; polygons are axis-swapped if not 0
     * @param imageName name of the image
     * @param trans     transform of the image
     * @param conPols   the line polygons
     * @return the Roi-Struct
     */
    private static RoiBase createLineResult(double degrees, String imageName, ITransform trans, ArrayList<Polygon2DInt> conPols) {
        // Degrees is passed to RoiBase unchanged; the caller passes Math.PI/2 for the vertical
        // pass.
        final RoiBase result = new RoiBase(degrees, imageName, trans);

        ArrayList<BoundingBox> points = new ArrayList<>();
        for (Polygon2DInt p : conPols) {
            if (degrees != 0.0) {
                // Any non-zero angle is treated as a transposed result and swapped back; no other
                // rotation is applied.
                p = PolygonUtil.swapAxes(p);
            }
            points.add(new PolygonShape(p));
        }
        result.setPoints(points);
        return result;
    }

    /**
     * Defaults offered by getDefaultParamSet and used until init overwrites them.
     */
    private double disMeas = 5d;
    private double heiMeas = 3d;
    private double interMeas = 0.4d;
    private int minHeight = 6;
    private boolean cutLineReUnion = false;
    private boolean returnAll = false;
    private boolean dotLineRespect = false;
    private boolean binCheck = false;
    private boolean morphGrow = false;
    private boolean histCheck = false;
    private boolean histHeight = true;
}
