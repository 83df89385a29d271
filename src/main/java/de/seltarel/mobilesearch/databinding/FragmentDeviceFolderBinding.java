package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds a folder screen that holds one recycler view inside a privately kept root layout.
 */
public final class FragmentDeviceFolderBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.recycler_view, 1);
  }

  // views
  private final ConstraintLayout rootLayout;
  public final RecyclerView recyclerView;

  private long mDirtyFlags = -1;

  private FragmentDeviceFolderBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // The root at 0 and the recycler view at 1 make two slots.
    final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.recyclerView = (RecyclerView) bindings[1];
    setRootTag(root);
    // Until executeBindings() runs, hasPendingBindings() reports this binding as dirty because of this bit.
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

  public static FragmentDeviceFolderBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_device_folder_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentDeviceFolderBinding(bindingComponent, view);
  }
}
