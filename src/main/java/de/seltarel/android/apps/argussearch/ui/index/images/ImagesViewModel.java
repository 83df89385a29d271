/*
 * Holds the filter for the images screen and turns it into paged image lists. Callers change
 * filterState through setIndexStatus or the fragment's search listener, and the fragment wraps
 * filterState in a switchMap using FilterToPagedImages, which builds a new paged LiveData for each
 * state. The two observer classes receive the results of indexing-setting writes and only log
 * failures.
 */
package de.seltarel.android.apps.argussearch.ui.index.images;

import android.app.Application;
import android.arch.paging.PagedList;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImagePagingSource;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.utils.Disposables;

import io.reactivex.observers.DisposableObserver;
import android.arch.core.util.Function;
import android.arch.paging.LivePagedListBuilder;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import de.seltarel.android.logging.Logger2;

public class ImagesViewModel extends AndroidViewModel {

    /**
     * Mutable filter value shared through filterState; callers change its fields in place and call
     * setValue again. equals and hashCode use only indexStatus, so two states that differ only in
     * query compare equal.
     */
    public static final class FilterState {
        int indexStatus;
        String query;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FilterState that = (FilterState) o;

            return indexStatus == that.indexStatus;
        }

        @Override
        public int hashCode() {
            return indexStatus;
        }
    }

    /*
     input data for paging
      */
    MutableLiveData<FilterState> filterState = new MutableLiveData<>();

    static final String TAG = ImagesViewModel.class.getName();

    // paging data to be consumed
    LiveData<PagedList<MediaFileItem>> pagedItems;

    // provider
    final ImagePagingSource imageLoader;

    // update the status of images
    final ImageSettingWriter indexStatusUpdater;

    private DisposableObserver<Boolean> disposable;

    public ImagesViewModel(Application application) {
        super(application);
        // Both collaborators are obtained once per view model from InteractorFactory with the
        // application.
        this.imageLoader = InteractorFactory.getImagePagingSource(application);
        this.indexStatusUpdater = InteractorFactory.getImageSettingWriter(application);
    }

    // clear the disposables
    @Override
    protected void onCleared() {
        Disposables.dispose(disposable);
        super.onCleared();
    }

    /**
     * A first call creates a state with a null query; later calls return early when the status is
     * unchanged, so no new paged list is built. Example: with status 6, setIndexStatus(6) emits
     * nothing, while setIndexStatus(2) changes the field and emits, which rebuilds the list.
     */
    final void setIndexStatus(int indexStatus) {
        FilterState value = filterState.getValue();
        if(value == null) {
            value = new FilterState();
        } else {
            if (value.indexStatus == indexStatus) {
                // no change - don't generate paging
                return;
            }
        }
        value.indexStatus = indexStatus;
        filterState.setValue(value);
    }

    static final class FilterToPagedImages implements Function {

        final ImagesViewModel model;

        FilterToPagedImages(ImagesViewModel model) {
            this.model = model;
        }

        @Override
        public Object apply(Object input) {

            ImagesViewModel.FilterState filterState = (ImagesViewModel.FilterState) input;
            // 20 is the page size given to LivePagedListBuilder.
            return new LivePagedListBuilder<>(model.imageLoader.createPagedList(filterState.indexStatus, filterState.query), 20).build();
        }
    }

    /**
     * Receives the result of writing an indexing setting of false; subscription and completion are
     * ignored, and errors are logged with the image path.
     */
    static final class DisableIndexingObserver implements CompletableObserver {

        final ImagesViewModel model;
        final String path;
        DisableIndexingObserver(ImagesViewModel model, String path) {

            this.model = model;
            this.path = path;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable e) {
            Logger2.logError(ImagesViewModel.TAG, "error while setting to index of "+path, e);
        }
    }

    /**
     * Counterpart for a setting of true, logging errors with the same message.
     */
    static final class EnableIndexingObserver implements CompletableObserver {

        final ImagesViewModel model;
        final String path;
        EnableIndexingObserver(ImagesViewModel model, String path) {

            this.model = model;
            this.path = path;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable e) {
            Logger2.logError(ImagesViewModel.TAG, "error while setting to index of "+path, e);
        }
    }
}
