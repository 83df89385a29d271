/*
 * Produces a single region named "env" whose polygon covers the whole original image from the
 * cache, with no parameters and no setup work.
 */
package de.evdetix.citlab.roi_core.backremover;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.evdetix.citlab.roi_core.interfaces.RoiProcessor;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.region.RegionBase;

/**
 *
 * The standard implementation of the region processor is just creating one region covering the
 * whole original image
 *
 */
public class BackRemoverDft extends ParamSetHandlerAbstract implements RoiProcessor
{
  @Override
  public Region process(ImageCache icache)
  {
    // The cache must already hold an image under "orig_img" before process is called.
    HybridImage image = icache.getImage("orig_img");
    // The rectangle starts at (0,0) and spans the image's width and height, so a 640x480 image
    // yields a 640x480 box.
    return new RegionBase("env", new Rectangle2DInt(0,0,image.getWidth(),image.getHeight()).getPolygon());
  }

  @Override
  public ParamSet getDefaultParamSet(ParamSet defaults)
  {
    // Adds no parameters of its own and returns the given defaults unchanged.
    return defaults;
  }

  @Override
  public void init()
  {
  }

}
