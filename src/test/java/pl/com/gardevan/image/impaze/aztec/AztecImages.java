/*
 * Test helper that rasterises a ZXing symbol matrix into a GrayImage for the detector and the app
 * tests. Each set module becomes a black square of modulePx pixels, centred on a white background
 * and turned by whole quarter turns.
 */
package pl.com.gardevan.image.impaze.aztec;

import com.google.zxing.common.BitMatrix;

import pl.com.gardevan.image.impaze.core.GrayImage;

/**
 * Draws symbols made by ZXing's encoder as clean 0/255 images.
 */
public final class AztecImages {

    private AztecImages() {
    }

    /**
     * The symbol centred on a white image, modulePx pixels a module, turned clockwise by
     * quarterTurns quarters.
     */
    public static GrayImage draw(BitMatrix symbol, int width, int height, int modulePx, int quarterTurns) {
        GrayImage image = new GrayImage(width, height);
        // A new GrayImage is all zeros, that is, black, so the background is painted white first.
        java.util.Arrays.fill(image.getPixels(), (byte) 255);
        int n = symbol.getWidth();
        // Centring example: a 19-module symbol at 6 px is 114 px wide, so on a 640-wide image left
        // = (640 - 114) / 2 = 263. The symbol must fit, or setPixel writes outside the array.
        int left = (width - n * modulePx) / 2;
        int top = (height - n * modulePx) / 2;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                if (!symbol.get(x, y)) {
                    continue;
                }
                int tx = x;
                int ty = y;
                for (int turn = 0; turn < quarterTurns; turn++) {
                    // Each quarter turn maps (x, y) to (n - 1 - y, x), which is clockwise in image
                    // coordinates: for n = 15, (0, 0) goes to (14, 0), then (14, 14), then (0,
                    // 14).
                    int t = tx;
                    tx = n - 1 - ty;
                    ty = t;
                }
                for (int py = 0; py < modulePx; py++) {
                    for (int px = 0; px < modulePx; px++) {
                        image.setPixel(left + tx * modulePx + px, top + ty * modulePx + py, 0);
                    }
                }
            }
        }
        return image;
    }
}
