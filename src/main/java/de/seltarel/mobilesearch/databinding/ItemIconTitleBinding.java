package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * A binding for an icon item with title.
 */
public final class ItemIconTitleBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 and 2 are the indices the constructor reads for the icon and the title. Slot 0
        // is the root layout.
        sViewsWithIds.put(R.id.icon_image_view, 1);
        sViewsWithIds.put(R.id.title_text_view, 2);
    }

    // views
    public final AppCompatImageView iconImageView;
    // variables
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    public final AppCompatTextView titleTextView;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemIconTitleBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 3 covers slots 0 to 2: the root, the icon and the title.
        final Object[] mapBindings = mapBindings(bindingComp, view, 3, sIncludes, sViewsWithIds);
        iconImageView = (AppCompatImageView) mapBindings[1];
        rootLayout = (android.support.constraint.ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        // Each assignment reads its own slot, so the order of these lines does not matter. The
        // cast throws unless the title view is an AppCompatTextView.
        titleTextView = (AppCompatTextView) mapBindings[2];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // Setting 1 replaces the initial -1L. Any non-zero value keeps hasPendingBindings() true until executeBindings()
            // clears it.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // Access to mDirtyFlags always goes through this instance's lock.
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
     * @return the inflated {@link ItemIconTitleBinding}
     */
    public static ItemIconTitleBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_icon_title, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemIconTitleBinding}
     */
    public static ItemIconTitleBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_icon_title_0".equals(view.getTag())) {
            // A view without a tag fails this check too, because equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemIconTitleBinding(bindingComponent, view);
    }
}
