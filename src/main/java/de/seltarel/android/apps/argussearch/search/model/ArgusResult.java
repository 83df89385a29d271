/*
 * Pairs a result with the media files it refers to, with equality and hashing over both fields.
 */
package de.seltarel.android.apps.argussearch.search.model;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.search.entity.ResultEntity;

import java.util.List;

public final class ArgusResult {

    public ResultEntity resultEntity;

    public List<MediaFileEntity> mediaFiles;

    /**
     * Returns element 0 without checks, so mediaFiles must be non-null and non-empty; an empty
     * list throws IndexOutOfBoundsException.
     */
    public MediaFileEntity getFirstMediaFile() {
        return mediaFiles.get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArgusResult that = (ArgusResult) o;

        // Both fields may be null. List equality is element by element in order, using
        // MediaFileEntity.equals.
        if (resultEntity != null ? !resultEntity.equals(that.resultEntity) : that.resultEntity != null)
            return false;
        return mediaFiles != null ? mediaFiles.equals(that.mediaFiles) : that.mediaFiles == null;
    }

    @Override
    public int hashCode() {
        int result = resultEntity != null ? resultEntity.hashCode() : 0;
        result = 31 * result + (mediaFiles != null ? mediaFiles.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ArgusResult{" +
                "resultEntity=" + resultEntity +
                ", mediaFiles=" + mediaFiles +
                '}';
    }
}
