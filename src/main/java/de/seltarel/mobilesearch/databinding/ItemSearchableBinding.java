package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * View binding for a searchable item.
 */
public final class ItemSearchableBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 3 hold the image, the progress bar and the view with id to_search_switch,
        // matching the indices the constructor reads.
        sViewsWithIds.put(R.id.image_view, 1);
        sViewsWithIds.put(R.id.searchable_index_progress_bar, 2);
        sViewsWithIds.put(R.id.to_search_switch, 3);
    }

    // views
    public final AppCompatImageView imageView;
    // variables
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    public final ProgressBar searchableIndexProgressBar;
    public final AppCompatCheckBox toSearchCheckBox;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemSearchableBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 4 covers the root at slot 0 plus slots 1 to 3.
        final Object[] mapBindings = mapBindings(bindingComp, view, 4, sIncludes, sViewsWithIds);
        imageView = (AppCompatImageView) mapBindings[1];
        rootLayout = (ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        // This cast is to the framework ProgressBar. The view under searchable_index_progress_bar
        // must be a ProgressBar or a subclass of it.
        searchableIndexProgressBar = (ProgressBar) mapBindings[2];
        // Slot 3 comes from R.id.to_search_switch and is cast to AppCompatCheckBox. Any other view
        // type under that id throws ClassCastException here.
        toSearchCheckBox = (AppCompatCheckBox) mapBindings[3];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // This value is non-zero, so hasPendingBindings() reports pending bindings until executeBindings() resets the flags
            // to 0.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // The lock on this instance keeps reads of mDirtyFlags consistent with the writes in executeBindings().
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
     * @return the inflated {@link ItemSearchableBinding}
     */
    public static ItemSearchableBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_searchable, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemSearchableBinding}
     */
    public static ItemSearchableBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_searchable_0".equals(view.getTag())) {
            // A view with no tag fails this check too, because equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemSearchableBinding(bindingComponent, view);
    }
}
