/*
 * Shows a single image in a zoomable PhotoView, with optional overlay regions, and lets the user
 * share it. The static factory packs the file id, uri, thumbnail size, search-result overlays and
 * the two region flags into the argument bundle, and onCreate copies them into fields, with saved
 * state taking precedence. onCreateView postpones the enter transition, and onActivityCreated then
 * either loads the image at once or first waits for index overlays from the view model. loadImage
 * chains a small thumbnail request in front of the full-size request, and the thumbnail's arrival
 * starts the postponed transition. Taps and double-tap zooms are relayed to the host, which must
 * implement ImageDetailListener.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import com.bumptech.glide.request.target.Target;
import android.arch.lifecycle.Transformations;
import android.databinding.DataBindingUtil;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import de.seltarel.android.apps.argussearch.GlideRequestBuilder;
import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.widgets.ImageRequestOptions;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayTransformation;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.misc_android.util.ImageDimensions;
import de.seltarel.android.misc_android.util.ImageSharer;
import de.seltarel.android.misc_android.util.MenuTinter;
import de.seltarel.mobilesearch.databinding.ImgDetailFragmentBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the image. Allows zooming as well as saving and sharing the image.
 */
public class ImageDetailFragment extends Fragment {


    /**
     * Used as the log tag in loadImage.
     */
    public static String TAG = ImageDetailFragment.class.getName();

    /**
     * Set in onAttach and cleared in onDetach, so the tap callbacks depend on the fragment being
     * attached.
     */
    ImageDetailListener mListener;

    /**
     * Stored as a string and used both as the Glide model and, after Uri.parse, as the share
     * target for the plain image.
     */
    String uri;
    private String fileId;
    /**
     * Search-result regions come from the caller, while the index regions are only filled in later
     * by the view-model observer in onActivityCreated.
     */
    private OverlayOptions searchResultsOverlayOptions;
    private OverlayOptions indexOverlayOptions;

    /**
     * When true, loading of the image waits for the view model to deliver index overlays.
     */
    private boolean showIndexRegions;
    private boolean showSearchResultsRegions;

    /**
     * The thumbnail size is used only as the override size of the thumbnail request.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;

    /**
     * Obtained in onActivityCreated, so it is null before that point, including in menu callbacks
     * that fire earlier.
     */
    ImgDetailViewModel viewModel;

    PhotoView photoView;

    /**
     * Answers the yes/no dialog shown from the share action when search-result overlays exist.
     */
    private DialogInterface.OnClickListener shareChoiceListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // The "no" button shares the original file by its uri, without overlays.
                    shareImage(Uri.parse(uri));
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The "yes" button takes the bitmap currently shown in the PhotoView, which
                    // already includes any overlay transformations applied in loadImage.
                    Bitmap selectedImage = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                    String filePrefix = getString(R.string.shared_mobs_image_name);

                    // The bitmap, the application context and the three strings are handed to the
                    // view model, and this fragment reacts to the result only through the
                    // getSaveData observer.
                    viewModel.saveAndShare(getActivity().getApplicationContext(), selectedImage,
                            "de.seltarel.android.apps.argussearch.production.fileProviderAuthority",
                            "shared_images", filePrefix);

