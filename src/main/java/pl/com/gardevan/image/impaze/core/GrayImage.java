/*
 * Plain gray raster passed along the image pipeline: the YUV source and the thresholding produce
 * it, and the detector reads it. The pixel array is held as given and never copied, so writes
 * through getPixels or setPixel are seen by every holder.
 */
package pl.com.gardevan.image.impaze.core;

/**
 * 8-bit gray image, one byte per pixel in row-major order.
 */
public class GrayImage {

    private final int width;
    private final int height;
    private final byte[] pixels;

    public GrayImage(int width, int height) {
        // A new Java array is all zeros, so this image starts black.
        this(width, height, new byte[width * height]);
    }

    /**
     * pixels is kept as given and must hold at least width * height bytes in row-major order.
     */
    public GrayImage(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final byte[] getPixels() {
        return pixels;
    }

    /**
     * Returns the pixel as 0..255.
     */
    public final int getPixel(int x, int y) {
        // The mask undoes Java's signed byte, so a stored -1 reads as 255. Pixel (3, 2) of a
        // 640-wide image is at index 2 * 640 + 3 = 1283.
        return pixels[y * width + x] & 0xFF;
    }

    /**
     * Returns 0 for points outside the image.
     */
    public final int getPixelOrZero(int x, int y) {
        // Returning black here means samples that leave the frame count as dark instead of
        // throwing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }
        return getPixel(x, y);
    }

    public final void setPixel(int x, int y, int value) {
        // Only the low 8 bits are kept: 255 is stored as -1 and reads back as 255, while 256 would
        // read back as 0.
        pixels[y * width + x] = (byte) value;
    }
}
