package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * A view binding for the view to display grouped search results in.
 */
public final class ItemGroupedSearchResultQuadBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The image view goes into slot 1, the index the constructor reads it from. Slot 0 is
        // taken as the root.
        sViewsWithIds.put(R.id.appCompatImageView, 1);
    }

    // views
    public final AppCompatImageView appCompatImageView;
    // variables
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemGroupedSearchResultQuadBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 2 covers index 0 for the root and index 1 for the image view.
        final Object[] mapBindings = mapBindings(bindingComp, view, 2, sIncludes, sViewsWithIds);
        // This throws ClassCastException unless item_grouped_search_result_quad declares an
        // AppCompatImageView under this id.
        appCompatImageView = (AppCompatImageView) mapBindings[1];
        rootLayout = (android.support.constraint.ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // This value is non-zero, so hasPendingBindings() returns true until executeBindings() clears it. It overwrites the
            // -1L that the field started with.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // The lock on this instance guards all access to mDirtyFlags, which keeps hasPendingBindings() and executeBindings()
        // consistent across threads.
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Executes the pending bindings by clearing the dirty flags.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0x0L;
        }
    }

    /**
     * Inflate the layout using the given {@link LayoutInflater} and
     * {@link ViewGroup parent}.
     *
     * @param inflater the layout inflater to be used
     * @param parent the parent the layout gets inflated into
     * @return the inflated {@link ItemGroupedSearchResultQuadBinding}
     */
    public static ItemGroupedSearchResultQuadBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_grouped_search_result_quad, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemGroupedSearchResultQuadBinding}
     */
    public static ItemGroupedSearchResultQuadBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_grouped_search_result_quad_0".equals(view.getTag())) {
            // A view with no tag fails this check too, since equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemGroupedSearchResultQuadBinding(bindingComponent, view);
    }
}
