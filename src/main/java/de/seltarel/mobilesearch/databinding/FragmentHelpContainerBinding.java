/*
 * Gives a help screen's coordinator layout typed access to its app bar, toolbar and content frame.
 * bind() verifies the root's tag before the constructor maps four slots, casts them into fields
 * and tags the root with the binding. The binding starts dirty and requests a rebind.
 * executeBindings() only clears the flag, because the layout binds no expressions.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentHelpContainerBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The three ids fill slots 1 to 3 behind the root in slot 0, which is why mapBindings() is
    // told to size its array to 4.
    sViewsWithIds.put(R.id.app_bar_layout, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.content, 3);
  }

  // views
  public final AppBarLayout appBarLayout;
  public final FrameLayout contentFrame;
  private final CoordinatorLayout coordinatorLayout;
  public final Toolbar toolbar;

  private long mDirtyFlags = -1;

  private FragmentHelpContainerBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.appBarLayout = (AppBarLayout) bindings[1];
    this.contentFrame = (FrameLayout) bindings[3];
    this.coordinatorLayout = (CoordinatorLayout) bindings[0];
    // Clearing the root's tag removes the layout marker that bind() compared against, so a
    // repeated bind() on this view throws.
    this.coordinatorLayout.setTag(null);
    this.toolbar = (Toolbar) bindings[2];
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
        mDirtyFlags = 0;
    }
  }

  public static FragmentHelpContainerBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_help_container_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentHelpContainerBinding(bindingComponent, view);
  }
}
