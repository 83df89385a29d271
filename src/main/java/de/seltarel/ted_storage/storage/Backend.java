/*
 * Storage backend contract: exposes its StorageAccess, takes a RecoConfig observer and
 * JobScheduler2 filter, and shuts down.
 */
package de.seltarel.ted_storage.storage;

import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.jobs.JobScheduler2;
import de.seltarel.ted_storage.sql.StorageAccess;

public interface Backend {

	StorageAccess getAccess();

	void setObserver(RecoConfig organizer);

	void setFilter(JobScheduler2 scheduler);

	void shutdown();

}
