/*
 * Refines the line polygons of a roi by seam carving each line inside a crop of the rotated page
 * image. process fetches the rotated image and an optional edge image from the cache.
 * performSeamCarving may first merge overlapping input lines through unionFirstLines, then crops
 * around each line and hands the crop to LinePolygonExtractor. Each returned pair of seams becomes
 * one closed polygon in full-image coordinates. A roi whose value is exactly PI/2 is handled by
 * transposing the images and swapping polygon axes, then swapping the results back.
 * getDefaultParamSet writes the settings and init copies them into the fields, so init has to run
 * before process.
 */
package de.evdetix.citlab.roi_core.lineprocessing;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiTransformer;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.ImageCropper;
import de.evdetix.citlab.roi_core.contour.ImageReleaser;
import de.evdetix.citlab.roi_core.contour.LinePolygonExtractor;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Seam Carving to refine roi polys.
 */
public class  LineRefiningSeam extends ParamSetHandlerAbstract
        implements RoiTransformer
{

    /**
     * oX and oY pad the line's bounding box on each side before cropping. oX can be set through
     * the "oX" parameter; oY keeps its value of 5 because no parameter feeds it.
     */
    private int oX = 0, oY = 5; //Offsets in Crop

    /**
     * These settings are filled from parameters in init and passed unchanged to
     * LinePolygonExtractor.extractPolygons for every line, so they affect all lines of a roi
     * alike.
     */
    private double shiCfac = 0.0; //Shift Cost Factor
    private boolean sobel = true; //use Sobel Image for Seam Carving Calculation
    private int sliceNo = 0;
    private double dpRatio = 0; //Distance Cost : Pass Cost Dynamic Ratio
    private boolean unionFirstLines = true, dynSmooth=true;
    private boolean useFLPoly = true;
    private boolean newSlice = false;
    private int cutVal = 33;
    private double ofAvg = 1.0, ofMax = 0.5, smFac = 8.5;

    /**
     * @specified in ParamSetHandlerAbstract
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet ps)
    {

        // A null set is replaced by a fresh one, so the defaults can always be written and the set
        // returned.
        if (ps == null)
        {
            ps = new ParamSet();
        }
        ParamAccessAdapter pa = new ParamAccessAdapter();
        pa.setRootKey(super.paa.getRootKey());
        pa.setParamSet(ps);

        // Each default value is taken from the current field, so the defaults written are whatever
        // the fields hold when this method runs.
        pa.setParam(new Param("shiF",
                "Factor for penalizing shifts in Carving Process [meaningful to start from 5...]",
                shiCfac, true),
                false);
        pa.setParam(new Param("sliNo",
                "Number of slices for carving process", sliceNo, true),
                false);
        pa.setParam(new Param("sob",
                "Use Sobel Image fpr Carving/otherwise grayscale image", sobel, true),
                false);

        pa.setParam(new Param("rat",
                "Dist/Pass-Cost raio", dpRatio, true),
                false);

        pa.setParam(new Param("union",
                "Union of first lines, regarding the inclusion within BB of other Line", unionFirstLines, true),
                false);

        pa.setParam(new Param("dynSm",
                "Dynamic Calculation of smoothing factor based on SWT", dynSmooth, true),
                false);

        pa.setParam(new Param("newSlice",
                "New Slice Number Calculation", newSlice, true),
                false);
        
        pa.setParam(new Param("useFL",
                "Use FirstLine Polygon, for MedialSeam-Statistics", useFLPoly, true),
                false);

        pa.setParam(new Param("cutV",
                "Value determining slice partition", cutVal, true),
                false);
        pa.setParam(new Param("ofAvg",
                "Fraction of avg Value over ALL hist values to be accepted as maxima", ofAvg, true),
                false);
        pa.setParam(new Param("ofMax",
                "Fraction of max Value over actual slice maxValues to be accepted as single slice medialSeam", ofMax, true),
                false);
        pa.setParam(new Param("smFac",
                "Smoothing Factor - low means more smoothing -> less maxima -> less medial seams -> less horizontally line cutting", smFac, true),
                false);
        
        pa.setParam(new Param("oX",
                "Synthetic Growing in x-Dir", oX, true),
                                false);

        super.paa.setParamSet(null);

        return ps;
    }

    @Override
    public void init()
    {
        // Every key read here is one written in getDefaultParamSet, and each is read with the type
        // it was stored with.
        this.shiCfac = super.paa.getParam("shiF").getDouble();
        this.sliceNo = super.paa.getParam("sliNo").getInt();
        this.sobel = super.paa.getParam("sob").getBoolean();
        this.dpRatio = super.paa.getParam("rat").getDouble();
        this.unionFirstLines = super.paa.getParam("union").getBoolean();
        this.dynSmooth = super.paa.getParam("dynSm").getBoolean();
        this.useFLPoly = super.paa.getParam("useFL").getBoolean();
        this.newSlice = super.paa.getParam("newSlice").getBoolean();
        this.cutVal = super.paa.getParam("cutV").getInt();
        
        this.oX = super.paa.getParam("oX").getInt();
        
        this.ofAvg = super.paa.getParam("ofAvg").getDouble();
        this.ofMax = super.paa.getParam("ofMax").getDouble();
        this.smFac = super.paa.getParam("smFac").getDouble();
    }

    @Override
    public Roi process(ImageCache cache, Roi actRoi, final double scale, final String title,
            final int pageNo, final ArrayList<Polygon2DInt> regions)
    {

        RoiBase actRoiMod = null;

        if (!isTerminated())
        {

            // Both images come from the cache under title_scale keys. Only the rotated image is
            // required; the canny image may be null.
            final HybridImage rotatedImage = cache.getImage(title + "_" + scale + "_Rot");
            final HybridImage cannyImage = cache.getImage(title + "_" + scale + "_Rot_Canny_postProcessed");

            // Without the rotated image nothing is carved and null is returned. Termination is
            // checked between the steps, so a stopped run also yields null.
            if (rotatedImage != null && !isTerminated())
            {
                final de.seltarel.math.trafo.ITransform trans = rotatedImage.getTransform();
                //CARVE LINES

                final ArrayList<BoundingBox> carvedLines = this.performSeamCarving(rotatedImage, cannyImage, actRoi);

                if (carvedLines != null && !carvedLines.isEmpty() && !isTerminated())
                {
                    // The new roi keeps the input roi's value and is paired with the transform of
                    // the rotated image that the lines were carved in.
                    actRoiMod = new RoiBase(actRoi.getValue(), title, trans);
                    actRoiMod.setPoints(carvedLines);

                }
            }
        }

        return actRoiMod;

    }

    /**
     * Checks whether first seamed line polygons overlap and, if so, unites
     * them, since such polygons may represent the same line.
     *
     * @param polysOfLines
     * @return
     */
    protected ArrayList<BoundingBox> unionFirstLines(
            ArrayList<BoundingBox> polysOfLines)
    {
        // Each polygon is popped from the front and compared with the remaining ones. On a merge,
        // the united polygon is appended to the end of the list and compared again later;
        // otherwise poly1 goes into the result. Each merge removes two polygons and adds one, so
        // the loop ends.
        ArrayList<BoundingBox> newpolys = new ArrayList<>();

        //first copy BBs to polygon...
        ArrayList<Polygon2DInt> polys = new ArrayList<>();
        for (BoundingBox b : polysOfLines)
        {
            polys.add(b.getPolygon());
        }

        boolean add = true;
        while (!(polys.isEmpty()))
        {

            Polygon2DInt poly1 = polys.remove(0);

            final Rectangle2DInt bb1 = poly1.getBounds();

            //Rough check for polygon intersections via their bounding boxes
            int a1 = bb1.h * bb1.w;
            for (Iterator<Polygon2DInt> it = polys.iterator(); it.hasNext();)
            {
                Polygon2DInt poly2 = it.next();
                final Rectangle2DInt bb2 = poly2.getBounds();

                int a2 = bb2.h * bb2.w;

                if (bb1.intersects(bb2))
                {
                    Rectangle2DInt intersectRect = bb1.intersection(bb2);

                    final int a3 = intersectRect.h * intersectRect.w;

                    // Boxes count as overlapping when the intersection exceeds half the area of
                    // either box. For example, bb1 at 100x20 (2000) and bb2 at 100x10 (1000)
                    // sharing 100x8 give 800 > 500, so the center test below decides.
                    if (((double) a3 > ((double) a1 * 0.5)) || ((double) a3 > ((double) a2 * 0.5)))
                    {
                        //More than 50% overlap is taken as the same line
                        //Criteria: Check whether bb2's center point is contained in poly1
                        int x = bb2.x + (bb2.w / 2);
                        int y = bb2.y + (bb2.h / 2);

                        // Only bb2's center is tested against poly1, not bb1's center against
                        // poly2.
                        if (poly1.contains(x, y))
                        {
                            //PERFORM UNION of line polys and put altered one back
                            add = false;
                            it.remove(); //Took care of poly2

                            //Union of both polygons
                            ArrayList<Polygon2DInt> polys2Union = new ArrayList<>();
                            polys2Union.add(poly2);
                            polys2Union.add(poly1);
                            poly1 = de.seltarel.math.util.PolygonUtil.union(polys2Union);
                            //put back into polygon list
                            polys.add(poly1);
                            // Leaving the loop here matters because polys was just changed by add,
                            // and continuing with this iterator would throw
                            // ConcurrentModificationException on the next call to next.
                            break;
                        }
                    }
                }
            }
            // add is false only after a merge, in which case the merged polygon is still waiting
            // in polys and must not be emitted yet. The flag is reset for the next pop.
            if (add)
            {
                newpolys.add(new PolygonShape(poly1));
            }
            add = true;
        }

        return newpolys;
    }

    /**
     * Method to seam carve lines of roi
     *
     * @param rotatedImage Identified via roi in polys
     * @param cannyImage Identified via roi in polys
     * @param actRoi
     */
    protected ArrayList<BoundingBox> performSeamCarving(
            final HybridImage rotatedImage,
            HybridImage cannyImage,
            final Roi actRoi)
    {

        // Every image created here (transposes and crops) is collected so that each exit path can
        // release it. The cached input images are never added, so they are not released here.
        final ArrayList<HybridImage> openedImages = new ArrayList<>();
        
        final ArrayList<BoundingBox> lineSeamBBs = new ArrayList<>();

        HybridImage useImage = rotatedImage;
        
        //CASE VERTICAL IMAGE: transpose images
        if (actRoi.getValue() == Math.PI / 2.0)
        {
            byte[][] image1 = useImage.getByteImage().planes[0];
            byte[][] trans = MatrixUtil.transpose(image1);

            useImage = HybridImage.fromByteImage(new ByteImage(trans));
            openedImages.add(useImage);

            if (cannyImage != null)
            {
                byte[][] image2 = cannyImage.getByteImage().planes[0];
                trans = MatrixUtil.transpose(image2);
                cannyImage = HybridImage.fromByteImage(new ByteImage(trans));
                openedImages.add(cannyImage);
            }
        }

        if(Logger2.forTag(getClass().getName()).isTraceEnabled())Logger2.forTag(getClass().getName()).log(Logger2.TRACE,AppenderFactory.createAppender(useImage, "Input Image for SeamCarving"));
        
        // If the roi has no line list, the method releases what it opened and returns null.
        ArrayList<BoundingBox> polygonsOfLines = actRoi.getPoints();

        if (polygonsOfLines != null && !isTerminated())
        {

            //CASE that there are several lines refering to same line... ie union them
            if (unionFirstLines)
            {

                polygonsOfLines = this.unionFirstLines(polygonsOfLines);
                if (polygonsOfLines == null || isTerminated())
                {
                    //Dispose Images by now
                    ImageReleaser.releaseAll(openedImages);
                    return null;
                }
            }
            for (BoundingBox lBB : polygonsOfLines)
            {

                if (isTerminated())
                {
                    //Dispose Images by now
                    ImageReleaser.releaseAll(openedImages);
                    return null;
                }
                HybridImage cropped = null;

                Polygon2DInt useLPoly = lBB.getPolygon();

                //POSSIBLY FLIP POLY COORDS
                if (actRoi.getValue() == Math.PI / 2.0)
                {
                    useLPoly = PolygonUtil.swapAxes(useLPoly);
                }

                Rectangle2DInt bb = useLPoly.getBounds();

                // Example with oX=0 and oY=5: for bb = (40, 3, 200, 30), tx=40 and ty=0, the width
                // is min(200, W-40) and the height is min(40, H), which keeps the crop inside the
                // image.
                int tx = Math.max(0, bb.x - this.oX);
                int ty = Math.max(0, bb.y - this.oY);

                //Modify Boundingbox for cropping
                Rectangle2DInt cBB = new Rectangle2DInt(
                        tx, ty, //x,y
                        Math.min(bb.w + (2 * oX), useImage.getWidth() - tx), //dx
                        Math.min(bb.h + (2 * oY), useImage.getHeight() - ty) //dy
                );

                //Bounding Box Enhanced crop of line
                cropped = HybridImage.fromByteImage(ImageCropper.crop(useImage.getByteImage(), cBB));
                openedImages.add(cropped);

                //Same for canny image if != NULL
                HybridImage croppedCanny = null;
                if (cannyImage != null)
                {
                    croppedCanny = HybridImage.fromByteImage(ImageCropper.crop(cannyImage.getByteImage(), cBB));
                    openedImages.add(croppedCanny);

                }

                // The line polygon is shifted by (-tx, -ty) so that its coordinates match the
                // cropped images handed to the extractor.
                Polygon2DInt actLPoly = PolygonUtil.copy(useLPoly);

                //call translate
                actLPoly.translate(-tx, -ty);

                //Extract the polygon for a first line of text
                //
                //CALL TO SEAM CARVING METHOD
                //
                ArrayList<Polygon2DInt> onlyFirstLineWires = null;
                // useFLPoly decides whether the line's own polygon is passed to the extractor or
                // null is passed in its place.
                if (useFLPoly)
                {
                    onlyFirstLineWires = LinePolygonExtractor.extractPolygons(
                            cropped, croppedCanny, this.sliceNo, this.sobel, this.shiCfac, this.dpRatio, this.dynSmooth, actLPoly,this.cutVal, this.ofAvg, this.ofMax, this.smFac,this.newSlice);
                } else
                {
                    onlyFirstLineWires = LinePolygonExtractor.extractPolygons(
                            cropped, croppedCanny, this.sliceNo, this.sobel, this.shiCfac, this.dpRatio, this.dynSmooth, null,this.cutVal, this.ofAvg, this.ofMax, this.smFac, this.newSlice);
                }

                if (isTerminated())//Terminated
                {
                    //Dispose image by now
                    ImageReleaser.releaseAll(openedImages);
                    return null;
                }
                // Fewer than two wires cannot form a pair. In that case the line falls back to bb,
                // its unpadded bounding box in full-image coordinates, with axes swapped back in
                // the vertical case.
                if (onlyFirstLineWires == null || onlyFirstLineWires.isEmpty()
                        || onlyFirstLineWires.size() == 1)
                {
                    //Carving failed: fall back to the line's bounding box
                    Polygon2DInt line = bb.getPolygon();

                    if (actRoi.getValue() == Math.PI / 2.0)
                    { //vertical, rotate poly back
                        line = PolygonUtil.swapAxes(line);
                        lineSeamBBs.add(new PolygonShape(line));

                    } else
                    {
                        lineSeamBBs.add(new PolygonShape(line));
                    }

                } else //Carving produced pairs of polygons
                {
                    // Wires are used in consecutive pairs. With an odd count the last wire is
                    // skipped; for example, 5 wires give the pairs (0,1) and (2,3).
                    for (int i = 0; i < onlyFirstLineWires.size() - 1; i += 2)
                    {

                        Polygon2DInt poly1 = onlyFirstLineWires.get(i);
                        Polygon2DInt poly2 = onlyFirstLineWires.get(i + 1);
                        de.seltarel.math.geom2d.types.Polygon2DInt jointPoly = new Polygon2DInt(); //Join both Polygons
                        // Appending poly1 forward and then poly2 in reverse traces one closed
                        // outline around the band between the two seams.
                        PolygonUtil.append2(jointPoly, poly1);
                        //append poly2 in reverse order
                        for (int y = poly2.npoints - 1; y >= 0; y--)
                        {
                            jointPoly.addPoint(poly2.xpoints[y], poly2.ypoints[y]);
                        }

                        //call translate
                        jointPoly.translate(tx, ty);
                        BoundingBox s = null;
                        if (actRoi.getValue() == Math.PI / 2.0)
                        { //vertical, rotate poly back
                            jointPoly = PolygonUtil.swapAxes(jointPoly);
                            s = new PolygonShape(jointPoly);
                            lineSeamBBs.add(s);
                        } else
                        {
                            s = new PolygonShape(jointPoly);
                            lineSeamBBs.add(s);
                        }
                    }
                }
            }//Line identified & carved

            //release temporary images
            ImageReleaser.releaseAll(openedImages);

            return lineSeamBBs;

        } else
        {
            ImageReleaser.releaseAll(openedImages);
            return null;
        }

    }
}
