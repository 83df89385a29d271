package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * View binding to display that the limits are reached.
 */
public final class ItemLimitReachedBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 3 hold the title, the content and the change-plan button, matching the
        // indices the constructor reads.
        sViewsWithIds.put(R.id.title_text_view, 1);
        sViewsWithIds.put(R.id.content_text_view, 2);
        sViewsWithIds.put(R.id.change_plan_button, 3);
    }

    // views
    public final AppCompatButton changePlanButton;
    public final AppCompatTextView contentTextView;
    // variables
    private long mDirtyFlags = -1L;
    private final CardView rootLayout;
    public final AppCompatTextView titleTextView;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemLimitReachedBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 4 covers the CardView root at slot 0 plus slots 1 to 3.
        final Object[] mapBindings = mapBindings(bindingComp, view, 4, sIncludes, sViewsWithIds);
        changePlanButton = (AppCompatButton) mapBindings[3];
        contentTextView = (AppCompatTextView) mapBindings[2];
        // The top element of item_limit_reached must be a CardView, or this cast throws.
        rootLayout = (CardView) mapBindings[0];
        rootLayout.setTag(null);
        // The title is slot 1 and the content is slot 2. Both are AppCompatTextView, so swapping
        // them would not throw.
        titleTextView = (AppCompatTextView) mapBindings[1];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // This value is non-zero, so hasPendingBindings() returns true until executeBindings() resets the flags to 0.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // The lock on this instance guards all access to mDirtyFlags.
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
     * Inflate the layout using the given {@link LayoutInflater} and
     * {@link ViewGroup parent}.
     *
     * @param inflater the layout inflater to be used
     * @param parent the parent the layout gets inflated into
     * @return the inflated {@link ItemLimitReachedBinding}
     */
    public static ItemLimitReachedBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_limit_reached, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemLimitReachedBinding}
     */
    public static ItemLimitReachedBinding bind(View view, DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_limit_reached_0".equals(view.getTag())) {
            // A view with no tag fails this check as well, since equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemLimitReachedBinding(bindingComponent, view);
    }
}
