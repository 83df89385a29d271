/*
 * One row of the searchable list, showing a checkbox and a thumbnail for the
 * ProcessedMediaFileItem that the adapter assigns to item before calling refresh. refresh starts
 * two Rx subscriptions, held in one shared CompositeDisposable. One resolves a thumbnail URI that
 * Glide loads, and the other streams index progress into the row's progress bar. The container is
 * cleared on every refresh and on lifecycle stop and disposed on destroy, while lifecycle start
 * calls refresh again so a returning screen restarts its loads. Clicks reach ViewHolderListener
 * only once an item is set.
 */
package de.seltarel.android.apps.argussearch.ui.home.searchable;

import io.reactivex.Observable;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.seltarel.android.logging.Logger2;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.files.UriLoader;
import de.seltarel.android.apps.argussearch.domain.interactor.files.uri.UriResult;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.ui.widgets.ImageRequestOptions;
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.mobilesearch.databinding.ItemSearchableBinding;

class SearchableViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = SearchableViewHolder.class.getName();
    private final RequestManager requestManager;
    private final ViewHolderListener listener;
    final AppCompatCheckBox checkBox;
    private final AppCompatImageView thumbnail;
    private final UriLoader thumbnailLoader;
    private final IndexStatusInteractor pairLoader;
    private CompositeDisposable disposables;
    private RequestOptions requestOptions;

    final ItemSearchableBinding binding;
    ProcessedMediaFileItem item;

    SearchableViewHolder(@NonNull final ItemSearchableBinding binding, @NonNull final SearchableViewHolder.ViewHolderListener listener, @NonNull RequestManager requestManager, Lifecycle lifecycle) {
        super(binding.getRoot());
        this.binding = binding;
        this.requestManager = requestManager;
        this.listener = listener;

        thumbnail = binding.imageView;
        checkBox = binding.toSearchCheckBox;
        thumbnailLoader = InteractorFactory.getUriLoader(binding.getRoot().getContext());
        pairLoader = InteractorFactory.getIndexStatusInteractor(binding.getRoot().getContext());
        disposables = new CompositeDisposable();
        // Built once per holder and reused for every thumbnail request it makes.
        requestOptions = ImageRequestOptions.errorOptions()
                .centerCrop()
                .downsample(DownsampleStrategy.AT_MOST);

        // Every holder registers its own observer on the shared lifecycle, so with N holders
        // created, N observers react to each start and stop.
        lifecycle.addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onStart() {
                refresh();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onStop() {
                // clear, unlike dispose, cancels running loads but leaves the container usable, so
                // the refresh that follows the next start can add new subscriptions.
                disposables.clear();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy(LifecycleOwner owner) {
                // After dispose, anything added to the container is cancelled as soon as it is
                // added, so a later refresh has no lasting effect. The observer then removes
                // itself, so the lifecycle no longer refers to this holder.
                disposables.dispose();
                owner.getLifecycle().removeObserver(this);
            }
        });

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is null until the adapter's first bind, so taps before that are ignored.
                if (item != null) {
                    listener.onOpenFolder(item);
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // The checkbox has already toggled itself when this handler runs, so isChecked
                    // gives the new state: checked sends onSelect and unchecked sends onDeselect.
                    if (checkBox.isChecked()) {
                        listener.onSelect(item);
                    } else {
                        listener.onDeselect(item);
                    }
                }
            }
        });

    }

    void refresh() {
        // Clearing first cancels loads started for a previous item, so a recycled holder cannot
        // receive an old thumbnail or progress value after its new item is bound.
        disposables.clear();
        if (item != null) {
            // The URI lookup runs on the computation scheduler, and results are delivered on the
            // main thread, where Glide and the views are touched.
            disposables.add(thumbnailLoader.loadUri(this.binding.getRoot().getContext(), item)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSubscriber<UriResult>() {
                        @Override
                        public void onNext(UriResult uriResult) {
                            // Results that are not successes leave the image view as it is;
                            // nothing is loaded into it for them.
                            if (uriResult.isSuccess()) {
                                requestManager.load(uriResult.payload)
                                        .apply(requestOptions)
                                        .into(thumbnail);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged; the error ends this stream, and the row
                            // keeps whatever image it already shows.
                            Logger2.logError(TAG, e.getMessage(), e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));

            // The interactor's result is cast to an Observable of integer pairs, looked up by the
            // item's media file id and the key "default", and subscribed on the io scheduler.
            disposables.add(
                    ((Observable<Pair<Integer, Integer>>) pairLoader.execute(new IndexStatusInteractor.LookupKey(item.mediaFile.id, "default")))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())


                            .subscribeWith(new DisposableObserver<Pair<Integer, Integer>>() {
                                @Override
                                public void onNext(Pair<Integer, Integer> progressPair) {
                                    // Null pairs are skipped; otherwise first and second go to
                                    // ProgressBars.updateProgress in that order.
                                    if (progressPair != null) {
                                        ProgressBars.updateProgress(binding.searchableIndexProgressBar, progressPair.first, progressPair.second);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger2.logError(TAG, e.getMessage(), e);
                                }

                                @Override
                                public void onComplete() {

                                }
                            }));
        }
    }

    public interface ViewHolderListener {
        void onSelect(ProcessedMediaFileItem item);

        void onDeselect(ProcessedMediaFileItem item);

        void onOpenFolder(ProcessedMediaFileItem item);
    }
}
