/*
 * Shows one image's thumbnail, a toolbar titled with its display name, and a list of info rows:
 * process status, resolved result URI, source URI and date taken. onCreateView binds the views and
 * gets the ViewModel. onActivityCreated starts a Glide thumbnail load and posts the image id to
 * the ViewModel. When the combined LiveData delivers the MediaFileItem and its result URI, the
 * fragment rebuilds the adapter rows, refreshes the menu and loads a larger image that uses the
 * thumbnail request as its preview. Menu actions are shown according to the stored item's process
 * status, and both call the ViewModel's fetchInfo.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo;

import com.bumptech.glide.request.target.Target;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

import de.seltarel.android.apps.argussearch.GlideRequestBuilder;
import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.imageviewer.detailview.ImageDetailActivity;
import de.seltarel.android.apps.argussearch.ui.index.dialog.DeleteAnalyseDataDialog;
import de.seltarel.android.apps.argussearch.ui.widgets.ImageRequestOptions;
import de.seltarel.android.apps.argussearch.utils.toUtils.LiveDataCombiner;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.misc_android.util.MenuTinter;
import de.seltarel.mobilesearch.databinding.FragmentImageInfoBinding;

import java.util.ArrayList;
import java.util.List;

public class ImageInfoFragment extends Fragment {
    public static final String TAG = ImageInfoFragment.class.getName();
    /**
     * Set by the LiveData observer and read by the click listeners and onPrepareOptionsMenu; it
     * stays null until the first item arrives, and all of those readers check for that.
     */
    MediaFileItem image;
    AppCompatImageView thumbView;
    private String imageId;
    private String imageUri;
    private int thumbWidth;
    private int thumbHeight;
    private ImageInfoViewModel viewModel;
    private Toolbar toolbar;
    /**
     * Shared by the thumbnail and the larger request, so each ready resource replaces the click
     * listeners and the detail view gets that drawable's intrinsic size. Returning false lets
     * Glide set the drawable on the target itself.
     */
    private final RequestListener<Drawable> thumbListener = new RequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(final Drawable resource, final Object model,
                                       final Target<Drawable> target, final DataSource dataSource,
                                       final boolean isFirstResource) {
            new StringBuilder("THUMB dataSource=").append(dataSource).append(" width=")
                    .append(resource.getIntrinsicWidth())
                    .append(" height=").append(resource.getIntrinsicHeight())
                    .append(" isFirstResource=").append(isFirstResource);
            // A tap opens ImageDetailActivity for the item's media URI with the loaded drawable's
            // size as thumbnail size, and does nothing until image is delivered.
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (image != null && getActivity() != null) {
                        Intent intent = ImageDetailActivity.Builder.create(getActivity(), image.mediaFile.uri)
                                .withThumbnailSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight())
                                .build();

                        (ImageInfoFragment.this).startActivityForResult(intent, 1);
                    }
                }
            });
            // A long press does the same but also passes MainApp.verboseLogging to
            // withIndexRegions; returning false when the item or activity is missing leaves the
            // press unconsumed.
            thumbView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    if (image != null && getActivity() != null) {
                        Intent intent = ImageDetailActivity.Builder.create(getActivity(), image.mediaFile.uri)
                                .withThumbnailSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight())
                                .withIndexRegions(MainApp.verboseLogging)
                                .build();

                        (ImageInfoFragment.this).startActivityForResult(intent, 1);

                        return true;
                    }

                    return false;
                }
            });
            return false;
        }

        @Override
        public boolean onLoadFailed(final GlideException e, final Object model,
                                    final Target<Drawable> target, final boolean isFirstResource) {
            Logger2.logError(TAG, "could not load image", e);
            // Returning false leaves Glide's own failure handling on the target in place.
            return false;
        }
    };
    private ImageInfoAdapter infoAdapter;

    /**
     * The argument keys must match those read in onCreate.
     */
    public static ImageInfoFragment newInstance(final String imageId, final String uri,
                                                final int width, final int height) {
        Bundle args = new Bundle();
        args.putString("IMAGE_ID", imageId);
        args.putString("URI", uri);
        args.putInt("THUMB_WIDTH", width);
        args.putInt("THUMB_HEIGHT", height);
        ImageInfoFragment fragment = new ImageInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageId = getArguments().getString("IMAGE_ID");
            imageUri = getArguments().getString("URI");
            thumbWidth = getArguments().getInt("THUMB_WIDTH");
            thumbHeight = getArguments().getInt("THUMB_HEIGHT");
        }

        // On recreation the saved state overrides the arguments.
        if (savedInstanceState != null) {
            imageId = savedInstanceState.getString("IMAGE_ID");
            imageUri = savedInstanceState.getString("URI");
            thumbWidth = savedInstanceState.getInt("THUMB_WIDTH");
            thumbHeight = savedInstanceState.getInt("THUMB_HEIGHT");
        }


        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu of this fragment are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        FragmentImageInfoBinding viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_image_info, container, false);
        viewModel = ViewModelProviders.of(this).get(ImageInfoViewModel.class);

        thumbView = viewBinding.imageView;
        toolbar = viewBinding.toolbar;

        RecyclerView infoListView = viewBinding.recyclerView;
        infoListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        infoListView.setHasFixedSize(true);
        infoAdapter = new ImageInfoAdapter();
        infoAdapter.setHasStableIds(true);
        infoListView.setAdapter(infoAdapter);

        return viewBinding.getRoot();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host activity to be an AppCompatActivity; the toolbar becomes its
        // action bar with an empty title until the item's name arrives.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            toolbar.setTitle("");
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar();
            }

            // The thumbnail is decoded at no more than thumbWidth by thumbHeight (AT_MOST
            // downsampling). The builder is kept so it can be cloned later as the preview of the
            // larger request.
            GlideRequestBuilder thumbRequest = ((GlideRequestManager) Glide.with(activity))
                    .fromString(imageUri)
                    .applyOptions(ImageRequestOptions.placeholderOptions()
                            .override(thumbWidth, thumbHeight)
                            .downsample(DownsampleStrategy.AT_MOST))
                    .listen(thumbListener);
            thumbRequest.into(thumbView);

            // postValue hands the id over asynchronously, and the ViewModel's switchMap then
            // starts the query for it.
            viewModel.imageIdTrigger.postValue(imageId);
            // Each combined value is a Pair of the MediaFileItem and the result URI string, and
            // either may be null.
            LiveDataCombiner.combine(viewModel.imageLiveData, viewModel.resultUri)
                    .observe(this, value -> {
                        Pair mediaFileItemProcessStatusPair = (Pair) value;
                        if (mediaFileItemProcessStatusPair != null) {
                            MediaFileItem mediaFileItem = (MediaFileItem) mediaFileItemProcessStatusPair.first;
                            String resultUri = (String) mediaFileItemProcessStatusPair.second;
                            if (mediaFileItem != null) {
                                image = mediaFileItem;
                                toolbar.setTitle(mediaFileItem.mediaFile.displayName);
                                // Invalidating the menu reruns onPrepareOptionsMenu, so the retry
                                // and delete items follow the new status.
                                activity.supportInvalidateOptionsMenu();

                                List<ImageInfoItem> items = new ArrayList<>();
                                String status;
                                // Codes 1 to 5 map to status strings, and 0 or any other code maps
                                // to unknown. The same codes drive onPrepareOptionsMenu: 3 and 4
                                // show retry, and 2 shows delete.
                                switch (mediaFileItem.getProcessStatus()) {
                                    case 1:
                                        status = getString(R.string.process_status_indexing);
                                        break;
                                    case 2:
                                        status = getString(R.string.process_status_indexed);
                                        break;
                                    case 3:
                                        status = getString(R.string.process_status_error);
                                        break;
                                    case 4:
                                        status = getString(R.string.process_status_io_error);
                                        break;
                                    case 5:
                                        status = getString(R.string.process_status_unsupported);
                                        break;
                                    case 0:
                                    default:
                                        status = getString(R.string.process_status_unknown);
                                        break;
                                }
                                items.add(new ImageInfoItem(R.drawable.ic_menu_analyse, status));
                                // The result URI row is added only once the ViewModel has posted
                                // one, so the list holds three or four rows.
                                if (resultUri != null) {
                                    items.add(new ImageInfoItem(R.drawable.ic_image_24dp, resultUri));
                                }
                                items.add(new ImageInfoItem(R.drawable.ic_link_24dp, mediaFileItem.mediaFile.uri));
                                // The same dateTaken value is formatted three ways; the row uses
                                // the two-string constructor, giving a calendar icon, the date as
                                // title and "weekday time" as subtitle.
                                String dateToStr = DateUtils.formatDateTime(getContext(),
                                        mediaFileItem.mediaFile.dateTaken, DateUtils.FORMAT_SHOW_YEAR);
                                String timeToStr = DateUtils.formatDateTime(getContext(),
                                        mediaFileItem.mediaFile.dateTaken, DateUtils.FORMAT_SHOW_TIME);
                                String weekdayStr = DateUtils.formatDateTime(getContext(),
                                        mediaFileItem.mediaFile.dateTaken, DateUtils.FORMAT_SHOW_WEEKDAY);
                                items.add(new ImageInfoItem(dateToStr, weekdayStr + " " + timeToStr));

                                // The whole list is replaced and the adapter is told to rebind
                                // everything.
                                infoAdapter.items = items;
                                infoAdapter.notifyDataSetChanged();

                                // Load an image with higher resolution:
                                // scale the thumb size by how much smaller it is
                                // than the view, limited by the canvas size
                                Canvas canvas = new Canvas();
                                // Integer division truncates, e.g. a 1080x800 view with a 270x200
                                // thumb gives qualityW 4 and qualityH 4, so the request below asks
                                // for 1080x800; a 1000-wide view gives qualityW 3, and the larger
                                // of the two factors wins.
                                int minWidth = Math.min(thumbView.getWidth(), canvas.getMaximumBitmapWidth());
                                int minWidthThumb = Math.min(thumbWidth, canvas.getMaximumBitmapHeight());
                                int qualityW = minWidth / minWidthThumb;
                                int qualityH = thumbView.getHeight() / thumbHeight;
                                int quality = Math.max(qualityW, qualityH);

                                // This request replaces the thumbnail load in the same view and
                                // shows a clone of the thumbnail request while it loads.
                                // DiskCacheStrategy.ALL caches both the source data and the
                                // resized result.
                                GlideRequestBuilder imageRequester = ((GlideRequestManager) Glide.with(activity))
                                        .fromString(mediaFileItem.mediaFile.uri)
                                        .thumbnail((GlideRequestBuilder) thumbRequest.clone())
                                        .applyOptions(ImageRequestOptions.placeholderOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .override(thumbWidth * quality, quality * thumbHeight))
                                        .listen(thumbListener);
                                imageRequester.into(thumbView);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_image_info, menu);

        Context context = getContext();
        if (context != null) {
            MenuTinter.tint(context, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Retry is visible only for status 3 or 4, and it is hidden while no item has arrived.
        MenuItem retryItem = menu.findItem(R.id.menu_item_retry_indexing);
        if (retryItem != null) {
            if (image != null) {
                retryItem.setVisible(
                        image.getProcessStatus() == 3
                                || image.getProcessStatus() == 4);
            } else {
                retryItem.setVisible(false);
            }
        }
        // Delete is visible only for status 2.
        MenuItem deleteItem = menu.findItem(R.id.menu_item_delete_index_data);
        if (deleteItem != null) {
            if (image != null) {
                deleteItem.setVisible(image.getProcessStatus() == 2);
            } else {
                deleteItem.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_retry_indexing:
                viewModel.fetchInfo(imageId);
                return true;
            case R.id.menu_item_delete_index_data:
                // Here fetchInfo is called from the dialog's click listener, so it runs only when
                // the dialog invokes that listener.
                DeleteAnalyseDataDialog.show2(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        viewModel.fetchInfo(imageId);
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These keys must match the ones read in onCreate(Bundle).
        outState.putString("IMAGE_ID", imageId);
        outState.putString("URI", imageUri);
        outState.putInt("THUMB_WIDTH", thumbWidth);
        outState.putInt("THUMB_HEIGHT", thumbHeight);
        super.onSaveInstanceState(outState);
    }
}
