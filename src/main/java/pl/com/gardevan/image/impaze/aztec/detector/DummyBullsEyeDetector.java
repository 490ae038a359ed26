/*
 * Finds a blob around the image centre and measures it, using scanline flood fills over a
 * grayscale image. detect seeds computeCentroid at the centre pixel. computeCentroid fills the
 * connected area that shares the seed's black-or-white class and averages its pixel coordinates.
 * findExtremePoints fills pixels of one exact value and recolours them, keeping for each quadrant
 * around a given centre the filled pixel farthest from it. Both fills reuse the same coordinate
 * stacks and limit neighbour pushes to a square window around the seed, so calls on one instance
 * must not overlap.
 */
package pl.com.gardevan.image.impaze.aztec.detector;

import java.util.ArrayDeque;

import pl.com.gardevan.image.impaze.NotFoundException;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.image.impaze.math.Point;
import pl.com.gardevan.image.impaze.math.PointInt;

public class DummyBullsEyeDetector {

    /**
     * Parallel stacks of pending x and y values that are always pushed and popped together, so
     * entries at the same depth form one point; the raw deques hold boxed Integers that are cast
     * back on pop.
     */
    private final ArrayDeque xStack = new ArrayDeque(1000);
    private final ArrayDeque yStack = new ArrayDeque(1000);
    private final GrayImage image;

    public DummyBullsEyeDetector(GrayImage image) {
        this.image = image;
    }

    /**
     * Realizacja metody Scanline Floodfill. Zwraca srodek ciezkosci obszaru
     * o kolorze punktu startowego albo (-1, -1), gdy obszar wychodzi poza dozwolony zakres.
     */
    private Point computeCentroid(Point seedPoint) {
        if (seedPoint.getX() < 0 || seedPoint.getY() < 0) {
            return new Point(-1f, -1f);
        }

        try {
            int xSum = 0;
            int ySum = 0;
            int count = 0;
            PointInt seed = new PointInt(seedPoint);

            // Visited marks, one byte per pixel in row-major order; a counted pixel is set to 2 so
            // no column run is filled twice.
            byte[] map = new byte[image.getWidth() * image.getHeight()];

            int initWidth = image.getWidth();
            int initHeight = image.getHeight();
            
            // Window half-width from the shorter side: 600x800 gives (600 - 1) / 6 = 99, so a seed
            // at (300, 400) allows pushes only at x 201..399 and y 301..499.
            int rangeX = 0;
            if (initWidth < initHeight) {
                rangeX = (initWidth - 1)/  6;
            } else {
                rangeX = (initHeight - 1)/ 6;
            }
            
            int minX = Math.max(seed.getX() - rangeX, 0);
            int maxX = Math.min(seed.getX() + rangeX, initWidth - 1);
            int minY = Math.max(seed.getY() - rangeX, 0);
            int maxY = Math.min(seed.getY() + rangeX, initHeight - 1);

            xStack.clear();
            yStack.clear();

            xStack.push(seed.getX());
            yStack.push(seed.getY());

            boolean target = isWhite(seed.getX(), seed.getY());
            while (!xStack.isEmpty()) {
                int x = (int) xStack.pop();
                int y = (int) yStack.pop();

                // Climbs to the top of the unvisited matching run in this column; the increment
                // below steps back onto its first matching pixel.
                while (y >= 0 && (isWhite(x, y) == target) && (map[y * initWidth + x] == 0)) {
                    y--;
                }
                y++;

                int xt;
                // The span flags push one seed per contiguous matching stretch of a neighbour
                // column and reset when that stretch breaks, so the next stretch gets its own
                // seed.
                boolean spanLeft = false;
                boolean spanRight = false;
                while (y < initHeight && (isWhite(x, y) == target) && (map[y * initWidth + x] == 0)) {
                    map[y * initWidth + x] = 2;
                    count++;
                    xSum += x;
                    ySum += y;
                    if (!spanLeft && x > 0 && (isWhite(x - 1, y) == target) && (map[y * initWidth + (xt = x - 1)] == 0)) {
                        // The window is checked only for neighbour-column pushes, and vertical
                        // runs may pass minY and maxY; any push outside it aborts the whole fill.
                        if(xt >= minX && xt <= maxX && y >= minY && y <= maxY) {
                            xStack.push(xt);
                            yStack.push(y);
                        } else {
                            throw new NotFoundException();
                        }
                        spanLeft = true;
                    } else if (spanLeft && x > 0 && ((isWhite(x - 1, y) != target) || (map[y * initWidth + (x - 1)] != 0))) {
                        spanLeft = false;
                    }
                    if (!spanRight && x < initWidth - 1 && (isWhite(x + 1, y) == target) && (map[y * initWidth + (xt = x + 1)] == 0)) {
                        if(xt >= minX && xt <= maxX && y >= minY && y <= maxY) {
                            xStack.push(xt);
                            yStack.push(y);
                        } else {
                            throw new NotFoundException();
                        }
                        spanRight = true;
                    } else if (spanRight && x < initWidth - 1 && ((isWhite(x + 1, y) != target) || (map[y * initWidth + (x + 1)] != 0))) {
                        spanRight = false;
                    }
                    y++;
                }
            }
            // Integer division truncates: sums 7 and 9 over 2 pixels give (3, 4); count is at
            // least 1 because the seed matches its own class.
            return new Point(xSum / count, ySum / count);
        } catch (Exception ex) {        
            return new Point(-1f, -1f);
        }       
    }
    
