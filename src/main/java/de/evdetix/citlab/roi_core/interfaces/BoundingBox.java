package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.ValueSource;

import de.seltarel.math.geom2d.types.Polygon2DInt;

/** Localization utility for source information */
public interface BoundingBox extends ValueSource
{

/** Get containing polygon */
public Polygon2DInt getPolygon();

/**
 * First and last column and row covered by the box; getPolygon returns its containing polygon.
 */
public int getMinX();

public int getMaxX();

public int getMinY();

public int getMaxY();
}
