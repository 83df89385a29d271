/*
 * Wraps an inflated index-fragment layout and exposes its coordinator root, app bar, toolbar, tab
 * layout and pager as final fields. bind() accepts only a view whose tag names this layout, and
 * the private constructor then looks up each child by id through sViewsWithIds. The layout binds
 * no variables, so executeBindings() only clears mDirtyFlags. The constructor marks the binding
 * dirty and requests a rebind so that this first pass is scheduled.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.toUtils.NoSwipePager;

public final class FragmentIndexBinding extends ViewDataBinding {
    
    public final AppBarLayout appBarLayout;

    public final CoordinatorLayout coordinatorLayout;

    
    public final TabLayout tabLayout;

    public final Toolbar toolbar;

    public final NoSwipePager viewPager;

    @Override
    public final boolean hasPendingBindings() {
        // Locked because executeBindings() and the constructor write mDirtyFlags under the same monitor.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 belongs to the
     * root, so the four ids fill slots 1 to 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.app_bar_layout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
        sViewsWithIds.put(R.id.view_pager, 4);
    }
    /**
     * Starts at -1, so hasPendingBindings() reports true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    private FragmentIndexBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The size 5 is the root plus the four views with ids. sIncludes is null, so no included
        // layouts are resolved.
        final Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[1];
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        // Clears the layout tag that bind() checked on the root before setRootTag stores this
        // binding on the view.
        this.coordinatorLayout.setTag(null);
        this.tabLayout = (TabLayout) bindings[3];
        this.toolbar = (Toolbar) bindings[2];
        this.viewPager = (NoSwipePager) bindings[4];
        setRootTag(view);
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings() true until the rebind requested
                // next runs executeBindings().
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    public static FragmentIndexBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Comparing from the literal side means a view with no tag simply fails the check, and the
        // exception message then shows null.
        if ("layout/fragment_index_0".equals(view.getTag())) {
            return new FragmentIndexBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
