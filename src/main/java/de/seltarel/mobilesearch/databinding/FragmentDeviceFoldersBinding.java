package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds the folder overview with both a list and a grid recycler view plus loading and empty
 * texts. All four are exposed, and nothing here chooses which one is visible.
 */
public final class FragmentDeviceFoldersBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.recycler_view_list, 1);
    sViewsWithIds.put(R.id.recycler_view_grid, 2);
    sViewsWithIds.put(R.id.loading_view, 3);
    sViewsWithIds.put(R.id.empty_view, 4);
  }

  // views
  public final TextView emptyView;
  public final TextView loadingView;
  private final ConstraintLayout rootLayout;
  public final RecyclerView gridRecyclerView;
  public final RecyclerView listRecyclerView;

  private long mDirtyFlags = -1;

  private FragmentDeviceFoldersBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // List 1, grid 2, loading 3, empty 4 and the root 0 make five slots.
    final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
    this.emptyView = (TextView) bindings[4];
    this.loadingView = (TextView) bindings[3];
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.gridRecyclerView = (RecyclerView) bindings[2];
    this.listRecyclerView = (RecyclerView) bindings[1];
    setRootTag(root);
    // Set under the same lock that hasPendingBindings() and executeBindings() use, so the dirty state is consistent across
    // threads.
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
        mDirtyFlags = 0;
    }
  }

  public static FragmentDeviceFoldersBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_device_folders_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentDeviceFoldersBinding(bindingComponent, view);
  }
}
