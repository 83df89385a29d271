/*
 * RecyclerView decoration that asks a RectProvider for each item's spacing in dp by adapter
 * position, converts it to pixels and uses it as the item's offsets.
 */
package de.seltarel.android.apps.argussearch.utils.toUtils;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.android.misc_android.ui.DisplayUtils;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    @NonNull
    private final Context context;
    @NonNull
    private final RectProvider rectProvider;

    public SpacingDecoration(@NonNull Context context, @NonNull RectProvider rectProvider) {
        this.context = context;

        this.rectProvider = rectProvider;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // This can be RecyclerView.NO_POSITION (-1) for a view being removed, so providers must
        // accept that value.
        int adapterPosition = parent.getChildAdapterPosition(view);

        Rect itemRect = rectProvider.getRect(adapterPosition);

        // offsets are provided in dp
        itemRect.set(DisplayUtils.dpToPx(context, itemRect.left),
                DisplayUtils.dpToPx(context, itemRect.top),
                DisplayUtils.dpToPx(context, itemRect.right),
                DisplayUtils.dpToPx(context, itemRect.bottom));

        outRect.set(itemRect);
    }

    public interface RectProvider {
        Rect getRect(int i);
    }
}
