/*
 * Binds the img_detail_activity layout, a FrameLayout root with a content frame, a coordinator
 * layout, an app bar layout and a toolbar found by ID. bind() checks the root's layout tag. The
 * constructor copies the five views from the array mapBindings fills into public fields, clears
 * the root's plain tag, stores the binding on the root and schedules a rebind. executeBindings()
 * only clears the dirty flag, as the layout binds no variables.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class ImgDetailActivityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.content, 1);
        viewsWithIds.put(R.id.coordinatorLayout, 2);
        // The field named appBarLayout is filled from the appbarLayout ID, which sits in slot 3.
        viewsWithIds.put(R.id.appbarLayout, 3);
        viewsWithIds.put(R.id.toolbar, 4);
    }
    // views
    
    public final android.support.design.widget.AppBarLayout appBarLayout;
    
    public final android.support.v7.widget.ContentFrameLayout content;
    
    public final android.support.design.widget.CoordinatorLayout coordinatorLayout;
    
    public final android.widget.FrameLayout rootLayout;
    
    public final android.support.v7.widget.Toolbar toolbar;

    private ImgDetailActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds);
        // Slot numbers here must match the ID table. For example the toolbar was given 4, so it is
        // read from bindings[4].
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[3];
        this.content = (android.support.v7.widget.ContentFrameLayout) bindings[1];
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[2];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[4];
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

    public static ImgDetailActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // Any other or missing tag throws, and the message names the tag found.
        if (!"layout/img_detail_activity_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ImgDetailActivityBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
