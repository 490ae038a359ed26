/*
 * Float point whose x and y are protected only so that PointEditable can overwrite them.
 */
package pl.com.gardevan.image.impaze.math;

/**
 * Point on a plane.
 */
public class Point {

    protected float x;
    protected float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float distanceTo(Point other) {
        return distance(x, y, other.x, other.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        // Euclidean distance in float: from (0, 0) to (3, 4) it is 5.
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
