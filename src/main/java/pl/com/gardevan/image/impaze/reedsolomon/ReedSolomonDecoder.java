/*
 * Puts ZXing's decoder behind this package's types: a GenericGF picks the field, and a failed
 * correction surfaces as this package's ReedSolomonException, with ZXing's exception as its cause.
 */
package pl.com.gardevan.image.impaze.reedsolomon;

/**
 * Reed-Solomon decoder over a GenericGF; the decoding is ZXing's.
 */
public class ReedSolomonDecoder {

    private final com.google.zxing.common.reedsolomon.ReedSolomonDecoder decoder;

    public ReedSolomonDecoder(GenericGF field) {
        this.decoder = new com.google.zxing.common.reedsolomon.ReedSolomonDecoder(field.field);
    }

    /**
     * Corrects received in place; twoS is the number of error-correction words.
     */
    public final void decode(int[] received, int twoS) throws ReedSolomonException {
        // The array is changed in place, so after a normal return callers read the corrected words
        // from the same array.
        try {
            decoder.decode(received, twoS);
        } catch (com.google.zxing.common.reedsolomon.ReedSolomonException e) {
            throw new ReedSolomonException(e);
        }
    }
}
