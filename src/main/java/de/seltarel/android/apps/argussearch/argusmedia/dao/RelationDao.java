/*
 * Declares the Room DAO for MediaFileRelation rows, each linking an ancestor media file id to a
 * descendant id: a varargs insert, a lookup of one exact pair, and lookups of either side's ids
 * given the other.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileRelation;

import java.util.List;

@android.arch.persistence.room.Dao
public interface RelationDao {

    @android.arch.persistence.room.Insert
    void insert(MediaFileRelation...relation);

    /**
     * Both ids must match; the result is null when that pair is not stored.
     */
    @android.arch.persistence.room.Query("SELECT * FROM MediaFileRelation "
            + "WHERE MediaFileRelation.ancestor_media_file_id=:ancestorMediaFileId "
            + "AND MediaFileRelation.descendant_media_file_id=:descendantMediaFileId")
    MediaFileRelation findRelation(final String ancestorMediaFileId, final String descendantMediaFileId);

    @android.arch.persistence.room.Query("SELECT MediaFileRelation.descendant_media_file_id FROM MediaFileRelation "
            + "WHERE MediaFileRelation.ancestor_media_file_id=:ancestorMediaFileId")
    List<String> findDescendants(final String ancestorMediaFileId);

    @android.arch.persistence.room.Query("SELECT MediaFileRelation.ancestor_media_file_id FROM MediaFileRelation "
            + "WHERE MediaFileRelation.descendant_media_file_id=:descendantMediaFileId")
    List<String> findAncestors(final String descendantMediaFileId);
}
