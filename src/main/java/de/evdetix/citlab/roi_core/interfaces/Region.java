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

/** Get confidence value */
public double getConfidence();

/** Name for nice presentation */
public String getName();

public double getAngle();

/**
 * Resets this region's state.
 */
public void reset();

/** Get main border */
public Polygon2DInt getPolygon();

/** Subpoints of this region */
public ArrayList<BoundingBox> getPoints();

/**
 * Tells whether this region is marked closed.
 */
public boolean isClosed();

/** Set rotation angle in radians */
public void setAngle(double angle);

/**
 * The x and y shifts (crop margins used by render) are set by the processing stages.
 */
public void setShiftX(int shiftX);

public void setShiftY(int shiftY);
}
