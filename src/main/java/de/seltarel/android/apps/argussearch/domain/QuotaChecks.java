/*
 * Two checks of an index status against its limit.
 */
package de.seltarel.android.apps.argussearch.domain;

import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;

public final class QuotaChecks {

    public static boolean isNearlyFull(IndexStatus2 status) {
        // The product is a double: with a limit of 100, 91 indexed is nearly full and 90 is not.
        return status.indexed > status.limit * 0.9;
    }

    public static boolean isOverLimit(IndexStatus2 status) {
        return status.toIndex > status.limit;
    }

}
