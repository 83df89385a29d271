package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.files.UriLoader;
import de.seltarel.android.apps.argussearch.domain.interactor.files.uri.UriResult;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.widgets.ImageRequestOptions;
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.android.apps.argussearch.ui.index.IndexAdapter;
import de.seltarel.android.logging.Logger2;
import de.seltarel.mobilesearch.databinding.ItemDevicefolderBinding;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the views of one device folder item with its thumbnail and index switch.
 */
public class FolderImageViewHolder extends RecyclerView.ViewHolder {
    /** Logging tag. */
    private static final String TAG = FolderImageViewHolder.class.getSimpleName();
    /** Loads and contains folder data. */
    public final ItemDevicefolderBinding binding;
    /** Loads the image uri of a folder. */
    private final UriLoader folderInteractor;
    /** Handles index status. */
    private final IndexStatusInteractor countInteractor;
    /** Listener for switch changes. */
    private final CompoundButton.OnCheckedChangeListener switchListener;
    /** Data to be displayed. */
    public MediaFileItem item;
    /** Options for loading images to this view. */
    private final RequestOptions options;
    /** Loads the image for the view. */
    private final RequestManager imageLoader;
    /** Shows the name of the folder. */
    public final AppCompatTextView titleText;
    /** Icon image for this folder. */
    private final AppCompatImageView thumbnail;
    /** Switch for changing the checked state of the folder. */
    private final SwitchCompat switchView;
    /** Text for showing the progress of the view. */
    private final AppCompatTextView progressText;
    /** Collects disposables of requests while a view is visible. */
    private final CompositeDisposable disposables;

    /**
     * Constructor
     *
     * @param itemBinding
     *         Binding of the folder item.
     * @param requestManager
     *         Loads images into the views, binding to the view's/fragment's lifecycle.
     * @param lifecycle
     *         Link to the lifecycle owner's lifecycle.
     */
    public FolderImageViewHolder(final ItemDevicefolderBinding itemBinding, final FolderSwitchViewHolder.FolderSwitchListener switchListener, final RequestManager requestManager, final Lifecycle lifecycle) {
        super(itemBinding.getRoot());
        binding = itemBinding;
        titleText = binding.folderNameTextView;
        imageLoader = requestManager;
        thumbnail = binding.imageView;
        switchView = binding.buttonChangeCheckedForAnalyse;
        progressText = binding.folderIndexProgressTextView;
        // One container per holder. Both the thumbnail load and the progress updates are collected
        // here.
        disposables = new CompositeDisposable();

        // One interactor resolves the thumbnail uri, and the other observes the index progress of
        // the folder.
        folderInteractor = InteractorFactory.getUriLoader(itemBinding.getRoot().getContext());
        countInteractor = InteractorFactory.getIndexStatusInteractor(itemBinding.getRoot().getContext());
        options = ImageRequestOptions.errorOptions().centerCrop().downsample(DownsampleStrategy.AT_MOST);

        // add lifecycle listener for loading data
        lifecycle.addObserver(new LifecycleObserver() {

            // Runs on every start, so the thumbnail and the progress are fetched again whenever
            // the screen returns.
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onStart() {
                loadItem();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onStop() {
                // whenever the page is not visible the live updates are stopped
                disposables.clear();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy(final LifecycleOwner owner) {
                // After dispose, any subscription added later is disposed at once, so loadItem
                // after destroy loads nothing.
                disposables.dispose();
                owner.getLifecycle().removeObserver(this);
            }
        });

        // A tap anywhere on the item reports the folder id. Taps before an item is bound are
        // ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (item != null) {
                    switchListener.onFolderNameSelected(item.mediaFile.id);
                }
            }
        });

        // Forwards only user changes. setSwitchChecked removes it while setting the state in code
        // and then attaches it again.
        this.switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (item != null) {
                    if (isChecked) {
                        switchListener.onItemChecked(item);
                    } else {
                        switchListener.onItemUnchecked(item);
                    }
                }
            }
        };
    }

    /**
     * Set the checked state of the switch.
     *
     * @param checked
     *         Whether the item is checked or not.
     */
    public void setSwitchChecked(final boolean checked) {
        // Detached first so that setting the state while binding a recycled item is not reported
        // as a check or uncheck.
        binding.buttonChangeCheckedForAnalyse.setOnCheckedChangeListener(null);
        binding.buttonChangeCheckedForAnalyse.setChecked(checked);
        binding.buttonChangeCheckedForAnalyse.setOnCheckedChangeListener(switchListener);
    }

    /** Loads the thumbnail and the index progress of the current item. */
    public void loadItem() {
        // With no item bound, nothing is loaded and the views keep their previous content.
        if (item != null) {
            disposables.clear();
            // Requires item.mediaFile to be non-null, because the status lookup below uses its id.
            disposables.add(folderInteractor.loadUri(itemView.getContext(), item)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSubscriber<UriResult>() {
                        @Override
                        public void onNext(final UriResult value) {
                            // Without a uri, no request is made and the thumbnail keeps whatever
                            // it showed before.
                            if (value.isSuccess()) {
                                // into() replaces any earlier request for this thumbnail, so a
                                // rebound item does not receive an older image.
                                imageLoader.load(value.payload)
                                        .apply(options)
                                        .into(thumbnail);
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // An error ends this stream only. The progress subscription below is
                            // independent.
                            Logger2.logError(TAG, e.getMessage(), e);
                        }

                        @Override
                        public void onComplete() {
                            // not needed
                        }
                    }));
            disposables.add(((Observable<Pair<Integer, Integer>>) countInteractor.execute(new IndexStatusInteractor.LookupKey(item.mediaFile.id, "default")))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Pair<Integer, Integer>>() {
                        @Override
                        public void onNext(final Pair<Integer, Integer> value) {
                            // A null pair hides only the text. The progress bar keeps its last
                            // state, which may still be indeterminate.
                            if (value != null) {
                                // Leaves indeterminate mode before the first real value is
                                // applied, so the values below show as progress.
                                binding.folderIndexProgressBar.setIndeterminate(false);
                                ProgressBars.updateProgress(binding.folderIndexProgressBar, value.first, value.second);
                                progressText.setText(progressText.getContext().getString(R.string.progress_small, value.first, value.second));
                                progressText.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE keeps the space of the text, so the item layout does
                                // not shift.
                                progressText.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // An error ends the progress stream. Both views keep their last state
                            // until the next start.
                            Logger2.logError(TAG, e.getMessage(), e);
                        }

                        @Override
                        public void onComplete() {
                            // not needed
                        }
                    }));
        }
    }

    /**
     * Declares the same callbacks as FolderSwitchViewHolder.FolderSwitchListener. The constructor
     * takes FolderSwitchViewHolder.FolderSwitchListener, which also reports taps on the name.
     */
    public interface FolderActionListener {
        /**
         * Called when a user changes its selection of an item through the switch.
         * Implemented by adapters and callback listeners.
         *
         * @param item
         *         Item to be checked.
         */
        void onItemChecked(MediaFileItem item);

        /**
         * Called when a user changes its selection of an item through the switch.
         * Implemented by adapters and callback listeners.
         *
         * @param item
         *         Item to be unchecked.
         */
        void onItemUnchecked(MediaFileItem item);

        /**
         * Called when the folder item is clicked.
         * @param id id of the selected item
         *
         */
        void onFolderNameSelected(String id);
    }
}
