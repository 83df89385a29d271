/*
 * Binds the fragment_result_detail layout, a FrameLayout root holding one view pager. bind()
 * checks the root's layout tag. The constructor takes both views from the two-slot array
 * mapBindings fills, stores the binding on the root, sets the dirty flag and asks for a rebind.
 * executeBindings() has no values to set and only clears that flag.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentResultDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.view_pager, 1);
    }
    // views
    
    private final FrameLayout rootLayout;
    
    public final android.support.v4.view.ViewPager viewPager;

    private FragmentResultDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root at 0 and the view pager at the index given in the static ID table.
        Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewPager = (android.support.v4.view.ViewPager) bindings[1];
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
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static FragmentResultDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // Any other tag, null included, throws, and the message names the tag that was found.
        if (!"layout/fragment_result_detail_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentResultDetailBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
