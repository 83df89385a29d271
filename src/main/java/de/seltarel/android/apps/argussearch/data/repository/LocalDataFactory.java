/*
 * Implements IndexRepository as a process-wide singleton over an IndexService that
 * MobileIndexFactory builds. Each method wraps its engine call in Observable.fromCallable, so no
 * index work happens until subscription, and it then runs on whatever scheduler the subscriber
 * chooses.
 */
package de.seltarel.android.apps.argussearch.data.repository;

import android.content.Context;

import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted_mobileindex.IndexService;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LocalDataFactory implements IndexRepository {
    private IndexService engine;
    private static volatile IndexRepository instance;

    private LocalDataFactory(IndexService engine) {
        this.engine = engine;
    }

    /**
     * Double-checked locking on a volatile field, with the class object of IndexRepository as the
     * monitor. Only the first caller's context is used to build the engine, and later contexts are
     * ignored.
     */
    public static IndexRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (IndexRepository.class) {
                if (instance == null) {
                    instance = new LocalDataFactory(MobileIndexFactory.create(context));
                }
            }
        }
        return instance;
    }

    @Override
    public final Observable<Boolean> removeImages(List<String> filenames) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                // The list is copied into an array when the Observable is subscribed, not when
                // removeImages is called. The engine's boolean becomes the single emitted item.
                return engine.removeImages(filenames.toArray(new String[filenames.size()]));
            }
        });
    }

    @Override
    public final Observable<List<Polygon>> getPolygons(List<String> filenames) {
        return Observable.fromCallable(new Callable<List<Polygon>>() {
            @Override
            public final List<Polygon> call() {
                List<Polygon> list = new ArrayList<>();

                for (String filename : filenames) {
                    // Polygons from all files are flattened into one list in file order, so the
                    // caller cannot tell which file a polygon came from. An empty filename list
                    // emits an empty list.
                    for (Polygon2DInt polygon : engine.getPolygons(filename)) {
                        list.add(new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints));
                    }
                }

                return list;
            }
        });
    }
}
