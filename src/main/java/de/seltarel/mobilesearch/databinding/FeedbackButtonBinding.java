package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds the feedback button layout. FragmentHelpBinding embeds it as an include and drives its
 * refresh through invalidateAll() and hasPendingBindings().
 */
public final class FeedbackButtonBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.feedback_header_text_view, 1);
    sViewsWithIds.put(R.id.feedback_header_text_view2, 2);
  }

  // views
  public final ConstraintLayout root;
  public final TextView headerTextView;
  public final TextView headerTextView2;

  private long mDirtyFlags = -1;

  private FeedbackButtonBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Two header texts at 1 and 2 plus the root at 0 give three slots.
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
    this.root = (ConstraintLayout) bindings[0];
    this.root.setTag(null);
    this.headerTextView = (TextView) bindings[1];
    this.headerTextView2 = (TextView) bindings[2];
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Public because FragmentHelpBinding calls it from its own constructor to mark this include
   * dirty as well.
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

  public static FeedbackButtonBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/feedback_button_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FeedbackButtonBinding(bindingComponent, view);
  }
}
