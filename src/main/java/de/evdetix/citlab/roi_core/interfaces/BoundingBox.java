package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.ValueSource;

import de.seltarel.math.geom2d.types.Polygon2DInt;

/** Localization utility for source information */
public interface BoundingBox extends ValueSource
{

/** Get containing polygon */
public Polygon2DInt getPolygon();

/**
 * Position and size of the box; getPolygon returns its containing polygon.
 */
public int getX();

public int getY();

public int getWidth();

public int getHeight();
}
