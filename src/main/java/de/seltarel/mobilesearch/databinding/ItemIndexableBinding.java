package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * A view binding to display an indexable item.
 */
public final class ItemIndexableBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 3 hold the title, the subtitle and the indexing switch, matching the indices
        // the constructor reads.
        sViewsWithIds.put(R.id.indexable_title, 1);
        sViewsWithIds.put(R.id.indexable_subtitle, 2);
        sViewsWithIds.put(R.id.button_change_checked_for_indexing, 3);
    }

    // views
    public final SwitchCompat buttonChangeCheckedForIndexing;
    public final AppCompatTextView indexableSubtitle;
    public final AppCompatTextView indexableTitle;
    // variables
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemIndexableBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 4 covers the root at slot 0 plus slots 1 to 3.
        final Object[] mapBindings = mapBindings(bindingComp, view, 4, sIncludes, sViewsWithIds);
        // Slot 3 must hold a SwitchCompat. Any other view type under
        // button_change_checked_for_indexing throws ClassCastException here.
        buttonChangeCheckedForIndexing = (SwitchCompat) mapBindings[3];
        indexableSubtitle = (AppCompatTextView) mapBindings[2];
        // The title is slot 1 and the subtitle is slot 2. Both are AppCompatTextView, so a swapped
        // number shows the texts in the wrong places instead of failing.
        indexableTitle = (AppCompatTextView) mapBindings[1];
        rootLayout = (ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // This value is non-zero, so hasPendingBindings() returns true until executeBindings() clears the flags.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // This instance's lock guards every read and write of mDirtyFlags.
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Marks all bindings dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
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
     * @return the inflated {@link ItemIndexableBinding}
     */
    public static ItemIndexableBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_indexable, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemIndexableBinding}
     */
    public static ItemIndexableBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_indexable_0".equals(view.getTag())) {
            // A missing tag also throws here, since equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemIndexableBinding(bindingComponent, view);
    }
}
