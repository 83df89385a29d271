package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * A binding to display errors that occurred while indexing.
 */
public final class ItemIndexErrorBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 4 are filled in this order: title, content, view-erroneous button,
        // try-resolve button. The constructor reads them back by the same numbers.
        sViewsWithIds.put(R.id.title_text_view, 1);
        sViewsWithIds.put(R.id.content_text_view, 2);
        sViewsWithIds.put(R.id.view_erroneous_images_button, 3);
        sViewsWithIds.put(R.id.try_resolve_errors_button, 4);
    }

    // views
    public final AppCompatTextView contentTextView;
    // variables
    private long mDirtyFlags = -1L;
    private final CardView rootLayout;
    public final AppCompatTextView titleTextView;
    public final AppCompatButton tryResolveErrorsButton;
    public final AppCompatButton viewErroneousImagesButton;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemIndexErrorBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 5 covers the root at slot 0 plus the four mapped views.
        final Object[] mapBindings = mapBindings(bindingComp, view, 5, sIncludes, sViewsWithIds);
        contentTextView = (AppCompatTextView) mapBindings[2];
        // The root is a CardView here, so the top element of item_index_error must be one, or this
        // cast throws.
        rootLayout = (CardView) mapBindings[0];
        rootLayout.setTag(null);
        titleTextView = (AppCompatTextView) mapBindings[1];
        // The try-resolve button is slot 4 and the view-erroneous button is slot 3. Both casts are
        // to AppCompatButton, so swapped numbers would pass silently.
        tryResolveErrorsButton = (AppCompatButton) mapBindings[4];
        viewErroneousImagesButton = (AppCompatButton) mapBindings[3];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // This value is non-zero, so hasPendingBindings() reports pending bindings until executeBindings() sets it to 0.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // All access to mDirtyFlags is synchronized on this instance.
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
     * @return the inflated {@link ItemIndexErrorBinding}
     */
    public static ItemIndexErrorBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_index_error, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemIndexErrorBinding}
     */
    public static ItemIndexErrorBinding bind(View view, DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_index_error_0".equals(view.getTag())) {
            // An untagged view also fails here, because equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemIndexErrorBinding(bindingComponent, view);
    }
}
