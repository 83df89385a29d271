/*
 * Holds typed references to the item_title layout, a constraint-layout root around a single title
 * text view. inflate builds the tree through DataBindingUtil with the default component, and bind
 * wraps an existing root whose tag names this layout. The constructor maps the two views once and
 * marks the binding dirty; there are no variables, so executeBindings only clears that mark.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class ItemTitleBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The only id lookup; the title text view lands in slot 1.
        sViewsWithIds.put(R.id.title_text_view, 1);
    }

    // views
    @NonNull
    private final ConstraintLayout constraintLayout;
    private long mDirtyFlags = -1;
    @NonNull
    public final AppCompatTextView titleTextView;

    private ItemTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root at 0 and the title at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.titleTextView = (AppCompatTextView) bindings[1];
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
            // Nonzero means pending; only executeBindings resets it.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemTitleBinding inflate(LayoutInflater inflater, ViewGroup root) {
        // attachToRoot is false, so the caller must add the returned root to its parent.
        return (ItemTitleBinding) DataBindingUtil.inflate(inflater, R.layout.item_title, root, false, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public static ItemTitleBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/item_title_0".equals(view.getTag())) {
            return new ItemTitleBinding(bindingComponent, view);
        }
        // A null tag or one naming another layout throws here.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
