/*
 * Image whose content is a list of integer polygons per channel, with dimensions but no pixel
 * planes of its own. draw renders it into a ByteImage by filling each channel with the background
 * and setting the pixel at every polygon vertex to the foreground, without drawing edges.
 * resetPolygons prepares one empty list per channel; draw and copy both look up a list for each
 * channel index, so they need that many lists.
 */
package de.seltarel.imaging.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SparseBinaryImage extends ImageBase {
  public SparseBinaryImage() {
  }

  /**
   * Create new SparseBinaryImage with 1 channel.
   *
   * @param width  width
   * @param height height
   */
  public SparseBinaryImage( int width, int height ) {
    setDimensions( 1, width, height );
  }

  public SparseBinaryImage( int channels, int width, int height ) {
    setDimensions( channels, width, height );
  }

  /**
   * 0 draws black vertices on white; any other value draws white on black, here and in toString.
   */
  public int drawMode = 0;   // 0:b on white, 1: w on black
  /**
   * Outer index is the channel; when null, draw yields only the background.
   */
  public ArrayList<ArrayList<Polygon2DInt>> polygons;

  /**
   * Only records the sizes; no pixel storage is allocated.
   */
  private void setDimensions( int channels, int width, int height ) {
    this.channels = channels;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void reset() {
    super.reset();
    polygons = null;
    drawMode = 0;
  }

  public final ByteImage draw() {
    ByteImage result = new ByteImage( channels, width, height );
    int backgroundColor = drawMode == 0 ? 255 : 0;
    for (int c = 0; c < result.channels; c++) {
      result.fillChannel( c, backgroundColor );
    }
    result.copyPropertiesFrom( this );
    if (polygons != null) {
      for (int c = 0; c < channels; c++) {
        // view one channel of the result as a single channel image
        ByteImage temp = new ByteImage( result.width, result.height );
        temp.planes = new byte[][][] {result.planes[c]};
        temp.setProperties( result.getProperties() );
        List<Polygon2DInt> polygonsChannelC = polygons.get( c );
        int colour = (drawMode == 0) ? 0 : 255;
        for (Polygon2DInt polygon : polygonsChannelC) {
          if (temp.channels != 1) {
            throw new IllegalArgumentException( "draw works on single channel images only" );
          }
          if (polygon != null) {
            for (int i = 0; i < polygon.npoints; i++) {
              temp.setPixel( polygon.xpoints[i], polygon.ypoints[i], colour );
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Existing lists are cleared in place and new ones added up to one per channel; lists beyond the
   * channel count are kept.
   */
  public final void resetPolygons() {
    if (polygons == null) {
      polygons = new ArrayList<>( channels );   // constructor argument is preferred capacity
    }
    for (int i = 0; i < polygons.size(); i++) {
      polygons.get( i ).clear();
    }
    for (int i = polygons.size(); i < channels; i++) {
      polygons.add( new ArrayList<Polygon2DInt>() );
    }
  }

  /**
   * Each polygon gets new point arrays cut to npoints, so editing the copy does not reach this
   * image.
   */
  public final SparseBinaryImage copy() {
    ArrayList<ArrayList<Polygon2DInt>> newPolygons = null;
    if (polygons != null) {
      newPolygons = new ArrayList<>( channels );
      for (int i = 0; i < channels; i++) {
        ArrayList<Polygon2DInt> oldPolyList = polygons.get( i );
        ArrayList<Polygon2DInt> newPolyList = new ArrayList<>( oldPolyList.size() );
        for (Polygon2DInt polygon : oldPolyList) {
          // duplicate polygon
          Polygon2DInt newPoly = new Polygon2DInt();
          newPoly.xpoints = Arrays.copyOf( polygon.xpoints, polygon.npoints );
          newPoly.ypoints = Arrays.copyOf( polygon.ypoints, polygon.npoints );
          newPoly.npoints = polygon.npoints;
          newPoly.invalidate();

          newPolyList.add( newPoly );
        }
        newPolygons.add( newPolyList );
      }
    }
    SparseBinaryImage si = new SparseBinaryImage();
    si.drawMode = this.drawMode;
    si.polygons = newPolygons;
    si.setDimensions( this.channels, this.width, this.height );
    si.copyPropertiesFrom( this );
    return si;
  }

  @Override
  public final Object clone() {
    return copy();
  }

  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder( "SparseBinaryImage: type=" );
    sb.append( drawMode );
    sb.append( drawMode == 0 ? " (B on W) " : " (W on B) " ).append( super.toString() );
    return sb.toString();
  }
}
