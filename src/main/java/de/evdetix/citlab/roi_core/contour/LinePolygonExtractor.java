/*
 * Finds text-line regions in an image and returns them as polygons. It turns the image into two
 * gradient maps, or one inverted grey map, and optionally uses stroke-width data to choose the
 * strip count and the line spacing. The columns are split into vertical strips. Each strip's row
 * sums are smoothed with a spline and searched for peaks, and peaks of neighbouring strips are
 * chained into line paths. These paths are framed by top and bottom border lines and sorted by
 * mean row. buildPolygons then traces a minimum-cost boundary above and below each line.
 * Termination flags are checked between stages, and a set flag makes the result null.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.TerminateFlags;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Shapes;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.math.util.VectorUtil;
import de.evdetix.citlab.roi_core.swt.StrokeWidthAnalyzer;
import de.evdetix.citlab.roi_core.swt.StrokeWidthDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class LinePolygonExtractor {
    
    private static final Logger2 log = Logger2.forTag(LinePolygonExtractor.class.getName());
    
    /**
     * Returns null for tiny images, for a set termination flag, when stroke analysis yields
     * nothing, or when no line is found. Otherwise it returns two polygons per kept line, the
     * upper boundary first. A lineCount of zero or less takes the strip count from stroke
     * analysis. peakDiv forces that analysis and uses its spacing for spline smoothing.
     */
    public static ArrayList<Polygon2DInt> extractPolygons(HybridImage img, HybridImage cachedCannyEdges, 
        int lineCount, boolean useRelProf, double noiseMeanRatio, double minFitError, boolean peakDiv,
        Polygon2DInt peakMask, int symbolSz, double localMaxThr, double peakMatchingThr, double smoothScale, boolean useSWT) { 
        // Images five pixels or less in either dimension are rejected, because the filters and the
        // border peak filter below need several interior rows and columns.
        if (img.getHeight() <= 5 || img.getWidth() <= 5) {
            return null;
        }

        //compute the gradient profiles
        byte[][] profile;
        byte[][] intensity;
        // Relative mode: profile is the horizontal gradient smoothed vertically with weights 1,2,1
        // over 4, and intensity is the vertical gradient smoothed horizontally the same way.
        if (useRelProf) {
            int ppDiff[][], pi, pj;
            byte p[][];
            
            //Horizontal difference filter
            p = img.getByteImage().planes[0];
            ppDiff = new int[p.length][p[0].length];
            for (pi = 0; pi < p.length; pi++) {            
                for (pj = 1; pj < p[pi].length-1; pj++) {            
                    // Bytes are read unsigned with & 0xFF, so each difference lies in -255..255,
                    // and the first and last columns stay zero.
                    ppDiff[pi][pj] = (p[pi][pj - 1] & 0xFF) - (p[pi][pj + 1] & 0xFF);
                }
            }
            
            //Vertical low-pass filter
            profile = new byte[p.length][p[0].length];
            int[] u = ppDiff[0];
            int[] m = ppDiff[1];
            int[] b;
            byte[] pRow;
            // u, m and b hold rows pi-1, pi and pi+1, and the update shifts this window down one
            // row. |u+2m+b| is at most 1020, so the result after >>2 fits 0..255. For example,
            // three rows of 160 give 640>>2 = 160. The first and last profile rows remain zero.
            for (pi = 1; pi < ppDiff.length-1; pi++, u=m, m=b) {
                b = ppDiff[pi + 1];
                pRow = profile[pi];
                for (pj = 0; pj < pRow.length; pj++) {
                    pRow[pj] = (byte)(Math.abs(u[pj] +  m[pj]*2 + b[pj]) >> 2);  //shift 2 = div 4
                }
            }

            //Vertical difference filter
            p = img.getByteImage().planes[0];
            ppDiff = new int[p.length][p[0].length];
            byte[] nextRow;
            // After pi++ the header sets pRow to p[pi-1], so each pass subtracts the row below pi
            // from the row above it. The first and last rows of ppDiff stay zero.
            for (pi = 1, pRow=p[0]; pi < p.length-1; pi++, pRow=p[pi-1]) {                
                nextRow = p[pi+1];
                m = ppDiff[pi];
                for (pj = 0; pj < m.length; pj++) {            
                    m[pj] = (pRow[pj] & 0xFF) - (nextRow[pj] & 0xFF);
                }
            }
            
            //Horizontal low-pass filter
            intensity = new byte[p.length][p[0].length];
            for (pi = 0; pi < p.length; pi++) {            
                m = ppDiff[pi];
                pRow = intensity[pi];
                // Same 1,2,1 smoothing along the row, with the first and last columns left zero.
                for (pj = 1; pj < pRow.length-1; pj++) {
                    pRow[pj] = (byte)(Math.abs(m[pj - 1] +  m[pj]*2 + m[pj + 1]) >> 2);  //shift 2 = div 4
                }
            }
        } else { 
            // Without relative profiles, the inverted grey plane serves as both maps, so dark ink
            // gets high values and profile and intensity are the same array.
            profile = ImageOps.invert(img.getByteImage().deepCopy()).planes[0];
            intensity = profile;
        }
        if (TerminateFlags.isTerminated())
            return null;
        
        int avgNodesFit = 0;
        // Stays (0.0, 0) unless peakDiv is set, which selects the first spline-window formula
        // below.
        Pair<Double, Integer> avgLineInfo = new Pair<>(0.0, 0);
        Pair<Integer, Pair<Double, Integer>> peakInfo;
        // Stroke analysis is skipped only when a positive line count is given and peakDiv is off.
        // Then avgNodesFit stays 0 and a gap is derived from strip width instead.
        if (lineCount > 0 && !peakDiv) {
            peakInfo = null;
        } else {
            final StrokeWidthDetector swtDetector = new StrokeWidthDetector();
            swtDetector.minPoints = 2;
            swtDetector.groupWeight = -1;
            swtDetector.trimFraction = 0.33;
            swtDetector.maxSearchSteps = 20;
            // Canny edges with thresholds 150 and 450 are computed only when no cached edge image
            // is passed.
            Shapes.RegionsProvider r = swtDetector.detect(img, cachedCannyEdges != null ? cachedCannyEdges :  
                CannyEdges.cannyEdges(img, false, 150.0, 450.0, false));

            if (r == null) {
                peakInfo = null;
            } else {
                int maxSeg, segCount;
                maxSeg = segCount = 0;
                double segSum, idxSum;
                segSum = idxSum = 0;
                // Each region is cast to StrokeWidthAnalyzer. Its segments give an X-weighted mean
                // of Y (idxSum/segSum), and entries with Y of 10000 or more are skipped. Regions
                // taller than 5 pixels add their height, so maxSeg becomes their integer mean
                // height.
                for (Shapes.RectProvider rSwt : r.getRegions()) {
                    for (Shapes.Coordinates p : ((StrokeWidthAnalyzer)rSwt).segments) {
                        if (p.getY() < 10000) {  //sanity check
                            segSum += p.getX();
                            idxSum += p.getY()*p.getX();
                        }
                    }
                    Rectangle2DInt bounds = rSwt.getBounds();
                    if (bounds.h > 5) {
                        maxSeg += bounds.h;
                        segCount += 1;
                    }
                }
                // Dividing by at least 1 keeps maxSeg at 0 when no region is taller than 5.
                maxSeg /= Math.max(segCount, 1);
                
                // With no segment weight, one strip is used and the mean is 0.0.
                if (segSum == 0) {
                    peakInfo = new Pair<>(1, new Pair<>(0.0, maxSeg));
                } else {
                    double avgMatchErr = idxSum/segSum;
                    // The window width in pixels sets the strip count. With useSWT, mean 8, maxSeg
                    // 20 and symbolSz 10: min(8, 1.25*20/8=3.125) = 3.125, max(3.125, 4) = 4,
                    // giving 40. An 800-pixel image then gets 20 strips.
                    int winSz = useSWT
                            ? (int)(Math.max(Math.min(avgMatchErr, 1.25*maxSeg/avgMatchErr), avgMatchErr/2.0)*symbolSz)
                            : (int)(symbolSz*avgMatchErr);
                    peakInfo = new Pair<>(Math.max(img.getWidth()/winSz, 1), new Pair<>(avgMatchErr, maxSeg));
                }
            }
            if (peakInfo == null) {
                return null;
            }
            // Example: mean 4 and height 20 give min(44, 60) = 44. This becomes the largest row
            // distance at which peaks of neighbouring strips may be matched.
            avgNodesFit = Math.min((int)(11.0*peakInfo.second.first), peakInfo.second.second*3);
        }
        if (lineCount <= 0) {
            // peakInfo is non-null here, because a non-positive lineCount always enters the stroke
            // branch, and a null peakInfo there has already returned.
            lineCount = peakInfo.first;
        }
        if (peakDiv) {
            avgLineInfo = peakInfo.second;
        }
        // The number of vertical column strips; peaks are searched separately in each.
        final int fPeakLinesToFind = lineCount;
        
        // The mask affects only the peak search; buildPolygons works on the unmasked profile.
        byte[][] maskedProfile = PolygonMask.applyMask(new ByteImage(profile), peakMask).planes[0]; 
        
        //Find good gap:
        int minGap = avgNodesFit;
        if (minGap == 0) {
            // Fallback gap of a third of a strip width: for example, 900 columns in 3 strips give
            // 100.
            minGap = maskedProfile[0].length/fPeakLinesToFind/3;
        }
        
        //Split the columns into equal strips
        int[] protStart = new int[fPeakLinesToFind];
        int[] protEnd = new int[fPeakLinesToFind];
        // Example: 100 columns and 3 strips give xMin 33 and strips 0..32, 33..65 and 66..99, with
        // the last strip taking the remainder.
        int xMin = maskedProfile[0].length/fPeakLinesToFind;
        int xCurMin = 0;
        for (int i = 0; i < fPeakLinesToFind-1; i++) {
            protStart[i] = xCurMin;
            protEnd[i] = xCurMin+xMin-1;
            xCurMin += xMin;
        }
        protStart[fPeakLinesToFind-1] = xCurMin;
        protEnd[fPeakLinesToFind-1] = maskedProfile[0].length-1;
        
        //Sum up every row within each strip
        double[][] lineValues = new double[fPeakLinesToFind][maskedProfile.length];
        double[] lineValueRow = lineValues[0];
        byte[] row;
        int rIdx = 0;
        // lineValues[strip][row] sums the masked values of that row within the strip. Because
        // strip ends ascend, the strip index is advanced each time the column passes the current
        // strip's end.
        for (int r = 0; r < maskedProfile.length; r++, lineValueRow = lineValues[rIdx]) {
            row = maskedProfile[r];
            for (int c = 0; c < row.length; c++) {
                if (c > protEnd[rIdx]) {
                    rIdx++;
                    lineValueRow = lineValues[rIdx];
                }
                lineValueRow[r] += row[c] & 0xFF;
            }
            // Reset to the first strip before the next row.
            rIdx = 0;
            lineValueRow = lineValues[0];
        }
    
        //Smooth the row sums of each strip with a spline
        final int peakLimit = 2000;
        int r = 0;
        double[][] lineValuesSpline = new double[fPeakLinesToFind][];
        ArrayList<int[]> linePoints = null;
        for (final double lineValuesRow[] : lineValues) {
            // With a single strip whose profile fails the peakLimit check, peak search is skipped.
            // A flat line at mid-height spans all columns, and break leaves linePoints non-null.
            if (fPeakLinesToFind == 1 && VectorUtil.maxWithIndex(lineValuesRow).first < peakLimit) {
                //Too weak a signal: a single line through the middle
                int[] centerLine = new int[protEnd[protEnd.length-1]+1];
                Arrays.fill(centerLine, maskedProfile.length/2);
                linePoints = new ArrayList<>();
                linePoints.add(centerLine);
                break;
            }
            double splineWin;
            // Without line info: min(max(rows-20,1),15)*8.5/smoothScale, so 300 rows at scale 1
            // give 127.5. With height but zero mean: min(max(height/4,1),25), so height 20 gives
            // 5. Otherwise the window is height²/mean/smoothScale truncated, so height 20 and mean
            // 4 give 100.
            if (avgLineInfo.second == 0) {
                splineWin = Math.min(Math.max(lineValuesRow.length-20, 1), 15)*8.5/smoothScale;
            } else if (avgLineInfo.first == 0) {
                splineWin = Math.min(Math.max(avgLineInfo.second/4, 1), 25);
            } else {
                splineWin = (int)((avgLineInfo.second * (avgLineInfo.second/avgLineInfo.first))/smoothScale);
            }
            // Lambda falls with the square of the window: a window of 100 gives 1e-5.
            double splineLambda = 0.1/(splineWin*splineWin);
            double[] linePointsSpline = SmoothingSpline.smoothSpline(lineValuesRow, splineLambda);
            // r counts strips, so lineValuesSpline[r] is the smoothed profile of strip r.
            lineValuesSpline[r] = linePointsSpline;
            r++;
        }
        
        if (linePoints == null) {
            // Each strip gets a list of (row, height) pairs for maxima above localMaxThr times the
            // global mean.
            ArrayList<ArrayList<Pair<Integer, Double>>> pathPoints = findPeaks(lineValuesSpline, localMaxThr);

            //Drop peaks too close to the top or bottom border
            for (ArrayList<Pair<Integer, Double>> peaks : pathPoints) {
                Iterator<Pair<Integer, Double>> peakIter = peaks.iterator();
                while (peakIter.hasNext()) {
                    Pair<Integer, Double> peak = peakIter.next();
                    // Only peaks at rows 4..height-5 survive.
                    if (peak.first < 4 || peak.first > maskedProfile.length-5) {
                        peakIter.remove();
                    }
                }
            }

            linePoints = new ArrayList<>();
            // Each chain has one row per strip, or -1. It is widened to one row per column, and
            // strips without a peak next to a filled strip get its row over their nearest third.
            // Example: for a left neighbour 33..65, columns 33+21=54..65 are filled.
            for (int[] lp : findLinePoints(pathPoints, minGap, peakMatchingThr)) {
                int[] lRep = new int[protEnd[protEnd.length-1]+1];
                Arrays.fill(lRep, -1);
                linePoints.add(lRep);
                for (int lpi = 0; lpi < lp.length; lpi++) {
                    if (lp[lpi] == -1) {
                        continue;
                    }
                    for (int f = protStart[lpi]; f <= protEnd[lpi]; f++) {
                        lRep[f] = lp[lpi];
                    }
                    if (lpi > 0 && lp[lpi-1] == -1) {
                        for (int ff = protStart[lpi-1]+(int)(0.6666666666666667*(protEnd[lpi-1]-protStart[lpi-1])); ff <= protEnd[lpi-1]; ff++) {
                            lRep[ff] = lp[lpi];
                        }
                    }
                    if (lpi < lp.length-1 && lp[lpi+1] == -1) {
                        for (int ff = protStart[lpi+1]; ff <= protStart[lpi+1]+(int)(0.3333333333333333*(protEnd[lpi+1]-protStart[lpi+1])); ff++) {
                            lRep[ff] = lp[lpi];
                        }
                    }
                }
            }
        }
        
        if (TerminateFlags.isTerminated()) {
            return null;
        }
        
        for (int[] line : linePoints) {
        }
        // A top line of zeros and a bottom line at the last row frame the real lines. Peak rows
        // lie between 4 and height-5, so sorting puts these borders first and last, and
        // buildPolygons uses them only as neighbours.
        linePoints.add(new int[profile[0].length]);
        int[] last = new int[profile[0].length];
        Arrays.fill(last, profile.length-1);
        linePoints.add(last);
        
        // Orders the lines by the integer mean of their defined (non -1) rows, top to bottom.
        Collections.sort(linePoints, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                int line1Avg, line2Avg;
                line1Avg = line2Avg = 0;
                int i1, i2;
                i1 = 0;
                i2 = 0;
                for (int i = 0; i < o1.length; i++) {
                    if (o1[i] != -1) {
                        line1Avg += o1[i];
                        ++i1;
                    }
                }
                line1Avg /= i1;
                for (int i = 0; i < o2.length; i++) {
                    if (o2[i] != -1) {
                        line2Avg += o2[i];
                        ++i2;
                    }
                }
                line2Avg /= i2;
                return Integer.compare(line1Avg, line2Avg);
            }            
        });
        
        if (TerminateFlags.isTerminated())
            return null;
        // Two or fewer entries means only the two border lines remain.
        if (linePoints.size() <= 2) {
            return null;
        }

        ArrayList<Polygon2DInt> lineAreaPolys = buildPolygons(profile, intensity, linePoints, noiseMeanRatio, minFitError);        
        
        if (TerminateFlags.isTerminated())
            return null;
        
        // Trace-only drawing, with no effect on the result. Lines and polygons are drawn out and
        // back as closed shapes, and vertical markers show each column where an interior line
        // changes row.
        if (Logger2.forTag(LinePolygonExtractor.class.getName()).isTraceEnabled()) {
            ArrayList linesDisp = new ArrayList();
            for (int[] lineOne : linePoints)  {
                final Polygon2DInt plgn = new Polygon2DInt();
                for (int x = 0; x < lineOne.length; x++) { 
                    if (lineOne[x] != -1) {
                        plgn.addPoint(x, lineOne[x]);
                    }
                }
                for (int x = lineOne.length - 1; x >= 0; x--) {
                    if (lineOne[x] != -1) {
                        plgn.addPoint(x, lineOne[x]);
                    }
                }
                linesDisp.add(plgn);
            }
            ArrayList polysDisp = new ArrayList();
            for (Polygon2DInt plgn : lineAreaPolys) { 
                final Polygon2DInt plgnDraw = new Polygon2DInt();
                for (int x = 0; x < plgn.npoints; x++) { 
                    plgnDraw.addPoint(plgn.xpoints[x], plgn.ypoints[x]);
                }
                for (int x = plgn.npoints - 1; x >= 0; x--) {
                    plgnDraw.addPoint(plgn.xpoints[x], plgn.ypoints[x]);
                }
                polysDisp.add(plgnDraw);
            }
            ArrayList merge = new ArrayList();
            merge.addAll(linesDisp);
            merge.addAll(polysDisp);
            ArrayList subLinesDisp = new ArrayList();
            HybridImage imgDraw = img.copy();
            imgDraw.setTransform(null);
            if (linePoints.size() > 2) {
                for (int l = 1; l < linePoints.size()-1; l++) {
                    int[] line = linePoints.get(l);
                    for (int x = 1; x < line.length; x++) { 
                        if (line[x-1] != -1 && line[x] != -1 && line[x-1] != line[x]) {
                            Polygon2DInt plgn = new Polygon2DInt();
                            plgn.addPoint(x, 0);
                            plgn.addPoint(x, imgDraw.getHeight()-1);
                            subLinesDisp.add(plgn);
                        }
                    }
                }
            }
            merge.addAll(subLinesDisp);
            log.log(Logger2.TRACE, AppenderFactory.createAppender(imgDraw, "Input Img", PolygonUtil.wrapAll(merge)));
        }
        return lineAreaPolys;
    }
    
    /**
     * For each line between the borders, finds its defined column span and, per column, the
     * nearest line above and below. It then runs findMinCostPath on the band above and the band
     * below. Each kept line adds exactly two polygons, upper then lower, with one point per
     * column.
     */
    private static ArrayList<Polygon2DInt> buildPolygons(byte[][] profile, byte intensity[][], ArrayList<int[]> lines, double noconkeier, double minFitError) {
        final ArrayList<Polygon2DInt> lineAreas = new ArrayList<>();
        for (int l = 1; l < lines.size()-1; l++) {
            int[] line = lines.get(l);
            int xStart = 0;
            int xEnd = line.length-1;

            // The span runs from the first to the last defined column. If none is defined, the
            // defaults 0..length-1 remain.
            for (int x = 0; x < line.length; x++) { 
               if (line[x] != -1) {
                    xStart = x;
                    break;
               }
            }
            for (int x = line.length - 1; x >= 0; x--) {
                if (line[x] != -1) {
                    xEnd = x;
                    break;
                }
            }

            int[] upper = new int[(xEnd-xStart)+1];
            int[] noKnowledgeGap = new int[(xEnd-xStart)+1];
            int[] lower = new int[(xEnd-xStart)+1];
            int minUp = profile.length-1;
            int minDow = profile.length-1;
            int maxDow = 0;
            int maxUp = 0;
            int tmpIdx, tmpIdxUp, tmpIdxDown;
            // Per column, tmpIdxDown ends as the largest line row strictly above this line (or 0),
            // and tmpIdxUp as the smallest row strictly below it (or the last row). Example: rows
            // 0, 40, 90, 150 and 299 with this line at 90 give 40 and 150. The min and max values
            // bound the two bands.
            for (int i = xStart; i <= xEnd; i++) {
                tmpIdx = line[i];
                maxUp = Math.max(maxUp, tmpIdx);
                minUp = Math.min(minUp, tmpIdx);
                tmpIdxUp = profile.length-1;
                upper[i-xStart] = tmpIdx;
                tmpIdxDown = 0;
                for (int le[] : lines) {
                    int cur = le[i];
                    if (cur == -1) {
                        cur = tmpIdxUp;
                    } else {
                        if (cur < tmpIdx && cur > tmpIdxDown) {
                            tmpIdxDown = cur;
                        }
                        if (cur <= tmpIdx || cur >= tmpIdxUp) {
                            cur = tmpIdxUp;
                        }
                    }
                    tmpIdxUp = cur;
                }
                noKnowledgeGap[i-xStart] = tmpIdxDown;
                lower[i-xStart] = tmpIdxUp;
                minDow = Math.min(minDow, tmpIdxDown);
                maxDow = Math.max(maxDow, tmpIdxUp);
            }

            // The upper band spans rows minDow..maxUp. Fewer than 5 rows skips the line entirely,
            // for example minDow 40 with maxUp 43.
            if (maxUp-minDow+1 < 5) {
                continue;  //area above the line too small
            }
            // Indexed [column][row-minDow]. Each cell is profile plus intensity, 0..510, which
            // fits a short. mean is their integer average.
            short[][] subGraph = new short[(xEnd-xStart)+1][maxUp-minDow+1];

            int cnt = 0;
            int mean = 0;
            for (int y = minDow; y < maxUp+1; y++) {
                byte[] profRow = profile[y];
                byte[] intensityRow = intensity[y];
                for (int x = xStart; x < xEnd+1; x++) {
                    int avg = (profRow[x] & 0xFF) + (intensityRow[x] & 0xFF);
                    subGraph[x-xStart][y-minDow] = (short)avg;
                    ++cnt;
                    mean += avg;
                }
            }
            mean /= cnt;
        
            // The line above and this line bound the search, as absolute rows offset by minDow.
            // The returned array is used as one y value per column from xStart.
            int[] lineArea = MinCostPathFinder.findMinCostPath(subGraph, noKnowledgeGap, upper, 2, minDow, mean, noconkeier, minFitError);
            
            // This check runs after the upper path, so a thin lower band discards it and the line
            // adds no polygons.
            if (maxDow-minUp+1 < 5) {
                continue;  //area below the line too small
            }
            subGraph = new short[(xEnd-xStart)+1][maxDow-minUp+1];
            cnt = 0;
            mean = 0;
            for (int y = minUp; y < maxDow+1; y++) {
                byte[] pRow = profile[y];
                byte[] iRow = intensity[y];
                for (int x = xStart; x < xEnd+1; x++) {
                    int avg = (pRow[x] & 0xFF) + (iRow[x] & 0xFF);
                    subGraph[x-xStart][y-minUp] = (short)avg;
                    ++cnt;
                    mean += avg;
                }
            }
            mean /= cnt;

            // The lower band is bounded by this line and the next line below, offset by minUp.
            int[] lineAreaH = MinCostPathFinder.findMinCostPath(subGraph, upper, lower, 1, minUp, mean, noconkeier, minFitError);
            
            // Both polygons share these consecutive x values, sized from the lower path.
            int[] xPos = new int[lineAreaH.length];
            for (int i = 0; i < xPos.length; i++) {
                xPos[i] = i+xStart;
            }
            lineAreas.add(new Polygon2DInt(xPos, lineArea, xPos.length));
            lineAreas.add(new Polygon2DInt(xPos, lineAreaH, xPos.length));
        } 
        
        return lineAreas;
    }
    
    /**
     * Records every strict local extremum of each strip's smoothed profile, and averages all
     * values of all strips. Only maxima above maxCoverage times that average are kept, split by
     * their rise over the neighbouring extrema. Returns (row, height) per strip, with merged
     * plateau peaks appended after the distinct ones, so the lists are not in row order. Every
     * profile needs at least two samples.
     */
    private static ArrayList<ArrayList<Pair<Integer, Double>>> findPeaks(double lineValues[][], double maxCoverage) {
        //Analyse relationship between peaks and valleys to determine relation among line possibility
        final ArrayList<ArrayList<Peak>> pathPoints = new ArrayList<>();
        double[] localMaxSum = new double[lineValues.length];
        int[] localMaxCount = new int[lineValues.length];
        for (int l = 0; l < lineValues.length; l++) {
            final ArrayList<Peak> pList = new ArrayList<>();
            pathPoints.add(pList);
            double[] row = lineValues[l];
            double a = row[0];
            double b = row[1];
            localMaxSum[l] += a; localMaxCount[l]++;
            localMaxSum[l] += b; localMaxCount[l]++;
            // End samples are compared with their single neighbour, and equal values yield no
            // extremum.
            if (row[0] > row[1]) {
                pList.add(new Peak(0, row[0], true));
            }
            if (row[0] < row[1]) {
                pList.add(new Peak(0, row[0], false));
            }
            int idx = 2;
            while (idx < row.length) { 
                double c = row[idx];
                localMaxSum[l] += c; localMaxCount[l]++;

                if (b > a && b > c) {
                    pList.add(new Peak(idx-1, b, true));
                } else if (b < a && b < c) {
                    pList.add(new Peak(idx-1, b, false));
                } 
                a = b;
                b = c;
                idx++;
            }
            if (row[row.length-1] > row[row.length-2]) {
                pList.add(new Peak(row.length-1, row[row.length-1], true));
            }
            if (row[row.length-1] < row[row.length-2]) {
                pList.add(new Peak(row.length-1, row[row.length-1], false));
            }
            
        }
        // Each sample of each strip is counted once, so this is the mean of all smoothed values.
        double avgValue = VectorUtil.sum(localMaxSum) / VectorUtil.sumInts(localMaxCount);
        
        ArrayList<ArrayList<Pair<Integer, Double>>> pathPointsFilt = new ArrayList<>();
        for (int l = 0; l < lineValues.length; l++) {
            pathPointsFilt.add(new ArrayList<Pair<Integer, Double>>());
        }

        int cL = 0;
        for (ArrayList<Peak> lineList : pathPoints) {
            ArrayList<Extremum> localCandidates = new ArrayList<>();
            ArrayList<Extremum> plateauCandidates = new ArrayList<>();            
            int elem = 0;
            while (elem < lineList.size()) {
                Peak p = lineList.get(elem);
                // Example: height 1000 with neighbouring extrema 850 and 980 gives differences 150
                // and 20. The smaller is not above 100, but the larger is, so the peak is a
                // plateau candidate. Both above 100 makes a distinct candidate, and neither drops
                // it. A missing neighbour counts as 0.
                if (p.isMax && p.value > maxCoverage*avgValue) {
                    double leftDiff = 0;
                    double rightDiff = 0;
                    if (elem > 0) {
                        Peak pL = lineList.get(elem-1);
                        leftDiff = Math.abs(p.value - pL.value);
                    }
                    if (elem < lineList.size()-1) {
                        Peak pR = lineList.get(elem+1);
                        rightDiff = Math.abs(p.value - pR.value);
                    }
                    double minDiff = Math.min(leftDiff, rightDiff),
                           maxDiff = Math.max(leftDiff, rightDiff);
                    if (minDiff > 0.1*p.value) {
                        localCandidates.add(new Extremum(elem, p.index, p.value));
                    } else if (maxDiff > 0.1*p.value) {
                        plateauCandidates.add(new Extremum(elem, p.index, p.value));
                    }
                }
                ++elem;
            }

            int pi = 0; 
            // Two plateau candidates with exactly one extremum between them in the list may be
            // merged. Example: heights 1000 and 990 over a center of 950 give a mean dip of 45,
            // and outer slopes 600 and 500 give 550. 45/550 ≈ 0.08 is below 0.1, so only 1000 is
            // kept and both are consumed.
            while (pi < plateauCandidates.size()-1) {
                Extremum pL = plateauCandidates.get(pi);
                Extremum pR = plateauCandidates.get(pi+1);
                if (Math.abs(pL.listIndex - pR.listIndex) == 2) {
                    double centerVal = lineList.get((pL.listIndex + pR.listIndex)/2).value;
                    double diff1 = Math.abs(pL.height-centerVal);
                    double diff2 = Math.abs(pR.height-centerVal);
                    double diff = (diff1+diff2)/2;
                    
                    double medianVal = 0;
                    int idxStart = Math.min(pL.listIndex, pR.listIndex);
                    int idxEnd =  Math.max(pL.listIndex, pR.listIndex);
                    int idxDei = 0;
                    if (idxStart > 0) {
                        medianVal += Math.abs(lineList.get(idxStart).value - lineList.get(idxStart-1).value);
                        idxDei++;
                    }
                    if (idxEnd < lineList.size()-1) {
                        medianVal += Math.abs(lineList.get(idxEnd).value - lineList.get(idxEnd+1).value);
                        idxDei++;
                    }
                    // With no outer neighbour, 0/0 gives NaN, the comparison fails, and pL alone
                    // is kept.
                    medianVal /= idxDei;
                    double matchErr = diff/medianVal;
                    
                    if (matchErr < 0.1) {
                        if (pL.height > pR.height) {
                            localCandidates.add(pL);
                        } else {
                            localCandidates.add(pR);
                        }
                        pi += 2;
                    } else {
                        localCandidates.add(pL);
                        pi += 1;
                    }
                } else {
                    localCandidates.add(pL);
                    pi += 1;
                }
            }
            // Adds the last plateau candidate when it was not consumed by a merge. An empty list
            // gives -1 here, so nothing is added.
            if (pi == plateauCandidates.size()-1) {
                localCandidates.add(plateauCandidates.get(pi));
            }
            ArrayList<Pair<Integer, Double>> pListFilt = pathPointsFilt.get(cL);
            for (int le = 0; le < localCandidates.size(); le++) {
                Pair<Integer, Double> ex = new Pair<>();
                ex.first = localCandidates.get(le).sampleIndex;
                ex.second = localCandidates.get(le).height;
                pListFilt.add(ex);
            }
            
            ++cL;
        }
        
        return pathPointsFilt;
    }
    
    /**
     * Copies each strip's peak rows into label arrays. It repeatedly starts a chain at any unused
     * label and traces it rightwards, so strips left of the start stay -1. Chained rows are
     * negated to mark them used, with row 0 becoming -1, until a full pass finds none left. Chains
     * present in only one strip are then filtered.
     */
    private static ArrayList<int[]> findLinePoints(ArrayList<ArrayList<Pair<Integer, Double>>> pathPoints, int maxGap, double peakMatchingThr) {
        //Chain the peaks of neighbouring strips into lines
        int[] xTmpLabels[] = new int[pathPoints.size()][];
        int x = 0;
        for (ArrayList<Pair<Integer, Double>> pathPointList : pathPoints) {
            xTmpLabels[x] = new int[pathPointList.size()];
            int i_ = 0;
            for (Pair<Integer, Double> pathPoint : pathPointList) {
                xTmpLabels[x][i_++] = pathPoint.first;
            }
            ++x;
        }
        final ArrayList<int[]> chainedPeaks = new ArrayList<>();
        boolean hasSpace = true; 
        while (hasSpace) {
            hasSpace = false;
            for (int tL = 0; tL < xTmpLabels.length; tL++) {
                int[] labArr = xTmpLabels[tL];
                for (int i_ = 0; i_ < labArr.length; i_++) {
                    int start = labArr[i_];
                    if (start >= 0) {
                        int[] xLine = traceChain(new Pair<Integer, Integer>(tL, start), xTmpLabels, maxGap);
                        //Mark the chained peaks as used
                        for (int tLi = 0; tLi < xLine.length; tLi++) {
                            int idx = xLine[tLi];
                            int[] tI = xTmpLabels[tLi];
                            for (int i__ = 0; i__ < tI.length; i__++) {
                                if (tI[i__] == idx) {
                                    // findMatch ignores negative labels, so used peaks are never
                                    // chained twice. traceChain still sees them through Math.abs
                                    // when bridging.
                                    tI[i__] = -idx;
                                    if (idx == 0) {
                                        tI[i__] = -1;
                                    }
                                }
                            }
                        }
                        chainedPeaks.add(xLine);                
                        hasSpace = true;
                    }
                }
            }
        }
        //Drop single-point chains whose peak is weak compared to its strip
        final Iterator<int[]> delIter = chainedPeaks.iterator();
        while (delIter.hasNext()) {
            int[] i = delIter.next();
            int exist = 0;
            int lastIdx = -1;
            int lastTL = -1;
            for (int x_ = 0; x_ < i.length; x_++) {
                if (i[x_] != -1) {
                    exist++;
                    lastIdx = i[x_];
                    lastTL = x_;
                }
            }
            if (exist == 1) {
                double maxVal = 0;
                double peakVal = 0;
                double val;
                for (Pair<Integer, Double> y : pathPoints.get(lastTL)) {
                    val = y.second;
                    maxVal = Math.max(maxVal, val);
                    peakVal = y.first == lastIdx ? val : peakVal;
                }
                // Example: with peakMatchingThr 0.5 and the strip's highest peak 1200, a lone
                // chain of height 500 is removed.
                if (peakVal < peakMatchingThr*maxVal) {
                    delIter.remove();
                }
            }
        }
        return chainedPeaks;
    }
    
    /**
     * Moves strip by strip to the right. It takes the mutual nearest peak in the next strip, or
     * else tries the strip after next. That skip is accepted only when the found peak has no
     * mutual match in the middle strip and no peak, used or not, lies between the two rows there.
     * The middle strip then gets the midpoint: rows 100 and 110 give 105.
     */
    private static int[] traceChain(Pair<Integer, Integer> id, int labels[][], int maxGap) {
        int labLen = labels.length;
        int labIdx = id.first;
        int idx = id.second;
        boolean tracing = true;
        
        int[] traceArr = new int[labLen];
        Arrays.fill(traceArr, -1);
        traceArr[labIdx] = idx;
        
        while(tracing) {
            tracing = false;

            if (labIdx < labLen-1) {
                int k = findMatch(idx, labels[labIdx], labels[labIdx+1], maxGap);
                if (k >= 0) {
                    traceArr[labIdx+1] = k;
                    idx = k;
                    labIdx++;
                    tracing = true;
                } else if (labIdx < labLen-2) {
                    //Probe the strip after next to bridge a gap:
                    int[] testLL = labels[labIdx];
                    int[] testL = labels[labIdx+1];
                    int[] testLR = labels[labIdx+2];
                    k = findMatch(idx, testLL, testLR, maxGap);
                    if (k >= 0) {
                        if (findMatch(k, testLR, testL, maxGap) != -1) {
                            k = -1;
                        }
                    } else {
                        k = -1;
                    }
                    //Interpolate over the skipped strip if no peak lies in between
                    if (k >= 0) {
                        int k_ = Math.min(idx, k);
                        int k__ = Math.max(idx, k);
                        boolean noIntermediateJumps = true;
                        for (int lr : testL) {
                            if (Math.abs(lr) >= k_ && Math.abs(lr) <= k__) {
                                noIntermediateJumps = false;
                                break;
                            }
                        }
                        if (noIntermediateJumps) {
                            idx = (k+idx)/2;
                            traceArr[labIdx+1] = idx;
                            idx = k;
                            traceArr[labIdx+2] = k;
                            labIdx += 2;
                            tracing = true;
                        }
                    }
                }
            }
        }
        return traceArr;
    }
 
    /**
     * Mutual nearest neighbour: k is the closest non-negative row in testL within less than maxGap
     * of idx1. It is returned only if the closest row in testLL to k is idx1 itself. Example: idx1
     * 100, testL {95, 130} and testLL {100, 92} give k 95, but 92 is nearer, so the result is -1.
     * Ties keep the first found, and when no k exists the result is -1.
     */
    private static int findMatch(int idx1, int testLL[], int testL[], int maxGap) {
        int k_ = 100000;
        int k = -1;
        int k2_ = 100000;
        int k2 = -1;
        int dist;
        for (int j = 0; j < testL.length; j++) {
            int rjl = testL[j];
            if (rjl >= 0) {
                dist = Math.abs(idx1-rjl);
                if (dist < k_ && dist < maxGap) {
                    k_ = dist;
                    k = rjl;
                }                    
            }
        }
        for (int j = 0; j < testLL.length; j++) {
            int rjl = testLL[j];
            if (rjl >= 0) {
                dist = Math.abs(k-rjl);
                if (dist < k2_ && dist < maxGap) {
                    k2_ = dist;
                    k2 = rjl;
                }                    
            }
        }
        return k2 == idx1 ? k : -1;
    }
        
    /**
     * One strict local extremum of a smoothed strip profile: its row, its value, and whether it is
     * a maximum.
     */
    private static final class Peak {
        int index = -1;
        double value = Double.MAX_VALUE;
        boolean isMax = false;
        
        public Peak(int i, double value, boolean isMax) {
            index = i;
            this.value = value;
            this.isMax = isMax;
        }
    }

    /**
     * A kept maximum: listIndex is its position in the strip's Peak list, used to reach
     * neighbouring extrema, and sampleIndex is its row.
     */
    private static final class Extremum {
        int listIndex = -1;
        int sampleIndex = -1;
        double height = -1;
        
        public Extremum(int listI, int sI, double h) {
            listIndex = listI;
            sampleIndex = sI;
            height = h;
        }
    }
}
