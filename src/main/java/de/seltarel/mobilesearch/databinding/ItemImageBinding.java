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
 * A view binding which displays an image together with a status image.
 */
public final class ItemImageBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The image view goes into slot 1 and the status image into slot 2. Both are cast to
        // AppCompatImageView, so mixing up the two numbers would not fail at runtime.
        sViewsWithIds.put(R.id.image_view, 1);
        sViewsWithIds.put(R.id.status_image_view, 2);
    }

    // views
    public final AppCompatImageView imageView;
    // variables
    private long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    public final AppCompatImageView statusImageView;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemImageBinding(DataBindingComponent bindingComp, View view) {
        super(bindingComp, view, 0);
        // A count of 3 covers the root in slot 0, the image in slot 1 and the status image in slot
        // 2.
        final Object[] mapBindings = mapBindings(bindingComp, view, 3, sIncludes, sViewsWithIds);
        // rootLayout is public here, so callers receive this ConstraintLayout with its tag already
        // cleared.
        rootLayout = (ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        imageView = (AppCompatImageView) mapBindings[1];
        statusImageView = (AppCompatImageView) mapBindings[2];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // The value 1 replaces the initial -1L. hasPendingBindings() stays true until executeBindings() clears it.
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
        // executeBindings() only clears the flags. No view in this class is updated from data.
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
     * @return the inflated {@link ItemImageBinding}
     */
    public static ItemImageBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_image, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemImageBinding}
     */
    public static ItemImageBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_image_0".equals(view.getTag())) {
            // A view with no tag lands here as well, because equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemImageBinding(bindingComponent, view);
    }
}