                    break;
            }
        }
    };

    /**
     * Every key written here is read back in onCreate(Bundle) and written again in onSaveInstanceState(Bundle). Renaming a
     * key means changing all three places.
     */
    public static ImageDetailFragment newInstance(String fileId, String uri, int thumbnailWidth, int thumbnailHeight, OverlayOptions searchResultsOverlayOptions, boolean showIndexRegions, boolean showSearchResultsRegions) {
        // The first four values go into the bundle before setArguments, and the remaining three
        // are added to the same bundle through getArguments.
        ImageDetailFragment imgDetailFragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARGUS_FILE_ID", fileId);
        args.putString("URI", uri);
        args.putInt("THUMBNAIL_WIDTH", thumbnailWidth);
        args.putInt("THUMBNAIL_HEIGHT", thumbnailHeight);
        imgDetailFragment.setArguments(args);
        imgDetailFragment.getArguments().putParcelable("SEARCH_RESULTS_REGIONS", searchResultsOverlayOptions);
        imgDetailFragment.getArguments().putBoolean("SHOW_INDEX_REGIONS", showIndexRegions);
        imgDetailFragment.getArguments().putBoolean("SHOW_SEARCH_RESULTS_REGIONS", showSearchResultsRegions);
        return imgDetailFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement ImageDetailListener. Any other context fails fast here,
        // instead of failing later with a null listener on the first tap.
        if (context instanceof ImageDetailListener) {
            mListener = (ImageDetailListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImgDetailListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Values from the arguments are read first, and saved state then overrides them when present. The
        // thumbnail size is not read from saved state, so it always comes from the arguments.
        if (getArguments() != null) {
            fileId = getArguments().getString("ARGUS_FILE_ID");
            uri = getArguments().getString("URI");
            thumbnailWidth = getArguments().getInt("THUMBNAIL_WIDTH");
            thumbnailHeight = getArguments().getInt("THUMBNAIL_HEIGHT");
            showIndexRegions = getArguments().getBoolean("SHOW_INDEX_REGIONS");
            showSearchResultsRegions = getArguments().getBoolean("SHOW_SEARCH_RESULTS_REGIONS");
            searchResultsOverlayOptions = getArguments().getParcelable("SEARCH_RESULTS_REGIONS");
        }

        if (savedInstanceState != null) {
            fileId = savedInstanceState.getString("ARGUS_FILE_ID");
            uri = savedInstanceState.getString("URI");
            searchResultsOverlayOptions = savedInstanceState.getParcelable("SEARCH_RESULTS_REGIONS");
            showIndexRegions = savedInstanceState.getBoolean("SHOW_INDEX_REGIONS");
            showSearchResultsRegions = savedInstanceState.getBoolean("SHOW_SEARCH_RESULTS_REGIONS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ImgDetailFragmentBinding fragmentBinding = DataBindingUtil.inflate(inflater,
                R.layout.img_detail_fragment, container, false);

        photoView = fragmentBinding.photoView;
        // Holds back the shared-element transition until the thumbnail listener in loadImage calls
        // startPostponedEnterTransition. The transition name set next must match the one used by
        // the calling screen.
        postponeEnterTransition();
        photoView.setTransitionName(getString(R.string.img_detail_transition));

        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange() {
                float scale = photoView.getScale();
                float minimumScale = photoView.getMinimumScale();
                float maximumScale = photoView.getMaximumScale();
            }
        });
        // Single taps go to the host, and double taps toggle between the minimum and maximum zoom
        // around the tapped point.
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Returns false, so the single tap is reported to the host but not marked as
                // consumed here.
                ImageDetailFragment.this.mListener.onSingleTap();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                try {
                    // The scale is read before it is changed, so the listener below receives the
                    // scale the user zoomed away from.
                    float scale = photoView.getScale();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();

                    // For example, with minimum 1.0, maximum 3.0 and current 1.5, the view zooms
                    // out to 1.0. Only at exactly 1.0 does it zoom in to 3.0.
                    if (scale > photoView.getMinimumScale()) {
                        photoView.setScale(photoView.getMinimumScale(), x, y, true);
                    } else {
                        photoView.setScale(photoView.getMaximumScale(), x, y, true);
                    }
                    // If setScale throws ArrayIndexOutOfBoundsException, this report to the host
                    // is skipped along with the zoom.
                    ImageDetailFragment.this.mListener.onScaleChanged(scale, photoView.getMaximumScale());
                } catch (ArrayIndexOutOfBoundsException e) {
                    // ignored, the tap is still consumed
                }

                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        return fragmentBinding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so it and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(ImgDetailViewModel.class);
        // The same LiveData is reused across view recreation, so old observers for this owner are
        // removed first, leaving a single observer that reacts to each save state.
        viewModel.getSaveData().removeObservers(this);
        viewModel.getSaveData().observe(this, new Observer<ImgDetailViewModel.SaveResponse>() {
            @Override
            public void onChanged(ImgDetailViewModel.SaveResponse saveResponse) {
                switch (saveResponse.status) {
                    // PREPARE shows the progress dialog.
                    case PREPARE:
                        FragmentManager fragmentManager = ImageDetailFragment.this.getChildFragmentManager();
                        // The tag lookup stops a second dialog from being added when PREPARE is
                        // delivered again, for example to a new observer after rotation while the
                        // dialog restored by the child fragment manager is still showing.
                        if (fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) == null) {
                            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(
                                    ImageDetailFragment.this.getString(R.string.dialog_title_creating_shareable_image),
                                    ImageDetailFragment.this.getString(R.string.dialog_description_creating_shareable_image));
                            progressDialogFragment.show(fragmentManager, ProgressDialogFragment.TAG);
                            // the dialog must not be cancelable while the image is prepared
                            progressDialogFragment.setCancelable(false);
                        }
                        break;
                    // FINISHED dismisses the dialog and opens a share chooser for the uri produced
                    // by the view model.
                    case FINISHED:
                        ImageDetailFragment.this.dismissProgressDialog();
                        Uri uri = saveResponse.uri;
                        Intent shareIntent = ImageSharer.createShareIntent(getActivity(), uri);
                        // Required so that the app we share to has permission to access our app
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String chooserTitle = getString(R.string.share_img_chooser_title);
                        Intent chooser = ImageSharer.createChooser(shareIntent, chooserTitle);
                        startActivityForResult(chooser, 0);
                        // LiveData replays its last value to new observers. Resetting to idle
                        // keeps a later re-observation from opening the chooser a second time.
                        viewModel.getSaveData().setValue(ImgDetailViewModel.SaveResponse.idle());
                        break;
                    // ERROR only dismisses the dialog and shows a toast. The ERROR value is not
                    // reset here.
                    case ERROR:
                        ImageDetailFragment.this.dismissProgressDialog();
                        Toast.makeText(getContext(), "showBitmapSaveError", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

            }
        });

        if (this.showIndexRegions) {
            // Requests index data for this uri. The image is loaded only after the observer below
            // receives overlay options.
            this.viewModel.loadData(this.uri);

            this.viewModel.getIndexOverlayOptions().removeObservers(this);
            // Each emission replaces the index overlays and reloads the image, so the image is
            // drawn again with every update.
            this.viewModel.getIndexOverlayOptions().observe(this, new Observer<OverlayOptions>() {
                @Override
                public void onChanged(OverlayOptions indexOverlayOptions) {
                    ImageDetailFragment.this.indexOverlayOptions = indexOverlayOptions;
                    ImageDetailFragment.this.loadImage();
                }
            });
        } else {
            // Without index regions, the image is loaded at once, with only the search-result
            // overlays if there are any.
            this.loadImage();
        }
    }

    @Override
    public void onDetach() {
        // Dropping the host reference keeps the detached activity from being held or called by tap
        // callbacks.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_image_detail, menu);
        Context context = getContext();
        if (context != null) {
            MenuTinter.tint(context, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Without a file id, the image-details item is hidden. The details action itself does
        // nothing in onOptionsItemSelected.
        if (this.fileId == null) {
            menu.findItem(R.id.menu_item_image_details).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.action_share:

                // When there are no search-result overlays, the original uri is shared directly.
                // Otherwise the user chooses through shareChoiceListener between the plain file
                // and the annotated bitmap.
                if (this.searchResultsOverlayOptions == null || this.searchResultsOverlayOptions.getOverlays().isEmpty()) {
                    this.shareImage(Uri.parse(this.uri));
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.share_img_overlay_question_title)
                            .setPositiveButton(R.string.yes, this.shareChoiceListener)
                            .setNegativeButton(R.string.no, this.shareChoiceListener)
                            .show();
                }
            // The share case has no break and continues into this case, which simply breaks, so
            // both actions return true.
            case R.id.menu_item_image_details:
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    private void loadImage() {
        GlideRequestBuilder<Drawable> thumbnailRequest;

        // The thumbnail is decoded no larger than the caller's thumbnail size. AT_MOST keeps it
        // within those bounds.
        RequestOptions options = ImageRequestOptions.placeholderOptions()
                .override(this.thumbnailWidth, this.thumbnailHeight)
                .downsample(DownsampleStrategy.AT_MOST);

        // The full-size request skips the disk cache entirely.
        RequestOptions optionsOriginals = ImageRequestOptions.placeholderOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        List<Transformation> transforms = new ArrayList<Transformation>();

        // Starts as an empty array, so that if reading the dimensions fails, the length checks
        // below skip every overlay and the image loads without them.
        int[] imgSize = new int[0];
        try {
            imgSize = ImageDimensions.getImageSize(this.photoView.getContext(), this.uri);
        } catch (IOException exception) {
            Logger2.logError(TAG, exception.getMessage(), exception);
        }

        // The index overlays are added first and the search-result overlays after them, each
        // scaled against the real image width and height taken from imgSize.
        if (imgSize.length > 1 && this.indexOverlayOptions != null && !this.indexOverlayOptions.getOverlays().isEmpty()) {
            Transformation overlayTransformation = new OverlayTransformation(this.uri, imgSize[0], imgSize[1], indexOverlayOptions);
            transforms.add(overlayTransformation);
        }

        if (imgSize.length > 1 && this.searchResultsOverlayOptions != null && !this.searchResultsOverlayOptions.getOverlays().isEmpty()) {
            Transformation overlayTransformation = new OverlayTransformation(this.uri, imgSize[0], imgSize[1], searchResultsOverlayOptions);
            transforms.add(overlayTransformation);
        }

        // The same transformations go onto both requests, so the thumbnail and the full image show
        // identical overlays. With none, both requests keep their default transforms.
        if (!transforms.isEmpty()) {
            options = options.transforms(transforms.toArray(new Transformation[transforms.size()]));
            optionsOriginals = optionsOriginals.transforms(transforms.toArray(new Transformation[transforms.size()]));
        }

        // THUMB
        thumbnailRequest = ((GlideRequestManager) Glide.with(this))
                .fromString(this.uri)
                .applyOptions(options)
                .listen(new RequestListener() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false leaves failure handling, such as showing an error
                        // placeholder, to Glide.
                        Logger2.logError(TAG, "could not load uri=" + uri, e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Pairs with postponeEnterTransition in onCreateView. The transition
                        // starts when the thumbnail is ready, without waiting for the full image.
                        ImageDetailFragment.this.startPostponedEnterTransition();

                        return false;
                    }


                });

        // FULL
        ((GlideRequestManager) Glide.with(this))
                .fromString(this.uri)
                .thumbnail(thumbnailRequest)
                .applyOptions(optionsOriginals)
                .listen(new RequestListener() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        Logger2.logError(TAG, "could not load uri=" + uri, e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Captures the current zoom and pan before Glide swaps in the full image.
                        // Returning false lets Glide set the drawable after this listener runs.
                        final Matrix imageMatrix = new Matrix();
                        ImageDetailFragment.this.photoView.getSuppMatrix(imageMatrix);

                        // Posting defers the restore until after Glide has placed the new drawable
                        // in the view.
                        ImageDetailFragment.this.photoView.post(new Runnable() {
                            @Override
                            public void run() {
                                // update() recomputes the base matrix for the new drawable size.
                                // Setting the captured supplementary matrix afterwards keeps the
                                // zoom the user applied to the thumbnail.
                                ImageDetailFragment.this.photoView.getAttacher().update();
                                // restore the zoom state that was active before the full image arrived
                                PhotoViewAttacher attacher = ImageDetailFragment.this.photoView.getAttacher();
                                if (imageMatrix == null) {
                                    throw new IllegalArgumentException("Matrix cannot be null");
                                }
                                // The saved matrix is only applied while a drawable is present.
                                if (ImageDetailFragment.this.photoView.getDrawable() != null) {
                                    attacher.setSuppMatrix(imageMatrix);
                                }
                            }
                        });
                        return false;
                    }
                })
                .into(this.photoView)

        ;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate. THUMBNAIL_WIDTH and THUMBNAIL_HEIGHT are written
        // here, but onCreate takes the thumbnail size from the arguments.
        outState.putString("ARGUS_FILE_ID", this.fileId);
        outState.putString("URI", this.uri);
        outState.putInt("THUMBNAIL_WIDTH", this.thumbnailWidth);
        outState.putInt("THUMBNAIL_HEIGHT", this.thumbnailHeight);
        outState.putParcelable("SEARCH_RESULTS_REGIONS", this.searchResultsOverlayOptions);
        outState.putBoolean("SHOW_INDEX_REGIONS", this.showIndexRegions);
        super.onSaveInstanceState(outState);
    }


    /**
     * Shares the given uri directly through a chooser, with no progress dialog and no view-model
     * involvement.
     */
    private void shareImage(Uri uri) {
        Intent chooserIntent = ImageSharer.createShareChooser(getActivity(), uri, getString(R.string.share_img_chooser_title));
        startActivity(chooserIntent);
    }

    /**
     * Looks up the progress dialog by the tag it was shown with in the PREPARE branch, so it also
     * finds a dialog restored after recreation.
     */
    void dismissProgressDialog() {
        Fragment dialogFragment = getChildFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.TAG);

        // The lookup can return null when no dialog is showing, as with an ERROR that was not
        // preceded by PREPARE in this fragment's lifetime.
        if (dialogFragment != null) {
            ((ProgressDialogFragment) dialogFragment).dismiss();
        }
    }

    /**
     * Listener to relay the event of an interaction registered within this fragment.
     * This will allow the communication channel between fragment and host
     * to be abstracted.
     */
    public interface ImageDetailListener {
        /**
         * Called for each confirmed single tap on the image.
         */
        void onSingleTap();

        /**
         * Receives the scale from before the double-tap change, together with the view's maximum
         * scale.
         */
        void onScaleChanged(float scale, float maximumScale);
    }


}
