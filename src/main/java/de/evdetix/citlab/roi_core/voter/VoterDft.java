/*
 * Adapts an iterator of regions into an iterator of scored regions without reading ahead. Each
 * next call pulls one region from the source and wraps it, and hasNext and remove pass straight
 * through to the source iterator. The scorer takes no parameters and needs no setup, so the
 * default parameter set comes back unchanged.
 */
package de.evdetix.citlab.roi_core.voter;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.region.PolygonRegion;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionScorer;

import java.util.Iterator;

public class VoterDft extends ParamSetHandlerAbstract implements RegionScorer {

    @Override
    public ParamSet getDefaultParamSet(ParamSet ps) {
        return ps;
    }

    @Override
    public void init() {
        //nothing
    }

    @Override
    public Iterator<ScoredRegion> process(ImageCache ic, Iterator<Region> itrtr) {
        return new Iterator<ScoredRegion>() {
            @Override
            public boolean hasNext() {
                return itrtr.hasNext();
            }

            @Override
            public ScoredRegion next() {
                // The region is held in a final local so the returned ScoredRegion keeps it, and
                // the score is worked out anew on each getScore call.
                final Region region = itrtr.next();
                return new ScoredRegion() {
                    @Override
                    public double getScore() {
                        // A PolygonRegion scores its confidence. Every other region type scores 0.
                        return region instanceof PolygonRegion ?((PolygonRegion) region).getConfidence():0.f;
                    }

                    @Override
                    public Region getRegion() {
                        return region;
                    }
                };
            }

            @Override
            public void remove() {
                itrtr.remove();
            }
        };

    }
   
}
