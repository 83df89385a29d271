/*
 * Wraps an inflated setup screen so callers can reach its floating done button and its pager
 * without looking views up. bind() checks the root's tag. The constructor then maps the layout
 * into a three-slot array, casts each slot into a field, marks the binding dirty and asks for a
 * rebind. executeBindings() only clears the dirty flags, because the layout carries no bound
 * expressions.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.toUtils.NoSwipePager;

public final class ActivitySetupBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Each value is the slot that mapBindings() fills for that id. Slot 0 is always the root, so
    // these ids take 1 and 2, and the count of 3 passed below must cover the highest slot.
    sViewsWithIds.put(R.id.view_pager, 1);
    sViewsWithIds.put(R.id.done_button, 2);
  }

  // views
  public final FloatingActionButton doneButton;
  public final NoSwipePager viewPager;
  private final CoordinatorLayout coordinatorLayout;

  private long mDirtyFlags = -1;

  private ActivitySetupBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
    this.doneButton = (FloatingActionButton) bindings[2];
    this.coordinatorLayout = (CoordinatorLayout) bindings[0];
    this.coordinatorLayout.setTag(null);
    this.viewPager = (NoSwipePager) bindings[1];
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

  public static ActivitySetupBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/activity_setup_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivitySetupBinding(bindingComponent, view);
  }
}
