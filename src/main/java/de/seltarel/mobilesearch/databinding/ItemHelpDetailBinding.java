package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

/**
 * Binding to display help detail entries.
 */
public final class ItemHelpDetailBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map is needed here, because only slot 0 is read.
     */
    private static final SparseIntArray sViewsWithIds = null;

    // views
    public final TextView textView;
    // variables
    private long mDirtyFlags = -1L;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemHelpDetailBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // With a count of 1 the array holds just slot 0, which is read as the TextView.
        final Object[] mapBindings = mapBindings(bindingComp, view, 1, sIncludes, sViewsWithIds);
        textView = (TextView) mapBindings[0];
        // The tag is cleared once the reference is taken. Nothing in this class reads it
        // afterwards.
        this.textView.setTag(null);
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
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemHelpDetailBinding}
     */
    public static ItemHelpDetailBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_help_detail_0".equals(view.getTag())) {
            // This is also thrown for an untagged view, because equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemHelpDetailBinding(bindingComponent, view);
    }
}
