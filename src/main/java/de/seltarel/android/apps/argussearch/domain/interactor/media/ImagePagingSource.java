/*
 * Turns a type code and search text into a MediaFileFilter keyed "image" and asks the media
 * repository for a paging data source factory that matches it.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.media;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileFilter;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.ArrayList;
import java.util.List;

public final class ImagePagingSource {

    public final MediaRepository repository;

    public ImagePagingSource(MediaRepository repository) {
        this.repository = repository;
    }

    public android.arch.paging.DataSource.Factory<Integer, MediaFileItem> createPagedList(int type, String query) {
        MediaFileFilter filter = new MediaFileFilter();
        filter.key = "image";
        // A null query becomes an empty label.
        filter.label = query != null ? query : "";

        List<Integer> values = new ArrayList<>();
        // Each known type fills the value list: 2 gives [2], 3 gives [3, 4], 8 gives [5]; any
        // other type leaves filter.values as MediaFileFilter set it.
        switch (type) {
            case 2: {
                values.add(2);
                filter.values = values;
                break;
            }
            case 3: {
                values.add(3);
                values.add(4);
                filter.values = values;
                break;
            }
            case 8: {
                values.add(5);
                filter.values = values;
                break;
            }
        }

        return repository.queryByFilter(filter);
    }

}
