package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.ui.widgets.ImageRequestOptions;
import de.seltarel.android.logging.Logger2;
import de.seltarel.mobilesearch.databinding.ItemImageBinding;

/**
 * Implements a view holder for {@link android.support.v7.widget.RecyclerView} to show the images of a device folder.
 */
public class DeviceFolderViewHolder extends RecyclerView.ViewHolder {

    /** Implemented by adapters and callback listeners. */
    public interface FolderClickListener {
        /**
         * Triggered when an item is tapped.
         *
         * @param width width of the image, might not be set yet.
         * @param height height of the image, might not be set yet.
         * @param item tapped item.
         */
        void onItemClick(int width, int height, MediaFileItem item);

        /**
         * Triggered when an item is long tapped.
         *
         * @param width width of the image, might not be set yet.
         * @param height height of the image, might not be set yet.
         * @param item tapped item.
         */
        void onItemLongClick(int width, int height, MediaFileItem item);
    }

    public final AppCompatImageView thumbnail;
    /**
     * Size of the image that most recently finished loading into this holder.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Whether the size of an image is known and set.
     */
    public boolean sizeKnown;

    /**
     * Set the currently selected image.
     */
    public MediaFileItem selectedItem;

    /**
     * Listener of image size loading after load.
     */
    public final RequestListener<Drawable> imageListener;

    /** Object for Loading images. */
    public final RequestOptions options;
    public final ItemImageBinding binding;
    public final RequestManager requestManager;

    /**
     * Constructor.
     *
     * @param itemBinding
     *         Contains an {@link AppCompatImageView} to load images.
     * @param listener
     *         touch listener for this item.
     * @param requestHandler
     *         Handles loading glide requests for images.
     */
    public DeviceFolderViewHolder(final ItemImageBinding itemBinding, final FolderClickListener listener, final GlideRequestManager requestHandler) {
        super(itemBinding.getRoot());
        thumbnail = itemBinding.imageView;
        requestManager = requestHandler;
        binding = itemBinding;
        // Taps are ignored until selectedItem is set. Before any image has loaded, the size passed
        // on is still the default of zero.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectedItem != null) {
                    listener.onItemClick(imageWidth, imageHeight, selectedItem);
                }
            }
        });

        thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Unlike a tap, a long tap also waits until this holder's image has reported its size.
                if (selectedItem != null && sizeKnown) {
                    listener.onItemLongClick(imageWidth, imageHeight, selectedItem);
                }
                // always consume long clicks so that onClick is not triggered as well
                return true;
            }
        });
        options = ImageRequestOptions.errorOptions().downsample(DownsampleStrategy.AT_MOST);

        imageListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(final GlideException e, final Object model,
                                        final Target<Drawable> target, final boolean isFirstResource) {
                Logger2.logError(DeviceFolderViewHolder.class.getName(), "could not load image", e);
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable resource, final Object model,
                                           final Target<Drawable> target, final DataSource dataSource,
                                           final boolean isFirstResource) {
                final Drawable drawable = resource;
                // Drawables without an intrinsic size report -1 here, and that value is passed on
                // to the click listeners as is.
                imageWidth = drawable.getIntrinsicWidth();
                imageHeight = drawable.getIntrinsicHeight();
                sizeKnown = true;
                return false;
            }
        };
    }
}
