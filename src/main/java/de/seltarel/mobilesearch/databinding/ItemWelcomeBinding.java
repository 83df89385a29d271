/*
 * Holds typed references to the item_welcome layout, a card root with one title text view inside.
 * inflate builds the tree through DataBindingUtil with the default component, and bind wraps an
 * existing root tagged with this layout's name. The constructor maps both views once and marks the
 * binding dirty; executeBindings has no variables and just clears the mark.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class ItemWelcomeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Single id lookup: title_text_view goes to slot 1.
        sViewsWithIds.put(R.id.title_text_view, 1);
    }

    // views
    @NonNull
    private final CardView cardView;
    @NonNull
    public final AppCompatTextView titleTextView;
    private long mDirtyFlags = -1;

    private ItemWelcomeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots, root at 0 and title at 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        // Clears the layout tag bind compared against, after mapping.
        this.cardView.setTag(null);
        this.titleTextView = (AppCompatTextView) bindings[1];
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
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
    public static ItemWelcomeBinding inflate(LayoutInflater inflater, ViewGroup root) {
        // The parent is used only for layout params; the returned root is not attached.
        return (ItemWelcomeBinding) DataBindingUtil.inflate(inflater, R.layout.item_welcome, root, false, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public static ItemWelcomeBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/item_welcome_0".equals(view.getTag())) {
            return new ItemWelcomeBinding(bindingComponent, view);
        }
        // A missing or different tag ends here with an exception.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
