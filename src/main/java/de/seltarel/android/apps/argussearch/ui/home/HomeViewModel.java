/*
 * Builds the home screen's card list as one MediatorLiveData fed by four sources. They are the
 * index status, the index status paired with an upgrade flag, a paged image list used as the error
 * count, and paged searchable assets paired with the selective-search flag. Each source's observer
 * edits the same list in place: it removes the card with its own tag, adds the new card, sorts by
 * stamp and publishes the list again, so a tag has one card at a time. The sources run only while
 * the mediator has an active observer, and refresh retries failed indexing off the main thread.
 */
package de.seltarel.android.apps.argussearch.ui.home;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.data.indexing.jobs.IndexingManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.data.repository.LocalDataFactory;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.images.PurchaseListInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.domain.interactor.edit.AddImageUseCase;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImagePagingSource;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SearchSettings;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchProvider;
import de.seltarel.android.apps.argussearch.ui.home.a.ErrorPayload;
import de.seltarel.android.apps.argussearch.ui.home.b.LimitPayload;
import de.seltarel.android.apps.argussearch.ui.home.searchable.SearchablesPayload;
import de.seltarel.android.apps.argussearch.ui.home.c.StatusPayload;
import de.seltarel.android.apps.argussearch.utils.toUtils.LiveDataCombiner;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeViewModel extends AndroidViewModel {

    /**
     * The list it holds is changed in place by the observers below, so setValue is called with the
     * same instance each time.
     */
    final MediatorLiveData<List<TaggedValue>> items;

    /**
     * In this class only its repository is read, by refresh.
     */
    final AddImageUseCase interactor;

    public HomeViewModel(final Application app) {
        super(app);

        final IndexStatusInteractor indexInteractor = InteractorFactory.getIndexStatusInteractor(app);
        final ImagePagingSource recentInteractor = InteractorFactory.getImagePagingSource(app);
        // Its repository's plans feed the limit card's upgrade flag.
        final PurchaseListInteractor presenter = new PurchaseListInteractor(
                InteractorFactory.getPlanListLoader(app));
        final SearchSettings searchSettings = InteractorFactory.getSearchSettings(app);
        final SelectiveSearchProvider selectiveSearchInteractor = InteractorFactory.getSelectiveSearchProvider(app);

        this.interactor = new AddImageUseCase(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                MediaRepositoryImpl.getInstance(app.getApplicationContext()),
                LocalDataFactory.getInstance(app));

        items = new MediatorLiveData<>();
        // Status card, tag 3: it is added with the first non-null index status and replaced by
        // each later one; null values leave the list untouched.
        items.addSource(
                indexInteractor.observeIndexStatus(),
                new Observer<IndexStatus2>() {
                    @Override
                    public void onChanged(final IndexStatus2 liveData) {
                        if (liveData != null) {
                            final StatusPayload payload = new StatusPayload(liveData);
                            List<TaggedValue> value = items.getValue();
                            final TaggedValue liveDataValue = new TaggedValue(3, payload);
                            if (value == null) {
                                value = new ArrayList<>();
                            }
                            // replace the entry
                            for (final TaggedValue v : value) {
                                if (v.viewType == liveDataValue.viewType) {
                                    value.remove(v);
                                    break;
                                }
                            }

                            value.add(liveDataValue);
                            // Sorting by stamp after each insert fixes the card order regardless
                            // of which source fired first.
                            Collections.sort(value, new TimestampComparator(HomeViewModel.this));
                            items.setValue(value);
                        }
                    }
                });
        // Limit card, tag 7: the index status is paired with a Boolean made by mapping the loaded
        // plans through UnpurchasedInAppFilter and then NonEmptyCheck.
        items.addSource(
                LiveDataCombiner.combine(
                        indexInteractor.observeIndexStatus(),
                        Transformations.map(
                                Transformations.map(presenter.repository.loadPlans(), new PurchaseListInteractor.UnpurchasedInAppFilter(presenter)),
                                new PurchaseListInteractor.NonEmptyCheck(presenter))
                ),
                new Observer<Pair<IndexStatus2, Boolean>>() {
                    @Override
                    public void onChanged(final Pair<IndexStatus2, Boolean> liveData) {
                        if (liveData != null) {
                            final LimitPayload payload = new LimitPayload(liveData.first, liveData.second);
                            // set the data
                            final boolean isOverLimit = liveData.first.indexed >= liveData.first.limit;
                            final boolean isUpgradeAvailable = liveData.second;
                            List<TaggedValue> value = items.getValue();
                            // The card is dropped only when the index is below its limit and no
                            // upgrade exists. Example: indexed 80, limit 100 and no upgrade remove
                            // it, while indexed 100, limit 100 keeps or adds it whatever the flag.
                            if (!isOverLimit && !isUpgradeAvailable) {
                                // remove entry if it exists
                                if (value != null) {
                                    for (final TaggedValue v : value) {
                                        if (v.viewType == 7) {
                                            value.remove(v);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                final TaggedValue liveDataValue = new TaggedValue(7, payload);
                                // replace / add entry
                                if (value == null) {
                                    value = new ArrayList<>();
                                }
                                // replace the entry
                                for (final TaggedValue v : value) {
                                    if (v.viewType == liveDataValue.viewType) {
                                        value.remove(v);
                                        break;
                                    }
                                }
                                value.add(liveDataValue);
                                Collections.sort(value, new TimestampComparator(HomeViewModel.this));
                            }
                            // Published in both branches, including when the list is still null.
                            items.setValue(value);
                        }
                    }
                });
        // Error card, tag 42: a paged list from the image paging source, built with pages of 10;
        // its size becomes the card's error count.
        items.addSource(
                new LivePagedListBuilder(
                        recentInteractor.createPagedList(3, null), 10)
                        .build(),
                new Observer<PagedList<ProcessedMediaFileItem>>() {
                    @Override
                    public void onChanged(final PagedList<ProcessedMediaFileItem> liveData) {
                        final int errors = liveData == null ? 0 : liveData.size();
                        List<TaggedValue> value = items.getValue();
                        // A count above zero adds or replaces the card, and zero, which includes a
                        // null list, removes it. Example: a list of 4 gives an ErrorPayload of 4,
                        // and a later empty list drops the card.
                        if (errors > 0) {
                            final ErrorPayload payload = new ErrorPayload(errors);
                            final TaggedValue liveDataValue = new TaggedValue(42, payload);
                            // replace / add entry
                            if (value == null) {
                                value = new ArrayList<>();
                            }
                            // replace the entry
                            for (final TaggedValue v : value) {
                                if (v.viewType == liveDataValue.viewType) {
                                    value.remove(v);
                                    break;
                                }
                            }
                            value.add(liveDataValue);
                            Collections.sort(value, new TimestampComparator(HomeViewModel.this));
                        } else {
                            // remove entry if it exists
                            if (value != null) {
                                for (final TaggedValue v : value) {
                                    if (v.viewType == 42) {
                                        value.remove(v);
                                        break;
                                    }
                                }
                            }
                        }
                        items.setValue(value);
                    }
                });
        // Searchables card, tag 77: asset pages from the search settings store, 100 per page,
        // paired with the selective-search flag; each new pair replaces the card.
        items.addSource(
                LiveDataCombiner.combine(
                        new LivePagedListBuilder(
                                searchSettings.store.queryAssetPages(),
                                100).build(),
                        selectiveSearchInteractor.observeSelectiveSearch()),
                new Observer<Pair<PagedList<ProcessedMediaFileItem>, Boolean>>() {
                    @Override
                    public void onChanged(final Pair<PagedList<ProcessedMediaFileItem>, Boolean> liveData) {
                        if (liveData != null) {
                            final SearchablesPayload payload = new SearchablesPayload(liveData.first, liveData.second);
                            final TaggedValue liveDataValue = new TaggedValue(77, payload);
                            // replace / add entry
                            List<TaggedValue> value = items.getValue();
                            if (value == null) {
                                value = new ArrayList<>();
                            }
                            // replace the entry
                            for (final TaggedValue v : value) {
                                if (v.viewType == liveDataValue.viewType) {
                                    value.remove(v);
                                    break;
                                }
                            }

                            value.add(liveDataValue);
                            Collections.sort(value, new TimestampComparator(HomeViewModel.this));
                            items.setValue(value);
                        }
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Exposes the mediator to the screen as read-only LiveData.
     */
    LiveData<List<TaggedValue>> getItems() {
        return items;
    }

    /**
     * Retry of the error card: the images whose indexing failed (status error or IO error) are
     * set back to be indexed, and the indexing jobs are scheduled again.
     */
    void refresh() {
        // Read on the calling thread and captured by the runnable below.
        final MediaRepository repository = interactor.repository;
        final Application app = getApplication();
        // Runs on the IO scheduler without waiting for a result. Inside one runnable the statuses
        // are reset first and the indexing jobs are cleaned up and rescheduled second.
        Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                repository.resetStatuses();
                IndexingManager.cleanUpAndReschedule(app);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
