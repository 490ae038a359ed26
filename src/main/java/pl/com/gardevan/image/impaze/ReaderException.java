/*
 * Checked base exception, so that callers can catch every read failure in one clause.
 */
package pl.com.gardevan.image.impaze;

/**
 * Base of the exceptions that tell that an image could not be read.
 */
public class ReaderException extends Exception {

    public ReaderException() {
        super();
    }
}
