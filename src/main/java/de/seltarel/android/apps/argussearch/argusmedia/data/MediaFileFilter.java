package de.seltarel.android.apps.argussearch.argusmedia.data;

import java.util.List;

/**
 * A filter for media files
 */
public final class MediaFileFilter {

    /**
     * The label this filter should carry
     */
    public String label;

    /**
     * The key of this filter
     */
    public String key;

    /**
     * The values to filter for
     */
    public List<Integer> values;
}
