/*
 * Binds the item_devicefolder layout, a CardView root with an image view, a progress bar, two text
 * views and a switch found by ID. inflate() builds an unattached view through DataBindingUtil
 * using the default binding component. bind() checks the root's layout tag and runs the private
 * constructor. The constructor copies the six views from the array mapBindings fills, stores the
 * binding on the root and sets the dirty flag before requesting a rebind. executeBindings() then
 * clears that flag, the only state it touches, as the layout has no variables.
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

public final class ItemDevicefolderBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.image_view, 1);
        viewsWithIds.put(R.id.folder_index_progress_bar, 2);
        viewsWithIds.put(R.id.folder_name_text_view, 3);
        viewsWithIds.put(R.id.folder_index_progress_text_view, 4);
        // Five IDs take slots 1 to 5, leaving slot 0 for the root and six slots in all.
        viewsWithIds.put(R.id.button_change_checked_for_analyse, 5);
    }
    // views
    
    public final android.support.v7.widget.SwitchCompat buttonChangeCheckedForAnalyse;
    
    public final android.support.v7.widget.CardView rootLayout;
    
    public final android.widget.ProgressBar folderIndexProgressBar;
    
    public final android.support.v7.widget.AppCompatTextView folderIndexProgressTextView;
    
    public final android.support.v7.widget.AppCompatTextView folderNameTextView;
    
    public final android.support.v7.widget.AppCompatImageView imageView;

    private ItemDevicefolderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array holds one entry per slot, so the count of six must stay in step with the ID
        // table, because the casts below read from those fixed positions.
        Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.buttonChangeCheckedForAnalyse = (android.support.v7.widget.SwitchCompat) bindings[5];
        this.rootLayout = (android.support.v7.widget.CardView) bindings[0];
        // Clearing the plain tag means a second direct bind() on this root fails the tag check.
        this.rootLayout.setTag(null);
        this.folderIndexProgressBar = (android.widget.ProgressBar) bindings[2];
        this.folderIndexProgressTextView = (android.support.v7.widget.AppCompatTextView) bindings[4];
        this.folderNameTextView = (android.support.v7.widget.AppCompatTextView) bindings[3];
        this.imageView = (android.support.v7.widget.AppCompatImageView) bindings[1];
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
 * @return The instance of the ItemDevicefolderBinding that was inflated
 */
    public static ItemDevicefolderBinding inflate(LayoutInflater inflater,
                ViewGroup root) {
        // The root argument only supplies layout parameters; with attachToParent false the new
        // view is not added to it here.
        return (ItemDevicefolderBinding) DataBindingUtil.inflate(inflater, R.layout.item_devicefolder, root, false, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDevicefolderBinding bind(View view,
                DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // A null or foreign tag throws, and the message names the tag that was found.
        if (!"layout/item_devicefolder_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemDevicefolderBinding(bindingComponent, view);
    }
}
