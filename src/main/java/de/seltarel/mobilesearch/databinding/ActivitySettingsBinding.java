package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Binds the settings layout. No child view is mapped to an id, so the root at index 0 is the only
 * slot.
 */
public final class ActivitySettingsBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  // views
  public final FrameLayout root;

  private long mDirtyFlags = -1;

  private ActivitySettingsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Slot count 1 holds just the root. The null id map and null includes mean nothing else is
    // looked up.
    final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
    this.root = (FrameLayout) bindings[0];
    this.root.setTag(null);
    setRootTag(root);
    synchronized(this) {
        // The flag is set under the lock so that hasPendingBindings(), which reads it under the same lock, sees it
        // from any thread.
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

  public static ActivitySettingsBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/activity_settings_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivitySettingsBinding(bindingComponent, view);
  }
}
