package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.Flags;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformScale;

/**
 * Class that scales images to another size.
 */
public final class ImageScaler
{
  /** enable/disable of the alternate LUT creation (see below) */
  static boolean useAlternateLut;

  static {
    // The system property takes precedence over the environment variable. Both are read once, when
    // the class loads, so later changes have no effect.
    String property = System.getProperty ("SCALE_LUT");
    if (property == null) {
      property = System.getenv ("SCALE_LUT");
    }
    // Only "new", in any case, turns the alternate LUT on. An unset or any other value keeps the
    // default.
    useAlternateLut = (property == null) ? false : property.toLowerCase ().equals ("new");
  }


  /**
   * Helper function that creates a LUT for several scaling functions. Returns
   * <code>null</code> if <code>newSample == oldSample</code>.
   * <p>
   * The system property or environment variable named "SCALE_LUT" selects the
   * LUT creation:
   * <ul>
   * <li>"new" (in any case) selects the alternate creation,</li>
   * <li><em>otherwise</em> the default creation is selected</li>
   * </ul>
   *
   * @param oldSample oldSample size
   * @param newSample newSample size
   * @return source index for each destination index, followed by oldSample
   */
  private static int[] computeSourceIndices (final int oldSample, final int newSample)
  {
    // index offset
    final int o = 0;
    final int[] lutSrc;

    // Equal sizes mean an identity mapping. Callers must treat a null result as "use the
    // destination index directly".
    if (oldSample == newSample) {
      return null;
    } else if (newSample <= 1) {
      // choose the center point of the LUT creation
      lutSrc = new int[] { ((oldSample - 1) / 2) + o, oldSample + o };
    } else if (useAlternateLut) {
      // choose the nearest point on the left side
      lutSrc = new int[o + newSample + 1];
      final int oldLast = oldSample - 1;
      // Adding half of oldSample before dividing centers each destination sample in its source
      // span.
      final int oldMidp = oldSample / 2;
      final int newLast = newSample - 1;
      // fill symmetrically from both ends
      final int scaleLim = newSample / 2;
      // Mirrored filling keeps the table symmetric. For example, old 10 and new 4 give {1, 3, 6,
      // 8}, then the trailing 10.
      for (int idx = 0; idx < scaleLim; idx++) {
        final int midIndex = ((oldSample * idx) + oldMidp) / newSample;
        lutSrc[o + idx] = midIndex + o;
        lutSrc[o + newLast - idx] = oldLast - midIndex + o;
      }
      // With an odd newSample the loop leaves the middle slot unfilled, so it is set here.
      if (newSample % 2 != 0) {
        // put the center pixel element
        lutSrc[o + scaleLim] = ((oldSample * scaleLim) + oldMidp) / newSample + o;
      }
      // The trailing entry is oldSample, which makes the table one longer than newSample.
      lutSrc[o + newSample] = oldSample + o;
    } else {
      // choose the nearest point
      lutSrc = new int[o + newSample + 1];
      final double oldLast = oldSample - 1;
      // This maps the first and last samples onto each other. For example, old 10 and new 4 give
      // scale 3 and indices {0, 3, 6, 9}.
      final double scale = oldLast / (newSample - 1);
      for (int idx = 0; idx < newSample; idx++) {
        lutSrc[o + idx] = (int) Math.round (idx * scale) + o;
      }
      lutSrc[o + newSample] = oldSample + o;
    }
    return lutSrc;
  }


  /** modify transform matrix putting in a scale */
  private static void applyScaleTransform (
                                           final ByteImage src,
                                           final int width,
                                           final int height,
                                           final ByteImage dst,
                                           final int newWidth,
                                           final int newHeight)
  {
    // multiplication of transform & scale
    dst.setTransform (null);
    dst.appendTransform (src.getTransform ());
    final ITransform scaleX = new TransformScale ((double) newWidth / width,
                                                  (double) newHeight / height);
    dst.appendTransform (scaleX);
  }


