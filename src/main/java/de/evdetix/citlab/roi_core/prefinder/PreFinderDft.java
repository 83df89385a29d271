/*
 * Produces a result holding exactly one region named "ER0": a rectangle covering the whole
 * "orig_img" image, or, in the candidate variant, the first candidate's polygon when the list has
 * any. The image and polygon are captured when process runs, while the region itself is built each
 * time getRegions is called. It has no parameters and init does nothing.
 */
package de.evdetix.citlab.roi_core.prefinder;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.itrtech.roi.RoiFinder.Candidate;
import de.evdetix.citlab.roi_core.interfaces.BatchRegionProcessor;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.region.RegionBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Dummy region finder creates default region = full size of the input image,
 * or the polygon of the first candidate if candidates are given.
 */
public class PreFinderDft  extends ParamSetHandlerAbstract implements BatchRegionProcessor{

    public PreFinderDft() {
    }

    @Override
    public BatchResult process(ImageCache ic) {
        // getRegions builds a new RegionBase and list on every call, so each caller gets its own
        // list.
        final HybridImage hi = ic.getImage("orig_img");
        

        return new BatchResult(){
            @Override
            public PropertyMap getInfo() {
                // No info map is produced; callers get null here.
                return null;
            }

            @Override
            public ArrayList<Region> getRegions() {
                // The rectangle starts at the origin and spans the image's width and height.
                RegionBase depR = new RegionBase("ER0", new Rectangle2DInt(0, 0, hi.getWidth(), hi.getHeight()).getPolygon());
                ArrayList<Region> rR = new ArrayList<Region>();
                rR.add(depR);
                return rR;
            }
        };
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet defPs) {
        return defPs;
    }

    @Override
    public void init() {

    }

    @Override
    public BatchResult process(ImageCache ic, List<Candidate> candidates) {
        final HybridImage hi = ic.getImage("orig_img");
        final Polygon2DInt px;
        // A null or empty list falls back to the full-image rectangle; candidates after the first
        // are ignored.
        if(candidates != null && candidates.size()>0){
            px = candidates.get(0).getPolygon();
        }else{
            px = null;
        }
        

        return new BatchResult(){
            @Override
            public PropertyMap getInfo() {
                return null;
            }

            @Override
            public ArrayList<Region> getRegions() {
                RegionBase depR;
                if(px == null){
                    depR = new RegionBase("ER0", new Rectangle2DInt(0, 0, hi.getWidth(), hi.getHeight()).getPolygon());
                }else{
                    depR = new RegionBase("ER0", px);
                }
                ArrayList<Region> rR = new ArrayList<Region>();
                rR.add(depR);

                return rR;
            }
        };
    }
    
}
