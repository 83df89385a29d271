/*
 * Rasterizes a set of integer polygons into a boolean grid, trims it to the set pixels, and keeps
 * the trimmed grid with its offset and pixel count. The main constructor scan-fills each polygon
 * into a grid spanning from the origin to the largest vertex coordinates. Unless fillOnly is set,
 * it also fills mirrored and axis-swapped copies and ANDs all these fills together. crop pastes
 * the trimmed grid back into a frame of given size, contains tests single points, and maskImage
 * uses contains to blank image pixels.
 */
package de.seltarel.imaging.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.Arrays;
import java.util.Collection;

public final class PolygonMask {
  /**
   * Leaves the mask empty: null grid, offset (0, 0), no pixels.
   */
  public PolygonMask() {
  }

  public PolygonMask( Collection<Polygon2DInt> collection ) {
    this( collection, false );
  }

  public PolygonMask( Collection<Polygon2DInt> collection, boolean fillOnly ) {
    this( collection.toArray( new Polygon2DInt[collection.size()] ), fillOnly );
  }

  /**
   * Wraps the polygon in a one-element array and builds with fillOnly false.
   */
  private PolygonMask( Polygon2DInt polygon, byte b ) {
    this( new Polygon2DInt[] {polygon}, false );
  }

  public PolygonMask( Polygon2DInt polygon ) {
    this( polygon, (byte) 0 );
  }