  /**
   * Scale an image to the specified newSample while using a nearest neighbour
   * interpolation.
   *
   * @param src source image
   * @param newWidth new image width
   * @param newHeight new image height
   * @return new allocated resized image
   * @throws NullPointerException if source is <code>null</code>
   */
  public static ByteImage scaleNearest (final ByteImage src,
                                        final int newWidth,
                                        final int newHeight)
  {
    // initialisation
    final ByteImage result = new ByteImage (src.channels, newWidth, newHeight);

    final int width = src.width;
    final int height = src.height;

    // special case
    if ((width == 0) || (height == 0) || (newWidth == 0) || (newHeight == 0)) {
      // Empty images are returned without a transform applied.
      return new ByteImage (src.channels, newWidth, newHeight);
    }

    // special case
    if ((width == newWidth) && (height == newHeight)) {
      return src.deepCopy ();
    }

    // transform preparation
    applyScaleTransform (src, width, height, result, newWidth, newHeight);

    // simple cases
    if ((newWidth <= 0) || (newHeight <= 0)) {
      return result;
    }

    // generate LUTs
    final int[] xLut = computeSourceIndices (width, newWidth);
    final int[] yLut = computeSourceIndices (height, newHeight);

    // main loop
    for (int channel = 0; channel < src.channels; channel++) {

      // Starting at -1 makes the first destination row always read from the source.
      int yLave = -1;
      final byte[][] srcPl = src.planes[channel];
      final byte[][] dstPl = result.planes[channel];
      for (int yNew = 0; yNew < newHeight; yNew++) {
        final int yOld = (yLut != null) ? yLut[yNew] : yNew;

        // When upscaling vertically, consecutive rows map to the same source row. The row already
        // written is copied instead. yNew - 1 is valid because this only happens after the first
        // row.
        if (yOld != yLave) {
          if (width == newWidth) {
            // no horizontal clamping -> use fast native copy
            System.arraycopy (srcPl[yOld], 0, dstPl[yNew], 0, newWidth);
          } else {
            // manual (not very expensive) horizontal clamping loop
            final byte[] srcLine = srcPl[yOld];
            final byte[] dstLine = dstPl[yNew];
            for (int xNew = 0; xNew < newWidth; xNew++) {
              dstLine[xNew] = srcLine[xLut[xNew]];
            }
          }
        } else {
          // use last line instead of calculating new one -> use fast native copy
          System.arraycopy (dstPl[yNew - 1], 0, dstPl[yNew], 0, newWidth);
        }

        // save last index to detect repeated source lines
        yLave = yOld;
      }
    }

    return result;
  }


  /**
   * Scale an image to the specified newSample while using some interpolation.
   * Depending on flags either a bilinear or a nearest neighbour scaling is
   * selected.
   *
   * @param src source image
   * @param newWidth new image width
   * @param newHeight new image height
   * @param flags non-default properties
   * @return new allocated resized image
   */
  public static ByteImage scaleWithFilter (
                                           final ByteImage src,
                                           final int newWidth,
                                           final int newHeight,
                                           final int flags)
  {
    final int width = src.width;
    final int height = src.height;

    final ByteImage result;

    // special cases
    if ((width == 0) || (height == 0) || (newWidth == 0) || (newHeight == 0)) {
      result = new ByteImage (src.channels, newWidth, newHeight);
    } else if ((width == newWidth) && (height == newHeight)) {
      // special case
      result = src.deepCopy ();
    } else {
      // select the algorithm
      if (Flags.BitTest.isSet (flags, -2)) {
        if (!Flags.BitTest.isSet (flags, 1073741824)) {
          result = scaleBilinear (src, newWidth, newHeight);
        } else {
          // every combination of up- and downscaling uses the bilinear scaling
          if ((newWidth > width) && (newHeight > height)) {
            result = scaleBilinear (src, newWidth, newHeight);
          } else if ((newWidth > width) && (newHeight <= height)) {
            result = scaleBilinear (src, newWidth, newHeight);
          } else if ((newWidth <= width) && (newHeight > height)) {
            result = scaleBilinear (src, newWidth, newHeight);
          } else if ((newWidth <= width) && (newHeight <= height)) {
            result = scaleBilinear (src, newWidth, newHeight);
          } else {
            // assumptions are wrong
            result = scaleNearest (src, newWidth, newHeight);
          }
        }
      } else {
        // Without the flag at -2, nearest neighbour scaling is used.
        result = scaleNearest (src, newWidth, newHeight);
      }
    }
    return result;
  }


