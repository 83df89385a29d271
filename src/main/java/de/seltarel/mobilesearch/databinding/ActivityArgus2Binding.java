/*
 * Binds the activity_argus2 layout: a ConstraintLayout root holding an included app bar layout and
 * a bottom navigation view. bind() checks the root's layout tag and runs the private constructor.
 * The constructor pulls the views out of the array mapBindings fills, registers the included
 * binding as a child, marks both itself and the child dirty and asks for a rebind.
 * executeBindings() then clears the dirty flags and runs the child's bindings, and
 * hasPendingBindings() reports work while either side still has some.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class ActivityArgus2Binding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        // Three slots: index 0 is the root, 1 the included app bar and 2 the bottom navigation
        // view. This size must match the count passed to mapBindings below.
        includedLayouts = new ViewDataBinding.IncludedLayouts(
            3);
        // The include sits under the view at index 0 and lands in slot 1 of the bindings array as
        // its own binding object.
        includedLayouts.setIncludes(0,
            new String[] {"app_bar_argus"}, new int[] {1},
            new int[] {R.layout.app_bar_argus});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.bottom_navigation_view, 2);
    }
    // views
    
    private final ConstraintLayout rootLayout;
    
    public final de.seltarel.mobilesearch.databinding.AppBarArgusBinding appBarArgus;
    
    public final BottomNavigationView bottomNavigationView;

    private ActivityArgus2Binding(DataBindingComponent bindingComponent, View root) {
        // The third argument reserves one local-field slot, where the bindings without an include
        // pass 0.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds);
        this.bottomNavigationView = (BottomNavigationView) bindings[2];
        this.appBarArgus = (de.seltarel.mobilesearch.databinding.AppBarArgusBinding) bindings[1];
        // register the included app bar layout as a child binding
        setContainedBinding(this.appBarArgus);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the root's plain tag removes the layout marker that bind() checks, so a second
        // direct bind() on this view throws.
        this.rootLayout.setTag(null);
        setRootTag(root);
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings() report pending work until executeBindings() clears it. This class
                // sets 0x2 here, where the single-layout bindings set 0x1.
                mDirtyFlags = 0x2L;
        }
        // invalidate the included layout as well
        this.appBarArgus.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A parent with clear flags still reports pending work while the included app bar has any.
        if (appBarArgus.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // run the included layout's bindings as well
        executeBindingsOn(this.appBarArgus);
    }

    public static ActivityArgus2Binding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        if (!"layout/activity_argus2_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ActivityArgus2Binding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
