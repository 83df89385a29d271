/*
 * Holds typed references to the nine views of the search_results_fragment layout: a
 * constraint-layout root, a top card with two spinners, a plain RecyclerView and a
 * GridRecyclerView, and three text views. bind accepts a root only when its tag names this layout,
 * and the constructor then maps every view in one pass through mapBindings and marks the binding
 * dirty. No variables are bound, so executeBindings only clears the dirty flag that
 * hasPendingBindings tests, and the views are driven through these fields.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.widgets.GridRecyclerView;

@SuppressWarnings("unchecked")
public final class SearchResultsFragmentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 8 follow this order, so the date spinner is at 2, the text-type spinner at 3
        // and searching_view at 8.
        sViewsWithIds.put(R.id.content_top, 1);
        sViewsWithIds.put(R.id.date_spinner, 2);
        sViewsWithIds.put(R.id.text_type_spinner, 3);
        // Two list views are mapped: the tall one at slot 4 as a plain RecyclerView, the grid one
        // at slot 5 as GridRecyclerView.
        sViewsWithIds.put(R.id.recycler_view_tall, 4);
        sViewsWithIds.put(R.id.recycler_view_grid, 5);
        sViewsWithIds.put(R.id.empty_text_view, 6);
        sViewsWithIds.put(R.id.error_text_view, 7);
        sViewsWithIds.put(R.id.searching_view, 8);
    }

    // views
    @NonNull
    public final CardView contentTop;
    @NonNull
    public final AppCompatSpinner dateSpinner;
    @NonNull
    public final TextView emptyTextView;
    @NonNull
    public final TextView errorTextView;
    @NonNull
    public final GridRecyclerView recyclerViewGrid;
    @NonNull
    public final RecyclerView recyclerViewTall;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView searchingView;
    @NonNull
    public final AppCompatSpinner textTypeSpinner;
    private long mDirtyFlags = -1;

    private SearchResultsFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root at 0 plus the eight id-mapped views, so the array length must match
        // the table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag bind matched once the tree is mapped.
        this.rootLayout.setTag(null);
        this.contentTop = (CardView) bindings[1];
        this.dateSpinner = (AppCompatSpinner) bindings[2];
        this.emptyTextView = (TextView) bindings[6];
        this.errorTextView = (TextView) bindings[7];
        // Slot 5 must hold a GridRecyclerView, or this cast fails at construction.
        this.recyclerViewGrid = (GridRecyclerView) bindings[5];
        this.recyclerViewTall = (RecyclerView) bindings[4];
        this.searchingView = (TextView) bindings[8];
        this.textTypeSpinner = (AppCompatSpinner) bindings[3];
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
            // Nonzero marks pending work until executeBindings sets it to 0.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Nullable
    public static SearchResultsFragmentBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/search_results_fragment_0".equals(view.getTag())) {
            return new SearchResultsFragmentBinding(bindingComponent, view);
        }
        // A null tag or one naming another layout ends here with an exception.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
