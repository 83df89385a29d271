/*
 * Immutable integer rectangle given by its top-left corner and its width and height.
 */
package de.seltarel.android.apps.argussearch.utils.imageLoader;

public final class Rectangle {
    public final int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
