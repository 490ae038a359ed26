/*
 * Finds image positions of a lattice of points spaced 16 units apart in a TransformedGrayImage's
 * own coordinates, centred on its origin. For compact or small sizes detectGrid maps a fixed 3x3
 * lattice directly. Otherwise it steps outward one 16-unit step at a time, snapping each guess
 * with refinePoint, maps the refined points into the image and extrapolates one more ring from
 * per-cell perspective transforms. refinePoint scores sampled lines with countTransitions, keeps
 * the strongest through thresholdPeaks and picks a position with findBestRunCenter.
 */
package pl.com.gardevan.image.impaze.aztec.detector;

import pl.com.gardevan.image.impaze.core.TransformedGrayImage;
import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;

public class ReferenceGridDetector {

	private static int countTransitions(boolean[] pattern) {
		// A change counts only if it is the first or ends a run of at least 5 equal samples: F x6,
		// T x6, F x2 gives 2, but T x6, F x2, T x4 gives 1; no change returns -1.
		boolean currentValue = pattern[0];
		int regionCount = 0;
		int regionLength = 0;
		int count = 0;
		for (int i = 1, plen = pattern.length; i < plen; i++) {

			if (pattern[i] != currentValue) {
				currentValue = !currentValue;
				if (regionCount > 0 && regionLength < 5) {
					regionLength = 1;
				} else {
					regionLength = 1;
					regionCount++;
				}
			} else {
				regionLength++;
			}
		}
		if (regionCount <= 0) {
			count = -1;
		} else {
			count = regionCount;
		}
		return count;

	}

	// Shifts the point by the offset and moves it onto the line of the reference grid
	// by scanning perpendicular lines for the one with the most regular transitions.
	private static Point refinePoint(TransformedGrayImage timg, Point centerPointImage, int offsetX, int offsetY) {
		float dx = 0;
		float lx = 0;
		float ly = 0;
		float dy = 0;
		float prevX = centerPointImage.getX() + offsetX;
		float prevY = centerPointImage.getY() + offsetY;
                
                boolean[] pattern = new boolean[121];
		int[] transitions = new int[61];
                
		// 61 candidate vertical lines from -3.0 to +3.0 in 0.1 steps, each sampled at 121 points
		// over plus or minus 6.0.
		for (int x = -30; x <= +30; x++) {
			dx = prevX + x / 10f;
			for (int y = -60; y <= +60; y++) {
				dy = prevY + y * 0.1f;
                                pattern[y + 60] = (timg.sampleAt(dx, dy) >= 128);
			}
                        transitions[x + 30] = countTransitions(pattern);
		}
                
		thresholdPeaks(transitions);

		// Best index 35 gives resultX 5 and shifts x by 0.5.
		int resultX = (int)findBestRunCenter(transitions) - 30;
		lx = prevX + 0.1f * resultX;
                
                boolean[] pattern1 = new boolean[121];
		int[] transitions1 = new int[61];
                
		// This scan is centred on prevX, not on lx.
		for (int y = -30; y <= +30; y++) {

			dy = prevY + y / 10f;
		
                    for (int x = -60; x <= +60; x++) {
                            dx = prevX + x * 0.1f;
                            pattern1[x + 60] = (timg.sampleAt(dx, dy) >= 128);
                    }
                        transitions1[y + 30] = countTransitions(pattern1);
		}
		thresholdPeaks(transitions1);

		int resultY = (int)findBestRunCenter(transitions1) - 30;
		ly = prevY + 0.1f * resultY;

		return new Point(lx, ly);
	}

	private static void thresholdPeaks(int[] transitions) {
		// Only the top quarter of the range survives: min 2 and max 10 give threshold 8, keeping 9
		// and 10; if all are equal, all become -1 and the point does not move.
		int minValue = transitions[0];
		int maxValue = transitions[0];
		for (int i = 1, tlen = transitions.length; i < tlen; i++) {
			if (minValue > transitions[i]) {
				minValue = transitions[i];
			} else if (maxValue < transitions[i]) {
				maxValue = transitions[i];
			}
		}
		int thresh = maxValue - (maxValue - minValue) / 4;
		for (int i = 0, tlen = transitions.length; i < tlen; i++) {
			int x = transitions[i];
			transitions[i] = x <= thresh ? -1 : x;
		}
	}

