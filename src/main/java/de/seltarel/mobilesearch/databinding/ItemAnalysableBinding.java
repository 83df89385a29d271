package de.seltarel.mobilesearch.databinding;

import android.a.d;
import android.a.e;
import android.a.f;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds list item layout item_analysable. Besides bind(), it offers inflate(), whose result must
 * be of this class.
 */
public final class ItemAnalysableBinding extends f {

    private static final f.b includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.text_view, 1);
        viewsWithIds.put(R.id.button_change_checked_for_analyse, 2);
        // Slots are text view 1, analysis switch 2 and progress bar 3. The count of 4 in the
        // constructor must stay one above the highest slot.
        viewsWithIds.put(R.id.folder_index_progress_bar, 3);
    }
    // views
    
    public final android.support.v7.widget.SwitchCompat buttonChangeCheckedForAnalyse;
    
    public final android.support.v7.widget.CardView rootLayout;
    
    public final android.widget.ProgressBar folderIndexProgressBar;
    
    public final android.support.v7.widget.AppCompatTextView textView;

    private ItemAnalysableBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = a(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.buttonChangeCheckedForAnalyse = (android.support.v7.widget.SwitchCompat) bindings[2];
        this.rootLayout = (android.support.v7.widget.CardView) bindings[0];
        this.rootLayout.setTag(null);
        this.folderIndexProgressBar = (android.widget.ProgressBar) bindings[3];
        this.textView = (android.support.v7.widget.AppCompatTextView) bindings[1];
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
        // The cast requires R.layout.item_analysable to produce this class. Pointing it at another
        // layout fails with ClassCastException.
        return (ItemAnalysableBinding) e.a(inflater, R.layout.item_analysable, root, e.a());
    }

    public static ItemAnalysableBinding bind(View view,
                d bindingComponent) {
        Object tag = view.getTag();
        // Only views tagged "layout/item_analysable_0" are accepted; a view from another item
        // layout throws here.
        if (!"layout/item_analysable_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemAnalysableBinding(bindingComponent, view);
    }
}
