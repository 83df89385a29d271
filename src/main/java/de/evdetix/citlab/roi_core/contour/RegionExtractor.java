/*
 * Labels 8-connected components of 255 pixels in a binary image and draws a mask that bridges gaps
 * between nearby components on the same row. Each component becomes a RegionMap.Component over its
 * pixel list. Those at most minHeight tall are pruned to label 0, and separator polygon pixels
 * become label 1. Each row is then scanned: consecutive labelled pixels are joined with a filled
 * span when canMerge accepts the pair, or else only their two ends are set. The result holds the
 * mask and the polygons of the kept components.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.ArrayList;
import java.util.HashMap;

public class RegionExtractor {

    /**
     * Result holder: the row-merge mask and the pixel polygons of components taller than
     * minHeight.
     */
    public interface ExtractionResult {
        HybridImage getImage();
        ArrayList<Polygon2DInt> getPolygons();
    }

    public static ExtractionResult extract(HybridImage input,
                                           ArrayList<Polygon2DInt> separatorRegionPolys,
                                           double maxRatio,
                                           double thicknessRatio,
                                           double overlapRatio,
                                           int minHeight,
                                           boolean useAverageThickness) {
        //find connected components!!
        //work on a copy of the input image
        final ByteImage inImage = input.getByteImage().deepCopy();
        // Label values: 0 is background or pruned, 1 marks separator pixels, and each component
        // gets 10 or more, since nextLabel starts at 9 and is incremented before use; 2 to 9 are
        // never written.
        final int[][] labels = new int[inImage.height][inImage.width];
        int nextLabel = 9;
        int currentLabel = nextLabel;

        final HashMap<Integer, RegionMap.Component> map = new HashMap<>();

        byte[][] inPlane = inImage.planes[0];
        //find connected compontents and store with a slightly more improved data structure.

        for (int y = 0; y < inPlane.length; ++y) {
            byte[] row = inPlane[y];
            for (int x = 0; x < row.length; ++x) {
                // A 255 pixel still present here starts a new component; pixels of components
                // already found were zeroed in the copy, so no pixel is labelled twice.
                if ((row[x] & 0xFF) == 255) {
                    //label increase!
                    nextLabel = nextLabel + 1;
                    currentLabel = nextLabel;
                    Polygon2DInt poly = new Polygon2DInt();
                    //allocate queue!

                    row[x] = 0;
                    // Each pixel is zeroed as it is queued, so it enters the queue once even when
                    // several neighbours reach it.
                    ArrayList<Point2DInt> queue = new ArrayList<>();
                    {
                        queue.add(new Point2DInt(x, y));
                        int cX, cY;
                        while (!queue.isEmpty()) {
                            // Removing index 0 makes the list a FIFO queue, giving a breadth-first
                            // flood fill; the polygon collects every pixel of the component, not
                            // just its outline.
                            Point2DInt elem = queue.remove(0);
                            cX = elem.x;
                            cY = elem.y;
                            poly.addPoint(cX, cY);
                            labels[cY][cX] = currentLabel;
                            // The eight checks cover the left, right, upper and lower neighbours
                            // and the four diagonals, each guarded against leaving the image.
                            if (cX > 0 && (inPlane[cY][cX - 1] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX - 1, cY));
                                inPlane[cY][cX - 1] = 0;
                            }
                            if (cX < inPlane[0].length - 1 && (inPlane[cY][cX + 1] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX + 1, cY));
                                inPlane[cY][cX + 1] = 0;
                            }
                            if (cY > 0 && (inPlane[cY - 1][cX] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX, cY - 1));
                                inPlane[cY - 1][cX] = 0;
                            }
                            if (cY < inPlane.length - 1 && (inPlane[cY + 1][cX] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX, cY + 1));
                                inPlane[cY + 1][cX] = 0;
                            }
                            if ((cX > 0) && ((cY > 0)) && (inPlane[cY - 1][cX - 1] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX - 1, cY - 1));
                                inPlane[cY - 1][cX - 1] = 0;
                            }
                            if ((cX > 0) && ((cY < inPlane.length - 1)) && (inPlane[cY + 1][cX - 1] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX - 1, cY + 1));
                                inPlane[cY + 1][cX - 1] = 0;
                            }
                            if ((cX < inPlane[0].length - 1) && ((cY < inPlane.length - 1)) && (inPlane[cY + 1][cX + 1] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX + 1, cY + 1));
                                inPlane[cY + 1][cX + 1] = 0;
                            }
                            if ((cX < inPlane[0].length - 1) && (cY > 0) && (inPlane[cY - 1][cX + 1] & 0xFF) == 255) {
                                queue.add(new Point2DInt(cX + 1, cY - 1));
                                inPlane[cY - 1][cX + 1] = 0;
                            }
                        }
                    }
                    // Component derives bounds and thickness from the pixel list; with
                    // useAverageThickness false its thickness is its bounding height.
                    RegionMap.Component comp = new RegionMap.Component(poly, useAverageThickness);
                    map.put(currentLabel, comp);
                }
            }
        }

        // The getters return these same label and map objects, so writes through labelImg change
        // labels.
        RegionMap.LabelledImage reducedImg = new RegionMap.LabelledImage() {
            @Override
            public int[][] getLabels() {
                return labels;
            }

            @Override
            public HashMap<Integer, RegionMap.Component> getLabelMap() {
                return map;
            }
        };


        int[][] labelImg = reducedImg.getLabels();
        HashMap<Integer, RegionMap.Component> tauLMap = reducedImg.getLabelMap();

        //prune comps with small height
        int k = 0;
        ArrayList<Polygon2DInt> resultPolys = new ArrayList<>();
        // k tracks the largest label so mapArr can be indexed by label. A component whose bounding
        // height is at most minHeight, e.g. height 5 with minHeight 5, has its pixels reset to 0
        // and is left out of resultPolys, but stays in the map.
        for (Integer i : tauLMap.keySet()) {
            k = Math.max(i, k);
            Polygon2DInt poly = tauLMap.get(i).polygon;
            if (poly.getBounds().h <= minHeight) {
                //clear label image at the corresponding position
                for (int idx = 0; idx < poly.npoints; ++idx) {
                    labelImg[poly.ypoints[idx]][poly.xpoints[idx]] = 0;
                }
            } else {
                resultPolys.add(poly);
                //else, the label map will stay with it.
            }
        }

        // Holds every component, pruned ones included, at its label's index; with no components k
        // stays 0 and the array has one null slot.
        RegionMap.Component[] mapArr = new RegionMap.Component[k + 1];
        for (Integer i : tauLMap.keySet()) {
            mapArr[i] = tauLMap.get(i);
        }

        //draw separator regions to the label image to inhibit merging over separators
        if (separatorRegionPolys != null) {
            //invalidate label image for separator region pixels
            for (Polygon2DInt poly : separatorRegionPolys) {
                // Separator points outside the image are skipped; points inside overwrite any
                // component label with 1, which ends the open run in the row scan so no span
                // crosses a separator.
                for (int idx = 0; idx < poly.npoints; ++idx) {
                    if (poly.ypoints[idx] >= 0 && poly.ypoints[idx] < labelImg.length
                            && poly.xpoints[idx] >= 0 && poly.xpoints[idx] < labelImg[0].length) {
                        labelImg[poly.ypoints[idx]][poly.xpoints[idx]] = 1;
                    }
                }
            }
        }


        // Trace output only: marks pixels of components taller than minHeight; writing -1 into a
        // byte gives the 255 the rest of the code treats as set.
        if (Logger2.forTag(RegionExtractor.class.getName()).isTraceEnabled()) {
            byte[][] maskPlane = new byte[input.getHeight()][input.getWidth()];

            for (int i : tauLMap.keySet()) {
                Polygon2DInt poly = tauLMap.get(i).polygon;
                if (poly.getBounds().h > minHeight) {
                    for (int idx = 0; idx < poly.npoints; ++idx) {
                        maskPlane[poly.ypoints[idx]][poly.xpoints[idx]] = -1;
                    }
                }
            }
            HybridImage mask = HybridImage.fromByteImage(new ByteImage(maskPlane));
            Logger2.forTag(RegionExtractor.class.getName()).log(Logger2.TRACE,
                    AppenderFactory.createAppender(mask, "Reduced Contours."));
        }

        //we now apply the rule for pruning.
        byte[][] maskedImagePlane = new byte[input.getHeight()][input.getWidth()];

        // prevRow and nextRow are the label rows above and below the scanned row, null at the
        // first and last row, for canMerge's neighbour test.
        int[] prevRow = null;
        int[] currentRow = labelImg[0];
        int[] nextRow;

        for (int y = 0; y < maskedImagePlane.length; ++y) {
            byte[] maskedRow = maskedImagePlane[y];
            if (y < maskedImagePlane.length - 1) {
                nextRow = labelImg[y + 1];
            } else {
                nextRow = null;
            }

            int runBegin = -1;
            int runLabel = 0;
            for (int x = 0; x < maskedRow.length; ++x) {
                //get the current pixel label
                int label = currentRow[x];
                // A separator pixel drops the open run; labels 0 and 2 to 9 are skipped without
                // ending it, so a run can bridge background.
                if (label == 1) {
                    //set current label to 0
                    runBegin = -1;
                    runLabel = 0;
                    continue;
                } else if (label < 10) {
                    continue;
                }

                //begin a new run if runBegin < 0
                if (runBegin == -1) {
                    runBegin = x;
                    runLabel = label;
                }
                //else apply rules to merge two adjacent components.
                else {
                    boolean merge;
                    // Example: label 10 at x=2 and x=6 with no third component above or below
                    // between them makes canMerge true, and x 2..6 are filled; on false only x=2
                    // and x=6 are set. The run restarts at x either way, so each labelled pixel
                    // pairs with its predecessor.
                    merge = canMerge(maxRatio, thicknessRatio, overlapRatio, prevRow, nextRow, runBegin, x, runLabel, label, mapArr[runLabel], mapArr[label]);
                    if (merge) {
                        //merge two comps -> fill binary image.
                        for (int i = runBegin; i <= x; ++i) {
                            maskedRow[i] = -1;
                        }
                        runBegin = x;
                        runLabel = label;
                    } else {
                        maskedRow[runBegin] = -1;
                        maskedRow[x] = -1;
                        runBegin = x;
                        runLabel = label;
                    }
                }
            }
            prevRow = currentRow;
            currentRow = nextRow;
        }


        final HybridImage maskImage = HybridImage.fromByteImage(new ByteImage(maskedImagePlane));

        //return image and list of polygons of the result image
        return new ExtractionResult() {
            @Override
            public HybridImage getImage() {
                return maskImage;
            }

            @Override
            public ArrayList<Polygon2DInt> getPolygons() {
                return resultPolys;
            }
        };
    }

    /**
     * Decides whether columns runBegin..runEnd of the current row may be filled between labels ql
     * and qr. Different components must first pass three size tests; then, for any pair, the rows
     * above and below must hold no third component's label in that span.
     */
    private static boolean canMerge(double heightRatio, double lengthRatio, double overlap, int[] prevRow, int[] nextRow,
                                    int runBegin,
                                    int runEnd,
                                    int ql,
                                    int qr,
                                    RegionMap.Component cl,
                                    RegionMap.Component cr) {
        //rules only apply if two different components are involved
        if (ql != qr) {
            Rectangle2DInt bboxLeft = cl.bounds;
            Rectangle2DInt bboxRight = cr.bounds;

            int bhLeft = bboxLeft.h;
            int bhRight = bboxRight.h;

            int thickLeft = cl.thickness;
            int thickRight = cr.thickness;


            //abort if the boxes are too big in on dimension horizontally
            if (runEnd - runBegin + 1 > Math.min(bhLeft, bhRight) * heightRatio) {
                // The span width is compared with the shorter bounding height: width 25 with
                // heights 20 and 30 and heightRatio 1.0 fails, since 25 > 20.
                return false;
            }

            //abort if both vertical line segments differ too much!
            if ((double) Math.max(thickLeft, thickRight) / Math.min(thickLeft, thickRight)
                    > lengthRatio) {
                // Thickness 12 against 4 gives a ratio of 3.0, rejected when lengthRatio is below
                // 3.
                return false;
            }


            //ensure that both of the boxes significantly overlap!
            int topLeft = bboxLeft.y + bboxLeft.h - 1;
            int topRight = bboxRight.y + bboxRight.h - 1;
            int commonTheight = Math.min(topLeft, topRight) - Math.max(bboxLeft.y, bboxRight.y);

            if (commonTheight < Math.min(bhLeft, bhRight) * overlap) {
                return false;
            }

        }

        if (prevRow != null) {
            //make sure that there are no significant pixels in the surrounding line which are connected to the current comp.
            int label;
            for (int x = runBegin; x <= runEnd; ++x) {
                label = prevRow[x];
                // Labels above 9 other than ql and qr belong to a third component touching the
                // span; background 0 and separator 1 do not block a merge.
                if (label > 9 && label != ql && label != qr) {
                    return false;
                }
            }
        }

        if (nextRow != null) {
            //make sure that there are no significant pixels in the surrounding line which are connected to the current comp.
            int label;
            for (int x = runBegin; x <= runEnd; ++x) {
                label = nextRow[x];
                if (label > 9 && label != ql && label != qr) {
                    return false;
                }
            }
        }

        return true;
    }

}
