package de.evdetix.citlab.roi_core.roi;

import com.belmezo.misc.PropertyMap;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;

import java.util.ArrayList;

/**
 * @brief Standard implementation of Roi
 * *
 */
public class RoiBase implements Roi
{

  /** The points describing the ROI */
  protected ArrayList<BoundingBox> points;
  /** The convex hull of the points */
  protected Polygon2DInt hull;
  /** The bounds polygon of this ROI */
  protected Polygon2DInt bounds;
  /** The associated property map, created lazily from the name */
  protected PropertyMap holder;
  /** Type info for understanding the content of this ROI. */
  protected double value, originalValue;
  /** Score marker */
  protected double score;
  /** Marker variable for remembering if a roi is marked by some algo */
  protected boolean flagged;
  /** Source Name for this Roi */
  protected String name;
  /** Selection state of this roi. */
  protected boolean selected;
  /** Transform from this image space into the source image space */
  protected ITransform transform;
  
  /**
   * Create new instance
   */
  public RoiBase(double value, String name, ITransform transform)
  {
    // Defaults first; the arguments below then override value, originalValue and name.
    this.points = new ArrayList<>();
    this.selected = false;
    // Score stays -1.0 until setScore is called.
    this.score = -1.0;
    this.value = 0.0;
    this.originalValue = 0.0;
    this.flagged = false;
    this.name = "";
    // originalValue keeps this constructor value even after setValue changes value.
    this.value = value;
    this.originalValue = value;
    // Replaces the empty default, so a null argument leaves name null.
    this.name = name;
    this.transform = transform;
  }

  @Override
  public final ArrayList<BoundingBox> getPoints()
  {
    // Returns the live list; changes to it affect the next computeHull.
    return points;
  }

  public final void setPoints(ArrayList<BoundingBox> points)
  {
    // Stores the given list itself, so later changes by the caller show here.
    this.points = points;
  }

  @Override
  public final double getValue()
  {
    return value;
  }

  @Override
  public final void setValue(double value)
  {
    this.value = value;
  }

  public final double getOriginalValue()
  {
    return originalValue;
  }

  public final void setOriginalValue(double originalValue)
  {
    this.originalValue = originalValue;
  }

  @Override
  public final Polygon2DInt computeHull()
  {
    // The hull is rebuilt from all points on every call and the previous one discarded.
    hull = new Polygon2DInt();
    for (BoundingBox point : points)
    {
      hull = PolygonUtil.append2(hull, point.getPolygon());
    }
    // Points are merged first so that one convex hull encloses every box.
    hull = PolygonUtil.convexHull(hull);
    // The result is not reassigned, so the returned hull is the polygon passed here, mapped into
    // the source image space.
    PolygonUtil.inverseTransform(hull, transform);
    return hull;
  }

  @Override
  public final PropertyMap getSource()
  {
    // Created on first call from the name and then reused.
    if (holder==null)
      holder = new PropertyMap(name);
    return holder;
  }

  @Override
  public final String getName()
  {
    return name;
  }

  @Override
  public final ITransform getTransform()
  {
    return transform;
  }

  @Override
  public final void setBounds(Polygon2DInt bounds)
  {
    this.bounds = bounds;
  }

  @Override
  public final Polygon2DInt getBounds()
  {
    return bounds;
  }

  @Override
  public final boolean isSelected()
  {
    return selected;
  }

  @Override
  public final void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  @Override
  public final void setScore(double score)
  {
    this.score = score;
  }

  @Override
  public final double getScore()
  {
    return score;
  }

}
