/*
 * Abstract grayscale image with a fixed width and height. Subclasses supply pixel rows through
 * readRow and a whole copy through toGrayImage. toString reads every row through readRow and
 * renders each pixel as one of four characters, one text line per row.
 */
package pl.com.gardevan.image.impaze;

import pl.com.gardevan.image.impaze.core.GrayImage;

public abstract class ImageSource {

    private int width;
    private int height;

    protected ImageSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract byte[] readRow(int row, byte[] storage);

    public abstract GrayImage toGrayImage();

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override
    public final String toString() {
        // The capacity fits one character per pixel plus one newline per row.
        StringBuilder result = new StringBuilder(height * (width + 1));
        byte[] row = new byte[width];

        for (int y = 0; y < height; y++) {
            // The returned array is kept because readRow may hand back a different array than the
            // one passed in.
            row = readRow(y, row);
            for (int x = 0; x < width; x++) {
                // The mask turns the signed byte into 0..255, so bright pixels such as 200 do not
                // come out negative.
                int pixel = row[x] & 0xFF;
                char paint;

                // Darker pixels get denser characters; for example, 100 falls in 64..127 and
                // prints '+'.
                if (pixel < 64) {
                    paint = '#';
                } else if (pixel < 128) {
                    paint = '+';
                } else if (pixel < 192) {
                    paint = '.';
                } else {
                    paint = ' ';
                }

                result.append(paint);
            }
            result.append('\n');
        }

        return result.toString();
    }

}
