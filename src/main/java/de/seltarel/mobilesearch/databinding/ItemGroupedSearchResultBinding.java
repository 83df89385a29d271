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
public final class ItemGroupedSearchResultBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 1 of the bindings array is the view with R.id.appCompatImageView. The constructor
        // reads index 0 as the root, so mapped views start at 1.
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
    private ItemGroupedSearchResultBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // The count of 2 matches the slots read below: index 0 for the root and index 1 for the
        // image view.
        final Object[] mapBindings = mapBindings(bindingComp, view, 2, sIncludes, sViewsWithIds);
        // This cast throws ClassCastException unless the layout declares an AppCompatImageView
        // under that id.
        appCompatImageView = (AppCompatImageView) mapBindings[1];
        rootLayout = (android.support.constraint.ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings() report pending bindings. The -1L from the field
            // initializer is replaced by 1 here, and it stays until executeBindings() sets it to 0.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // Every read and write of mDirtyFlags happens under this instance's lock, so a value set
        // on one thread is seen by hasPendingBindings() on another.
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
     * @return the inflated {@link ItemGroupedSearchResultBinding}
     */
    public static ItemGroupedSearchResultBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_grouped_search_result, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemGroupedSearchResultBinding}
     */
    public static ItemGroupedSearchResultBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_grouped_search_result_0".equals(view.getTag())) {
            // An untagged view also ends up here, because equals(null) is false. The message then
            // ends in "null".
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemGroupedSearchResultBinding(bindingComponent, view);
    }
}
