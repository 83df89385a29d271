/*
 * Roi that carries a byte image alongside the base roi state.
 */
package de.evdetix.citlab.roi_core.roi;

import de.seltarel.imaging.types.ByteImage;

public final class ImageRoi extends RoiBase
{
  public ByteImage image;

  protected ImageRoi()
  {
    super(0.0, null, null);
  }

}
