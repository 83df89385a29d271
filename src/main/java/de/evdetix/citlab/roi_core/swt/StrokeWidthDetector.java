/*
 * Finds outer contours in a thresholded image, builds a StrokeWidthAnalyzer for each with at least
 * minPoints points, and keeps those that produced segments in a StrokeWidthResult. It returns null
 * whenever TerminateFlags reports termination, before or during the loop.
 */
package de.evdetix.citlab.roi_core.swt;

import com.belmezo.misc.util.TerminateFlags;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Shapes;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

public final class StrokeWidthDetector implements Shapes {

    public int minPoints = 2; // minimum number of points of the contour

    public int maxSearchSteps = 25; // search for 25 pixels to reach the background
    public int groupWeight = 25; // group segments by 25 pixels
    public int groupMinCount = 5; // minimal number of segments within a group
    /**
     * Share of each group's length taken from its widest segments before averaging.
     */
    public double trimFraction = 0.4;

    /**
     * When set, fillBinaryGaps edits the thresholded image in place.
     */
    public boolean fillGaps = false;

    public final RegionsProvider detect(HybridImage img, HybridImage tresholded) {
        if (TerminateFlags.isTerminated()) {
            return null;
        }

        // -------------------------------------------------------------
        // get the contours of the treshold (outter) image
        // -------------------------------------------------------------
        ArrayList<MatOfPoint> opencvContours = new ArrayList<MatOfPoint>();
        Mat thresholdedMat = tresholded.getMat();
        Mat hierarchy = new Mat();
        // RETR_CCOMP gives a two-level hierarchy whose fourth entry per contour is the parent, -1
        // for outer boundaries; CHAIN_APPROX_SIMPLE keeps only the end points of straight runs.
        Imgproc.findContours(thresholdedMat, opencvContours, hierarchy, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);

        // -------------------------------------------------------------
        // convert opencv contours to contours (Coordinates-Lists)
        // -------------------------------------------------------------
        ArrayList<RectProvider> results = new ArrayList<RectProvider>();
        StrokeWidthAnalyzer newAnalyzer;
        if (fillGaps) {
            // This runs after findContours, so the filled pixels are seen by findSegments through
            // the edge image but not by the contours.
            fillBinaryGaps(tresholded.getByteImage());
        }

        // Counts every contour, including rejected ones, so it stays aligned with the hierarchy
        // columns.
        int index = 0;
        for (MatOfPoint opencvContour : opencvContours) {
            if (TerminateFlags.isTerminated()) {
                return null;
            }

            // do not accept contours with less the minPoints count
            if (opencvContour.rows() < minPoints) {
                // Rejected contours release their native memory here; accepted ones stay
                // referenced by their analyzer.
                opencvContour.release();
            }
            // only accept outer contours
            else if (hierarchy.get(0, index)[3] == -1) {
                newAnalyzer = new StrokeWidthAnalyzer(opencvContour, index);

                newAnalyzer.findSegments(this.maxSearchSteps, img, tresholded);

                // Contours with no adjacent point pairs produce no segments and are left out of
                // the result.
                if (newAnalyzer.segments.size() > 0) {
                    newAnalyzer.groupSegments(this.groupWeight, this.groupMinCount);
                    newAnalyzer.computeAverageWidth(this.trimFraction);

                    results.add(newAnalyzer);
                }
            } else {
                opencvContour.release();
            }
            index++;
        }
        thresholdedMat.release();
        hierarchy.release();

        return new StrokeWidthResult(results);
    }


    /**
     * In each 2x2 window of rows y-1 and y, when the two rows hold opposite diagonals, as in top
     * [0xff, 0] over bottom [0, 0xff], both upper pixels are set to 0xff, joining the diagonal;
     * columns run from 1 to width-2.
     */
    private static void fillBinaryGaps(ByteImage binary) {

        byte[][] plane = binary.planes[0];

        for (int y = 1; y < binary.height; y++) {
            byte[] plUp = plane[y - 1];
            byte[] plCenter = plane[y];

            int maxX = binary.width - 1;
            for (int x = 1; x < maxX; ++x) {
                byte center = plCenter[x];

                if (center != plCenter[x - 1] && plUp[x] != center && plUp[x - 1] != plCenter[x - 1]) {
                    plUp[x] = (byte) 0xff;
                    plUp[x - 1] = (byte) 0xff;
                }
            }
        }
    }
}
