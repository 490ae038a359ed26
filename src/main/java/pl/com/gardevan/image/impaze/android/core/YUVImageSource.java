/*
 * Grayscale image built from a YUV buffer: the native converter runs once in the constructor and
 * fills a width*height byte array. Rows and whole-image copies are then served from that array.
 */
package pl.com.gardevan.image.impaze.android.core;

import pl.com.gardevan.image.impaze.ImageSource;
import pl.com.gardevan.image.impaze.core.GrayImage;

/**
 * Image source backed by YUV data converted to grayscale.
 */
public class YUVImageSource extends ImageSource {

    private final byte[] grayPixels;

    static {
        System.loadLibrary("impaze");
    }

    public YUVImageSource(int width, int height, byte[] yuvData) {
        super(width, height);
        // One byte per pixel, stored row by row, so row r starts at offset width*r.
        grayPixels = new byte[width * height];
        YUVtoGrayScale(yuvData, width, height, grayPixels);
    }

    protected native void YUVtoGrayScale(byte[] yuvData, int width, int height, byte[] result);

    @Override
    public final byte[] readRow(int row, byte[] storage) {
        // A row outside 0..height-1 throws instead of reading past the array.
        if (row < 0 || row >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + row);
        }
        int width = getWidth();
        // The caller's buffer is reused when it is large enough; otherwise a new one is made, so
        // callers must use the returned array.
        if (storage == null || storage.length < width) {
            storage = new byte[width];
        }

        System.arraycopy(grayPixels, getWidth() * row, storage, 0, width);

        return storage;
    }

    @Override
    public final GrayImage toGrayImage() {
        // The clone keeps the returned image from sharing this source's pixel array.
        return new GrayImage(getWidth(), getHeight(), grayPixels.clone());
    }

}
