/*
 * Small numeric helpers for the sampling code. The transformation builder pairs points by index,
 * so both arrays need at least four points, in matching order.
 */
package pl.com.gardevan.image.impaze.math;

import com.google.zxing.common.PerspectiveTransform;

public class MathUtils {

    public static int round(float value) {
        // Rounds half up: 2.5 gives 3, and -2.5 gives -2.
        return Math.round(value);
    }

    /**
     * Transformation that maps the four dst points onto the four src points: callers give image
     * corners as src and module corners as dst, then map module coordinates onto the image.
     */
    public static PerspectiveTransformation buildTransformation(Point[] src, Point[] dst) {
        // Example: module corners (0,0), (16,0), (16,16), (0,16) set against image corners
        // (100,100), (116,100), (116,116), (100,116) map module (8, 8) to pixel (108, 108).
        return new PerspectiveTransformation(PerspectiveTransform.quadrilateralToQuadrilateral(
                dst[0].getX(), dst[0].getY(), dst[1].getX(), dst[1].getY(),
                dst[2].getX(), dst[2].getY(), dst[3].getX(), dst[3].getY(),
                src[0].getX(), src[0].getY(), src[1].getX(), src[1].getY(),
                src[2].getX(), src[2].getY(), src[3].getX(), src[3].getY()));
    }
}
