/*
 * Maps polygon coordinates into a frame turned by a quarter-turn step, given the width and height
 * of the source frame.
 */
package de.seltarel.android.apps.argussearch.search.model;

public final class PolygonHelper {

    public enum RotDir {
        ROT_000,
        ROT_090,
        ROT_180,
        ROT_270
    }

    /**
     * ROT_000 returns the very same instance; the other cases return a new polygon and leave the
     * input unchanged. With width 100, height 50 and point (10, 20), ROT_090 gives (20, 89),
     * ROT_180 gives (89, 29) and ROT_270 gives (29, 10). The -1 maps the last pixel index,
     * width-1, to 0.
     */
    public static Polygon rotate(Polygon polygon, RotDir rotDir, int width, int height) {
        if (rotDir == RotDir.ROT_000) {
            return polygon;
        }
        Polygon rotatedPolygon = new Polygon();
        rotatedPolygon.nPoints = polygon.nPoints;
        rotatedPolygon.xPoints = new int[polygon.nPoints];
        rotatedPolygon.yPoints = new int[polygon.nPoints];
        for (int i=0; i<polygon.nPoints; i++) {
            rotatedPolygon.xPoints[i] = polygon.xPoints[i];
            rotatedPolygon.yPoints[i] = polygon.yPoints[i];
            switch (rotDir) {
                case ROT_000:
                    rotatedPolygon.xPoints[i] = polygon.xPoints[i];
                    rotatedPolygon.yPoints[i] = polygon.yPoints[i];
                    break;
                case ROT_090:
                    rotatedPolygon.xPoints[i] = polygon.yPoints[i];
                    rotatedPolygon.yPoints[i] = width - polygon.xPoints[i] - 1;
                    break;
                case ROT_180:
                    rotatedPolygon.xPoints[i] = width - polygon.xPoints[i] - 1;
                    rotatedPolygon.yPoints[i] = height - polygon.yPoints[i] - 1;
                    break;
                case ROT_270:
                    rotatedPolygon.xPoints[i] = height - polygon.yPoints[i] - 1;
                    rotatedPolygon.yPoints[i] = polygon.xPoints[i];
                    break;
            }
        }
        return rotatedPolygon;
    }
}
