package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * View binding for the indexable index header view.
 */
public final class ItemIndexableHeaderBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The field names differ from the ids: R.id.title feeds titleTextView and R.id.description
        // feeds descriptionTextView. Only the slot number links an id to its field.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.description, 2);
        sViewsWithIds.put(R.id.selectedCountTextView, 3);
        sViewsWithIds.put(R.id.button_analyse_all, 4);
    }

    // views
    public final AppCompatButton buttonAnalyseAll;
    public final AppCompatTextView descriptionTextView;
    // variables
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    public final AppCompatTextView selectedCountTextView;
    public final AppCompatTextView titleTextView;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemIndexableHeaderBinding(DataBindingComponent bindingComp, View view) {
        super(bindingComp, view, 0);
        // A count of 5 covers the root at slot 0 plus the four mapped views in slots 1 to 4.
        final Object[] mapBindings = mapBindings(bindingComp, view, 5, sIncludes, sViewsWithIds);
        // The analyse-all button is slot 4 and must be an AppCompatButton, or the cast throws.
        buttonAnalyseAll = (AppCompatButton) mapBindings[4];
        descriptionTextView = (AppCompatTextView) mapBindings[2];
        rootLayout = (ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        // The selected count is slot 3. It is an AppCompatTextView like slots 1 and 2, so a mix-up
        // among these three would not throw.
        selectedCountTextView = (AppCompatTextView) mapBindings[3];
        titleTextView = (AppCompatTextView) mapBindings[1];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // The value 1 replaces the initial -1L. hasPendingBindings() keeps reporting pending bindings until executeBindings()
            // runs.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // Reads of mDirtyFlags share this instance's lock with the writes in executeBindings() and the
        // constructor.
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Executes the pending bindings by clearing the dirty flags.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0x0L;
        }
    }

    /**
     * Marks all bindings dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Inflate the layout using the given {@link LayoutInflater} and
     * {@link ViewGroup parent}.
     *
     * @param inflater the layout inflater to be used
     * @param parent the parent the layout gets inflated into
     * @return the inflated {@link ItemIndexableHeaderBinding}
     */
    public static ItemIndexableHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_indexable_header, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemIndexableHeaderBinding}
     */
    public static ItemIndexableHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_indexable_header_0".equals(view.getTag())) {
            // An untagged view ends here too, because equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemIndexableHeaderBinding(bindingComponent, view);
    }
}
