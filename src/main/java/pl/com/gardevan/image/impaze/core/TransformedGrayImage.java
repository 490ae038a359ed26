package pl.com.gardevan.image.impaze.core;

import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;

/**
 * The image seen through a transformation: coordinates given here are mapped onto the image.
 */
public class TransformedGrayImage {

    private final GrayImage image;
    private final PerspectiveTransformation transformation;

    public TransformedGrayImage(GrayImage image, PerspectiveTransformation transformation) {
        this.image = image;
        this.transformation = transformation;
    }

    /**
     * Pixel value at the mapped point, 0 outside the image.
     */
    public final int sampleAt(float x, float y) {
        Point p = mapXY(x, y);
        return image.getPixelOrZero(MathUtils.round(p.getX()), MathUtils.round(p.getY()));
    }

    public final Point mapXY(float x, float y) {
        return transformation.transformXY(x, y);
    }

    public final Point mapPoint(Point p) {
        return mapXY(p.getX(), p.getY());
    }
}
