package de.seltarel.android.apps.argussearch.search.codec;

import de.seltarel.android.apps.argussearch.search.model.Polygon;

public final class PolygonCodec {

    /**
     * Parses a string representation of a polygon
     * @param polygonString The input string
     * @return The parsed polygon
     */
    public static Polygon parsePolygon(String polygonString) {
        Polygon polygon = new Polygon();
        // Expects comma-separated "x y" points. split drops trailing empty strings, so
        // formatPolygon's trailing comma parses back cleanly. Empty input or non-integer
        // coordinates throw.
        String[] polygonPoints = polygonString.split(",");
        for (String polygonPoint : polygonPoints) {
            String[] point = polygonPoint.split(" ");
            polygon.addPoint(Integer.valueOf(point[0]), Integer.valueOf(point[1]));
        }

        return polygon;
    }

    /**
     * Stringifies the input polygon.
     * @param polygon The input polygon.
     * @return The stringifyed result.
     */
    public static String formatPolygon(Polygon polygon) {
        // Every point is followed by a comma, e.g. points (1,2) and (3,4) become "1 2,3 4,".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i=0; i<polygon.getN(); i++) {
            stringBuilder.append(polygon.getX(i)).append(" ")
                    .append(polygon.getY(i)).append(",");
        }
        return stringBuilder.toString();
    }
}
