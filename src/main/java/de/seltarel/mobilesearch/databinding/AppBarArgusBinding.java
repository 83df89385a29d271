package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.app.FragmentTabHost;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds the app bar layout. Its root is the tab host, and its only mapped child is the content
 * frame.
 */
public final class AppBarArgusBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.content, 1);
  }

  // views
  public final FrameLayout contentFrame;
  public final FragmentTabHost tabHost;

  private long mDirtyFlags = -1;

  private AppBarArgusBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Two slots: the tab host at 0 and R.id.content at 1.
    final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.contentFrame = (FrameLayout) bindings[1];
    this.tabHost = (FragmentTabHost) bindings[0];
    this.tabHost.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Marks the whole binding dirty and then calls requestRebind(). It is public, so callers can force the same
   * full refresh the constructor starts with.
   */
  public void invalidateAll() {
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

  public static AppBarArgusBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/app_bar_argus_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new AppBarArgusBinding(bindingComponent, view);
  }
}
