/*
 * Binds an intro slide whose root is a parallax linear layout holding an image, title and
 * description texts, and a permission button. bind() accepts only a view tagged for this layout.
 * The constructor maps five slots and casts each one to a public field, then the binding is marked
 * dirty and a rebind is requested. executeBindings() has nothing to evaluate and only resets the
 * flags.
 */
package de.seltarel.mobilesearch.databinding;

import agency.tango.materialintroscreen.parallax.ParallaxLinearLayout;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentCustomSlideBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot 0 is the root parallax layout, and these ids take slots 1 to 4, which matches the count
    // of 5 given to mapBindings().
    sViewsWithIds.put(R.id.image_slide, 1);
    sViewsWithIds.put(R.id.txt_title_slide, 2);
    sViewsWithIds.put(R.id.txt_description_slide, 3);
    sViewsWithIds.put(R.id.permissionButton, 4);
  }

  // views
  public final AppCompatImageView slideImage;
  public final AppCompatButton permissionButton;
  public final ParallaxLinearLayout parallaxLayout;
  public final TextView descriptionText;
  public final TextView titleText;

  private long mDirtyFlags = -1;

  private FragmentCustomSlideBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
    this.slideImage = (AppCompatImageView) bindings[1];
    this.permissionButton = (AppCompatButton) bindings[4];
    this.parallaxLayout = (ParallaxLinearLayout) bindings[0];
    // Clearing the tag drops the marker that bind() tested, so this view can pass bind() only
    // once.
    this.parallaxLayout.setTag(null);
    this.descriptionText = (TextView) bindings[3];
    this.titleText = (TextView) bindings[2];
    setRootTag(root);
    synchronized(this) {
        // Bit 0x1 replaces the initial -1, and hasPendingBindings() returns true until
        // executeBindings() sets the flags to zero.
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

  public static FragmentCustomSlideBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_custom_slide_0".equals(view.getTag())) {
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentCustomSlideBinding(bindingComponent, view);
  }
}
