/*
 * Lets the detector sample the image in symbol coordinates. Each point goes through the
 * perspective transformation, is rounded to the nearest pixel and is read, with black outside the
 * image. sampleAt reuses one scratch point, so one instance must not be sampled from two threads
 * at once. mapXY and mapPoint allocate a new point on each call.
 */
package pl.com.gardevan.image.impaze.core;

import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;
import pl.com.gardevan.image.impaze.math.PointEditable;

/**
 * The image seen through a transformation: coordinates given here are mapped onto the image.
 */
public class TransformedGrayImage {

    private final GrayImage image;
    private final PerspectiveTransformation transformation;
    // sampleAt runs thousands of times for each grid point, so it maps into this one point
    private final PointEditable scratchPoint = new PointEditable();

    public TransformedGrayImage(GrayImage image, PerspectiveTransformation transformation) {
        this.image = image;
        this.transformation = transformation;
    }

    /**
     * Pixel value at the mapped point, 0 outside the image.
     */
    public final int sampleAt(float x, float y) {
        transformation.transformInto(x, y, scratchPoint);
        // Math.round rounds halves up, so a mapped point of (10.5, 3.49) reads pixel (11, 3).
        return image.getPixelOrZero(MathUtils.round(scratchPoint.getX()), MathUtils.round(scratchPoint.getY()));
    }

    public final Point mapXY(float x, float y) {
        return transformation.transformXY(x, y);
    }

    public final Point mapPoint(Point p) {
        return mapXY(p.getX(), p.getY());
    }
}
