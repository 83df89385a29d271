/*
 * Turns user choices on the home screen into background writes. selectiveSearch stores the
 * selective-search flag through SelectiveSearchSaver's setting writer, and search stores one
 * item's include state through SelectiveSearchStore. Each write is a Completable run on the io
 * scheduler and observed on the main thread; completion is ignored and errors are only logged.
 */
package de.seltarel.android.apps.argussearch.ui.home.searchable;

import io.reactivex.Completable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import de.seltarel.android.logging.Logger2;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SearchSettings;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchProvider;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchSaver;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchStore;
import de.seltarel.android.apps.argussearch.utils.Disposables;

/**
 * Writes selective-search settings. The flag job keeps at most one live subscription in searchJob;
 * item jobs are held in selectJob and selectJobs until the model is cleared.
 */
public class SearchableViewModel extends AndroidViewModel {
    static final String TAG = SearchableViewModel.class.getName();

    private final SelectiveSearchStore searchInteractor;
    private final SearchSettings selectInteractor;
    private final SelectiveSearchProvider filterInteractor;
    public final SelectiveSearchSaver searchables;

    public DisposableCompletableObserver searchJob;
    private DisposableCompletableObserver selectJob;
    private String selectJobId;
    private final CompositeDisposable selectJobs = new CompositeDisposable();

    public SearchableViewModel(Application application) {
        super(application);
        // The item store is built directly on the repository instance for the application context,
        // while the settings and provider interactors come from InteractorFactory.
        searchInteractor = new SelectiveSearchStore(MediaRepositoryImpl.getInstance(application.getApplicationContext()));
        selectInteractor = InteractorFactory.getSearchSettings(application);
        filterInteractor = InteractorFactory.getSelectiveSearchProvider(application);
        searchables = new SelectiveSearchSaver();
    }

    @Override
    protected void onCleared() {
        // Disposing the tracked jobs stops writes that have not started yet, and the disposed
        // selectJobs cancels anything added to it afterwards.
        Disposables.dispose(searchJob);
        Disposables.dispose(selectJob);
        selectJobs.dispose();
        super.onCleared();
    }

    public void selectiveSearch(boolean isActive) {
        // The previous flag job is dropped before the new one subscribes. Of two quick toggles, on
        // then off, the on write is skipped if it has not started, leaving only off pending.
        Disposables.dispose(searchJob);
        searchJob = Completable.fromRunnable(new SelectiveSearchSaver.SettingWriter(searchables, getApplication(), isActive))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                         /*no op*/
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.logError(TAG, e.getMessage(), e);
                    }
                });
    }

    /**
     * Includes or excludes one media file by its id. A previous job for another item is kept
     * running, so a quick second toggle does not drop the first write; one for the same item is
     * replaced by the newer choice.
     */
    public void search(ProcessedMediaFileItem item, boolean search) {
        // Trace for items A, B, A: the first call creates A's job, and B moves A's job into
        // selectJobs and starts B's. The second A moves B's job into selectJobs as well and starts
        // a new A job, so both earlier writes still run. item, its mediaFile and that id must be
        // non-null.
        if (item.mediaFile.id.equals(selectJobId)) {
            Disposables.dispose(selectJob);
        } else if (selectJob != null) {
            selectJobs.add(selectJob);
        }
        // Remembered so that the next call can tell whether it targets the same item.
        selectJobId = item.mediaFile.id;
        selectJob = Completable.fromRunnable(new SelectiveSearchStore.ItemStateWriter(searchInteractor, search, item.mediaFile.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                         /*no op*/
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.logError(TAG, e.getMessage(), e);
                    }
                });
    }
}
