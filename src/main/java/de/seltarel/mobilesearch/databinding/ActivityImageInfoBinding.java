/*
 * Wraps the activity_image_info layout, whose only bound view is its FrameLayout root; there are
 * no includes, no id lookups and no variables. bind checks the root's tag, the constructor maps
 * that single view and marks the binding dirty, and executeBindings only clears the mark.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

@SuppressWarnings("unchecked")
public final class ActivityImageInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Both tables are null, so mapBindings fills only slot 0, the root.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    public final FrameLayout frameLayout;
    private long mDirtyFlags = -1;

    private ActivityImageInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count of 1 is the length of the returned array, which holds just the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.frameLayout = (FrameLayout) bindings[0];
        // Removes the layout tag that bind matched before the binding is stored on the root.
        this.frameLayout.setTag(null);
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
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
    public static ActivityImageInfoBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/activity_image_info_0".equals(view.getTag())) {
            return new ActivityImageInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
