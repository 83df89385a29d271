/*
 * Gives an image details screen typed access to a collapsing app bar holding an image and a
 * toolbar, and to a recycler view. bind() checks the root's tag. The constructor maps six slots
 * and casts them into fields, tags the root with this binding, marks it dirty and requests a
 * rebind. hasPendingBindings() and executeBindings() share one dirty field under the object's
 * lock, and executeBindings() only zeroes it.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;

public final class FragmentImageInfoBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These puts take slots 1 to 5, with the root coordinator in slot 0, which gives the size of 6
    // passed below.
    sViewsWithIds.put(R.id.app_bar_layout, 1);
    sViewsWithIds.put(R.id.collapsing_toolbar_layout, 2);
    sViewsWithIds.put(R.id.image_view, 3);
    sViewsWithIds.put(R.id.toolbar, 4);
    sViewsWithIds.put(R.id.recycler_view, 5);
  }

  // views
  public final AppBarLayout appBarLayout;
  public final CollapsingToolbarLayout collapsingToolbarLayout;
  public final AppCompatImageView imageView;
  private final CoordinatorLayout coordinatorLayout;
  public final RecyclerView recyclerView;
  public final Toolbar toolbar;

  private long mDirtyFlags = -1;

  private FragmentImageInfoBinding(DataBindingComponent bindingComponent, View root) {
    // Zero local fields means the base class watches no observable data for this binding.
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
    this.appBarLayout = (AppBarLayout) bindings[1];
    this.collapsingToolbarLayout = (CollapsingToolbarLayout) bindings[2];
    this.imageView = (AppCompatImageView) bindings[3];
    this.coordinatorLayout = (CoordinatorLayout) bindings[0];
    // Nulling the tag removes the marker that bind() checked, so a second bind() on this view
    // throws.
    this.coordinatorLayout.setTag(null);
    this.recyclerView = (RecyclerView) bindings[5];
    this.toolbar = (Toolbar) bindings[4];
    setRootTag(root);
    synchronized(this) {
        // Starting dirty makes hasPendingBindings() return true after construction, until executeBindings() clears the flags.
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

  public static FragmentImageInfoBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/fragment_image_info_0".equals(view.getTag())) {
        // The message shows the tag actually found, which helps tell a wrong layout apart from a
        // view that was already bound.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentImageInfoBinding(bindingComponent, view);
  }
}
