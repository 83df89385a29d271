/*
 * Holds one stored suggestion: a string id, the expression text and a long modification time, with
 * equality over all three fields.
 */
package de.seltarel.android.apps.argussearch.suggestion;

import java.util.UUID;

public final class SuggestionEntity {

    String id;

    public String expression;

    public long dateModified;

    /**
     * Assigns a random UUID string as the id of each new suggestion.
     */
    public SuggestionEntity(final String expression, long dateModified) {
        this(UUID.randomUUID().toString(), expression, dateModified);
    }

    public SuggestionEntity(final String id, final String expression, long dateModified) {
        this.id = id;
        this.expression = expression;
        this.dateModified = dateModified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuggestionEntity that = (SuggestionEntity) o;

        if (dateModified != that.dateModified) return false;
        // id must be non-null here and in hashCode, while expression may be null.
        if (!id.equals(that.id)) return false;
        return expression != null ? expression.equals(that.expression) : that.expression == null;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (expression != null ? expression.hashCode() : 0);
        // Folds the 64-bit dateModified into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SuggestionEntity{" +
                "id='" + id + '\'' +
                ", expression='" + expression + '\'' +
                ", dateModified=" + dateModified +
                '}';
    }
}
