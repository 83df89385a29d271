/*
 * Attaches polygon masks to hybrid images as named properties, either as polygon lists or as
 * rasterized boolean grids. maskImage crops the image to the polygons' joint bounding box and
 * stores shifted polygon copies. attachRasterMask and getMask rasterize through maskImageAt and
 * rasterizeAt, which build a PolygonMask. getMask accepts a stored raster, a polygon collection or
 * a single polygon, and converts the last two on demand. A null or empty image is logged as an
 * error and yields null.
 */
package de.seltarel.imaging.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import com.belmezo.misc.logging.Logger2;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MaskUtil {
  /**
   * poly is read directly, so it must be non-null; an empty list gives an image built from the
   * whole byte image, with an empty polygon list under name.
   */
  public static HybridImage maskImage( HybridImage image, List<Polygon2DInt> poly, String name, boolean invert ) {
    HybridImage result;
    if (image == null || image.isEmpty()) {
      Logger2.forTag( MaskUtil.class.getName() ).log( Logger2.ERROR, "No Image for masking available!" );
      result = null;
    } else {
      if (poly.isEmpty()) {
        result = HybridImage.fromByteImage( image.getByteImage() );
        result.setProperty( name, new LinkedList<Polygon2DInt>() );
      } else {
        Rectangle2DInt bounds = unionBounds( poly );
        // The box grows by two on each axis and is clamped to the image (keepOg false); e.g.
        // bounds at x 10 with w 20 crop columns 10 to 31 when the image is wide enough.
        ByteImage croppedImage = ImageCrop.cropImage( image.getByteImage(), bounds.x, bounds.y, bounds.w + 2, bounds.h + 2, false );
        // cropImage copied the rows, so inverting changes only the crop, not the source planes.
        if (invert) {
          for (byte[][] plane : croppedImage.planes) {
            MatrixUtil.invertBytesInPlace( plane );
          }
        }
        // Shifting by the negative box origin makes the polygon coordinates refer to the cropped
        // image.
        result = maskImageAt( HybridImage.fromByteImage( croppedImage ), poly, name, -bounds.x, -bounds.y, false );
      }
    }
    return result;
  }

  /**
   * Returns null when no property of that name exists; a non-empty polygon collection or single
   * polygon is rasterized, which also replaces the property on this image with the raster.
   */
  public static boolean[][] getMask( HybridImage image, String maskName ) {
    boolean[][] result;
    if (image.getProperty( maskName ) == null) {
      result = null;
    } else {
      Object o = image.getProperty( maskName );
      try {
        result = (boolean[][]) o;
      } catch (ClassCastException e1) {
        // it was not boolean[][]
        try {
          // This cast checks only that o is a Collection, not the element type.
          @SuppressWarnings({"unchecked"})
          Collection<Polygon2DInt> polys = (Collection<Polygon2DInt>) o;
          HybridImage imageWithProperty = attachRasterMask( image, new LinkedList<Polygon2DInt>( polys ), maskName );
          result = (boolean[][]) imageWithProperty.getProperty( maskName );
        } catch (ClassCastException e2) {
          //it was not Collection<Polygon2DInt>
          try {
            Polygon2DInt polygon = (Polygon2DInt) o;
            List<Polygon2DInt> polyList = new LinkedList<>();
            polyList.add( polygon );
            HybridImage imageWithProperty = attachRasterMask( image, polyList, maskName );
            result = (boolean[][]) imageWithProperty.getProperty( maskName );
          } catch (ClassCastException e3) {
            throw new ClassCastException( "could not cast " + o.getClass().getName() + " to boolean[][], Polygon or Collection<Polygon>" );
          }
        }
      }
    }
    return result;
  }

  public static HybridImage attachRasterMask( HybridImage hybridImage, List<Polygon2DInt> poly, String name ) {
    return maskImageAt( hybridImage, poly, name, 0, 0, true );
  }

  /**
   * With non-empty poly the given image is changed and returned; with null or empty poly a new
   * image is returned instead, holding an all-true raster or an empty list.
   */
  private static HybridImage maskImageAt( HybridImage hybridImage, List<Polygon2DInt> poly, String name, int shx, int shy, boolean createMask ) {
    HybridImage result;
    if (hybridImage == null || hybridImage.isEmpty()) {
      Logger2.forTag( MaskUtil.class.getName() ).log( Logger2.ERROR, "No Image for masking available!" );
      result = null;
    } else {
      if (poly == null || poly.isEmpty()) {
        // new mask: rect
        result = HybridImage.fromByteImage( hybridImage.getByteImage() );
        if (createMask) {
          result.setProperty( name, rasterize( poly, hybridImage.getHeight(), hybridImage.getWidth() ) );
        } else {
          result.setProperty( name, new LinkedList<Polygon2DInt>() );
        }
      } else {
        if (createMask) {
          boolean[][] rect = rasterizeAt( poly, hybridImage.getHeight(), hybridImage.getWidth(), shx, shy );
          hybridImage.setProperty( name, rect );
          result = hybridImage;
        } else {
          List<Polygon2DInt> newPoly = new LinkedList<>();
          for (Polygon2DInt p : poly) {
            Polygon2DInt newP = PolygonUtil.copy( p );
            newP.translate( shx, shy );
            newPoly.add( newP );
          }
          hybridImage.setProperty( name, newPoly );
          result = hybridImage;
        }
      }
    }
    return result;

  }

  public static boolean[][] rasterize( List<Polygon2DInt> poly, int h, int w ) {
    return rasterizeAt( poly, h, w, 0, 0 );
  }

  /**
   * Polygon copies are translated, so the caller's polygons stay unchanged; note the h, w order
   * here against crop's width, height order. No polygons means nothing is masked out, so every
   * cell is true.
   */
  private static boolean[][] rasterizeAt( List<Polygon2DInt> poly, int h, int w, int shx, int shy ) {
    final boolean[][] result;
    if (poly != null && !poly.isEmpty()) {
      List<Polygon2DInt> newPoly = new LinkedList<>();
      for (Polygon2DInt p : poly) {
        Polygon2DInt newP = PolygonUtil.copy( p );
        newP.translate( shx, shy );
        newPoly.add( newP );
      }
      final PolygonMask mask = new PolygonMask( newPoly, true );
      result = mask.crop( w, h );
    } else {
      result = new boolean[h][w];
      for (boolean[] line : result) {
        for (int i = 0; i < line.length; i++) {
          line[i] = true;
        }
      }
    }
    return result;
  }

  /**
   * Returns null for an empty list, otherwise the union of every polygon's bounding rectangle.
   */
  private static Rectangle2DInt unionBounds( List<Polygon2DInt> poly ) {
    Rectangle2DInt result = null;
    for (Polygon2DInt next : poly) {
      if (result == null) {
        result = next.getBounds();
      } else {
        result = result.union( next.getBounds() );
      }
    }
    return result;
  }
}
