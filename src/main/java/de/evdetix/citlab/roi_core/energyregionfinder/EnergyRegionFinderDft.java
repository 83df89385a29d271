/*
 * Wraps the given energy region's polygon, passed through PolygonUtil.copy, in a new RegionBase
 * labelled "ER0" and returns it as a one-element list. It has no parameters of its own, and init
 * does nothing.
 */
package de.evdetix.citlab.roi_core.energyregionfinder;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionSplitter;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.region.RegionBase;

import java.util.ArrayList;

public class EnergyRegionFinderDft extends ParamSetHandlerAbstract implements RegionSplitter
{
    public EnergyRegionFinderDft()
    {
        super();
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet prev)
    {
        return prev;
    }

    @Override
    public void init()
    {
    }

    @Override
    public ArrayList<Region> process(ImageCache imgPort, Region energy)
    {
        Rectangle2DInt bounds = energy.getPolygon().getBounds();

        // A region narrower or shorter than 2 pixels is only logged as an error. Processing
        // continues, and the region is still turned into a result.
        if (bounds.w < 2 || bounds.h < 2)
        {
            Logger2.forTag(this.getClass().getName()).log(Logger2.ERROR, "EnergyRegionSizeError!");
        }

        // create Region
        RegionBase newRegion = new RegionBase("ER0", PolygonUtil.copy(energy.getPolygon()));

        // The list always holds exactly one region, whatever the bounds check found, so a caller
        // that splits the region into several parts gets none here.
        ArrayList<Region> result = new ArrayList<Region>();
        result.add(newRegion);
        return result;
    }
}
