package de.evdetix.citlab.roi_core.layoutanalysis;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.PolygonRefiner;

import java.util.ArrayList;

/**
 * Pass-through refiner: process hands back the same input list instance and ignores both images.
 * getDefaultParamSet adds no parameters of its own.
 */
public class LayoutAnalysisDft extends ParamSetHandlerAbstract implements PolygonRefiner{
    
    @Override
    public ParamSet getDefaultParamSet(ParamSet pSet) {
        paa.setParamSet(pSet);
        return paa.getParamSet();
    }

    @Override
    public void init() {
    }

    @Override
    public ArrayList<Polygon2DInt> process(HybridImage normalizedImage, HybridImage binaryImage, ArrayList<Polygon2DInt> inputPolygons) {
        return inputPolygons;
    }
    
}
