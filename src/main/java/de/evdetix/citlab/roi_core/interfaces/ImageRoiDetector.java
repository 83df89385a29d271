package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.ArrayList;

/**
 * Algorithms for removing the background of an image. Perform some operation on the image values,
 * like edge dection and filtering, in order to allow the extraction of neighbouring regions.
 *
 */
public interface ImageRoiDetector extends IParamSetHandler
{

  /**
   * Return the processed image result.
   *
   */
  public DetectionResult process(HybridImage img, HybridImage env, double scale);

  /**
   * Fetch the result of the Processing
   */
  public interface DetectionResult
  {
    /**
     * Image that process produced from img, env and scale.
     */
    public HybridImage getImage();

    /**
     * Polygons returned together with the image from the same process call.
     */
    public ArrayList<Polygon2DInt> getPolygons();
  }
}
