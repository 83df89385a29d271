package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.ValueSource;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;

import java.util.ArrayList;

public interface Roi extends ValueSource
{
  /**
   * Get transform from image coordinate space, in which this ROI was detected, into the target
   * coordinate space of whole image, the ROI was cutted from.
   */
  public ITransform getTransform();

  /**
   * Set the selection state of this roi.
   *
   * @param selected
   */
  public void setSelected(boolean selected);

  /**
   * Set ROI type value
   * @param value
   */
  public void setValue(double value);
/**
   * Get the points of this roi.
   */
  public ArrayList<BoundingBox> getPoints();

  /**
   * Returns the type value last set by setValue or given at construction.
   */
  public double getValue();

  /**
   * Stores a score; RoiBase starts it at -1.0 until set.
   */
  public void setScore(double score);

  /**
   * Compute the convex hull of this region in the original image coordinate system
   */
  public Polygon2DInt computeHull();

  /**
   * Get short name to identify ROI source
   */
  public String getName();

  /**
   * Get bounds polygon of this instance
   */
  public Polygon2DInt getBounds();

  /**
   * Replaces the polygon later returned by getBounds.
   */
  public void setBounds(Polygon2DInt bounds);

  /**
   * Test selection state
   */
  public boolean isSelected();

  public double getScore();

}
