package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds the help screen. It includes the feedback button layout and therefore also tracks that
 * nested binding's dirty state.
 */
public final class FragmentHelpBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // The 4 matches the slot count. The include fills slot 1 with a FeedbackButtonBinding built
    // from R.layout.feedback_button, and the ids fill slots 2 and 3.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0, new String[] {"feedback_button"}, new int[] {1}, new int[] {R.layout.feedback_button});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.recycler_view, 2);
    sViewsWithIds.put(R.id.detail, 3);
  }

  // views
  public final FrameLayout detailFrame;
  public final FeedbackButtonBinding feedbackButton;
  private final FrameLayout rootLayout;
  public final RecyclerView recyclerView;

  private long mDirtyFlags = -1;

  private FragmentHelpBinding(DataBindingComponent bindingComponent, View root) {
    // The third argument is 1 here, matching the single include; the bindings without includes
    // pass 0.
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.detailFrame = (FrameLayout) bindings[3];
    this.feedbackButton = (FeedbackButtonBinding) bindings[1];
    setContainedBinding(feedbackButton);
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.recyclerView = (RecyclerView) bindings[2];
    setRootTag(root);
    synchronized(this) {
        // Its own flag is 0x2 here, not 0x1. The child is marked dirty separately on the next
        // line, before requestRebind() runs.
        mDirtyFlags = 0x2L;
    }
    feedbackButton.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Dirty if either this binding or the included feedback button still has pending changes.
    if (feedbackButton.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
    executeBindingsOn(feedbackButton);
  }

  public static FragmentHelpBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_help_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentHelpBinding(bindingComponent, view);
  }
}
