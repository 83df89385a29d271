package de.seltarel.mobilesearch.databinding;

import android.a.d;
import android.a.f;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds a folder screen that holds one recycler view inside a privately kept root layout.
 */
public final class FragmentDeviceFolderBinding extends f {
  private static final b sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.recycler_view, 1);
  }

  // views
  private final ConstraintLayout rootLayout;
  public final RecyclerView recyclerView;

  private long mDirtyFlags = -1;

  private FragmentDeviceFolderBinding(d bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // The root at 0 and the recycler view at 1 make two slots.
    final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.recyclerView = (RecyclerView) bindings[1];
    a(root);
    // Until b() runs, c() reports this binding as dirty because of this bit.
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    d();
  }

  @Override
  public boolean c() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  protected void b() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  public static FragmentDeviceFolderBinding bind(View view, d bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_device_folder_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentDeviceFolderBinding(bindingComponent, view);
  }
}
