/*
 * Pass-through RegionGrouper with no parameters and no setup; the list form of process returns the
 * given regions unchanged, wrapped in a GroupResult.
 */
package de.evdetix.citlab.roi_core.finefinder;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionGrouper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FineFinderDft extends ParamSetHandlerAbstract implements RegionGrouper {

    @Override
    public ParamSet getDefaultParamSet(ParamSet paramSet) {
        return paramSet;
    }

    @Override
    public void init() {
    }

    @Override
    public GroupResult process(ImageCache imageCache, final ArrayList<Region> regions, List<Polygon2DInt> predefinedRegions) {
        // The result holds the caller's list itself, so later changes to it show through both
        // getters; each getRegionIterator call starts a fresh iterator.
        return new GroupResult() {
            @Override
            public ArrayList<Region> getRegions() {
                return regions;
            }

            @Override
            public Iterator<Region> getRegionIterator() {
                return regions.iterator();
            }
        };
    }

    /**
     * The iterator form is not implemented and always throws UnsupportedOperationException.
     */
    public GroupResult process(ImageCache imageCache, Iterator<Region> regions,
                               List<Polygon2DInt> predefinedRegions) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
