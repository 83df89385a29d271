/*
 * Binds the fragment_plan layout, whose ConstraintLayout root holds a recycler view and two text
 * views, one for the empty state and one for errors. bind() accepts only a view carrying this
 * layout's tag. The constructor then takes the four views from the array mapBindings fills, stores
 * the binding on the root and schedules a rebind. The layout has no variables, so
 * executeBindings() only clears the dirty flag that hasPendingBindings() reads.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentPlanBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // The numbers are slots in the array mapBindings returns. Slot 0 is the root, so four
        // slots are requested for three IDs.
        viewsWithIds.put(R.id.recycler_view, 1);
        viewsWithIds.put(R.id.empty_text_view, 2);
        viewsWithIds.put(R.id.error_text_view, 3);
    }
    // views
    
    private final ConstraintLayout rootLayout;
    
    public final android.widget.TextView emptyTextView;
    
    public final android.widget.TextView errorTextView;
    
    public final android.support.v7.widget.RecyclerView recyclerView;

    private FragmentPlanBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.emptyTextView = (android.widget.TextView) bindings[2];
        this.errorTextView = (android.widget.TextView) bindings[3];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's plain tag is cleared here, so a later direct bind() on the same view fails
        // the tag check.
        this.rootLayout.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[1];
        setRootTag(root);
        synchronized(this) {
                // The all-ones field initializer runs only after super(...) returns, and this line
                // then replaces it with 0x1. So hasPendingBindings() reports pending work until executeBindings() resets the
                // flags to 0.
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

    public static FragmentPlanBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A view from another layout, or one with no tag, fails here before any cast could fail
        // with a less clear error.
        if (!"layout/fragment_plan_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentPlanBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
