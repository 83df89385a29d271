/*
 * Shows one image full screen and lets taps and zoom changes toggle the toolbar and system bars.
 * On a fresh start, onCreate reads the image id, uri, thumbnail size and overlay settings from the
 * launching intent, which the nested Builder fills, and hands them to an ImageDetailFragment. The
 * fragment reports taps and scale changes back through onSingleTap and onScaleChanged. Those
 * methods share the uiVisible and uiTransitioning flags with hideUi, and each toggle finishes only
 * in a runnable posted 100 ms later. The same keys serve as intent extras and as saved-state keys,
 * so the values survive recreation, and the toolbar title follows the media file observed through
 * ImgDetailViewModel.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import android.databinding.DataBindingUtil;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;
import de.seltarel.android.misc_android.util.SystemUiHelper;
import de.seltarel.mobilesearch.databinding.ImgDetailActivityBinding;

/**
 * Activity that displays an image and handles user clicks and their effects.
 */
public class ImageDetailActivity extends AppCompatActivity implements ImageDetailFragment.ImageDetailListener {

    /*
     * ##########################################################################
     * Tag for logging
     */
    public static String TAG = ImageDetailActivity.class.getName();

    /**
     * Expanded to show the toolbar and collapsed to hide it; set in onCreate before any tap can
     * reach hideUi.
     */
    AppBarLayout appBarLayout;

    private String imageId;
    private String imageUri;
    private int thumbnailWidth;
    private int thumbnailHeight;

    /**
     * Overlay settings only forwarded to the fragment and saved with the instance state; this
     * class never draws them.
     */
    private boolean showIndexRegions;
    private boolean showSearchResultsRegions;
    private OverlayOptions searchResultsPolygons;

    /**
     * True while the toolbar counts as shown. uiTransitioning is true from the start of a toggle
     * until its delayed runnable ends, and while it is set further toggles are ignored.
     */
    boolean uiVisible;
    boolean uiTransitioning;


    /*
     * ##########################################################################
     * Override from superclass
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImgDetailActivityBinding imgDetailActivityBinding = DataBindingUtil.setContentView(this, R.layout.img_detail_activity);

        Toolbar toolbar = imgDetailActivityBinding.toolbar;
        appBarLayout = imgDetailActivityBinding.appBarLayout;

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one already added and adding again would stack a second copy.
        if (savedInstanceState == null) {
            SystemUiHelper.hideSystemUi(this);
            // The system bars are hidden but the toolbar stays shown, so uiVisible starts true and
            // the first tap takes the hideUi path.
            uiVisible = true;

            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Intent intent = getIntent();
            if (intent != null) {
                imageId = intent.getStringExtra("ID");
                imageUri = intent.getStringExtra("URI");
                // Integer.MIN_VALUE marks a missing size; Builder writes these only when
                // withThumbnailSize is called.
                thumbnailWidth = intent.getIntExtra("THUMBNAIL_WIDTH", Integer.MIN_VALUE);
                thumbnailHeight = intent.getIntExtra("THUMBNAIL_HEIGHT", Integer.MIN_VALUE);

                showIndexRegions = intent.getBooleanExtra("SHOW_INDEX_REGIONS", false);
                showSearchResultsRegions = intent.getBooleanExtra("SHOW_SEARCH_RESULTS_REGIONS", false);
                // Null when the caller never called withSearchResultsPolygons.
                searchResultsPolygons = intent.getParcelableExtra("SEARCH_RESULTS_POLYGONS");
            }

            // With a null intent, the fields keep their Java defaults (null, 0, false) when passed
            // here.
            ImageDetailFragment imageDetailFragment = ImageDetailFragment.newInstance(imageId, imageUri,
                    thumbnailWidth, thumbnailHeight, searchResultsPolygons, showIndexRegions, showSearchResultsRegions);

            getSupportFragmentManager().beginTransaction()
                    .add(imgDetailActivityBinding.content.getId(), imageDetailFragment, ImageDetailFragment.TAG)
                    .commit();
        } else {
            // Only the uri is needed here for the title observer below; the other fields come back
            // in onRestoreInstanceState, which the framework calls after onStart and so after this
            // method.
            imageUri = savedInstanceState.getString("URI");
        }

        if (imageUri != null) {
            // ViewModelProviders returns the same instance for this activity across configuration
            // changes, so the repository query is not rebuilt per rotation.
            ImgDetailViewModel imgDetailViewModel = ViewModelProviders.of(this).get(ImgDetailViewModel.class);
            // Show the display name of the media file as toolbar title
            imgDetailViewModel.mediaInteractor.repository.observeCollection(imageUri).observe(this, new Observer() {
                @Override
                public void onChanged(Object t) {
                    // The Observer is raw, so the value arrives as Object and is cast; a null
                    // entity leaves the current title unchanged.
                    MediaFileEntity mediaFile = (MediaFileEntity) t;
                    if (mediaFile != null) {
                        toolbar.setTitle(mediaFile.displayName);
                    }
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores every field written by onSaveInstanceState; uiTransitioning is not saved and
        // starts false, so no toggle stays blocked after recreation.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            searchResultsPolygons = savedInstanceState.getParcelable("SEARCH_RESULTS_POLYGONS");
            showIndexRegions = savedInstanceState.getBoolean("SHOW_INDEX_REGIONS");
            showSearchResultsRegions = savedInstanceState.getBoolean("SHOW_SEARCH_RESULTS_REGIONS");

            this.imageId = savedInstanceState.getString("ID");
            this.imageUri = savedInstanceState.getString("URI");
            this.thumbnailWidth = savedInstanceState.getInt("THUMBNAIL_WIDTH");
            this.thumbnailHeight = savedInstanceState.getInt("THUMBNAIL_HEIGHT");

            this.uiVisible =  savedInstanceState.getBoolean("UI_VISIBLE");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Items of this menu other than home are resolved by IntentFactory.handleMenuItem in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_help_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // IntentFactory returns true when it consumed the item; otherwise the superclass decides.
        if (IntentFactory.handleMenuItem(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must stay identical to those read in onRestoreInstanceState and onCreate, or
        // restored values silently fall back to defaults.
        savedInstanceState.putParcelable("SEARCH_RESULTS_POLYGONS", searchResultsPolygons);
        savedInstanceState.putBoolean("SHOW_INDEX_REGIONS", showIndexRegions);
        savedInstanceState.putBoolean("SHOW_SEARCH_RESULTS_REGIONS", showSearchResultsRegions);

        savedInstanceState.putString("ID", this.imageId);
        savedInstanceState.putString("URI", this.imageUri);
        savedInstanceState.putInt("THUMBNAIL_WIDTH", this.thumbnailWidth);
        savedInstanceState.putInt("THUMBNAIL_HEIGHT", this.thumbnailHeight);

        savedInstanceState.putBoolean("UI_VISIBLE", this.uiVisible);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onSingleTap() {
        // Visible UI is hidden at once through hideUi; otherwise the bars are shown, unless a
        // toggle is already running.
        if (uiVisible) {
            hideUi();
        } else {

            new StringBuilder().append("showErrors uiVisible: ").append(uiVisible);

            // A tap during the 100 ms window of an earlier toggle falls through without effect.
            if (!uiVisible && !uiTransitioning) {
                uiTransitioning = true;
                // Show the system bar
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                // The app bar expands and the flags are updated only after 100 ms, so uiVisible
                // becomes true late and taps in between are ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appBarLayout.setExpanded(true, true);

                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            getResources().getDimensionPixelSize(resourceId);
                        }
                        uiVisible = true;
                        uiTransitioning = false;
                    }
                }, 100);
            }
        }
    }

    @Override
    public final void onScaleChanged(float oldScale, float newScale) {
        // Any real zoom change hides the UI; a call with equal scales, for example 1.0 to 1.0,
        // leaves it as it is.
        if (Float.compare(oldScale, newScale) != 0) {
            hideUi();
        }
    }

    /*
     * ##########################################################################
     * Private helper methods
     */

