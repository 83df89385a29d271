/*
 * Binds the item_devicefolder_list_row layout, a ConstraintLayout root with an icon, two text
 * views and a switch found by ID. These are the views of item_devicefolder without the progress
 * bar, with icon in place of imageView. inflate() builds an unattached view through
 * DataBindingUtil with the default binding component, and bind() checks the root's layout tag and
 * runs the constructor. The constructor copies the five views from the array mapBindings fills,
 * keeps the root private, stores the binding on it and asks for a rebind. executeBindings() only
 * clears the dirty flag.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

public final class ItemDevicefolderListRowBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.icon, 1);
        viewsWithIds.put(R.id.folder_name_text_view, 2);
        viewsWithIds.put(R.id.folder_index_progress_text_view, 3);
        // These slot numbers differ from item_devicefolder's for the same IDs: the switch, for
        // example, is 4 here and 5 there, so the two classes cannot share index constants.
        viewsWithIds.put(R.id.button_change_checked_for_analyse, 4);
    }
    // views
    
    public final android.support.v7.widget.SwitchCompat buttonChangeCheckedForAnalyse;
    
    public final android.support.v7.widget.AppCompatTextView folderIndexProgressTextView;
    
    public final android.support.v7.widget.AppCompatTextView folderNameTextView;
    
    public final android.support.v7.widget.AppCompatImageView icon;
    
    private final ConstraintLayout rootLayout;

    private ItemDevicefolderListRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at 0 and the four IDs at 1 to 4.
        Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds);
        this.buttonChangeCheckedForAnalyse = (android.support.v7.widget.SwitchCompat) bindings[4];
        this.folderIndexProgressTextView = (android.support.v7.widget.AppCompatTextView) bindings[3];
        this.folderNameTextView = (android.support.v7.widget.AppCompatTextView) bindings[2];
        this.icon = (android.support.v7.widget.AppCompatImageView) bindings[1];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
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
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

/**
 * Inflates the item layout for the given parent using the default binding component.
 *
 * @param inflater The LayoutInflater used to inflate the view
 * @param root  The ViewGroup that represents the parent of the view to inflate
 * @return The instance of the ItemDevicefolderListRowBinding that was inflated
 */
    public static ItemDevicefolderListRowBinding inflate(LayoutInflater inflater,
                ViewGroup root) {
        // The parent argument only supplies layout parameters and the view is not added to it. The
        // cast assumes the layout maps to this class.
        return (ItemDevicefolderListRowBinding) DataBindingUtil.inflate(inflater, R.layout.item_devicefolder_list_row, root, false, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDevicefolderListRowBinding bind(View view,
                DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // Any other tag, null included, throws here.
        if (!"layout/item_devicefolder_list_row_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemDevicefolderListRowBinding(bindingComponent, view);
    }
}
