/*
 * Gives a RecyclerView that uses a GridLayoutManager the grid layout-animation parameters that a
 * GridLayoutAnimationController reads, so that children can be animated by row and column. With no
 * adapter, or with any other layout manager, RecyclerView's default parameters are used instead.
 */
package de.seltarel.android.apps.argussearch.utils.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {
    
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet set) {
        super(context, set);
    }

    public GridRecyclerView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }
    
    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        // initialize the layoutAnimationParams using the information from gridLayoutManager
        LayoutManager layoutManager = getLayoutManager();
        if(getAdapter() != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParams =
                (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            // Reuses parameters already attached to the child's layout params and creates them
            // only on the first pass.
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            
            animationParams.count = count;
            animationParams.index = index;
            
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            
            animationParams.columnsCount = glm.getSpanCount();
            // Ceiling division: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
            animationParams.rowsCount = (count + animationParams.columnsCount - 1) / animationParams.columnsCount;
            
            // Positions are counted from the last child, so the last row is always full and any
            // short row is the first one. With 7 children in 3 columns, index 6 lands at row 2
            // column 2, index 4 at row 2 column 0, and index 0 at row 0 column 2.
            final int invertedIndex = count - 1 - index;
            animationParams.column = animationParams.columnsCount - 1 - (invertedIndex % animationParams.columnsCount);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / animationParams.columnsCount;
        }
        else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
