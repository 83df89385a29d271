/*
 * Binds the fragment_start layout, a ConstraintLayout root holding one recycler view. bind()
 * checks the root's layout tag. The constructor takes both views from the two-slot array
 * mapBindings fills, stores the binding on the root, sets the dirty flag and asks for a rebind.
 * With no variables in the layout, executeBindings() only clears that flag.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentStartBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.recycler_view, 1);
    }
    // views
    
    private final ConstraintLayout rootLayout;
    
    public final android.support.v7.widget.RecyclerView recyclerView;

    private FragmentStartBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Slot 1 matches the number given to the recycler view's ID in the static table.
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[1];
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
        // False only once executeBindings() has reset the flags, since nothing else in this class
        // sets them again.
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static FragmentStartBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A view from another layout, or one with no tag at all, throws here.
        if (!"layout/fragment_start_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentStartBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
