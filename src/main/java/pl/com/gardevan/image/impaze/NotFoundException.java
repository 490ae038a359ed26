/*
 * Checked ReaderException that the detector throws when it finds no readable symbol.
 */
package pl.com.gardevan.image.impaze;

/**
 * No symbol was found in the image.
 */
public class NotFoundException extends ReaderException {

    public NotFoundException() {
        super();
    }
}
