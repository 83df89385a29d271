/*
 * Static helpers for working with recognition data. Dotted hierarchical ids are cut down to one
 * level (document, page, block, line, part or text), and the page is found for any element. A
 * polygon can be cropped to a horizontal slice, a confidence matrix can be sorted into
 * machine-written or handwritten text, and a path can be shortened to its last elements.
 */
package de.seltarel.ted.util;

import com.belmezo.misc.exception.InvalidArgumentException;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ShortQuantizer;

import de.seltarel.api.types.TEDbase;
import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdUtils {

    /**
     * In every pattern, group 1 is the id up to and including the requested level and group 2 is
     * that level's number. The trailing ".*" lets the first four patterns accept deeper ids. The
     * part and text patterns have no such tail, so they match only ids that end at their level.
     */
    private static Pattern documentPattern = Pattern.compile("(D([a-z0-9-]+)).*");
    private static Pattern pagePattern = Pattern.compile("(D[a-z0-9-]+.P([0-9]+)).*");
    private static Pattern blockPattern = Pattern.compile("(D[a-z0-9-]+.P[0-9]+.B([0-9]+)).*");
    private static Pattern linePattern = Pattern.compile("(D[a-z0-9-]+.P[0-9]+.B[0-9]+.L([0-9]+)).*");
    private static Pattern partPattern = Pattern.compile("(D[a-z0-9-]+.P[0-9]+.B[0-9]+.L[0-9]+.P([0-9]+))");
    private static Pattern textPattern = Pattern.compile("(D[a-z0-9-]+.P[0-9]+.B[0-9]+.L[0-9]+.P[0-9]+.T([0-9]+))");

    /**
     * Because matches() must cover the whole string, an id that fits no pattern throws
     * InvalidArgumentException, while an unknown type is only logged and gives null.
     */
    private static String matchId(String id, String type, boolean number) {
        Matcher m;
        switch (type) {
            case "D":
                m = documentPattern.matcher(id);
                break;
            case "P":
                m = pagePattern.matcher(id);
                break;
            case "B":
                m = blockPattern.matcher(id);
                break;
            case "L":
                m = linePattern.matcher(id);
                break;
            case "Pt":
                m = partPattern.matcher(id);
                break;
            case "T":
                m = textPattern.matcher(id);
                break;
            default:
                Logger2.forTag(IdUtils.class.getName()).log(Logger2.ERROR,
                        "ID prefix " + type + " unknown. Use D - Document, P - Page, B - Block, L - Line, Pt - Part");
                return null;
        }
        if (!m.matches()) {
            throw new InvalidArgumentException("invalid id: " + id);
        }
        return number ? m.group(2) : m.group(1);
    }

    /**
     * Example: id "Dab1.P3.B2" with type "P" gives "Dab1.P3".
     */
    public static String extractId(String id, String type) {
        return matchId(id, type, false);
    }

    /**
     * Example: id "Dab1.P3.B2" with type "P" gives "3", as a string.
     */
    public static String extractIdNumber(String id, String type) {
        return matchId(id, type, true);
    }

    public static TEDpage pageOf(TEDbase base) {
        // Any other subtype, and null (instanceof is false for null), gives null.
        return base instanceof TEDpage ? (TEDpage) base
                : base instanceof TEDblock ? ((TEDblock) base).getPage()
                : base instanceof TEDline ? ((TEDline) base).getPage()
                : base instanceof TEDpart ? ((TEDpart) base).getPage()
                : null;
    }

    /** Keeps the points whose x lies in the horizontal slice given by start and end relative to length. */
    public static Polygon2DInt cropPolygon(Polygon2DInt polygon, int start, int end, int length) {
        // A null polygon gives null rather than an empty polygon.
        if (polygon == null) {
            return null;
        }
        Rectangle2DInt bounds = polygon.getBounds();
        // Example: start 2, end 5, length 10 and bounds.w 100 give minIdx 20 and maxIdx 50. The
        // window is then x from bounds.x+20 to bounds.x+50 inclusive, since maxWidth is 31.
        int minIdx = (int) Math.round(((double) start / length) * bounds.w);
        int maxIdx = (int) Math.round(((double) end / length) * bounds.w);
        int minX = bounds.x + minIdx;
        int maxWidth = (maxIdx - minIdx) + 1;
        List<Point2DInt> pointList = new LinkedList<>();
        // Kept points stay in their original order, and no points are added where the slice cuts
        // the outline.
        for (int i = 0; i < polygon.npoints; i++) {
            int x = polygon.xpoints[i];
            if (x >= minX && x < minX + maxWidth) {
                pointList.add(new Point2DInt(x, polygon.ypoints[i]));
            }
        }
        Polygon2DInt result = new Polygon2DInt();
        for (Point2DInt p : pointList) {
            result.addPoint(p);
        }
        return result;
    }

    /** Decides between machine written and handwritten text from the 'm' and 'h' scores of the frames. */
    public static TEDtexttype classifyText(ConfMat mat) {
        if (mat == null) {
            return new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
        }
        // These are the column indices of 'm' and 'h' in the matrix's character map.
        int M = mat.getCharMap().getKey('m');
        int H = mat.getCharMap().getKey('h');
        int nTeBs = mat.getLength();
        short[][] confMat = mat.getShortMat();
        ShortQuantizer sq = new ShortQuantizer(ConfMat.getMinLogValueForConversion(), ConfMat.getMaxLogValueForConversion());
        int[] maxIdxs = mat.getMaxIdxs();
        double aHScoreSum = 0.0;
        double aMScoreSum = 0.0;
        int mhCnt = 0;
        // Only frames whose best character is 'h' or 'm' are counted, and each one adds its
        // dequantized log confidences for both characters.
        for (int i = 0; i < nTeBs; i++) {
            if (maxIdxs[i] == H || maxIdxs[i] == M) {
                short[] logConfs = confMat[i];
                aHScoreSum += sq.dequantize(logConfs[H]);
                aMScoreSum += sq.dequantize(logConfs[M]);
                mhCnt++;
            }
        }
        // A matrix with no such frame cannot be decided, so the result is UNKNOWN.
        if (mhCnt == 0) {
            return new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
        }
        double totalScore = aHScoreSum + aMScoreSum;
        // Example: aH -2 and aM -6 give a total of -8, conH 1 - 0.25 = 0.75 and conM 0.25, so the
        // result is HANDWRITTEN with 0.75. A total of zero makes both NaN, every comparison below
        // fails and the result is UNKNOWN, as it is for a tie.
        double conH = 1 - (aHScoreSum / totalScore);
        double conM = 1 - (aMScoreSum / totalScore);
        return conM > conH ? new TEDtexttype(TEDtexttype.TYPE.MACHINEWRITTEN, conM)
                : conH > conM ? new TEDtexttype(TEDtexttype.TYPE.HANDWRITTEN, conH)
                : new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
    }

    public static String lastPathElements(String path, int elements) {
        // A path that contains any "/" is split on "/", and otherwise it is split on backslashes.
        String[] pathElements = path.split(path.contains("/") ? "/" : "\\\\");
        StringBuilder builder = new StringBuilder();
        // Example: "a/b/c/d" with 2 gives "c/d". Asking for more elements than exist returns them
        // all, and the result is always joined with "/".
        for (int i = Math.max(0, pathElements.length - elements); i < pathElements.length; i++) {
            builder.append(pathElements[i]);
            if (i < pathElements.length - 1) {
                builder.append("/");
            }
        }
        return builder.toString();
    }
}
