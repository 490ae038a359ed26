/*
 * Thin wrapper around ZXing's PerspectiveTransform; its package-private constructor leaves
 * MathUtils as the only code that builds one.
 */
package pl.com.gardevan.image.impaze.math;

import com.google.zxing.common.PerspectiveTransform;

/**
 * Four-point perspective mapping, made by MathUtils.buildTransformation.
 */
public class PerspectiveTransformation {

    private final PerspectiveTransform transform;

    PerspectiveTransformation(PerspectiveTransform transform) {
        this.transform = transform;
    }

    public final void transformInto(float x, float y, PointEditable result) {
        // ZXing transforms x,y pairs in place, so a fresh two-element array holds the point.
        float[] xy = {x, y};
        transform.transformPoints(xy);
        result.set(xy[0], xy[1]);
    }

    public final Point transformXY(float x, float y) {
        // Returns a new point on each call, unlike the reused point in sampleAt.
        PointEditable result = new PointEditable();
        transformInto(x, y, result);
        return result;
    }

    /**
     * Replaces each point with its mapped point.
     */
    public final void transformPoints(Point[] points) {
        for (int i = 0; i < points.length; i++) {
            // The array receives new point objects; the points it held before are left unchanged.
            points[i] = transformXY(points[i].getX(), points[i].getY());
        }
    }
}
