/*
 * Holds one search query's settings as public mutable fields: the expression, the matching flags,
 * a result cap, a threshold, and an integer version and status. Equality and hashing cover every
 * field, and toString prints them all.
 */
package de.seltarel.android.apps.argussearch.search.entity;

public final class QueryEntity {

    public String id;
    public int version;
    public String expression;
    public int status;
    public boolean regexMode;
    public boolean wholeWord;
    public boolean caseSensitive;
    public int maxResults;
    public double threshold;

    /**
     * Starts version and status at 0 and passes every other argument to the full constructor
     * unchanged.
     */
    public QueryEntity(String id, String expression, boolean regexMode, boolean wholeWord, boolean caseSensitive, int maxResults, double threshold) {
        this(id, 0, expression, 0, regexMode, wholeWord, caseSensitive, maxResults, threshold);
    }

    public QueryEntity(String id, int version, String expression, int status, boolean regexMode, boolean wholeWord, boolean caseSensitive, int maxResults, double threshold) {
        this.id = id;
        this.version = version;
        this.expression = expression;
        this.status = status;
        this.regexMode = regexMode;
        this.wholeWord = wholeWord;
        this.caseSensitive = caseSensitive;
        this.maxResults = maxResults;
        this.threshold = threshold;
    }

    /**
     * Compares all nine fields, the cheap primitive checks first. id is dereferenced directly, so
     * both objects need a non-null id, while expression may be null on either side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryEntity that = (QueryEntity) o;

        if (version != that.version) return false;
        if (status != that.status) return false;
        if (regexMode != that.regexMode) return false;
        if (wholeWord != that.wholeWord) return false;
        if (caseSensitive != that.caseSensitive) return false;
        if (maxResults != that.maxResults) return false;
        // Double.compare rather than == makes NaN equal to NaN and tells 0.0 from -0.0, which
        // matches the doubleToLongBits value used in hashCode.
        if (Double.compare(that.threshold, threshold) != 0) return false;
        if (!id.equals(that.id)) return false;
        return expression != null ? expression.equals(that.expression) : that.expression == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses the same fields as equals, folded with the factor 31, so objects equal there always
        // hash alike; id again must be non-null.
        result = id.hashCode();
        result = 31 * result + version;
        result = 31 * result + (expression != null ? expression.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + (regexMode ? 1 : 0);
        result = 31 * result + (wholeWord ? 1 : 0);
        result = 31 * result + (caseSensitive ? 1 : 0);
        result = 31 * result + maxResults;
        temp = Double.doubleToLongBits(threshold);
        // Folds the 64-bit pattern of threshold into 32 bits by XORing its high half onto its low
        // half before the cast.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "QueryEntity{" +
                "id='" + id + '\'' +
                ", version=" + version +
                ", expression='" + expression + '\'' +
                ", status=" + status +
                ", regexMode=" + regexMode +
                ", wholeWord=" + wholeWord +
                ", caseSensitive=" + caseSensitive +
                ", maxResults=" + maxResults +
                ", threshold=" + threshold +
                '}';
    }
}
