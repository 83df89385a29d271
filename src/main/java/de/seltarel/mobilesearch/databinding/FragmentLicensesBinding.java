/*
 * Wraps the inflated licenses layout and exposes a loading text view and a RecyclerView. Its
 * ConstraintLayout root is kept in a private field and is not exposed. bind() accepts only a view
 * tagged for this layout. The private constructor pulls the children out of the mapBindings array
 * by the slots listed in sViewsWithIds. No variables are bound, so the rebind the constructor
 * requests only clears mDirtyFlags through executeBindings().
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentLicensesBinding extends ViewDataBinding {
    
    public final TextView loadingView;
    private final ConstraintLayout rootView;

    public final RecyclerView recyclerView;

    @Override
    public final boolean hasPendingBindings() {
        // Locked because executeBindings() and the constructor write mDirtyFlags under the same monitor.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The loading view takes slot 1 and the recycler view slot 2, while slot 0 is reserved for the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.loading_view, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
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

    private FragmentLicensesBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // The size 3 is the root plus the two views with ids.
        final Object[] bindings = mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds);
        this.loadingView = (TextView) bindings[1];
        this.rootView = (ConstraintLayout) bindings[0];
        // Clears the root's layout tag before setRootTag records this binding on the view.
        this.rootView.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        setRootTag(view);
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    public static FragmentLicensesBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Throws instead of returning null when the tag does not match, so a caller never receives
        // a binding for the wrong layout.
        if ("layout/fragment_licenses_0".equals(view.getTag())) {
            return new FragmentLicensesBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
