/*
 * Records one match of a query in a media file: ids linking to the query and the file, a score, a
 * text type with its own score, and two polygons for the match and its line. The constructor
 * replaces NaN scores, and equality and hashing cover every field including the polygons.
 */
package de.seltarel.android.apps.argussearch.search.entity;

import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.logging.Logger2;

import java.util.UUID;

public class ResultEntity {

    public String id;
    public String queryId;
    public String mediaFileId;
    public double score;
    public int textType;
    public double textTypeScore;
    public Polygon matchPolygon;
    public Polygon linePolygon;

    /**
     * Gives each new result a fresh random UUID string as id; the other constructor takes the id
     * from the caller.
     */
    public ResultEntity(String queryId, String mediaFileId, double score, int textType, double textTypeScore, Polygon matchPolygon, Polygon linePolygon) {
        this(UUID.randomUUID().toString(), queryId, mediaFileId, score, textType, textTypeScore, matchPolygon, linePolygon);
    }

    public ResultEntity(String id, String queryId, String mediaFileId, double score, int textType, double textTypeScore, Polygon matchPolygon, Polygon linePolygon) {
        // After this check the stored score is never NaN. For example, a NaN argument logs "score
        // is NaN" through Logger2.log under this class name and is stored as
        // Double.POSITIVE_INFINITY.
        if (Double.isNaN(score)) {
            Logger2.log(ResultEntity.class.getName(),"score is NaN");
            score = Double.POSITIVE_INFINITY;
        }
        // textTypeScore is checked independently of score, so either replacement, or both, can
        // happen in one call.
        if (Double.isNaN(textTypeScore)) {
            Logger2.log(ResultEntity.class.getName(),"textTypeScore is NaN");
            textTypeScore = Double.POSITIVE_INFINITY;
        }
        this.id = id;
        this.queryId = queryId;
        this.mediaFileId = mediaFileId;
        this.score = score;
        this.textType = textType;
        this.textTypeScore = textTypeScore;
        this.matchPolygon = matchPolygon;
        this.linePolygon = linePolygon;
    }

    /**
     * Requires a non-null id on this object. The other references are compared null-safely, and
     * the polygons by Polygon.equals, which means point count and coordinate arrays.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResultEntity that = (ResultEntity) o;

        if (Double.compare(that.score, score) != 0) return false;
        if (textType != that.textType) return false;
        if (Double.compare(that.textTypeScore, textTypeScore) != 0) return false;
        if (!id.equals(that.id)) return false;
        if (queryId != null ? !queryId.equals(that.queryId) : that.queryId != null) return false;
        if (mediaFileId != null ? !mediaFileId.equals(that.mediaFileId) : that.mediaFileId != null)
            return false;
        if (matchPolygon != null ? !matchPolygon.equals(that.matchPolygon) : that.matchPolygon != null)
            return false;
        return linePolygon != null ? linePolygon.equals(that.linePolygon) : that.linePolygon == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Mirrors equals field for field; both doubles are folded through doubleToLongBits, just
        // as threshold is in QueryEntity.
        result = id.hashCode();
        result = 31 * result + (queryId != null ? queryId.hashCode() : 0);
        result = 31 * result + (mediaFileId != null ? mediaFileId.hashCode() : 0);
        temp = Double.doubleToLongBits(score);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + textType;
        temp = Double.doubleToLongBits(textTypeScore);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (matchPolygon != null ? matchPolygon.hashCode() : 0);
        result = 31 * result + (linePolygon != null ? linePolygon.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResultEntity{" +
                "id='" + id + '\'' +
                ", queryId='" + queryId + '\'' +
                ", mediaFileId='" + mediaFileId + '\'' +
                ", score=" + score +
                ", textType=" + textType +
                ", textTypeScore=" + textTypeScore +
                ", matchPolygon=" + matchPolygon +
                ", linePolygon=" + linePolygon +
                '}';
    }
}
