package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * A binding for an icon item with title and subtitle.
 */
public final class ItemIconTitleSubtitleBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 3 hold the icon, the title and the subtitle. Each number must equal the index
        // the constructor reads, or a view lands in the wrong field.
        sViewsWithIds.put(R.id.icon_image_view, 1);
        sViewsWithIds.put(R.id.title_text_view, 2);
        sViewsWithIds.put(R.id.sub_title_text_view, 3);
    }

    // views
    public final AppCompatImageView iconImageView;
    // variables
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    public final AppCompatTextView subTitleTextView;
    public final AppCompatTextView titleTextView;

    /**
     * Create a new ViewBinder for the given {@link View}.
     *
     * @param bindingComp the {@link DataBindingComponent} used to initialize the binder
     * @param view the {@link View} to initialize for
     */
    private ItemIconTitleSubtitleBinding(final DataBindingComponent bindingComp, final View view) {
        super(bindingComp, view, 0);
        // A count of 4 covers slot 0 for the root plus slots 1 to 3.
        final Object[] mapBindings = mapBindings(bindingComp, view, 4, sIncludes, sViewsWithIds);
        iconImageView = (AppCompatImageView) mapBindings[1];
        rootLayout = (android.support.constraint.ConstraintLayout) mapBindings[0];
        rootLayout.setTag(null);
        // The subtitle comes from slot 3 and the title from slot 2. Both casts are to
        // AppCompatTextView, so swapping the two numbers above would swap the fields without any
        // error.
        subTitleTextView = (AppCompatTextView) mapBindings[3];
        titleTextView = (AppCompatTextView) mapBindings[2];
        setRootTag(view);
        // mark all bindings dirty and request a rebind
        synchronized (this) {
            // This value is non-zero, so hasPendingBindings() reports pending bindings until executeBindings() sets the flags to
            // 0.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns whether there are pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        // The lock on this instance keeps reads of mDirtyFlags consistent with writes made in executeBindings()
        // and in the constructor.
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
     * @return the inflated {@link ItemIconTitleSubtitleBinding}
     */
    public static ItemIconTitleSubtitleBinding inflate(final LayoutInflater inflater, final ViewGroup parent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_icon_title_subtitle, parent, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Create the binder for the existing {@link View view}.
     *
     * @param view the {@link View view} to be bound
     * @param bindingComponent the {@link DataBindingComponent binding component}
     * @return the created {@link ItemIconTitleSubtitleBinding}
     */
    public static ItemIconTitleSubtitleBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/item_icon_title_subtitle_0".equals(view.getTag())) {
            // An untagged view also throws here, since equals(null) is false.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // create and return the binder
        return new ItemIconTitleSubtitleBinding(bindingComponent, view);
    }
}