    private void hideUi() {

        new StringBuilder().append("hide uiVisible: ").append(uiVisible);

        // Hides only visible, settled UI: the app bar collapses on its own message queue, and 100
        // ms later the system bars are hidden and the flags reset.
        if (uiVisible && !uiTransitioning) {
            uiTransitioning = true;
            appBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false, true);
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUiHelper.hideSystemUi(ImageDetailActivity.this);
                    ImageDetailActivity.this.uiVisible = false;
                    ImageDetailActivity.this.uiTransitioning = false;
                }
            }, 100);
        }
    }

    /*
     * ##########################################################################
     * Inner helper classes
     */

    /**
     * Builder for {@link ImageDetailActivity}
     */
    public final static class Builder {
        /**
         * Extras collect every option until build; the activity supplies the Context for the
         * explicit intent.
         */
        private Bundle extras;
        private Activity activity;

        /**
         * Every built intent carries the uri. Builder has no setter for the ID extra, so intents
         * it builds leave imageId null.
         */
        private Builder(Activity activity, String imageUri) {
            this.extras = new Bundle();

            extras.putString("URI", imageUri);
            this.activity = activity;
        }

        public static Builder create(Activity activity, String imageUri) {
            return new Builder(activity, imageUri);
        }

        public final Builder withSearchResultsPolygons(OverlayOptions searchResultPolygons) {
            extras.putParcelable("SEARCH_RESULTS_POLYGONS", searchResultPolygons);
            return this;
        }

        /**
         * Can only switch search-result regions on; leaving it uncalled gives the activity's
         * default false.
         */
        public final Builder withSearchResultsRegions() {
            extras.putBoolean("SHOW_SEARCH_RESULTS_REGIONS", true);
            return this;
        }

        public final Builder withIndexRegions(boolean showRegions) {
            extras.putBoolean("SHOW_INDEX_REGIONS", showRegions);
            return this;
        }


        /**
         * Without this call the activity receives Integer.MIN_VALUE for both dimensions.
         */
        public final Builder withThumbnailSize(int width, int height) {
            extras.putInt("THUMBNAIL_WIDTH", width);
            extras.putInt("THUMBNAIL_HEIGHT", height);
            return this;
        }

        /**
         * Returns an explicit intent for ImageDetailActivity; starting it is left to the caller.
         */
        public final Intent build() {
            Intent intent = new Intent(activity, ImageDetailActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
