/*
 * Holds typed references to the four views of the activity_device_folder layout, which has no
 * variables to bind. bind accepts a root only when its tag names that layout. The constructor then
 * gathers the coordinator root and the app bar, toolbar and content frame found by id in one pass
 * through mapBindings, and marks the binding dirty. hasPendingBindings stays true until the first
 * executeBindings, which has nothing to set and only clears the flag.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class ActivityDeviceFolderBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No included layouts, so mapBindings resolves only the root and the id table below.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.content, 3);
    }

    // views
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final FrameLayout content;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Starts at -1 and is set to 1 by the constructor; any nonzero value counts as pending, and
     * only executeBindings sets it back to 0.
     */
    private long mDirtyFlags = -1;

    private ActivityDeviceFolderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[1];
        this.content = (FrameLayout) bindings[3];
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        // Clears the layout tag that bind compared against, once the tree has been mapped.
        this.coordinatorLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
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
    public static ActivityDeviceFolderBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/activity_device_folder_0".equals(view.getTag())) {
            return new ActivityDeviceFolderBinding(bindingComponent, view);
        }
        // A null tag or one naming another layout ends here with an exception.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
