package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Binds one FAQ entry: a question text and an answer text inside a root layout that is held
 * privately.
 */
public final class FaqDetailFragmentBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.faq_question, 1);
    sViewsWithIds.put(R.id.faq_answer, 2);
  }

  // views
  public final AppCompatTextView answerText;
  public final AppCompatTextView questionText;
  private final LinearLayoutCompat rootLayout;

  private long mDirtyFlags = -1;

  private FaqDetailFragmentBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Question at 1, answer at 2 and the root at 0 make three slots.
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
    this.answerText = (AppCompatTextView) bindings[2];
    this.questionText = (AppCompatTextView) bindings[1];
    this.rootLayout = (LinearLayoutCompat) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // The constructor leaves the binding dirty with bit 0x1, so hasPendingBindings() returns true until executeBindings() resets
    // the flags to zero.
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

  public static FaqDetailFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/faq_detail_fragment_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FaqDetailFragmentBinding(bindingComponent, view);
  }
}
