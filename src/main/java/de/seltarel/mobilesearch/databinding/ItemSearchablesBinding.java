/*
 * Holds typed references to the views of the item_searchables layout: a card root, a constraint
 * layout, a switch, a recycler view and a plain overlay view. Instances come either from inflate,
 * which goes through DataBindingUtil with the default component, or from bind on a root tagged
 * with this layout's name. The constructor maps all five views in one pass and marks the binding
 * dirty; executeBindings has no variables and only clears the mark.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

@SuppressWarnings("unchecked")
public final class ItemSearchablesBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraint_layout, 1);
        sViewsWithIds.put(R.id.selective_search_switch, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        // recycler_view_overlay is a plain View, so its slot is cast to View rather than to a
        // widget class.
        sViewsWithIds.put(R.id.recycler_view_overlay, 4);
    }

    // views
    @NonNull
    public final CardView cardView;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View recyclerViewOverlay;
    @NonNull
    public final SwitchCompat selectiveSearchSwitch;
    private long mDirtyFlags = -1;

    private ItemSearchablesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the card root at 0 and the four id-mapped views at 1 to 4, so bindings[2] is
        // the switch.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        // Removes the layout tag that bind compared against, once the tree has been mapped.
        this.cardView.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[1];
        this.recyclerView = (RecyclerView) bindings[3];
        this.recyclerViewOverlay = (View) bindings[4];
        this.selectiveSearchSwitch = (SwitchCompat) bindings[2];
        setRootTag(root);
        // mark everything dirty and schedule a rebind
        synchronized (this) {
            // Nonzero marks pending work; only executeBindings resets it to 0.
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
    public static ItemSearchablesBinding inflate(LayoutInflater inflater, ViewGroup root) {
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the returned root itself.
        return (ItemSearchablesBinding) DataBindingUtil.inflate(inflater, R.layout.item_searchables, root, false, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public static ItemSearchablesBinding bind(@NonNull View view, @NonNull DataBindingComponent bindingComponent) {
        if ("layout/item_searchables_0".equals(view.getTag())) {
            return new ItemSearchablesBinding(bindingComponent, view);
        }
        // A root whose tag is null or names another layout throws here.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

}
