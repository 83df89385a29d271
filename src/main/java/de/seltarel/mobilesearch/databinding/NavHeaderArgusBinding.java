/*
 * Holds typed references to the nav_header_argus layout, a constraint-layout root with one banner
 * image view. bind checks the root's tag, then the constructor maps both views in one pass through
 * mapBindings and marks the binding dirty. There are no variables, so executeBindings only clears
 * the flag that hasPendingBindings reports.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class NavHeaderArgusBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only id lookup: the banner image goes to slot 1.
        sViewsWithIds.put(R.id.banner_image_view, 1);
    }

    // views
    @NonNull
    public final AppCompatImageView bannerImageView;
    /**
     * Private root; callers reach it through getRoot().
     */
    @NonNull
    private final ConstraintLayout constraintLayout;
    private long mDirtyFlags = -1;

    private NavHeaderArgusBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root at 0 and the banner at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.bannerImageView = (AppCompatImageView) bindings[1];
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
            // Overwrites the initial -1; any nonzero value reads as pending.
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
    public static NavHeaderArgusBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/nav_header_argus_0".equals(view.getTag())) {
            return new NavHeaderArgusBinding(bindingComponent, view);
        }
        // A null or different tag throws instead of producing a binding.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
