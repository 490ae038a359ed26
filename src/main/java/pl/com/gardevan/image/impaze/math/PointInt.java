/*
 * Immutable integer copy of a point.
 */
package pl.com.gardevan.image.impaze.math;

/**
 * Whole-pixel coordinates of a point.
 */
public class PointInt {

    private final int x;
    private final int y;

    public PointInt(Point point) {
        // The cast truncates toward zero instead of rounding: 2.9 becomes 2, and -2.9 becomes -2.
        this.x = (int) point.getX();
        this.y = (int) point.getY();
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }
}
