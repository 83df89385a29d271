/*
 * Holds typed references to the views of the item_status layout: two text views and a progress bar
 * inside a constraint-layout root. inflate creates the view tree through DataBindingUtil with the
 * default component, while bind wraps an existing root whose tag names this layout. The
 * constructor maps the four views once and marks the binding dirty; with no variables,
 * executeBindings only clears that flag.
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
import android.widget.ProgressBar;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class ItemStatusBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot order differs from field order: progress text at 1, limit text at 2, progress bar
        // at 3.
        sViewsWithIds.put(R.id.index_progress_text_view, 1);
        sViewsWithIds.put(R.id.index_limit_text_view, 2);
        sViewsWithIds.put(R.id.index_progress_bar, 3);
    }

    // views
    @NonNull
    public final AppCompatTextView indexLimitTextView;
    @NonNull
    public final ProgressBar indexProgressBar;
    @NonNull
    public final AppCompatTextView indexProgressTextView;
    /**
     * The root is private; callers reach it through getRoot().
     */
    @NonNull
    private final ConstraintLayout constraintLayout;
    private long mDirtyFlags = -1;

    private ItemStatusBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots, so bindings[0] is the root and the id-mapped views fill 1 to 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.indexLimitTextView = (AppCompatTextView) bindings[2];
        this.indexProgressBar = (ProgressBar) bindings[3];
        this.indexProgressTextView = (AppCompatTextView) bindings[1];
        this.constraintLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag that bind matched once mapping is done.
        this.constraintLayout.setTag(null);
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
            // Any nonzero value reads as pending until executeBindings sets it to 0.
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
    public static ItemStatusBinding inflate(LayoutInflater inflater, ViewGroup root) {
        // Not attached to the parent, which only supplies layout params; the caller adds the
        // returned root.
        return (ItemStatusBinding) DataBindingUtil.inflate(inflater, R.layout.item_status, root, false, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public static ItemStatusBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/item_status_0".equals(view.getTag())) {
            return new ItemStatusBinding(bindingComponent, view);
        }
        // A null or different tag ends here with an exception.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
