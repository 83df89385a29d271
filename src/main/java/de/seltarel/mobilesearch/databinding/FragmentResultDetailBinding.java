package de.seltarel.mobilesearch.databinding;

import android.a.d;
import android.a.f;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds layout fragment_result_detail: a FrameLayout root in slot 0 and a single ViewPager in slot
 * 1.
 */
public final class FragmentResultDetailBinding extends f {

    private static final f.b includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.view_pager, 1);
    }
    // views
    
    private final FrameLayout rootLayout;
    
    public final android.support.v4.view.ViewPager viewPager;

    private FragmentResultDetailBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = a(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewPager = (android.support.v4.view.ViewPager) bindings[1];
        a(root);
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        d();
    }

    @Override
    public final boolean c() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void b() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static FragmentResultDetailBinding bind(View view, d bindingComponent) {
        Object tag = view.getTag();
        // A null or differently tagged view fails equals() and throws here, before any cast is
        // tried. The message carries the tag actually found.
        if (!"layout/fragment_result_detail_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentResultDetailBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
