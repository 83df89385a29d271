/*
 * Binds the item_analysable layout, a CardView root holding a text view, a switch and a progress
 * bar found by ID. inflate() builds the view through DataBindingUtil with the default binding
 * component and leaves it unattached. bind() checks the root's layout tag and runs the
 * constructor. The constructor copies the four views out of the array mapBindings fills, stores
 * the binding on the root and asks for a rebind, after which executeBindings() only clears the
 * dirty flag.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

public final class ItemAnalysableBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.text_view, 1);
        viewsWithIds.put(R.id.button_change_checked_for_analyse, 2);
        viewsWithIds.put(R.id.folder_index_progress_bar, 3);
    }
    // views
    
    public final android.support.v7.widget.SwitchCompat buttonChangeCheckedForAnalyse;
    
    public final android.support.v7.widget.CardView rootLayout;
    
    public final android.widget.ProgressBar folderIndexProgressBar;
    
    public final android.support.v7.widget.AppCompatTextView textView;

    private ItemAnalysableBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root at 0 and the three IDs at 1 to 3.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.buttonChangeCheckedForAnalyse = (android.support.v7.widget.SwitchCompat) bindings[2];
        this.rootLayout = (android.support.v7.widget.CardView) bindings[0];
        this.rootLayout.setTag(null);
        this.folderIndexProgressBar = (android.widget.ProgressBar) bindings[3];
        this.textView = (android.support.v7.widget.AppCompatTextView) bindings[1];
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
            // No variables are bound, so resetting the flag is the whole update.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

/**
 * Inflates the item layout for the given parent using the default binding component.
 *
 * @param inflater The LayoutInflater used to inflate the view
 * @param root  The ViewGroup that represents the parent of the view to inflate
 * @return The instance of the ItemAnalysableBinding that was inflated
 */
    public static ItemAnalysableBinding inflate(LayoutInflater inflater,  ViewGroup root) {
        // With attachToParent false, the parent only supplies layout parameters and the new view
        // is not added to it here. The cast assumes R.layout.item_analysable maps to this class.
        return (ItemAnalysableBinding) DataBindingUtil.inflate(inflater, R.layout.item_analysable, root, false, DataBindingUtil.getDefaultComponent());
    }

    public static ItemAnalysableBinding bind(View view,
                DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A null tag also fails, since the literal is the receiver of equals().
        if (!"layout/item_analysable_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemAnalysableBinding(bindingComponent, view);
    }
}
