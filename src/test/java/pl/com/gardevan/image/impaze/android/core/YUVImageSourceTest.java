/*
 * Checks two pipeline steps on tiny hand-made inputs: the text picture the YUV source draws from
 * its luma plane, and the adaptive threshold that DecoderTask applies before detection.
 */
package pl.com.gardevan.image.impaze.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.gardevan.image.impaze.core.GrayImage;

/**
 * Runs in Robolectric's sandbox, like every test that loads the native library.
 */
@RunWith(RobolectricTestRunner.class)
public class YUVImageSourceTest {

    @Test
    public void textPictureShowsLumaBands() {
        // 4x2 luma plane, then 4 bytes of chroma that the picture ignores
        byte[] nv21 = {0, 63, 64, 127, (byte) 128, (byte) 191, (byte) 192, (byte) 255, 50, 60, 70, 80};
        YUVImageSource source = new YUVImageSource(4, 2, nv21);

        // Each character covers 64 gray levels: 0-63 '#', 64-127 '+', 128-191 '.', 192-255 ' '.
        // Bytes from 128 up are negative in Java, so the picture must read them unsigned to land
        // in the lighter bands.
        assertEquals("##++\n..  \n", source.toString());
        // Row 2 is past the last row of this two-row image.
        assertThrows(IllegalArgumentException.class, () -> source.readRow(2, null));
    }

    @Test
    public void adaptiveThresholdKeepsEvenDarkPatch() {
        // light gray with darker stripes every 4th column, and a 30x30 black patch
        GrayImage image = new GrayImage(60, 60);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                boolean patch = x >= 15 && x < 45 && y >= 15 && y < 45;
                image.setPixel(x, y, patch ? 0 : x % 4 == 0 ? 100 : 200);
            }
        }

        // k = 15, the same percentage that DecoderTask uses.
        GrayImage binary = ImageUtils.adaptiveThreshold(image, 15);

        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                int pixel = binary.getPixel(x, y);
                if (x >= 15 && x < 45 && y >= 15 && y < 45) {
                    // Inside the patch the neighbourhood mean is black too, yet the pixels must
                    // stay dark and not flip to white.
                    assertEquals("patch " + x + "," + y, 0, pixel);
                } else if (y < 8) {
                    // far from the patch: the stripes are dark, the rest light
                    assertEquals("row " + x + "," + y, x % 4 == 0 ? 0 : 255, pixel);
                } else {
                    // Near the patch the black pulls the local means down, so only binary output
                    // is required here.
                    assertTrue("binary " + x + "," + y, pixel == 0 || pixel == 255);
                }
            }
        }
        // k is the contrast asked of a dark pixel: at 60% the stripes are not dark enough
        assertEquals(255, ImageUtils.adaptiveThreshold(image, 60).getPixel(0, 0));
    }
}
