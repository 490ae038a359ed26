package pl.com.gardevan.image.impaze.android.utils;

import java.util.List;

public class CameraUtils {

    /**
     * Uses only the first and last elements, and an empty list throws. 15000..30000 gives 22000,
     * 24000..30000 gives 24000 and 15000..20000 gives 20000.
     */
    public static int clampFps(List<Integer> fpsRange) {
        int fps;

        if (fpsRange.get(0) < 22000 && fpsRange.get(fpsRange.size() - 1) > 22000) {
            fps = 22000;
        } else if (fpsRange.get(0) > 22000) {
            fps = fpsRange.get(0);
        } else {
            fps = fpsRange.get(fpsRange.size() - 1);
        }
        return fps;
    }

    public static int[] getFpsRange(List<int[]> fpsRange) {

        // Takes the min and max over every value of every array. An empty list, or a first array
        // shorter than two, throws. Ranges spanning 15000..30000 give [22000, 23000], values all
        // below 22000 give [max, max] and values all above 23000 give [min, min].
        int minFps = fpsRange.get(0)[0];
        int maxFps = fpsRange.get(0)[1];
        for (int[] ranges : fpsRange) {
            for (int fps : ranges) {
                if (minFps >= fps) {
                    minFps = fps;
                }
                if (maxFps <= fps) {
                    maxFps = fps;
                }
            }
        }

        int[] dstFps = new int[2];

        if (minFps < 22000)
            dstFps[0] = Math.min(22000, maxFps);
        else
            dstFps[0] = minFps;

        if (maxFps > 23000)
            dstFps[1] = Math.max(23000, minFps);
        else
            dstFps[1] = maxFps;

        return dstFps;
    }
}
