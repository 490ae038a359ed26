/*
 * Java entry point to a native adaptive threshold; the native library loads when the class
 * initializes, and every call uses a fixed 15-pixel window with the caller's k.
 */
package pl.com.gardevan.image.impaze.android.core;

import pl.com.gardevan.image.impaze.core.GrayImage;

public class ImageUtils {

    static {
        System.loadLibrary("impaze");
    }

    private static native void AdaptiveThresholdNative(byte[] data, int width, int height, int windowSize, int k, byte[] res);

    public static GrayImage adaptiveThreshold(GrayImage image, int k) {
        GrayImage result = new GrayImage(image.getWidth(), image.getHeight());
        int windowSize = 15;

        // The native call writes its output straight into the result's pixel array.
        AdaptiveThresholdNative(image.getPixels(), image.getWidth(), image.getHeight(), windowSize, k, result.getPixels());

        return result;
    }
}