  /**
   * Helper function that creates the LUTs for bilinear scaling. Caller has to
   * take care of condition <code>newSample == oldSample</code>.
   *
   * @param oldSample oldSample size
   * @param newSample newSample size
   * @param indexLut where to put the sourceprimitive index
   * @param shiftLut where to put the fixed point weight of the lower value
   */
  private static void computeBilinearWeights (
                                              final int oldSample,
                                              final int newSample,
                                              final int[] indexLut,
                                              final int[] shiftLut)
  {
    // create interpolate LUTs
    if (newSample > 0) {
      final int oldEnd = oldSample - 1;
      // A single output interpolates at the source center. With an even oldEnd the center is a
      // sample, so the weight is 1024. Otherwise it lies halfway, weight 512, e.g. old 4 averages
      // samples 1 and 2.
      if (newSample <= 1) {
        // choose the center point for interpolation
        final int oldMidp = oldEnd / 2;
        indexLut[0] = oldMidp;
        if (oldEnd % 2 == 0) {
          // center falls on a source sample
          shiftLut[0] = 1024;
        } else {
          shiftLut[0] = 512;
        }
      } else {
        final int newEnd = newSample - 1;
        final double scale = (double) oldEnd / newEnd;
        // For idx < newEnd the position is below oldEnd, so posIndex + 1 is still a valid source
        // index.
        for (int idx = 0; idx < newEnd; idx++) {
          // source position and its lower neighbour index
          final double centImg = idx * scale;
          final int posIndex = (int) Math.floor (centImg);
          indexLut[idx] = posIndex;
          // round & calculate fixed point 22.10
          final double diffD0 = centImg - posIndex;
          // This is the weight of the lower sample in 1/1024 units. A position exactly on a sample
          // gets 1024, and halfway gets 512.
          shiftLut[idx] = (int) Math.round (1024 * (1.0D - diffD0));
        }
        // The last output is pinned to index oldEnd - 1 with weight 0 (a single source sample
        // gives index 0 with weight 1024). It takes the last sample in
        // full while keeping the +1 neighbour in range. For example, old 5 and new 3 give indices
        // {0, 2, 3} with weights {1024, 1024, 0}.
        indexLut[newEnd] = Math.max (oldEnd - 1, 0);
        shiftLut[newEnd] = (oldEnd > 0) ? 0 : 1024;
      }
    }
  }


  /**
   * Check if the source values fit on target values.
   *
   * @param oldSample length of source array
   * @param newSample length of destination array
   * @return true if an interpolation has to be performed, false if source and
   * destination positions fall on the same locations
   */
  private static boolean needsInterpolation (
                                             final int oldSample,
                                             final int newSample)
  {
    final boolean hasInterpolation;
    // calculate if we need interpolation
    if (newSample == 1) {
      // even source sizes are flagged for interpolation
      hasInterpolation = oldSample % 2 == 0;
    } else if (useAlternateLut) {
      hasInterpolation = (oldSample % newSample) != 0;
    } else {
      // If (old - 1) is a multiple of (new - 1), every output lands on a source sample. For
      // example, old 9 and new 5: 8 % 4 = 0, so no interpolation is needed.
      hasInterpolation = ((oldSample - 1) % (newSample - 1)) != 0;
    }
    return hasInterpolation;
  }


