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
 * Binding for a plan view.
 */
public final class ItemPlanBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 4 hold the title, the description, the price and the buy button. The
        // constructor reads each one back by the same number.
        sViewsWithIds.put(R.id.plan_title_text_view, 1);
        sViewsWithIds.put(R.id.plan_description_text_view, 2);
        sViewsWithIds.put(R.id.plan_price_text_view, 3);
        sViewsWithIds.put(R.id.buy_button, 4);
    }

    // views
    public final AppCompatButton buyButton;
    // variables
    private long mDirtyFlags = -1L;
    public final CardView rootCardView;
    public final AppCompatTextView planDescriptionTextView;
    public final AppCompatTextView planPriceTextView;
    public final AppCompatTextView planTitleTextView;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemPlanBinding(DataBindingComponent bindingComp, View view) {
        super(bindingComp, view, 0);
        // A count of 5 covers the CardView root at slot 0 plus the four mapped views.
        final Object[] mapBindings = mapBindings(bindingComp, view, 5, sIncludes, sViewsWithIds);
        buyButton = (AppCompatButton) mapBindings[4];
        // The root is exposed publicly as rootCardView. The layout's top element must be a
        // CardView, or this cast throws.
        rootCardView = (CardView) mapBindings[0];
        rootCardView.setTag(null);
        planDescriptionTextView = (AppCompatTextView) mapBindings[2];
        // The price is slot 3, the description slot 2 and the title slot 1. All three are
        // AppCompatTextView, so a numbering mix-up shows the wrong text instead of throwing.
        planPriceTextView = (AppCompatTextView) mapBindings[3];
        planTitleTextView = (AppCompatTextView) mapBindings[1];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // The value 1 replaces the initial -1L. hasPendingBindings() stays true until executeBindings() clears it.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // Every read and write of mDirtyFlags is synchronized on this instance.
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
     * Inflate the layout using the given {@link LayoutInflater} and
     * {@link ViewGroup parent}.
     *
     * @param inflater the layout inflater to be used
     * @param parent the parent the layout gets inflated into
     * @return the inflated {@link ItemPlanBinding}
     */
    public static ItemPlanBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_plan, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemPlanBinding}
     */
    public static ItemPlanBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_plan_0".equals(view.getTag())) {
            // A missing tag also lands here, since equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemPlanBinding(bindingComponent, view);
    }
}
