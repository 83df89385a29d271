/*
 * Expander with no parameters that places the given region, unchanged, into a new single-element
 * list.
 */
package de.evdetix.citlab.roi_core.fieldfinder;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionExpander;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

public class FieldFinderDft extends ParamSetHandlerAbstract implements
        RegionExpander
{
    public FieldFinderDft()
    {
        super();
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet prev)
    {
        return (prev);
    }

    @Override
    public void init()
    {
    }

    /**
     * There is no null check. A null region yields a list holding one null element.
     */
    @Override
    public ArrayList<Region> process(ImageCache iPort, Region region)
    {
        ArrayList<Region> toReturn = new ArrayList<Region>();
        toReturn.add(region);
        return (toReturn);
    }
}
