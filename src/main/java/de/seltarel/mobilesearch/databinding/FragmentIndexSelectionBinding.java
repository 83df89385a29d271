/*
 * Wraps the inflated index-selection layout and exposes its ConstraintLayout root, a RecyclerView
 * and two text views, one for loading and one for the empty state. bind() checks the view's layout
 * tag and hands the view to the private constructor. The constructor fills the fields from the
 * array that mapBindings builds using sViewsWithIds. No variables are bound, so executeBindings()
 * does nothing beyond resetting mDirtyFlags. The constructor sets the flags and requests a rebind
 * to schedule that pass.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentIndexSelectionBinding extends ViewDataBinding {
    
    public final TextView emptyView;

    public final TextView loadingView;

    public final RecyclerView recyclerView;
    public final ConstraintLayout rootView;

    @Override
    public final boolean hasPendingBindings() {
        // Locked because executeBindings() and the constructor write mDirtyFlags under the same monitor.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives recycler_view, loading_view and empty_view slots 1, 2 and 3, leaving slot 0 for the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.loading_view, 2);
        sViewsWithIds.put(R.id.empty_view, 3);
    }
    /**
     * Starts at -1, so hasPendingBindings() reports true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    private FragmentIndexSelectionBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The size 4 covers the root plus the three views with ids.
        final Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        this.rootView = (ConstraintLayout) bindings[0];
        // Removes the layout tag from the root so that setRootTag can attach this binding in its
        // place.
        this.rootView.setTag(null);
        this.emptyView = (TextView) bindings[3];
        this.loadingView = (TextView) bindings[2];
        this.recyclerView = (RecyclerView) bindings[1];
        setRootTag(view);
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    public static FragmentIndexSelectionBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // A view with a different or missing tag falls through to the exception below.
        if ("layout/fragment_index_selection_0".equals(view.getTag())) {
            return new FragmentIndexSelectionBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
