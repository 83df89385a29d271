/*
 * Scans each column top to bottom for vertical runs of pixels other than 255, bounded by 255
 * pixels or the image edges. Each run longer than minHeightRatio times the image height becomes a
 * one-pixel-wide Polygon2DInt that lists every point. For example, with height 100, ratio 0.2 and
 * 255 at rows 10 and 40, rows 11 to 39 give a run of 29, and 0.29 > 0.2 keeps it.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.ArrayList;
import java.util.Arrays;

public final class RunPolygonExtractor {

  public static ArrayList<Polygon2DInt> extractLongRuns(HybridImage img, double minHeightRatio) {
    ArrayList<Polygon2DInt> res = new ArrayList<Polygon2DInt>();
    byte[][] input = img.getByteImage().planes[0];
    for(int x = 0; x < input[0].length; ++x) {
      // Starting at -1 lets a run begin at row 0.
      int startY = -1;
      for(int y = 0; y < input.length; ++y) {
        int sz;
        if((input[y][x] & 0xFF) == 0xFF) {
          sz = y - 1 - startY;
          // The comparison is strict, so a run of exactly the ratio is dropped.
          if(((double) sz) / img.getHeight() > minHeightRatio) {
            int[] xv = new int[sz];
            Arrays.fill(xv, x);
            int[] yv = new int[sz];
            for(int i = 0; i < yv.length; ++i) {
              yv[i] = i + startY + 1;
            }
            res.add(new Polygon2DInt(xv, yv, sz));
          }
          startY = y;
        } else {
          // A column that ends without a 255 pixel closes its last run here, including the bottom
          // row in the size.
          if(y == input.length - 1) {
            sz = y - startY;
            if(((double) sz) / img.getHeight() > minHeightRatio) {
              int[] xv = new int[sz];
              Arrays.fill(xv, x);
              int[] yv = new int[sz];
              for(int i = 0; i < yv.length; ++i) {
                yv[i] = i + startY + 1;
              }
              res.add(new Polygon2DInt(xv, yv, sz));
            }
          }
        }
      }
    }
    return res;
  }
}
