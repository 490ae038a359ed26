/*
 * Checks that frame rates are pulled toward 22000 and kept inside the bounds that are offered.
 */
package pl.com.gardevan.image.impaze.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class CameraUtilsTest {

    @Test
    public void frameRatesAreKeptNear22() {
        // 22000 lies within 15000-30000 and is kept; the range 24000-30000 raises it to 24000, and
        // 15000-20000 lowers it to 20000.
        assertEquals(22000, CameraUtils.clampFps(Arrays.asList(15000, 30000)));
        assertEquals(24000, CameraUtils.clampFps(Arrays.asList(24000, 30000)));
        assertEquals(20000, CameraUtils.clampFps(Arrays.asList(15000, 20000)));

        // When two ranges are offered, the expected range is 22000-23000; when one is offered,
        // both ends equal its clamped rate.
        assertArrayEquals(new int[]{22000, 23000},
                CameraUtils.getFpsRange(Arrays.asList(new int[]{15000, 15000}, new int[]{10000, 30000})));
        assertArrayEquals(new int[]{20000, 20000}, CameraUtils.getFpsRange(Arrays.asList(new int[]{15000, 20000})));
        assertArrayEquals(new int[]{24000, 24000}, CameraUtils.getFpsRange(Arrays.asList(new int[]{24000, 30000})));
    }
}
