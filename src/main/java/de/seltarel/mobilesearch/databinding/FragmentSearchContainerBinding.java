/*
 * Binds the fragment_search_container layout, which holds ten views found by ID under a
 * ConstraintLayout root: an app bar layout, a toolbar, two frames, a floating search view, a card
 * view, three switches and a progress bar. bind() checks the root's layout tag. The constructor
 * copies eleven views out of the array mapBindings fills into public fields, stores the binding on
 * the root and schedules a rebind. The layout declares no variables, so executeBindings() only
 * clears the dirty flag that hasPendingBindings() reads.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentSearchContainerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Each ID maps to a slot in the bindings array. Indices 1 to 10 are taken and 0 is left
        // for the root, which is why eleven slots are requested below.
        viewsWithIds.put(R.id.app_bar_layout, 1);
        viewsWithIds.put(R.id.toolbar, 2);
        viewsWithIds.put(R.id.content, 3);
        viewsWithIds.put(R.id.config_layout, 4);
        viewsWithIds.put(R.id.floating_search_view, 5);
        viewsWithIds.put(R.id.search_config_view, 6);
        viewsWithIds.put(R.id.case_switch, 7);
        viewsWithIds.put(R.id.regex_switch, 8);
        viewsWithIds.put(R.id.kws_switch, 9);
        viewsWithIds.put(R.id.search_progress_bar, 10);
    }
    // views
    
    public final android.support.design.widget.AppBarLayout appBarLayout;
    
    public final android.widget.Switch caseSwitch;
    
    public final android.widget.FrameLayout configLayout;
    
    public final android.widget.FrameLayout content;
    
    public final com.arlib.floatingsearchview.FloatingSearchView floatingSearchView;
    
    public final android.widget.Switch kwsSwitch;
    
    public final ConstraintLayout rootLayout;
    
    public final android.widget.Switch regexSwitch;
    
    public final android.support.v7.widget.CardView searchConfigView;
    
    public final android.widget.ProgressBar searchProgressBar;
    
    public final android.support.v7.widget.Toolbar toolbar;

    private FragmentSearchContainerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The casts below must agree with the view types in the layout; a mismatch throws
        // ClassCastException here rather than on first use.
        Object[] bindings = mapBindings(bindingComponent, root, 11, includedLayouts, viewsWithIds);
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[1];
        this.caseSwitch = (android.widget.Switch) bindings[7];
        this.configLayout = (android.widget.FrameLayout) bindings[4];
        this.content = (android.widget.FrameLayout) bindings[3];
        this.floatingSearchView = (com.arlib.floatingsearchview.FloatingSearchView) bindings[5];
        this.kwsSwitch = (android.widget.Switch) bindings[9];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Unlike most roots in these bindings this field is public. Its plain tag is cleared, so a
        // repeat bind() on it fails the tag check.
        this.rootLayout.setTag(null);
        this.regexSwitch = (android.widget.Switch) bindings[8];
        this.searchConfigView = (android.support.v7.widget.CardView) bindings[6];
        this.searchProgressBar = (android.widget.ProgressBar) bindings[10];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[2];
        setRootTag(root);
        synchronized(this) {
                // Both hasPendingBindings() and executeBindings() take the instance lock, so a flag written on one thread is seen
                // by a check on another.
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

    public static FragmentSearchContainerBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        // Only the root of this exact layout passes, and a null tag also throws.
        if (!"layout/fragment_search_container_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new FragmentSearchContainerBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
