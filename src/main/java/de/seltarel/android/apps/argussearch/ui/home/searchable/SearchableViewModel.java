package de.seltarel.android.apps.argussearch.ui.home.searchable;

import io.reactivex.Completable;
import io.reactivex.observers.DisposableCompletableObserver;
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
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchSaver$1;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchStore;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchStore$1;
import de.seltarel.android.apps.argussearch.utils.Disposables;

/**
 * Writes selective-search settings. Each kind of job keeps at most one live subscription, held in
 * searchJob or selectJob.
 */
public class SearchableViewModel extends AndroidViewModel {
    static final String TAG = SearchableViewModel.class.getName();

    private final SelectiveSearchStore searchInteractor;
    private final SearchSettings selectInteractor;
    private final SelectiveSearchProvider filterInteractor;
    public final SelectiveSearchSaver searchables;

    public DisposableCompletableObserver searchJob;
    private DisposableCompletableObserver selectJob;

    public SearchableViewModel(Application application) {
        super(application);
        searchInteractor = new SelectiveSearchStore(MediaRepositoryImpl.getInstance(application.getApplicationContext()));
        selectInteractor = InteractorFactory.getSearchSettings(application);
        filterInteractor = InteractorFactory.getSelectiveSearchProvider(application);
        searchables = new SelectiveSearchSaver();
    }

    @Override
    protected void onCleared() {
        // This also runs when a job was never started and its field is still null.
        Disposables.dispose(searchJob);
        Disposables.dispose(selectJob);
        super.onCleared();
    }

    /**
     * Stores the selective-search on/off flag. The previous job is disposed first, so only the
     * latest flag write stays subscribed. Errors are logged and otherwise ignored.
     */
    public void selectiveSearch(boolean isActive) {
        Disposables.dispose(searchJob);
        searchJob = Completable.fromRunnable(new SelectiveSearchSaver$1(searchables, getApplication(), isActive))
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
     * Includes or excludes one media file by its id. The previous job is disposed even when it was
     * for a different item, so a quick second toggle drops the first write's subscription.
     */
    public void search(ProcessedMediaFileItem item, boolean search) {
        Disposables.dispose(selectJob);
        selectJob = Completable.fromRunnable(new SelectiveSearchStore$1(searchInteractor, search, item.mediaFile.id))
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
