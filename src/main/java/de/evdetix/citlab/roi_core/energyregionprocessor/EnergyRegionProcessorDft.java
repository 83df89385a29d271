/*
 * Pass-through detector with no parameters. It returns the given edge image unchanged, and null in
 * place of any cut lines.
 */
package de.evdetix.citlab.roi_core.energyregionprocessor;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.ImageRoiDetector;

import java.util.ArrayList;

public class EnergyRegionProcessorDft extends ParamSetHandlerAbstract implements ImageRoiDetector
{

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
    public DetectionResult process(HybridImage original, final HybridImage edgeImage, final double scale)
    {
        return new DetectionResult()
        {
            @Override
            public final HybridImage getImage()
            {
                return edgeImage;
            }

            @Override
            public final ArrayList<Polygon2DInt> getPolygons()
            {
                // Returns null, not an empty list, so callers must check for null before iterating
                // the polygons.
                return null;
            }
        };
    }
}
