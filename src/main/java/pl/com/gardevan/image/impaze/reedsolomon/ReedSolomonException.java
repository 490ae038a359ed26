/*
 * Checked exception that carries the library's Reed-Solomon failure as its cause.
 */
package pl.com.gardevan.image.impaze.reedsolomon;

/**
 * The received words hold more errors than the code corrects.
 */
public class ReedSolomonException extends Exception {

    public ReedSolomonException(Throwable cause) {
        super(cause);
    }
}
