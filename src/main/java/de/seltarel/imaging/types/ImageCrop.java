package de.seltarel.imaging.types;

import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformShift;
import de.seltarel.math.util.Clamp;

public final class ImageCrop {
  /**
   * Crop a region from the image.
   * The region is not clamped, so it has to lie inside the source image.
   * The resulting image will have the same size as the query region.
   *
   * @param src Source Image.
   * @param x0  x-position of crop region origin
   * @param y0  y-position of crop region origin
   * @param w   width of crop region
   * @param h   height of crop region
   * @return cropped image
   */
  public static ByteImage cropImage( ByteImage src, int x0, int y0, int w, int h ) {
    return cropImage( src, x0, y0, w, h, true );
  }

  /**
   * Crop a region from the image.
   *
   * @param src    Source Image.
   * @param x0     x-position of crop region origin
   * @param y0     y-position of crop region origin
   * @param w      width of crop region
   * @param h      height of crop region
   * @param keepOg if false, the region is clamped to the image dimensions
   * @return cropped image
   */
  public static ByteImage cropImage( ByteImage src, int x0, int y0, int w, int h, boolean keepOg ) {
    final int cropx0;
    final int cropy0;
    // Clamping keeps the copy inside the image. Example: width 100, x0 90, w 20 gives cropx0 90, w
    // 10; x0 -5, w 10 gives cropx0 0, w 5.
    if (!keepOg) {
      // clamp up to image dimensions
      final int cropx1 = Clamp.clampInt( 0, x0 + w, src.width );
      cropx0 = Clamp.clampInt( 0, x0, src.width );
      // from here on, these are the sizes of the portion of the ROI inside the image.
      w = cropx1 - cropx0;
      // Keeps the size non-negative so that allocation and copying never see a negative size.
      if (w < 0) {
        w = 0;
      }
      final int cropy1 = Clamp.clampInt( 0, y0 + h, src.height );
      cropy0 = Clamp.clampInt( 0, y0, src.height );
      h = cropy1 - cropy0;
      if (h < 0) {
        h = 0;
      }
    } else {
      // Without clamping, a region reaching outside the source raises IndexOutOfBoundsException in
      // the copy loop below.
      cropx0 = x0;
      cropy0 = y0;
    }

    final ByteImage result = new ByteImage( src.channels, w, h );
    result.copyNamedPropertiesFrom( src, new String[] {"trafo"} );
    ITransform outerTrans = src.getTransform();
    TransformShift innerTrans = new TransformShift( -cropx0, -cropy0 );
    // Source transform followed by a shift by minus the crop origin, so source coordinates map
    // into crop coordinates.
    result.appendTransform( new ITransform[] {outerTrans, innerTrans} );
    for (int i = 0; i < src.channels; i++) {
      for (int y = 0; y < h; y++) {
        try {
          System.arraycopy( src.planes[i][y + cropy0], cropx0, result.planes[i][y], 0, w );
        } catch (IndexOutOfBoundsException ioobe) {
          throw new IndexOutOfBoundsException( "src: x:" + cropx0 + "..." + (cropx0 + w - 1)
              + ",y:" + (y + cropy0) + ",c:" + i
              + " in w:" + src.width + ",h:" + src.height + ",c:" + src.channels
              + " dst: x:0..." + (w - 1) + ",y:" + y + ",c:" + i
              + " in w:" + result.width + ",h:" + result.height + ",c:" + result.channels
          );
        }
      }
    }

    return result;
  }
}
