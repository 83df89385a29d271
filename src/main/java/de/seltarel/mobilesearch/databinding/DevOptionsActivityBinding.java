/*
 * Gives the developer options screen typed access to its drawer, coordinator, app bar and content
 * column, seven buttons, two seek bars with their text views, an info text and a test number
 * input. The constructor maps the inflated tree into a 17-slot array in one pass, casts each slot
 * into a final field, tags the root with the binding and requests a rebind. No expressions are
 * bound, so executeBindings() just clears the dirty flags that hasPendingBindings() reports.
 */
package de.seltarel.mobilesearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import de.seltarel.android.apps.argussearch.production.R;

public final class DevOptionsActivityBinding extends ViewDataBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot numbers run from 1 through 16 with no gaps, and slot 0 is the root drawer, which is why
    // 17 is passed to mapBindings(). A new id needs the next free slot, a larger count and a
    // matching cast in the constructor, or its view is never mapped.
    sViewsWithIds.put(R.id.coordinator_layout, 1);
    sViewsWithIds.put(R.id.included_appbar_layout, 2);
    sViewsWithIds.put(R.id.content, 3);
    sViewsWithIds.put(R.id.button_show_file_storage, 4);
    sViewsWithIds.put(R.id.button_generate_exception, 5);
    sViewsWithIds.put(R.id.button_clear_internal_files, 6);
    sViewsWithIds.put(R.id.button_clear_internal_cache, 7);
    sViewsWithIds.put(R.id.button_clear_internal_shared_preferences, 8);
    sViewsWithIds.put(R.id.button_clear_index_data, 9);
    sViewsWithIds.put(R.id.button_start_test, 10);
    sViewsWithIds.put(R.id.test_number_text_input_edit_text, 11);
    sViewsWithIds.put(R.id.index_limit_seek_bar, 12);
    sViewsWithIds.put(R.id.index_progress_text_view, 13);
    sViewsWithIds.put(R.id.search_threads_number_seek_bar, 14);
    sViewsWithIds.put(R.id.search_threads_number_text_view, 15);
    sViewsWithIds.put(R.id.info_text, 16);
  }

  // views
  public final AppCompatButton startTestButton;
  public final AppCompatButton clearSharedPrefsButton;
  public final AppCompatButton clearFilesButton;
  public final AppCompatButton clearIndexDataButton;
  public final AppCompatButton generateExceptionButton;
  public final AppCompatButton showFileStorageButton;
  public final AppCompatButton clearCacheButton;
  public final LinearLayout contentLayout;
  public final CoordinatorLayout coordinatorLayout;
  public final DrawerLayout drawerLayout;
  public final AppBarLayout appBarLayout;
  public final AppCompatSeekBar indexLimitSeekBar;
  public final AppCompatTextView indexProgressTextView;
  public final AppCompatTextView infoText;
  public final AppCompatSeekBar searchThreadsNumberSeekBar;
  public final AppCompatTextView searchThreadsNumberTextView;
  public final TextInputEditText testNumberTextInput;

  /**
   * Starts with every bit set (-1), so the binding counts as dirty from field initialisation on.
   * The constructor narrows this to the single bit 0x1.
   */
  private long mDirtyFlags = -1;

  private DevOptionsActivityBinding(DataBindingComponent bindingComponent, View root) {
    // The final 0 tells the base class that this binding observes no fields, so it reserves no
    // observer slots for data changes.
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
    // These casts assume the layout puts these widget types at these ids. A different widget at
    // any of them throws ClassCastException here.
    this.startTestButton = (AppCompatButton) bindings[10];
    this.clearSharedPrefsButton = (AppCompatButton) bindings[8];
    this.clearFilesButton = (AppCompatButton) bindings[6];
    this.clearIndexDataButton = (AppCompatButton) bindings[9];
    this.generateExceptionButton = (AppCompatButton) bindings[5];
    this.showFileStorageButton = (AppCompatButton) bindings[4];
    this.clearCacheButton = (AppCompatButton) bindings[7];
    this.contentLayout = (LinearLayout) bindings[3];
    this.coordinatorLayout = (CoordinatorLayout) bindings[1];
    this.drawerLayout = (DrawerLayout) bindings[0];
    // Clearing the root's tag removes the layout marker that bind() checked, so calling bind()
    // again on this same view would fail that check. setRootTag() below then links the view to
    // this binding.
    this.drawerLayout.setTag(null);
    this.appBarLayout = (AppBarLayout) bindings[2];
    this.indexLimitSeekBar = (AppCompatSeekBar) bindings[12];
    this.indexProgressTextView = (AppCompatTextView) bindings[13];
    this.infoText = (AppCompatTextView) bindings[16];
    this.searchThreadsNumberSeekBar = (AppCompatSeekBar) bindings[14];
    this.searchThreadsNumberTextView = (AppCompatTextView) bindings[15];
    this.testNumberTextInput = (TextInputEditText) bindings[11];
    setRootTag(root);
    // The flag is written and read only inside blocks synchronized on this object. That is why hasPendingBindings()
    // sees it across threads even though the field is not volatile.
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Asks the base class for a binding pass. Until that pass calls executeBindings(),
    // hasPendingBindings() keeps returning true.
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
        // With no expressions to evaluate, resetting the flags is the whole pass.
        mDirtyFlags = 0;
    }
  }

  public static DevOptionsActivityBinding bind(View view, DataBindingComponent bindingComponent) {
    // Note that this implementation does no version check or looks up the layout file. It assumes
    // that view has already been inflated with the version of the layout tht this class binds
    // to.
    if (!"layout/dev_options_activity_0".equals(view.getTag())) {
        // The message includes the tag actually found, which is null if this view was already
        // bound and its tag was cleared.
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new DevOptionsActivityBinding(bindingComponent, view);
  }
}
