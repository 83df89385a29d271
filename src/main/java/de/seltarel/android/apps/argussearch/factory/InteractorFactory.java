/*
 * Builds interactors on demand: each call constructs a new interactor and hands it the data
 * sources it needs, most of them MediaRepositoryImpl.getInstance with the application context. The
 * class holds no state, so callers may pass any context. The media repository and search manager
 * receive only the application context, while LocalDataFactory, PurchaseRepository,
 * SuggestionDatabase and SelectiveSearchProvider get the context exactly as passed.
 * getIndexStatusInteractor builds part of its wiring through getImageCountQuery.
 */
package de.seltarel.android.apps.argussearch.factory;

import android.content.Context;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.billing.PurchaseRepository;
import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;
import de.seltarel.android.apps.argussearch.data.repository.LocalDataFactory;
import de.seltarel.android.apps.argussearch.domain.interactor.files.UriLoader;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageCountQuery;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageCountSource;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageStatsRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.images.SearchLimitStore;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImagePagingSource;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImageQuery;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SearchSettings;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveSearchProvider;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.PlanListLoader;
import de.seltarel.android.apps.argussearch.domain.interactor.edit.SaveImageUseCase;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchStatusInteractor;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionDatabase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Factory that allows components to get interactors.
 */
@SuppressWarnings("PMD")
public final class InteractorFactory {

    /**
     * Each call makes a new query object around the media repository obtained with the application
     * context; getImagePagingSource below works the same way.
     */
    public static ImageQuery getImageQuery(final Context context) {
        return new ImageQuery(MediaRepositoryImpl.getInstance(context.getApplicationContext()));
    }

    public static ImagePagingSource getImagePagingSource(final Context context) {
        return new ImagePagingSource(MediaRepositoryImpl.getInstance(context.getApplicationContext()));
    }

    /**
     * The RxJava io scheduler comes before the Android main-thread scheduler; the use case's
     * constructor decides how each is used.
     */
    public static SaveImageUseCase getSaveImageUseCase(final Context context) {
        return new SaveImageUseCase(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                MediaRepositoryImpl.getInstance(context.getApplicationContext()),
                LocalDataFactory.getInstance(context)
        );
    }

    /**
     * SearchManager here is the app's own class, written out in full; both search interactors get
     * it from getInstance with the application context.
     */
    public static SearchInteractor getSearchInteractor(final Context context) {
        return new SearchInteractor(
                de.seltarel.android.apps.argussearch.data.search.SearchManager.getInstance(context.getApplicationContext())
        );
    }

    public static SearchSettings getSearchSettings(final Context context) {
        return new SearchSettings(
                MediaRepositoryImpl.getInstance(context.getApplicationContext())
        );
    }

    public static SearchStatusInteractor getSearchStatusInteractor(final Context context) {
        return new SearchStatusInteractor(
                de.seltarel.android.apps.argussearch.data.search.SearchManager.getInstance(context.getApplicationContext())
        );
    }

    /**
     * Calling getApplicationContext on an application context returns that same context, so the
     * repeated call passes the same object as a single call would.
     */
    public static ImageSettingWriter getImageSettingWriter(final Context context) {
        return new ImageSettingWriter(
                MediaRepositoryImpl.getInstance(context.getApplicationContext().getApplicationContext())
        );
    }

    /**
     * All four data sources are built on the media repository obtained with the application
     * context, and the image count query is made exactly as getImageCountQuery makes it for other
     * callers.
     */
    public static IndexStatusInteractor getIndexStatusInteractor(final Context context) {
        return new IndexStatusInteractor(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                getImageCountQuery(context.getApplicationContext()),
                new ImageCountSource(MediaRepositoryImpl.getInstance(context.getApplicationContext().getApplicationContext().getApplicationContext())),
                new ImageRepository(MediaRepositoryImpl.getInstance(context.getApplicationContext().getApplicationContext().getApplicationContext())),
                new ImageStatsRepository(MediaRepositoryImpl.getInstance(context.getApplicationContext()))
        );
    }

    public static UriLoader getUriLoader(final Context context) {
        context.getApplicationContext();
        return new UriLoader();
    }

    public static SearchLimitStore getSearchLimitStore(final Context context) {
        return new SearchLimitStore(MediaRepositoryImpl.getInstance(context.getApplicationContext()));
    }

    /**
     * PurchaseRepository receives the caller's context as given, not the application context.
     */
    public static PlanListLoader getPlanListLoader(final Context context) {
        return new PlanListLoader(PurchaseRepository.getInstance(context));
    }

    public static ImageCountQuery getImageCountQuery(final Context context) {
        return new ImageCountQuery(MediaRepositoryImpl.getInstance(context.getApplicationContext()));
    }

    /**
     * SuggestionDatabase likewise gets the context as passed, not the application context.
     */
    public static SuggestionDataStore getSuggestionDataStore(final Context context) {
        return new SuggestionDataStore(SuggestionDatabase.getInstance(context));
    }

    /**
     * Unlike the other methods, this hands the context itself to the new object rather than a
     * repository built from it.
     */
    public static SelectiveSearchProvider getSelectiveSearchProvider(final Context context) {
        return new SelectiveSearchProvider(context);
    }
}
