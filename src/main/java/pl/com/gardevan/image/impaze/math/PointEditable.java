/*
 * set is package-private, so code outside the math package sees this only as a read-only Point,
 * which stays at the origin until a transformation writes it.
 */
package pl.com.gardevan.image.impaze.math;

/**
 * Point that a transformation writes into, so that no new point is made for each sample.
 */
public class PointEditable extends Point {

    public PointEditable() {
        super(0f, 0f);
    }

    final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
