/*
 * Keyed store of HybridImages around the original under "orig_img", which computes scaled and
 * Canny variants on first request and memoizes them under derived keys. The map is guarded by the
 * instance monitor. scaleLock and cannyLock serialize each kind of computation, so a second caller
 * waits and then finds the cached result. Locks are always taken in the order scaleLock or
 * cannyLock, then this; no method holding this takes the other two. releaseAll frees the slots of
 * every derived image but keeps all entries.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.logging.Logger2;

import java.util.HashMap;

public final class ImageCache {

  private final HashMap<String, HybridImage> images = new HashMap<String, HybridImage>();
  private final PropertyMap propertySet = new PropertyMap("propSet");
  private final Object scaleLock = new Object();
  private final Object cannyLock = new Object();
  private final double minThreshold;
  private final double maxThreshold;
  private final boolean erodeOnly;

  public ImageCache(HybridImage img, double minThreshold, double maxThreshold, boolean erodeOnly) {
    this.images.put("orig_img", img);
    this.minThreshold = minThreshold;
    this.maxThreshold = maxThreshold;
    this.erodeOnly = erodeOnly;
  }

  /**
   * An existing key is overwritten with a warning, not rejected.
   */
  public final synchronized void putImage(String key, HybridImage img) {
    if(this.images.containsKey(key)) {
      Logger2.forTag(this.getClass().getName())
              .log(Logger2.WARN, "Map already contains specified key!");
    }
    this.images.put(key, img);
  }

  /**
   * A missing key yields null and an error log; the two derived getters behave the same for a
   * missing source.
   */
  public final synchronized HybridImage getImage(String key) {
    if(!this.images.containsKey(key)) {
      Logger2.forTag(this.getClass().getName())
              .log(Logger2.ERROR, "Image not in map!");
      return null;
    }
    return this.images.get(key);
  }

  public final HybridImage getScaledImage(String key, double factor) {
    // Factor 2.0 on "orig_img" gives the key "orig_img_2.0".
    final String sKey = key + "_" + factor;
    synchronized(scaleLock) {
      final HybridImage src;
      synchronized(this) {
        if(this.images.containsKey(sKey)) {
          return this.images.get(sKey);
        }
        src = this.images.get(key);
        if(src == null) {
          Logger2.forTag(this.getClass().getName())
                  .log(Logger2.ERROR, "Image not in map!");
          return null;
        }
      }
      // Scaling by 1 / factor means factor 2 halves the image; it runs outside this monitor, so
      // plain lookups are not blocked meanwhile.
      HybridImage res = ImageScaler.scale(src, 1.0d / factor);

      this.putImage(sKey, res);
      return res;
    }
  }

  /**
   * The cache key ignores the thresholds and the mask, so the first call for a key fixes the
   * cached result and later arguments have no effect.
   */
  public final HybridImage getCannyImage(String key, double minThreshold, double maxThreshold, Polygon2DInt mask) {
    final String cKey = key + "_Canny";
    synchronized(cannyLock) {
      final HybridImage src;
      synchronized(this) {
        if(this.images.containsKey(cKey)) {
          return this.images.get(cKey);
        }
        src = this.images.get(key);
        if(src == null) {
          Logger2.forTag(this.getClass().getName())
                  .log(Logger2.ERROR, "Image not in map!");
          return null;
        }
      }
      HybridImage res;
      // A negative threshold on either side selects automatic thresholds, bounded by the
      // constructor's values, with the blur step on.
      if(!(minThreshold < 0) && !(maxThreshold < 0)) {
        res = CannyEdges.edgesWithThreshold(src, minThreshold, maxThreshold, erodeOnly);
      } else {
        res = CannyEdges.cannyEdges(src, erodeOnly, this.minThreshold, this.maxThreshold, true);
      }
      if(mask != null) {
        final byte[][] planes = res.getByteImage().planes[0];
        //Mask for the region
        PolygonUtil.fillPolygon(mask, new PolygonUtil.SpanConsumer() {
          @Override
          public final void drawSpan(int y, int xStart, int xEnd) {
            if(y >= 0 && y < planes.length) {
              byte[] tgtScanline = planes[y];
              for(int i = 0; i < Math.min(xStart, tgtScanline.length); ++i) {
                tgtScanline[i] = 0;
              }
              for(int i = Math.max(xEnd, 0); i < tgtScanline.length; ++i) {
                tgtScanline[i] = 0;
              }
            }
          }
        });
        final Rectangle2DInt bbox = mask.getBounds();
        // Rows above the mask's bounding box get no spans, so they are cleared here.
        for(int y = 0; y < bbox.y; ++y) {
          byte[] src2 = planes[y];
          for(int i = 0; i < src2.length; ++i) {
            src2[i] = 0;
          }
        }
        // Likewise for rows from bbox.y + bbox.h down to the bottom.
        for(int y = bbox.y + bbox.h; y < planes.length; ++y) {
          byte[] src2 = planes[y];
          for(int i = 0; i < src2.length; ++i) {
            src2[i] = 0;
          }
        }
        ITransform tr = res.getTransform();
        // Wraps the edited planes in a new HybridImage and carries the edge image's transform over
        // to it.
        res = HybridImage.fromByteImage(new ByteImage(planes));
        res.setTransform(tr);
      }
      if(Logger2.forTag(this.getClass().getName()).isTraceEnabled()) {
        Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, AppenderFactory.createAppender(src, "ImageMap CannyCalc - orig"));
        Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, AppenderFactory.createAppender(res, "ImageMap CannyCalc - canny"));
      }
      this.putImage(cKey, res);
      return res;
    }
  }

  public final synchronized boolean hasImage(String key) {
    return this.images.containsKey(key);
  }

  public final synchronized void releaseAll() {
    for(String k : this.images.keySet()) {
      // The original is the only image not released here.
      if(k.equals("orig_img")) {
        continue;
      }
      this.images.get(k).releaseSlots(-1, false);
    }
  }
}
