/*
 * Immutable holder that the constructor fills once. DecoderTask copies its four values into
 * ZXing's AztecDetectorResult for decoding. DetectorTest checks getDataBlocks against the
 * encoder's code-word count and checks the bits module by module.
 */
package pl.com.gardevan.image.impaze.aztec.detector;

import pl.com.gardevan.image.impaze.core.BitMatrix;

/**
 * The sampled symbol and what its mode message tells of it.
 */
public class DetectorResult {

    private final BitMatrix bits;
    private final boolean compact;
    private final int dataBlocks;
    private final int layers;

    public DetectorResult(BitMatrix bits, boolean compact, int dataBlocks, int layers) {
        this.bits = bits;
        this.compact = compact;
        this.dataBlocks = dataBlocks;
        this.layers = layers;
    }

    public final BitMatrix getBits() {
        return bits;
    }

    public final boolean isCompact() {
        return compact;
    }

    public final int getDataBlocks() {
        return dataBlocks;
    }

    public final int getLayers() {
        return layers;
    }
}
