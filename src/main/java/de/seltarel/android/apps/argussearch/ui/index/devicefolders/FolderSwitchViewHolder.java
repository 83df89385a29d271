package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.logging.Logger2;
import de.seltarel.mobilesearch.databinding.ItemDevicefolderListRowBinding;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the views of one device folder row with its index switch.
 */
public class FolderSwitchViewHolder extends RecyclerView.ViewHolder {
    /** Logging tag. */
    private static final String TAG = FolderSwitchViewHolder.class.getSimpleName();
    /** Loads and contains folder data. */
    public final ItemDevicefolderListRowBinding binding;
    /** Handles folders requests to be loaded into views. */
    private final IndexStatusInteractor interactor;
    /** Listener for switch changes. */
    private final CompoundButton.OnCheckedChangeListener switchListener;
    /** Data to be displayed. */
    public MediaFileItem item;
    /** Collects disposables of requests while a view is visible. */
    private final CompositeDisposable disposables;

    /**
     * Constructor
     *
     * @param itemBinding
     *         Binding of the folder row.
     * @param switchListener
     *         Handles switch changes in the catalog.
     */
    public FolderSwitchViewHolder(final ItemDevicefolderListRowBinding itemBinding, final FolderSwitchListener switchListener, final Lifecycle lifecycle) {
        super(itemBinding.getRoot());
        binding = itemBinding;
        final SwitchCompat switchView = binding.buttonChangeCheckedForAnalyse;
        // One container per holder. It lives as long as the owner's lifecycle, not as long as the
        // bound item.
        disposables = new CompositeDisposable();

        interactor = InteractorFactory.getIndexStatusInteractor(itemBinding.getRoot().getContext());

        // add lifecycle listener for loading data
        lifecycle.addObserver(new LifecycleObserver() {

            // Every holder registers its own observer on the shared lifecycle, so all visible and
            // recycled rows refresh on start.
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onStart() {
                // refresh the progress whenever the view becomes visible
                refreshProgress();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onStop() {
                // whenever the page is not visible the live updates are stopped
                disposables.clear();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy(final LifecycleOwner owner) {
                // Once disposed, the container disposes any later subscription at once, so
                // refreshing after destroy shows nothing.
                disposables.dispose();
                owner.getLifecycle().removeObserver(this);
            }
        });

        // A tap anywhere on the row reports the folder id. Taps before an item is bound are
        // ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (item != null) {
                    switchListener.onFolderNameSelected(item.mediaFile.id);
                }
            }
        });

        // Only user changes should reach the listener. setSwitchChecked detaches this listener
        // while it sets the state in code.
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

        switchView.setOnCheckedChangeListener(this.switchListener);
    }

    /**
     * Set the checked state of the switch.
     *
     * @param checked
     *         Whether the item is checked or not.
     */
    public void setSwitchChecked(final boolean checked) {
        // Detached first so that setting the state while binding a recycled row is not reported as
        // a check or uncheck.
        binding.buttonChangeCheckedForAnalyse.setOnCheckedChangeListener(null);
        binding.buttonChangeCheckedForAnalyse.setChecked(checked);
        // The same listener is attached again so that later user taps are reported.
        binding.buttonChangeCheckedForAnalyse.setOnCheckedChangeListener(switchListener);
    }

    /** Reloads progress for the view. */
    public void refreshProgress() {
        disposables.clear();
        // With no item bound, nothing is observed and the progress text keeps whatever it last
        // showed.
        if (item != null) {
            // Status is keyed by the folder's media file id together with "default". This requires
            // item.mediaFile to be non-null.
            disposables.add(((Observable<Pair<Integer, Integer>>) interactor.execute(new IndexStatusInteractor.LookupKey(item.mediaFile.id, "default")))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Pair<Integer, Integer>>() {
                        @Override
                        public void onNext(final Pair<Integer, Integer> value) {
                            final AppCompatTextView progressView = binding.folderIndexProgressTextView;
                            // A null pair hides the text but keeps its space, so the row layout
                            // does not shift.
                            if (value != null) {
                                // first and second are passed to progress_small in that order.
                                progressView.setText(progressView.getContext().getString(R.string.progress_small, value.first, value.second));
                                progressView.setVisibility(View.VISIBLE);
                            } else {
                                progressView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // An error ends the stream. The text then keeps its last state until
                            // the next refresh.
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
     * Receives row taps and user switch changes. States set through setSwitchChecked are not
     * reported.
     */
    public interface FolderSwitchListener {

        /**
         * Called when the folder row is clicked.
         *
         * @param id id of the folder.
         */
        void onFolderNameSelected(String id);

        /**
         * Implemented by adapters and callback listeners.
         *
         * @param item Item to be checked.
         */
        void onItemChecked(MediaFileItem item);

        /**
         * Implemented by adapters and callback listeners.
         *
         * @param item Item to be un-checked.
         */
        void onItemUnchecked(MediaFileItem item);
    }
}
