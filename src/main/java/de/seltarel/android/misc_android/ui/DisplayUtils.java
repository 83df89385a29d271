package de.seltarel.android.misc_android.ui;

import android.content.Context;
import android.support.annotation.NonNull;

public final class DisplayUtils {
    public static int dpToPx(@NonNull Context context, int dp) {
        float logicalDensity = context.getResources().getDisplayMetrics().densityDpi;
        // Android uses density relative to "default" resolution of 160 DPI
        final int defaultDpi = 160;
        // Example: 8 dp at 480 dpi gives 8 * (480 / 160) = 24 px. The cast truncates, so 1 dp at
        // 120 dpi gives 0.
        return (int) (dp * (logicalDensity / defaultDpi));
    }
}
