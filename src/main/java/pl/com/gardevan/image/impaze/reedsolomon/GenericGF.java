/*
 * The private constructor means only the listed constants exist. The wrapped field is
 * package-private so that ReedSolomonDecoder can hand it to ZXing.
 */
package pl.com.gardevan.image.impaze.reedsolomon;

/**
 * Galois field of the Reed-Solomon codes; the arithmetic is ZXing's.
 */
public final class GenericGF {

    /**
     * The field of the Aztec mode message: GF(16) with x^4 + x + 1.
     */
    public static final GenericGF MODE_MESSAGE_FIELD = new GenericGF(com.google.zxing.common.reedsolomon.GenericGF.AZTEC_PARAM);

    final com.google.zxing.common.reedsolomon.GenericGF field;

    private GenericGF(com.google.zxing.common.reedsolomon.GenericGF field) {
        this.field = field;
    }
}
