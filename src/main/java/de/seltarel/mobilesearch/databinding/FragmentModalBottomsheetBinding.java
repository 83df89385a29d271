/*
 * Wraps the inflated modal bottom-sheet layout and exposes a threshold title text view and a
 * threshold seek bar. The ConstraintLayout root is kept privately. bind() checks the view's layout
 * tag before constructing. The constructor reads both children from the mapBindings array at the
 * slots assigned in sViewsWithIds, then marks itself dirty and requests a rebind.
 * executeBindings() has no variables to apply and only clears the dirty flags, which turns
 * hasPendingBindings() false.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentModalBottomsheetBinding extends ViewDataBinding {
    private final ConstraintLayout rootView;

    public final AppCompatSeekBar thresholdSeekBar;

    public final AppCompatTextView thresholdTitle;

    @Override
    public final boolean hasPendingBindings() {
        // Locked because executeBindings() and the constructor write mDirtyFlags under the same monitor.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The title takes slot 1 and the seek bar slot 2, with slot 0 left for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.threshold_title, 1);
        sViewsWithIds.put(R.id.threshold_seek_bar, 2);
    }
    /**
     * Starts at -1, so hasPendingBindings() reports true until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    private FragmentModalBottomsheetBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The size 3 is the root plus the title and the seek bar.
        final Object[] bindings = mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds);
        this.rootView = (ConstraintLayout) bindings[0];
        // Drops the layout tag checked by bind() so that setRootTag can store this binding on the
        // root.
        this.rootView.setTag(null);
        this.thresholdSeekBar = (AppCompatSeekBar) bindings[2];
        this.thresholdTitle = (AppCompatTextView) bindings[1];
        setRootTag(view);
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    public static FragmentModalBottomsheetBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Comparing from the literal side means a view with a null tag lands in the exception
        // below rather than failing on a null dereference.
        if ("layout/fragment_modal_bottomsheet_0".equals(view.getTag())) {
            return new FragmentModalBottomsheetBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
