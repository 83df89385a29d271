package de.seltarel.ted_mobileindex;

import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.io.IOException;
import java.util.List;

/**
 * In MobileIndex, shutdown and indexImage use the engine that a successful initialize creates.
 */
public interface IndexService {
	//result of function is whether document finder is ready to consume images or not
	boolean initialize();

	boolean isIndexed(final String url);
	boolean indexImage(final String url, final IndexOptions options) throws IndexException, IOException;
	boolean removeImages(final String... url);
	List<Polygon2DInt> getPolygons(final String url);
	void shutdown();
	List<String> listFilenames();

}
