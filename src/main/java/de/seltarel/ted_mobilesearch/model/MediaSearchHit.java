/*
 * Pairs one raw search result with the media URL it was found on. Every SearchHit getter except
 * the URL is answered by delegating to that result. Natural ordering is by descending score, while
 * equality and hashing cover both the result and the URL.
 */
package de.seltarel.ted_mobilesearch.model;

import de.seltarel.api.types.TEDtexttype;
import de.seltarel.api.types.TEDxresults;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted_mobilesearch.api.SearchHit;

/**
 * simple implementation of a search hit.
 */
public final class MediaSearchHit implements SearchHit {
    private final TEDxresults.TEDxresult result;
    private final String mediaUrl;

    @Override
    public final int compareTo(final SearchHit o) {
        final double thatScore = o.getScore();
        final double thisScore = this.getScore();

        // The other hit's score is compared against this one's, which reverses the usual order so
        // sorting puts the best first: with this at 0.9 and the other at 0.4 the call returns -1.
        // Hits with equal scores compare as 0 whatever their URLs.
        return new Double(thatScore).compareTo(thisScore);
    }

    /**
     * creates a new hit with the given media url and the found result.
     *
     * @param mediaUrl the media url of this hit.
     * @param result   the result.
     */
    public MediaSearchHit(final String mediaUrl, final TEDxresults.TEDxresult result) {
        // Neither argument is checked; equals and hashCode accept a null result, but the score,
        // polygon and text type getters dereference it.
        this.result = result;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public final double getScore() {
        return this.result.getScore();
    }

    @Override
    public final String getMediaUrl() {
        return this.mediaUrl;
    }

    @Override
    public final Polygon2DInt getBoundingPolygon() {
        return this.result.getBoundingPolygon();
    }

    @Override
    public final Polygon2DInt getPolygon() {
        return this.result.getPolygon2();
    }

    @Override
    public final boolean equals(final Object o) {
        final boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || this.getClass() != o.getClass()) {
            result = false;
        } else {
            final MediaSearchHit that = (MediaSearchHit) o;

            if (this.result != null ? !this.result.equals(that.result) : that.result != null) {
                result = false;
            } else {
                result = this.mediaUrl != null ? this.mediaUrl.equals(that.mediaUrl) : that.mediaUrl == null;
            }

        }

        return result;
    }

    @Override
    public final int hashCode() {
        int result = this.result != null ? this.result.hashCode() : 0;
        // Combines the same two fields that equals compares, so equal hits get equal hash codes.
        result = 31 * result + (this.mediaUrl != null ? this.mediaUrl.hashCode() : 0);

        return result;
    }

    @Override
    public final String toString() {
        return "MobileSearchResult{" +
                "result=" + this.result +
                ", mediaUrl='" + this.mediaUrl + '\'' +
                '}';
    }

    @Override
    public final TEDtexttype getTextType() {
        return this.result.getTexttype();
    }
}
