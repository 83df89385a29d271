/*
 * Exposes the analyzers collected by the detector as a RegionsProvider; getRegions returns the
 * list passed to the constructor itself, so changes to it are visible to every holder.
 */
package de.evdetix.citlab.roi_core.swt;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Shapes.RectProvider;
import de.seltarel.imaging.types.Shapes.RegionsProvider;

import java.util.ArrayList;
import java.util.List;

public final class StrokeWidthResult implements RegionsProvider {

    private HybridImage image = null;
    private List<RectProvider> analyzers;

    public StrokeWidthResult(ArrayList<RectProvider> analyzers) {
        this.analyzers = analyzers;
    }

    @Override
    public final List<RectProvider> getRegions() {
        return this.analyzers;
    }
}
