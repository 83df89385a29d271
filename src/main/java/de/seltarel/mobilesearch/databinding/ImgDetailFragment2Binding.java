/*
 * Binds the img_detail_fragment2 layout, a FrameLayout root holding a GestureImageView found by
 * the img_detail_image_view ID. bind() checks the root's layout tag. The constructor takes both
 * views from the two-slot array mapBindings fills, stores the binding on the root and asks for a
 * rebind. executeBindings() only clears the dirty flag, as there are no variables to bind.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class ImgDetailFragment2Binding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // The same ID is used in img_detail_fragment, where it maps to a PhotoView, so each class
        // casts to its own layout's type.
        viewsWithIds.put(R.id.img_detail_image_view, 1);
    }
    // views
    
    public final android.widget.FrameLayout rootLayout;
    
    public final com.alexvasilkov.gestures.views.GestureImageView imageView;

    private ImgDetailFragment2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView = (com.alexvasilkov.gestures.views.GestureImageView) bindings[1];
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

    public static ImgDetailFragment2Binding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // Only a root inflated from img_detail_fragment2 passes this check.
        if (!"layout/img_detail_fragment2_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ImgDetailFragment2Binding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
