/*
 * Binds the fragment_settings layout, a CoordinatorLayout root with an app bar layout, a toolbar,
 * a tab layout and a view pager found by ID. bind() checks the root's layout tag. The constructor
 * copies the views out of the five-slot array mapBindings fills, keeps the root private, stores
 * the binding on it and asks for a rebind. No variables exist, so executeBindings() only resets
 * the dirty flag that hasPendingBindings() checks.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentSettingsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.app_bar_layout, 1);
        viewsWithIds.put(R.id.toolbar, 2);
        viewsWithIds.put(R.id.tab_layout, 3);
        // Slot 0 belongs to the root, so the four IDs take slots 1 to 4.
        viewsWithIds.put(R.id.view_pager, 4);
    }
    // views
    
    public final android.support.design.widget.AppBarLayout appBarLayout;
    
    private final android.support.design.widget.CoordinatorLayout coordinatorLayout;
    
    public final android.support.design.widget.TabLayout tabLayout;
    
    public final android.support.v7.widget.Toolbar toolbar;
    
    public final android.support.v4.view.ViewPager viewPager;

    private FragmentSettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds);
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[1];
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Clearing the root's plain tag means a second direct bind() on this view throws at the
        // tag check.
        this.coordinatorLayout.setTag(null);
        this.tabLayout = (android.support.design.widget.TabLayout) bindings[3];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.viewPager = (android.support.v4.view.ViewPager) bindings[4];
        setRootTag(root);
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only once executeBindings() has reset the flags to 0.
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static FragmentSettingsBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        if (!"layout/fragment_settings_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentSettingsBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
