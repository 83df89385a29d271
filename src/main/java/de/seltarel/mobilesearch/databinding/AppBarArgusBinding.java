package de.seltarel.mobilesearch.databinding;

import android.a.d;
import android.a.f;
import android.support.v4.app.FragmentTabHost;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds the app bar layout. Its root is the tab host, and its only mapped child is the content
 * frame.
 */
public final class AppBarArgusBinding extends f {
  private static final b sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.content, 1);
  }

  // views
  public final FrameLayout contentFrame;
  public final FragmentTabHost tabHost;

  private long mDirtyFlags = -1;

  private AppBarArgusBinding(d bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Two slots: the tab host at 0 and R.id.content at 1.
    final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.contentFrame = (FrameLayout) bindings[1];
    this.tabHost = (FragmentTabHost) bindings[0];
    this.tabHost.setTag(null);
    a(root);
    invalidateAll();
  }

  /**
   * Marks the whole binding dirty and then calls d(). It is public, so callers can force the same
   * full refresh the constructor starts with.
   */
  public void invalidateAll() {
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

  public static AppBarArgusBinding bind(View view, d bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/app_bar_argus_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new AppBarArgusBinding(bindingComponent, view);
  }
}
