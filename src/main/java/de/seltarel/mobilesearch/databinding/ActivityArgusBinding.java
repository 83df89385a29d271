/*
 * Holds typed references to the views of the activity_argus layout: a drawer root, an included app
 * bar kept as its own AppBarArgusBinding, and a navigation view and a switch found by id. bind
 * compares the root's tag with the layout name before the private constructor walks the tree once
 * through mapBindings and links the child binding. Pending-work checks and rebinds are passed on
 * to the included app bar, so running this binding also runs the child's.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Switch;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class ActivityArgusBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Sized to the four binding slots; slot 0, the drawer root, is the view that contains the
        // include.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // app_bar_argus is included at binding index 1
        sIncludes.setIncludes(0,
                new String[]{"app_bar_argus"},
                new int[]{1},
                new int[]{R.layout.app_bar_argus});
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots in the array mapBindings returns, so nav_view lands in bindings[2] and
        // global_index_switch in bindings[3].
        sViewsWithIds.put(R.id.nav_view, 2);
        sViewsWithIds.put(R.id.global_index_switch, 3);
    }

    // views
    @NonNull
    public final AppBarArgusBinding appBarArgus;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final Switch globalIndexSwitch;
    @NonNull
    public final NavigationView navView;
    private long mDirtyFlags = -1;

    private ActivityArgusBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.globalIndexSwitch = (Switch) bindings[3];
        // Slot 1 holds the included layout's binding object rather than a View, as declared in
        // sIncludes.
        this.appBarArgus = (AppBarArgusBinding) bindings[1];
        // Makes this binding the child's container, so a rebind the child requests is routed
        // through this binding.
        setContainedBinding(this.appBarArgus);
        this.navView = (NavigationView) bindings[2];
        setRootTag(root);
        // mark everything dirty, including the included app bar, and schedule a rebind
        synchronized (this) {
            // Any nonzero value counts as pending; executeBindings is the only place in this class
            // that sets it back to 0.
            mDirtyFlags = 2;
        }
        appBarArgus.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work while the included app bar is dirty.
        if (appBarArgus.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the app bar's pending bindings as part of this binding's pass.
        executeBindingsOn(appBarArgus);
    }

    @Nullable
    public static ActivityArgusBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/activity_argus_0".equals(view.getTag())) {
            return new ActivityArgusBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
