/*
 * Declares what a process-limit store must offer: setting the limit for a process type, looking up
 * media files for a query either as lists or as a paging data source, and observing a type's limit
 * as LiveData.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

import java.util.List;

public abstract class ProcessLimitRepository {

    public abstract void setLimit(String processType, int limit);

    public abstract android.arch.paging.DataSource.Factory<Integer, ProcessedMediaFileItem> getLimitsFactory(String query);

    public abstract List<MediaFileEntity> getLimitsByType(String query);

    public abstract List<MediaFileEntity> getActiveLimits(String query);

    public abstract LiveData<Integer> observeLimit(String type);
}
