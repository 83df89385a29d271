/*
 * Binds one folder cell of the index grid: a switch that reports check changes to a
 * SelectionListener, plus a progress bar and text fed by IndexStatusInteractor for the bound item.
 * The adapter sets item and then calls setChecked and loadProgress. The lifecycle passed to the
 * constructor restarts loading on start, clears subscriptions on stop, and on destroy disposes
 * them and unregisters the observer. Because loadProgress clears disposables before adding, it
 * holds at most one progress subscription.
 */
package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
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
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.logging.Logger2;
import de.seltarel.mobilesearch.databinding.ItemAnalysableBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class DeviceFolderViewHolder2 extends RecyclerView.ViewHolder {

    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Constants -------------------------------------------------------------------------------------------------- */

    private static final String TAG = DeviceFolderViewHolder2.class.getName();


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Member ------------------------------------------------------------------------------------------------------*/

    public final ItemAnalysableBinding binding;
    /** Progress view. */
    private final AppCompatTextView progressView;
    /** Interactor to check the progress. */
    private final IndexStatusInteractor progressInteractor;
    /** Subscription on progress interactor. */
    private final CompositeDisposable disposables;
    /** Current content. */
    public MediaFileItem item;
    /** Listener to forward selection. */
    private final CompoundButton.OnCheckedChangeListener checkedListener;


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Methods ---------------------------------------------------------------------------------------------------- */

    public DeviceFolderViewHolder2(
            final ItemAnalysableBinding binding,
            final SelectionListener selectionListener,
            final Lifecycle lifecycle) {
        super(binding.getRoot());

        final SwitchCompat checkBoxView = binding.buttonChangeCheckedForAnalyse;
        this.progressView = binding.textView;
        this.progressInteractor =
                InteractorFactory.getIndexStatusInteractor(binding.getRoot().getContext());
        this.binding = binding;

        // clear() in onStop drops subscriptions but keeps the container usable for the next
        // loadProgress. dispose() in onDestroy makes any later add be disposed at once.
        this.disposables = new CompositeDisposable();
        final LifecycleObserver observer = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onStart() {
                // Each time the lifecycle starts, re-subscribes for the current item after onStop
                // cleared the old subscription.
                DeviceFolderViewHolder2.this.loadProgress();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onStop() {
                DeviceFolderViewHolder2.this.disposables.clear();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy(final LifecycleOwner owner) {
                DeviceFolderViewHolder2.this.disposables.dispose();
                // Removes the observer so the lifecycle no longer calls into this holder after
                // destruction.
                owner.getLifecycle().removeObserver(this);
            }

        };
        lifecycle.addObserver(observer);

        checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    final CompoundButton compoundButton,
                    final boolean isChecked) {
                // Changes made before an item is bound are ignored. setChecked detaches this
                // listener, so only toggles by the user reach this point.
                if (item != null) {
                    if (isChecked) {
                        selectionListener.onItemChecked(item);
                    } else {
                        selectionListener.onItemUnchecked(item);
                    }
                }
            }
        };
        checkBoxView.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * The listener is detached while the state is set from code, so binding a recycled holder does
     * not fire onItemChecked or onItemUnchecked. The order detach, set, reattach must be kept.
     */
    public final void setChecked(boolean checked) {
        binding.buttonChangeCheckedForAnalyse.setOnCheckedChangeListener(null);
        binding.buttonChangeCheckedForAnalyse.setChecked(checked);
        binding.buttonChangeCheckedForAnalyse.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Obtains the progress from the {@link #item} and refreshes the views.
     */
    public final void loadProgress() {
        // Drops the previous subscription first, so a recycled holder stops receiving progress for
        // its former item. With no item, the views keep what they show.
        disposables.clear();

        // check if item is set
        if (item != null) {
            // load stream
            this.disposables.add(((Observable<Pair<Integer, Integer>>) this.progressInteractor
                    .execute(new IndexStatusInteractor.LookupKey(item.mediaFile.id, "default")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Pair<Integer, Integer>>() {
                        // Each pair is passed as first and second to the progress bar and to the
                        // progress_written string. For example, (3, 10) hands 3 and 10 to the bar
                        // and formats both into the label.
                        @Override
                        public void onNext(final Pair<Integer, Integer> progress) {
                            // check progress
                            if (progress != null) {
                                ProgressBars.updateProgress(
                                        binding.folderIndexProgressBar,
                                        progress.first,
                                        progress.second);
                                binding.textView.setText(
                                        binding.textView.getContext().getString(
                                                R.string.progress_written,
                                                progress.first,
                                                progress.second));
                                progressView.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE keeps the label's space in the layout, so the cell
                                // does not change size.
                                progressView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // Errors are only logged, and the views keep their last state.
                            Logger2.logError(TAG, e.getMessage(), e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }
    }


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- callback --------------------------------------------------------------------------------------------------- */

    public interface SelectionListener {

        /**
         * Called with the bound item when the switch is turned on by the user, not when setChecked
         * changes it.
         */
        void onItemChecked(MediaFileItem selectedMediaFileItem);

        void onItemUnchecked(MediaFileItem deselectedMediaFileItem);
    }
}