	public static Point[][] detectGrid(TransformedGrayImage timg,
			Point startPoint, int gsize, boolean isCompact) {
		Point output[][];
		// gsize 151 gives d = 150 / 2 / 16 = 4 and len 11: refined indices 1 to 9 plus a border
		// ring at 0 and 10.
		int d = (gsize - 1) / 2 / 16;
		int len = 2 + 2 * d + 1;
		if (isCompact || d == 0) {
			output = new Point[3][3];
			output[0][0] = startPoint;
			for (int y = -1; y <= 1; y++) {
				for (int x = -1; x <= 1; x++) {
					output[y + 1][x + 1] = timg.mapXY(x << 4, y << 4);
				}
			}

		} else {
			Point tpoint[][] = new Point[len][len];
			output = new Point[len][len];
			// tpoint is [row][column] in transformed space with the origin at [c][c]; each point
			// is refined from its refined neighbour nearer the centre, first along the centre row,
			// then out each off-centre column, then the centre column.
			int c = d + 1;
			tpoint[c][c] = new Point(0f, 0f);
			for (int i=1;i <= d; i++) {
				tpoint[c][c - i] = refinePoint(timg, tpoint[c][c - i + 1], -16, 0);
				tpoint[c][c + i] = refinePoint(timg, tpoint[c][c + i - 1], +16, 0);
				for (int u=1;u <= d; u++){
					tpoint[c - u][c - i] = refinePoint(timg, tpoint[c - u + 1][c - i], +0, -16);
					tpoint[c + u][c - i] = refinePoint(timg, tpoint[c + u - 1][c - i], +0, +16);
					tpoint[c - u][c + i] = refinePoint(timg, tpoint[c - u + 1][c + i], +0, -16);
					tpoint[c + u][c + i] = refinePoint(timg, tpoint[c + u - 1][c + i], +0, +16);
				}
			}
			for (int i=1; i <= d; i++) {
				tpoint[c - i][c] = refinePoint(timg, tpoint[c - i + 1][c], +0, -16);
				tpoint[c + i][c] = refinePoint(timg, tpoint[c + i - 1][c], +0, +16);
			}
			for (int y = -d; y <= +d; y++) {
				for (int x = -d; x <= +d; x++) {
					output[c + y][c + x] = timg.mapPoint(tpoint[c + y][c + x]);
				}
			}
			// These extrapolations read only indices 1 to 2d+1, so their order is free; the loop
			// fills the four sides, the calls after it the corners and each side's last entry.
			for (int k = -d; k < +d; k++) {
				computeGridPoint(output, c + k, 1, 0, -1);
				computeGridPoint(output, c + d - 1, c + k, 2, 0);
				computeGridPoint(output, c + k, c + d - 1, 0, 2);
				computeGridPoint(output, 1, c + k, -1, 0);
			}
			computeGridPoint(output, 1, 1, -1, -1);
			computeGridPoint(output, c + d - 1, 1, +1, -1);
			computeGridPoint(output, c + d - 1, 1, +2, -1);
			computeGridPoint(output, c + d - 1, c + d - 1, +2, +1);
			computeGridPoint(output, c + d - 1, c + d - 1, +2, +2);
			computeGridPoint(output, c + d - 1, c + d - 1, +1, +2);
			computeGridPoint(output, 1, c + d - 1, -1, +1);
			computeGridPoint(output, 1, c + d - 1, -1, +2);
		}
		return output;
	}

	// Extrapolates a grid point from the cell at (x, y) using its perspective transformation.
	private static void computeGridPoint(Point output[][], int x, int y, int dx, int dy) {
		// The cell's corners are paired with a 16 by 16 square and the result is read at (dx*16,
		// dy*16): dx = -1, dy = 0 writes output[y][x - 1].
		PerspectiveTransformation pt = MathUtils.buildTransformation(
				new Point[] { 
                                    output[y][x + 0], 
                                    output[y][x + 1],
                                    output[y + 1][x + 1], 
                                    output[y + 1][x + 0] 
                                    },
                                    new Point[] { 
                                        new Point(0f, 0f), 
                                        new Point(0f + 16, 0f), 
                                        new Point(0f + 16, 0f + 16),
                                        new Point(0f, 0f + 16) 
                                    });

		output[y + dy][x + dx] = pt.transformXY((dx << 4), (dy << 4));

	}
        
        // Returns the middle index of the best scoring run of non-negative values.
        private static float findBestRunCenter(int[] transitions){
		// Returns the middle index, which leaves the point in place, when there is no
		// non-negative run.
		float bestScore = -1;
		float bestRun = transitions.length / 2;
		float currentScore = 0;
		int runStart = 0;
		int runLength = 0;
		boolean prevInside = false;
		int i = 0;
		for (int tlen = transitions.length; i < tlen; i++) {
			if (transitions[i] >= 0) {
				if (prevInside == false) {
					prevInside = true;
					runStart = i;
				}
				runLength++;
				currentScore += transitions[i];
			} else {
				if (prevInside) {
					// Runs of up to 10 entries score a tenth of their sum and longer ones 10 times
					// their average: four 9s give 3.6, twenty 9s give 90; ties keep the earlier
					// run.
					float averageScore = 0.1f;
					if (runLength > 10) {
						averageScore = 10f / runLength;
					}
					currentScore *= averageScore;
					if (currentScore > bestScore) {
						// A run starting at 28 of length 5 gives 30, which refinePoint turns into
						// no shift.
						bestRun = (int) (runStart + runLength * 0.5);
						bestScore = currentScore;
					}
					prevInside = false;
					currentScore = 0;

					runLength = 0;
				}
			}
		}
		// A run reaching the array's end has no negative entry to close it, so it is scored here.
		if (prevInside) {
			float averageScore = 0.1f;
			if (runLength > 10) {
				averageScore = 10f / runLength;
			}
			currentScore *= averageScore;
			if (currentScore > bestScore) {
				bestRun = (int) (runStart + runLength * 0.5);
				bestScore = currentScore;
			}
		}
                return bestRun;
        }
        
}
