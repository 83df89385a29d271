package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.ValueSource;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.ArrayList;

/** Region information */
public interface Region extends ValueSource,  Comparable<Region>
{

/** Generate image content from the source image and the given value */
public HybridImage render(HybridImage source, double value);

/** Get individual scale factor */
public double getScale();

/** Name for nice presentation */
public String getName();

public double getScore();

/**
 * Resets this region's state.
 */
public void reset();

/** Get main border */
public Polygon2DInt getPolygon();

/** Subpoints of this region */
public ArrayList<BoundingBox> getPoints();

/**
 * Tells whether this region holds usable content.
 */
public boolean isValid();

/** Set individual scale factor */
public void setScale(double scale);

/**
 * Label and depth are set by the processing stages.
 */
public void setLabel(int label);

public void setDepth(int depth);
}
