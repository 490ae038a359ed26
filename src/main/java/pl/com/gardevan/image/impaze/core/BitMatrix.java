/*
 * Wraps ZXing's square BitMatrix, so detection code works with this package's type while
 * DecoderTask can still hand the same modules to ZXing's decoder.
 */
package pl.com.gardevan.image.impaze.core;

/**
 * Square matrix of modules, x being the column; set modules are dark.
 */
public class BitMatrix {

    private final com.google.zxing.common.BitMatrix bits;

    /**
     * All modules start unset, that is, light.
     */
    public BitMatrix(int dimension) {
        this.bits = new com.google.zxing.common.BitMatrix(dimension);
    }

    public final void set(int x, int y) {
        bits.set(x, y);
    }

    /**
     * The same modules as ZXing's matrix, which its decoders read.
     */
    public final com.google.zxing.common.BitMatrix getBits() {
        return bits;
    }
}