  private PolygonMask( Polygon2DInt[] polygons, boolean fillOnly ) {
    if (polygons.length == 0) {
      mask = null;
      offset = new int[] {0, 0};
      pixelCount = 0;
    } else {
      // Starting at -1 lets a set with no usable maximum fall into the empty branch below.
      int max_x = -1;
      int max_y = -1;
      for (Polygon2DInt polygon : polygons) {
        if (polygon.npoints > 0) {
          final int polygon_max_x = VectorUtil.minMaxInts( Arrays.copyOf( polygon.xpoints, polygon.npoints ) ).second;
          max_x = Math.max( max_x, polygon_max_x );
          final int polygon_max_y = VectorUtil.minMaxInts( Arrays.copyOf( polygon.ypoints, polygon.npoints ) ).second;
          max_y = Math.max( max_y, polygon_max_y );
        }
      }

      if (max_x < 0 || max_y < 0) {
        mask = null;
        offset = new int[] {0, 0};
        pixelCount = 0;
      } else {
        // Rows are y and columns x, from 0 up to the largest vertex coordinate; e.g. vertices
        // reaching x 9 and y 4 give 5 rows of 10 cells. The four landscape grids use the swapped
        // shape for the axis-swapped polygon.
        final boolean[][] result = new boolean[max_y + 1][max_x + 1];
        final boolean[][] top = fillOnly ? null : new boolean[max_y + 1][max_x + 1];
        final boolean[][] bottom = fillOnly ? null : new boolean[max_y + 1][max_x + 1];
        final boolean[][] left = fillOnly ? null : new boolean[max_y + 1][max_x + 1];
        final boolean[][] tland = fillOnly ? null : new boolean[max_x + 1][max_y + 1];
        final boolean[][] lland = fillOnly ? null : new boolean[max_x + 1][max_y + 1];
        final boolean[][] rland = fillOnly ? null : new boolean[max_x + 1][max_y + 1];
        final boolean[][] bland = fillOnly ? null : new boolean[max_x + 1][max_y + 1];
        for (final Polygon2DInt polygon : polygons) {
          PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
            @Override
            public void drawLine(int x1, int y1, int x2, int y2) {
              MatrixUtil.drawLine( result, x1, y1, x2, y2 );
            }
          }, polygon );
          // Mirrors are flipped about max_x or max_y so they land inside grids of the same size.
          if (!fillOnly) {
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( top, x1, y1, x2, y2 );
              }
            }, PolygonUtil.flipY( polygon, max_y ) );
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( bottom, x1, y1, x2, y2 );
              }
            }, PolygonUtil.flipX( polygon, max_x ) );
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( left, x1, y1, x2, y2 );
              }
            }, PolygonUtil.flipY( PolygonUtil.flipX( polygon, max_x ), max_y ) );
            final Polygon2DInt rot90Polygon = PolygonUtil.swapAxes( polygon );
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( tland, x1, y1, x2, y2 );
              }
            }, rot90Polygon );
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( lland, x1, y1, x2, y2 );
              }
            }, PolygonUtil.flipY( rot90Polygon, max_x ) );
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( rland, x1, y1, x2, y2 );
              }
            }, PolygonUtil.flipX( rot90Polygon, max_y ) );
            PolygonUtil.scanFill( new PolygonUtil.LineConsumer() {
              @Override
              public void drawLine(int x1, int y1, int x2, int y2) {
                MatrixUtil.drawLine( bland, x1, y1, x2, y2 );
              }
            }, PolygonUtil.flipY( PolygonUtil.flipX( rot90Polygon, max_y ), max_x ) );
          }
        }
        // The ANDs run in place on result and tland; tland must collect all axis-swapped fills
        // before it is transposed to result's shape for the last AND.
        if (!fillOnly) {
          // intersect the fill with the fills of the mirrored polygons
          MatrixUtil.andRowsInPlace( result, MatrixUtil.reverseRows( top ) );
          MatrixUtil.andRowsInPlace( result, MatrixUtil.copyRows( bottom ) );
          MatrixUtil.andRowsInPlace( result, MatrixUtil.copyRows( MatrixUtil.reverseRows( left ) ) );
          // now for the 90 degrees rotated polygon data
          MatrixUtil.andRowsInPlace( tland, MatrixUtil.reverseRows( lland ) );
          MatrixUtil.andRowsInPlace( tland, MatrixUtil.copyRows( rland ) );
          MatrixUtil.andRowsInPlace( tland, MatrixUtil.copyRows( MatrixUtil.reverseRows( bland ) ) );
          // finally the intersection between horizonal data and rotated parts.
          MatrixUtil.andRowsInPlace( result, MatrixUtil.transpose( tland ) );
        }
        // offset is still (0, 0) here, so after trim it holds the first set column and row.
        mask = result;
        trim();
      }
    }
  }

  /**
   * Returns a desiredHeight by desiredWidth grid with the mask pasted at its offset and cut to
   * fit; e.g. a mask 6 wide at offset x 2 in a frame 5 wide pastes 3 columns. An empty mask gives
   * an all-false grid.
   */
  public final boolean[][] crop( int desiredWidth, int desiredHeight ) {
    final boolean[][] result = new boolean[desiredHeight][desiredWidth];
    if (pixelCount == 0) {
      return result;
    }
    MatrixUtil.pasteSubMatrix( mask, result, offsetX(), offsetY(), Math.min( mask[0].length, desiredWidth - offsetX() ), Math.min( mask.length, desiredHeight
        - offsetY() ) );
    return result;
  }

  /**
   * Copies the image with every pixel outside the filled polygon set to 0; the properties and the
   * transform are kept.
   */
  public static ByteImage maskImage( ByteImage image, Polygon2DInt polygon ) {
    // fillOnly is false here, so the mirrored fills are intersected; mask coordinates are taken as
    // pixel coordinates.
    final PolygonMask polygonMask = new PolygonMask( polygon );
    final ByteImage result = image.deepCopy();
    for (int y = 0; y < result.height; y++) {
      for (int x = 0; x < result.width; x++) {
        if (!polygonMask.contains( x, y )) {
          for (int c = 0; c < result.channels; c++) {
            result.planes[c][y][x] = 0;
          }
        }
      }
    }
    return result;
  }

  /**
   * Whether pixel (x, y) in polygon coordinates is set.
   */
  private boolean contains( int x, int y ) {
    if (pixelCount == 0) {
      return false;
    }
    // Moves into trimmed-grid coordinates; points outside the grid count as unset.
    final int my = y - offset[1];
    final int mx = x - offset[0];
    return my >= 0 && my < mask.length && mx >= 0 && mx < mask[my].length && mask[my][mx];
  }

  /**
   * -1 marks the empty mask; crop returns before using it.
   */
  private int offsetX() {
    return pixelCount == 0 ? -1 : offset[0];
  }

  private int offsetY() {
    return pixelCount == 0 ? -1 : offset[1];
  }

  private void reset() {
    mask = null;
    offset = new int[] {0, 0};
    pixelCount = 0;
  }

  /**
   * Compares trimmed grid, offset and pixel count, the same three fields hashCode combines.
   */
  @Override
    public final boolean equals( Object o ) {
    if (o != null && getClass() == o.getClass()) {
      if (this == o)
        return true;
      PolygonMask that = (PolygonMask) o;
      if (!Arrays.deepEquals( mask, that.mask ))
        return false;
      if (!Arrays.equals( offset, that.offset ))
        return false;
      return pixelCount == that.pixelCount;
    } else {
      return false;
    }
  }

  @Override
    public final int hashCode() {
    int result = 7;
    result = 89 * result + Arrays.deepHashCode( mask );
    result = 89 * result + Arrays.hashCode( offset );
    result = 89 * result + pixelCount;
    return result;
  }

  /**
   * Trimmed grid indexed [y][x]; null whenever pixelCount is 0.
   */
  private boolean[][] mask = null;
  /**
   * Polygon coordinates {x, y} of the grid's first cell.
   */
  private int[] offset = new int[] {0, 0};
  private int pixelCount = 0;

  /**
   * Returns true when the grid was emptied or cut. Row 0 sets the column count, so the grid needs
   * at least one row.
   */
  private boolean trim() {
    if (mask == null) {
      reset();
      return true;
    } else {
      // minX, maxX, minY, maxY of the set pixels and their count
      final int[] dimensions = {-1, -1, -1, -1, 0};
      final boolean[] rowUsed = new boolean[mask.length];
      final boolean[] columnUsed = new boolean[mask[0].length];
      int count = 0;
      for (int y = 0; y < mask.length; y++) {
        final boolean[] row = mask[y];
        for (int x = 0; x < row.length; x++) {
          if (row[x]) {
            rowUsed[y] = true;
            columnUsed[x] = true;
            count++;
          }
        }
      }
      dimensions[4] = count;
      for (int x = 0; x < columnUsed.length; x++) {
        if (columnUsed[x]) {
          dimensions[0] = x;
          break;
        }
      }
      // With no column marked, the other bounds stay -1 and the zero count resets the mask below.
      if (dimensions[0] >= 0) {
        for (int x = columnUsed.length - 1; x >= 0; x--) {
          if (columnUsed[x]) {
            dimensions[1] = x;
            break;
          }
        }
        for (int y = 0; y < rowUsed.length; y++) {
          if (rowUsed[y]) {
            dimensions[2] = y;
            break;
          }
        }
        for (int y = rowUsed.length - 1; y >= 0; y--) {
          if (rowUsed[y]) {
            dimensions[3] = y;
            break;
          }
        }
      }
      int minX = dimensions[0];
      int maxX = dimensions[1];
      int minY = dimensions[2];
      int maxY = dimensions[3];
      boolean result = false;
      pixelCount = dimensions[4];
      if (pixelCount == 0) {
        reset();
        return true;
      } else {
        // Rows are cut first, then each remaining row; offsets grow by the cut amount, so minX 2
        // on offset 0 gives offset x 2.
        if (minY > 0 || maxY < mask.length - 1) {
          mask = Arrays.copyOfRange( mask, minY, maxY + 1 );
          offset[1] += minY;
          result = true;
        }
        if (minX > 0 || maxX < mask[0].length - 1) {
          for (int y = 0; y < mask.length; y++) {
            mask[y] = Arrays.copyOfRange( mask[y], minX, maxX + 1 );
          }
          offset[0] += minX;
          result = true;
        }
        return result;
      }
    }
  }
}
