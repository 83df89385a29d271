/*
 * Declares lookups, observation and writes for single media entities keyed by uri, plus a name
 * listing and a raw cursor.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;

import java.util.List;

public interface MediaEntityDao {
    LiveData<MediaFileEntity> observeMedia(String uri);

    Cursor openCursor(String name, String source);

    MediaFileEntity findMedia(String uri);

    void deleteMedia(String uri);

    MediaFileEntity loadMedia(String uri);

    /**
     * The repository calls this with an empty string as the second argument.
     */
    List<String> listNames(String filename, String type);

    void insertMedia(MediaFileEntity imageEntity);

    int updateMedia(MediaFileEntity imageEntity);
}
