package de.seltarel.android.apps.argussearch.argusmedia.model.files;

import android.support.v7.util.DiffUtil;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;

import java.util.List;

/**
 * A media file together with its processes
 */
public class MediaFileItem {

    /**
     * The backing media file
     */
    public MediaFileEntity mediaFile;

    /**
     * All processes belonging to the media file
     */
    public List<ProcessEntity> processes;

    /**
     * Only the process whose type equals this key feeds the status and step getters below.
     */
    private final String defaultKey = "default";

    /**
     * Looks up the list and returns the process with the given type
     *
     * @param processType the process type to look up
     * @return the process entity, or null
     */
    public final ProcessEntity findProcess(final String processType) {
        // Returns the first match in list order, so with duplicate types the later entries are
        // ignored. A null type matches nothing, since equals(null) is false.
        for (final ProcessEntity process : processes) {
            if (process.processType.equals(processType)) {
                return process;
            }
        }
        return null;
    }

    /**
     * Convenience method for retrieving the process status of the media file
     *
     * @return the status code
     */
    public final int getProcessStatus() {
        // Gives 0 when no default process exists, the same as a present process with status 0. On
        // a hit the list is scanned twice.
        return findProcess(defaultKey) == null ? 0 : findProcess(defaultKey).processStatus;
    }

    /**
     * How many steps until the media item is fully processed
     *
     * @return number of steps
     */
    public final int getToProcess() {
        return findProcess(defaultKey) == null ? 0 : findProcess(defaultKey).toProcess;
    }

    /**
     * How many search steps are left
     *
     * @return number of steps
     */
    public final int getToSearch() {
        return findProcess(defaultKey) == null ? 0 : findProcess(defaultKey).toSearch;
    }

    /**
     * Diff callback - compares items by id and by equality
     */
    public static final DiffUtil.ItemCallback<MediaFileItem> idCallback = new DiffUtil.ItemCallback<MediaFileItem>() {
        @Override
        public boolean areItemsTheSame(final MediaFileItem oldItem, final MediaFileItem newItem) {
            return oldItem.mediaFile.id.equals(newItem.mediaFile.id);
        }

        @Override
        public boolean areContentsTheSame(final MediaFileItem oldItem, final MediaFileItem newItem) {
            // MediaFileItem does not override equals, so this is true only when both arguments are
            // the same instance.
            return oldItem.equals(newItem);
        }
    };

    /**
     * Diff callback - compares the uri and the process status
     */
    public static final DiffUtil.ItemCallback<MediaFileItem> typeCallback = new DiffUtil.ItemCallback<MediaFileItem>() {
        @Override
        public boolean areItemsTheSame(final MediaFileItem oldItem, final MediaFileItem newItem) {
            return oldItem.mediaFile.id.equals(newItem.mediaFile.id);
        }

        @Override
        public boolean areContentsTheSame(final MediaFileItem oldItem, final MediaFileItem newItem) {
            // Only uri and process status are compared; changes to display name or step counts
            // still give true.
            return oldItem.mediaFile.uri.equals(newItem.mediaFile.uri)
                    && oldItem.getProcessStatus() == newItem.getProcessStatus();
        }
    };

    /**
     * Diff callback - compares the uri, process status, display name and remaining processing steps
     */
    public static final DiffUtil.ItemCallback<MediaFileItem> contentCallback = new DiffUtil.ItemCallback<MediaFileItem>() {
        @Override
        public boolean areItemsTheSame(final MediaFileItem oldItem, final MediaFileItem newItem) {
            return oldItem.mediaFile.id.equals(newItem.mediaFile.id);
        }

        @Override
        public boolean areContentsTheSame(final MediaFileItem oldItem, final MediaFileItem newItem) {
            // Remaining search steps are not compared here.
            return oldItem.mediaFile.uri.equals(newItem.mediaFile.uri)
                    && oldItem.getProcessStatus() == newItem.getProcessStatus()
                    && oldItem.mediaFile.displayName.equals(newItem.mediaFile.displayName)
                    && oldItem.getToProcess() == newItem.getToProcess();
        }
    };
}
