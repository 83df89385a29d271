/*
 * Cuts an image into overlapping square tiles a quarter of its shorter side wide, stepped by a
 * third of that size. Each tile's gradient sum is stored under SOBEL_SUM, and the tiles are
 * returned sorted from highest to lowest sum. For example, 800 x 600 gives 150-pixel tiles at a
 * 50-pixel step.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TileSorter {

  public static List<HybridImage> sortedSobelTiles(HybridImage img) {
    List<HybridImage> result = new ArrayList<HybridImage>();
    final int imageWidth = 0 + img.getWidth();
    final int imageHeight = 0 + img.getHeight();
    final int tileSize = Math.min(imageWidth, imageHeight) / 4;
    for(int x = 0; x < imageWidth - tileSize; x += tileSize / 3) {
      for(int y = 0; y < imageHeight - tileSize; y += tileSize / 3) {
        HybridImage tile = ImageUtils.cropImage(img, x, y, tileSize, tileSize);
        tile.setProperty("SOBEL_SUM", MatrixSum.sum(GradientMagnitude.gradientMagnitude(tile)));
        result.add(tile);
      }
    }
    // descending by gradient sum
    Collections.sort(result, new Comparator<HybridImage>() {
      @Override
      public int compare(HybridImage i1, HybridImage i2) {
        // The SOBEL_SUM values must be Integer, or the cast fails; the negation gives descending
        // order.
        return -Integer.compare((Integer) i1.getProperty("SOBEL_SUM"), (Integer) i2.getProperty("SOBEL_SUM"));
      }
    });
    return result;
  }

}
