/*
 * Gives every RecyclerView item the same gap on all four sides, converted once from dp to pixels.
 */
package de.seltarel.android.misc_android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(@NonNull Context context, int dp) {
        this.spacing = DisplayUtils.dpToPx(context, dp);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set overwrites whatever super wrote. Neighbours each add their own offset, so 8 dp at
        // 160 dpi gives 8 px per side and 16 px between two items.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
