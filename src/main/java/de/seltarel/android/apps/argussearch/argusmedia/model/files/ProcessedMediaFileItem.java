package de.seltarel.android.apps.argussearch.argusmedia.model.files;

import android.support.v7.util.DiffUtil;

/**
 * A media file item compared by its remaining search steps
 */
public final class ProcessedMediaFileItem extends MediaFileItem {

    /**
     * Diff callback - compares the uri and the remaining search steps
     */
    public static final DiffUtil.ItemCallback<ProcessedMediaFileItem> callback = new DiffUtil.ItemCallback<ProcessedMediaFileItem>() {
        @Override
        public boolean areItemsTheSame(final ProcessedMediaFileItem oldItem, final ProcessedMediaFileItem newItem) {
            return oldItem.mediaFile.id.equals(newItem.mediaFile.id);
        }

        @Override
        public boolean areContentsTheSame(final ProcessedMediaFileItem oldItem, final ProcessedMediaFileItem newItem) {
            // Only uri and remaining search steps are compared; a change in process status or
            // display name still gives true.
            return oldItem.mediaFile.uri.equals(newItem.mediaFile.uri)
                    && oldItem.getToSearch() == newItem.getToSearch();
        }
    };
}