  /**
   * Scale an image to the specified newSample while using a bilinear
   * interpolation. Falls back to nearest neighbour scaling if no interpolation
   * is needed in either direction.
   *
   * @param src source image
   * @param newWidth new image width
   * @param newHeight new image height
   * @return new allocated resized image
   */
  private static ByteImage scaleBilinear (
                                          final ByteImage src,
                                          final int newWidth,
                                          final int newHeight)
  {
    final ByteImage result;

    // calculate if we need interpolation horizontal/ vertical
    final boolean hasHiterpolation = needsInterpolation (src.width, newWidth);
    final boolean vasHiterpolation = needsInterpolation (src.height, newHeight);

    // When no direction needs blending, nearest neighbour scaling gives the same result more
    // cheaply.
    if ((vasHiterpolation == false) && (hasHiterpolation == false)) {
      result = scaleNearest (src, newWidth, newHeight);
    } else {
      // generate LUTs
      final int[] xLut = new int[newWidth];
      final int[] xLutVal = new int[newWidth];
      computeBilinearWeights (src.width, newWidth, xLut, xLutVal);

      final int[] yLut = new int[newHeight];
      final int[] yLutVal = new int[newHeight];
      computeBilinearWeights (src.height, newHeight, yLut, yLutVal);

      result = new ByteImage (src.channels, newWidth, newHeight);
      // transform preparation
      applyScaleTransform (src,
                           src.width,
                           src.height,
                           result,
                           result.width,
                           result.height);

      // interpolate the content with a bilinear interpolation
      final int middleBias = 1 << 19;
      for (int channel = 0; channel < src.channels; channel++) {
        final byte[][] srcPl = src.planes[channel];
        final byte[][] dstPl = result.planes[channel];

        // fixed point bilinear interpolation
        for (int yNew = 0; yNew < newHeight; yNew++) {
          final int yOld = yLut[yNew];
          // faster access to pixel r[y][x] entries
          final byte[] dstLine = dstPl[yNew];
          final byte[] srcLine0 = srcPl[(vasHiterpolation || yLutVal[yNew] != 0) ? yOld : yOld + 1];
          if (hasHiterpolation) {
            if (vasHiterpolation) {
              // horizontal & vertical interpolation
              final byte[] srcLine1 = srcPl[yOld + 1];
              final int yunscale = yLutVal[yNew];
              for (int xNew = 0; xNew < newWidth; xNew++) {
                final int xOld = xLut[xNew];
                // result r[y][x] = (uint8_t)(((1-u)*(1-v)*f(x,y)) + (u*(1-v)f(x+1,y)) + ((1-u)*v*f(x,y+1)) + (u*v*f(x+1,y+1)));
                final int fxy0 = srcLine0[xOld] & 0xFF;//the corner pixels
                final int fxy1 = srcLine0[xOld + 1] & 0xFF;//the corner pixels
                final int fxy0b = srcLine1[xOld] & 0xFF;//the corner pixels
                final int fxy1b = srcLine1[xOld + 1] & 0xFF;//the corner pixels
                final int xunscale = xLutVal[xNew];
                // This equals w * fxy0b + (1024 - w) * fxy1b on the lower row, where w is the
                // weight of the left sample.
                final int interpB = (fxy0b - fxy1b) * xunscale + (fxy1b << 10);
                final int interpA = (fxy0 - fxy1) * xunscale + (fxy1 << 10);

                // This equals yunscale * interpA + (1024 - yunscale) * interpB, so the upper row
                // yOld carries the y weight.
                final int interpC = (interpB << 10)
                    + (interpA - interpB) * yunscale;

                dstLine[xNew] = (byte) (interpC + middleBias >> 20);
              }
            } else {
              // horizontal interpolation only
              for (int xNew = 0; xNew < newWidth; xNew++) {
                final int xOld = xLut[xNew];
                final int fxy0 = srcLine0[xOld] & 0xFF;
                final int fxy1 = srcLine0[xOld + 1] & 0xFF;
                // The + binds tighter than >>, so 512 is added before the shift, which rounds to
                // nearest.
                dstLine[xNew] = (byte) ((fxy0 - fxy1) * xLutVal[xNew] + (fxy1 << 10) + 512 >> 10);
              }
            }
          } else {
            // vertical interpolation only
            final byte[] srcLine1 = srcPl[yOld + 1];
            final int yunscale = yLutVal[yNew];
            for (int xNew = 0; xNew < newWidth; xNew++) {
              final int xOld = (xLutVal[xNew] != 0) ? xLut[xNew] : xLut[xNew] + 1;
              final int fxy0 = srcLine0[xOld] & 0xFF;
              final int fxy0b = srcLine1[xOld] & 0xFF;
              dstLine[xNew] = (byte) ((fxy0b << 10) + (fxy0 - fxy0b) * yunscale + 512 >> 10);
            }
          }
        }
      }
    }

    return result;
  }

}
