/*
 * Gives an images screen typed access to its grid recycler view and to its loading and empty text
 * views inside a constraint layout root. bind() checks the root's tag. The constructor maps four
 * slots into fields, tags the root with the binding, then marks it dirty and requests a rebind.
 * executeBindings() only clears the flag, since no expressions are bound.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.widgets.GridRecyclerView;

public final class FragmentImagesBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These ids take slots 1 to 3 after the root's slot 0, so mapBindings() gets a size of 4.
    sViewsWithIds.put(R.id.recycler_view_grid, 1);
    sViewsWithIds.put(R.id.loading_view, 2);
    sViewsWithIds.put(R.id.empty_view, 3);
  }

  // views
  public final TextView emptyView;
  public final TextView loadingView;
  private final ConstraintLayout rootLayout;
  public final GridRecyclerView gridRecyclerView;

  private long mDirtyFlags = -1;

  private FragmentImagesBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.emptyView = (TextView) bindings[3];
    this.loadingView = (TextView) bindings[2];
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // The grid must be the app's own GridRecyclerView type, because a plain RecyclerView at this
    // id would fail the cast.
    this.gridRecyclerView = (GridRecyclerView) bindings[1];
    setRootTag(root);
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Nothing is evaluated, so zeroing the flags ends the pending state.
        mDirtyFlags = 0;
    }
  }

  public static FragmentImagesBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_images_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentImagesBinding(bindingComponent, view);
  }
}
