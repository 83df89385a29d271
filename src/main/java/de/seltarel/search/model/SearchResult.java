/*
 * Holds one regex hit inside a stored part: the part id, the score, and the hit's relative start
 * and width along the part. Geometry and text type are fetched from storage only when first asked
 * for, by walking the part id's document, page, block, line and part segments, and are then cached
 * in fields. getBoundingPolygon turns the relative span into a rectangle inside the part's bounds,
 * following the reading direction given by the part's angle. compareTo orders results by
 * descending score, which the merge in Searcher relies on.
 */
package de.seltarel.search.model;

import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.api.types.TEDxresults.TEDxresult;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.ted.types.Part;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted_storage.storage.Storage;
import de.seltarel.ted_storage.text.PartKeys;

import java.util.List;

/**
 * Just a simple storage class for search results
 */
public final class SearchResult implements TEDxresult {
    /**
     * Reversed on purpose: a higher score sorts first, so Collections.sort yields descending
     * scores.
     */
    @Override
    public final int compareTo(TEDxresult related) {
        return new Double(related.getScore()).compareTo(score);
    }
    
    /**
     * Tolerance in radians for matching the angle against the axis directions.
     */
    private final double epsilon = 0.0001;
    private final String bestString;
    private final String matchString;
    public final double score;
    private final String partId;
    public final double relStart;
    public final double relWidth;
    public Polygon2DInt polygon;
    /**
     * Null until setAngle or the first getBoundingPolygon call, which then reads the angle from
     * the part.
     */
    private Double angle;
    public TEDtexttype textType;
    private final IWritingDecoder.Segment writingType;
    private final List<TEDxresult> subResults;
    private final String matText;
    private final double boxLeft;
    private final double boxTop;
    private Storage storage;
    
    public SearchResult(String text, String match, double boxLeft, double boxTop, double score, String rsrcId, double relpos, double relwidth, IWritingDecoder.Segment type, Storage storage, ConfMat mat) {
        this.bestString = text;
        this.matchString = match;
        this.boxLeft = boxLeft;
        this.boxTop = boxTop;
        this.score = score;
        this.partId = rsrcId;
        this.relStart = relpos;
        this.relWidth = relwidth;
        this.writingType = type;
        this.subResults = null;
        // The matrix is encoded only to keep the suffix of its stream data; the matrix itself is
        // not stored.
        String encoded = PartKeys.encodeStreamData(mat);
        this.matText = PartKeys.parseSuffix(encoded);
        this.storage = storage;
    }

    public final void setAngle(double angle) {
        this.angle = angle;
    }

    @Override
    public final double getScore() {
        return score;
    }

    @Override
    public final String getText() {
        return partId;
    }

    @Override
    public final Polygon2DInt getPolygon2() {
        // The first call walks storage via findPart; later calls reuse the cached polygon,
        // including one assigned directly through the public field.
        if (polygon == null) {
            polygon = findPart().getPolygon().getPolygon();
        }
        return polygon;
    }

    @Override
    public final Polygon2DInt getBoundingPolygon() {
        Polygon2DInt p = getPolygon2();
        Rectangle2DInt b = p.getBounds();
        int resx = 0;
        int resy = 0;
        int resw = 0;
        int resh = 0;
        if (angle == null) {
            angle = findPart().getAngle();
        }
        double a = angle;
        // The span is cut along the axis the text runs in. E.g. at angle 0 with bounds x=100,
        // w=200 and relStart 0.25, relWidth 0.5, s0=50 and s1=150 give x=150 and width 101. With
        // the same values at angle PI the span is measured from the right edge, x=100+200-150=150.
        // Any angle not within epsilon of PI/2, PI or 3PI/2 is treated as left-to-right.
        if (Math.abs(a - Math.PI / 2.0) < epsilon) {
            // 1/4
            // up-to-down
            int s0 = (int) Math.round(relStart * b.h);
            int s1 = (int) Math.round((relStart + relWidth) * b.h);
            resx = b.x;
            resy = b.y + s0;
            resw = b.w;
            resh = s1 - s0 + 1;
        } else if (Math.abs(a - Math.PI) < epsilon) {
            // 2/4
            // right-to-left
            int s0 = (int) Math.round(relStart * b.w);
            int s1 = (int) Math.round((relStart + relWidth) * b.w);
            resx = b.x + b.w - s1;
            resy = b.y;
            resw = s1 - s0 + 1;
            resh = b.h;
        } else if (Math.abs(a - 3.0 * Math.PI / 2.0) < epsilon) {
            // 3/4
            // down-to-up
            int s0 = (int) Math.round(relStart * b.h);
            int s1 = (int) Math.round((relStart + relWidth) * b.h);
            resx = b.x;
            resy = b.y + b.h - s1;
            resw = b.w;
            resh = s1 - s0 + 1;
        } else {
            // 0/4
            // left-to-right
            int s0 = (int) Math.round(relStart * b.w);
            int s1 = (int) Math.round((relStart + relWidth) * b.w);
            resx = b.x + s0;
            resy = b.y;
            resw = s1 - s0 + 1;
            resh = b.h;
        }
        return new Rectangle2DInt(resx, resy, resw, resh).getPolygon();
    }
    
    /**
     * Each level's id is extracted from partId with the keys D, P, B, L and Pt in turn.
     */
    private TEDpart findPart() {
        // walk document -> page -> block -> line -> part
        return this.storage.findDocumentByName(IdUtils.extractId(partId, "D"))
                .getChild(IdUtils.extractId(partId, "P"))
                .getChild(IdUtils.extractId(partId, "B"))
                .getChild(IdUtils.extractId(partId, "L"))
                .getChild(IdUtils.extractId(partId, "Pt"));
    }

    @Override
    public final TEDtexttype getTexttype() {
        if (textType == null) {
            // The cast requires the found part to be a Part.
            textType = ((Part) findPart()).getTextType();
        }
        return textType;
    }

    @Override
    public final String toString() {
        return "SearchResult{" + "bestString=" + bestString + ", matchString=" + matchString + ", score=" + score + ", partID=" + partId + ", relStart=" + relStart + ", relWidth=" + relWidth + '}';
    }
}
