/*
 * Gathers indexing progress from the media repository. observeIndexStatus combines the total image
 * count with the count for the "default" key into Bounds. It then joins Bounds with two "image"
 * counts from the other repositories and maps that triple to an IndexStatus2.
 * buildUseCaseObservable offers the repository's counts stream for a LookupKey as an RxJava
 * Observable, and the constructor passes both schedulers to the UseCase base.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.util.Pair;

import com.belmezo.misc.types.Triple;

import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.utils.toUtils.LiveDataCombiner;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import android.arch.core.util.Function;

public final class IndexStatusInteractor extends UseCase {

    public final ImageCountQuery countSource;
    public final ImageCountSource imageCount;
    private final ImageRepository fileLoader;
    private final ImageStatsRepository imageStats;


    /**
     * Intermediate pair built in observeIndexStatus: start holds the total image count and end
     * holds the count for "default".
     */
    static final class Bounds {
        final int start;
        final int end;


        public Bounds(int start, int end) {

            this.start = start;
            this.end = end;
        }
    }

    /**
     * Request object for buildUseCaseObservable; only query is passed on to the repository there.
     */
    public static final class LookupKey {
        final String query;
        final String type;


        public LookupKey(String query, String type) {
            this.query = query;
            this.type = type;
        }
    }


    public IndexStatusInteractor(Scheduler subScheduler,
                                 Scheduler observeScheduler,
                                 ImageCountQuery countSource,
                                 ImageCountSource count,
                                 ImageRepository fileLoader,
                                 ImageStatsRepository imageStats) {

        super(subScheduler, observeScheduler);
        this.countSource = countSource;
        this.imageCount = count;
        this.fileLoader = fileLoader;
        this.imageStats = imageStats;
    }

    @Override
    public final Observable buildUseCaseObservable(final Object request) {
        // A request that is not a LookupKey fails here with ClassCastException. A null request
        // passes the cast and then fails on key.query with NullPointerException.
        final LookupKey key = (LookupKey) request;
        final Flowable flow = this.imageCount.store.observeCounts(key.query);
        return flow.toObservable();
    }


    public final LiveData<IndexStatus2> observeIndexStatus() {

        // Transformations.map only runs while the result is observed. Unboxing counts.first or
        // counts.second throws NullPointerException if either count is null.
        final LiveData<Bounds> bounds = Transformations.map(
                LiveDataCombiner.combine(imageCount.observeCount(), this.countSource.observeCountFor("default")),
                new Function<Pair<Integer, Integer>, Bounds>() {
                    @Override
                    public Bounds apply(Pair<Integer, Integer> counts) {
                        return new Bounds(counts.first, counts.second);
                    }
                }
        );

        LiveData<Integer> searched = fileLoader.store.countByCollection("image");
        LiveData<Integer> indexed = this.imageStats.imageStore.countByName("image");

        // Arguments go to IndexStatus2 in its constructor order (indexed, limit, toIndex,
        // leftToIndex). For example, a total count of 120, a default count of 50, searched 30 and
        // indexed 10 give indexed=120, limit=50, toIndex=30 and leftToIndex=10.
        return Transformations.map(
                new LiveDataCombiner.TripleMediator<>(
                        bounds, searched, indexed
                ),
                new Function<Triple<Bounds, Integer, Integer>, IndexStatus2>() {
                    @Override
                    public IndexStatus2 apply(Triple<Bounds, Integer, Integer> counts) {
                        final Bounds bounds = counts.first;
                        return new IndexStatus2(bounds.start, bounds.end, counts.second, counts.third);
                    }
                }
        );
    }
}
