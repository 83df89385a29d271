/*
 * Binds the img_detail_fragment layout, a FrameLayout root holding a PhotoView found by the
 * img_detail_image_view ID. bind() checks the root's layout tag. The constructor takes the two
 * views from the array mapBindings fills, stores the binding on the root and schedules a rebind.
 * With no variables, executeBindings() only clears the dirty flag that hasPendingBindings() reads.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class ImgDetailFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.img_detail_image_view, 1);
    }
    // views
    
    public final android.widget.FrameLayout rootLayout;
    
    public final com.github.chrisbanes.photoview.PhotoView photoView;

    private ImgDetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The cast throws ClassCastException if the view under this ID is not a PhotoView.
        this.photoView = (com.github.chrisbanes.photoview.PhotoView) bindings[1];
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

    public static ImgDetailFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // The check also rejects the img_detail_fragment2 root, since its tag differs.
        if (!"layout/img_detail_fragment_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ImgDetailFragmentBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
