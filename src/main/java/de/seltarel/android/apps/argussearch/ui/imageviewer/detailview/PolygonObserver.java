/*
 * Turns the polygons loaded for one image into overlays and publishes them on the view model's
 * overlayOptions. Each polygon is adjusted for the image's rotation first. One that fails with an
 * IOException is logged and skipped, so a list of three with one failure yields two overlays.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.apps.argussearch.utils.imageLoader.Overlay;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;
import de.seltarel.android.apps.argussearch.utils.toUtils.ImageUtils;
import de.seltarel.android.logging.Logger2;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PolygonObserver extends DisposableObserver<List<Polygon>> {

    final ImgDetailViewModel viewModel;
    final String imagePath;

    PolygonObserver(ImgDetailViewModel viewModel, String imagePath) {
        super();
        this.viewModel = viewModel;
        this.imagePath = imagePath;
    }

    /**
     * Each emission builds a fresh OverlayOptions that fully replaces the previously posted one.
     */
    @Override
    public final void onNext(List<Polygon> myStuff) {
        List<Polygon> polygons = myStuff;

        OverlayOptions overlayOptions = new OverlayOptions();

        List<Overlay> loadedPolygons = new ArrayList<>();

        for (Polygon polygon : polygons) {
            try {
                // Uses the image path given at construction, so the rotation matches the image the
                // polygons were loaded for.
                Polygon rotatedPolygon = ImageUtils.loadRotatedPolygon(viewModel.getApplication(), imagePath, polygon);

                Overlay overlay = new Overlay(rotatedPolygon, 100, 0xFF00FF00);
                loadedPolygons.add(overlay);
            } catch (IOException e) {

                Logger2.logError(ImgDetailViewModel.TAG, e.getMessage(), e);

            }
        }

        overlayOptions.setOverlays(loadedPolygons);
        // postValue works from any thread; observeOn in loadData already delivers this on the main
        // thread.
        viewModel.overlayOptions.postValue(overlayOptions);
    }

    @Override
    public final void onError(Throwable e) {
        // On failure nothing is posted, so overlayOptions keeps any earlier value.
        Logger2.logError(ImgDetailViewModel.TAG, e.getMessage(), e);
    }

    @Override
    public final void onComplete() {
    }
}
