/*
 * Contract for producing one region from an image cache, as BackRemoverDft does.
 */
package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.roi_core.contour.ImageCache;

public interface RoiProcessor extends IParamSetHandler
{

  public Region process(ImageCache icache);

}