    private boolean isWhite(int x, int y){
        return image.getPixel(x, y) >= 128;
    }
    
    public final Point detect() {
        final Point center = new Point(image.getWidth() / 2, image.getHeight() / 2);
        return computeCentroid(center);
    }
    
    public final Point[] findExtremePoints(Point center, Point seedPoint, boolean targetWhite){
        if (seedPoint.getX() < 0 || seedPoint.getY() < 0) {
            return null;
        }
        
        try {
            final int initWidth = image.getWidth();
            final int initHeight = image.getHeight();
        
            
            // Distances start at 0 and points at -1, so a quadrant stays at -1 unless a filled
            // pixel in it lies away from the centre.
            final double[] cachedDistances = new double[4];
            final int[] cachedPointsX = new int[]{-1, -1, -1, -1};
            final int[] cachedPointsY = new int[]{-1, -1, -1, -1};
            final Point[] res = new Point[4];
            
            xStack.clear();
            yStack.clear();
            
            xStack.push((int)seedPoint.getX());
            yStack.push((int)seedPoint.getY());
            
            int rangeX = 0;
            if (initWidth < initHeight) {
                rangeX = (initWidth - 1)/  6;
            } else {
                rangeX = (initHeight - 1)/ 6;
            }
            
            int minX = Math.max((int)seedPoint.getX() - rangeX, 0);
            int maxX = Math.min((int)seedPoint.getX() + rangeX, initWidth - 1);
            int minY = Math.max((int)seedPoint.getY() - rangeX, 0);
            int maxY = Math.min((int)seedPoint.getY() + rangeX, initHeight - 1);

            int centerX = (int) center.getX();
            int centerY = (int) center.getY();

            // Only pixels exactly 255 (or 0) are filled; each is rewritten to 250 (or 5), which
            // marks it visited and leaves the image changed after the call.
            int seedColor = targetWhite ? 255 : 0;
            int fillColor = targetWhite ? 250 : 5;

            while (!xStack.isEmpty()) {
                int x = (int) xStack.pop();
                int y = (int) yStack.pop();

                while (y >= 0 && image.getPixel(x, y) == seedColor) {
                    y--;
                }

                y++;

                boolean spanLeft = false;
                boolean spanRight = false;

                while (y < initHeight && image.getPixel(x, y) == seedColor) {

                    image.setPixel(x, y, fillColor);
                    // quadrant of the pixel relative to the center
                    int quadrant = 0;
                    // Centre row and column pixels go to the lower-numbered x and y side: 3 is x
                    // and y both at most the centre, 2 is x at most and y beyond, 0 is x beyond
                    // and y at most, 1 is both beyond.
                    if (x <= centerX) {
                        if (y <= centerY) {
                            quadrant = 3;
                        } else {
                            quadrant = 2;
                        }
                    } else {
                        if (y <= centerY) {
                            quadrant = 0;
                        } else {
                            quadrant = 1;
                        }
                    }
                    double distance = Point.distance(centerX, centerY, x, y);
                    if (distance > cachedDistances[quadrant]) {
                        cachedDistances[quadrant] = distance;
                        cachedPointsX[quadrant] = x;
                        cachedPointsY[quadrant] = y;
                    }

                    if (!spanLeft && x > 0 && image.getPixel(x - 1, y) == seedColor) {

                        // Unlike computeCentroid, an out-of-window neighbour is just not pushed,
                        // so the fill is clipped instead of failing.
                        if (x - 1 >= minX && x - 1 <= maxX && y >= minY && y <= maxY) {
                            xStack.push(x - 1);
                            yStack.push(y);
                        }
                        spanLeft = true;
                    } else if (spanLeft && x > 0 && image.getPixel(x - 1, y) != seedColor) {

                        spanLeft = false;
                    }
                    if (!spanRight && x < initWidth - 1 && image.getPixel(x + 1, y) == seedColor) {

                        if (x + 1 >= minX && x + 1 <= maxX && y >= minY && y <= maxY) {
                            xStack.push(x + 1);
                            yStack.push(y);
                        }
                        spanRight = true;
                    } else if (spanRight && x < initWidth - 1 && image.getPixel(x + 1, y) != seedColor) {

                        spanRight = false;
                    }
                    y++;
                }
            }
            
            // An empty quadrant makes the result null via the catch; otherwise entries follow
            // quadrant numbers 0 to 3.
            for(int i = 0; i < cachedPointsX.length; i++){
                if(cachedPointsX[i] < 0 || cachedPointsY[i] < 0){
                    throw new NotFoundException();
                }
                res[i] = new Point(cachedPointsX[i], cachedPointsY[i]);
            }            
            
            return res; 
            
        } catch (Exception ex) {        
            return null; 
        }
    }
}
