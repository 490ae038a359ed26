/*
 * Runs the detector on 0/255 symbols drawn from ZXing's encoder, so every expected value comes
 * from the encoder itself: layers, compactness, code-word count and the module matrix. Images go
 * straight to Detector without thresholding, because AztecImages draws only 0 and 255. The worker
 * records each reported stage in order for the assertions.
 */
package pl.com.gardevan.image.impaze.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.com.gardevan.image.impaze.NotFoundException;
import pl.com.gardevan.image.impaze.aztec.detector.DetectorResult;
import pl.com.gardevan.image.impaze.aztec.detector.ReferenceGridDetector;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.image.impaze.core.TransformedGrayImage;
import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.Point;

public class DetectorTest {

    private final List<String> stages = new ArrayList<>();

    private final DecodingCallbackWorker worker = new DecodingCallbackWorker() {
        @Override
        public void reportStage(String stage) {
            stages.add(stage);
        }

        @Override
        public void reportProgress(int progress) {
        }
    };

    private static AztecCode encode(String text, int layers) {
        // 23 is the minimum error-correction percentage. In ZXing's encoder a negative layer count
        // asks for a compact symbol with that many layers and a positive one asks for a full
        // symbol, as the compactness assertions below confirm.
        return Encoder.encode(text.getBytes(StandardCharsets.ISO_8859_1), 23, layers);
    }

    private DetectorResult detect(BitMatrix symbol, int modulePx, int quarterTurns) {
        GrayImage image = AztecImages.draw(symbol, 640, 480, modulePx, quarterTurns);
        return new Detector(image).detect(worker);
    }

    /**
     * The symbol drawn is read with the code's layers and data blocks and all its modules.
     */
    private void assertRead(AztecCode code, BitMatrix drawn, int modulePx, int quarterTurns) {
        DetectorResult result = detect(drawn, modulePx, quarterTurns);
        assertEquals(code.isCompact(), result.isCompact());
        assertEquals(code.getLayers(), result.getLayers());
        assertEquals(code.getCodeWords(), result.getDataBlocks());
        // The drawn matrix is compared unrotated, so the detector must undo any quarter turn and
        // return the modules in the symbol's own orientation.
        assertEquals(drawn, result.getBits().getBits());
    }

    @Test
    public void readsFullSymbol() {
        AztecCode code = encode("Full range symbol 0123456789", 3);
        assertFalse(code.isCompact());
        assertRead(code, code.getMatrix(), 6, 0);
        // "BitsRead" is the last stage reported on success.
        assertEquals("BitsRead", stages.get(stages.size() - 1));
    }

    @Test
    public void readsRotatedSymbol() {
        AztecCode code = encode("Rotated", -2);
        assertTrue(code.isCompact());
        for (int quarterTurns = 1; quarterTurns < 4; quarterTurns++) {
            assertRead(code, code.getMatrix(), 5, quarterTurns);
        }
    }

    @Test
    public void imageWithoutSymbolIsNotFound() {
        // A matrix with no set modules draws an all-white image.
        BitMatrix empty = new BitMatrix(15);
        assertThrows(NotFoundException.class, () -> detect(empty, 5, 0));
    }

    /**
     * Flips the first module of each of the first words of the compact mode message, which starts
     * on the top side of the ring 5 modules from the centre and goes on down the right side.
     */
    private static BitMatrix withModeWordsFlipped(AztecCode code, int words) {
        BitMatrix matrix = code.getMatrix().clone();
        int center = matrix.getWidth() / 2;
        for (int word = 0; word < words; word++) {
            int bit = 4 * word;
            // Trace for a one-layer compact symbol (15 modules, centre 7): word 0 flips (4, 2) and
            // word 1 flips (8, 2). Word 2, past the top side's 7 bits, flips (12, 5) on the right
            // side.
            int offset = center - 3 + bit % 7;
            if (bit < 7) {
                matrix.flip(offset, center - 5);
            } else {
                matrix.flip(center + 5, offset);
            }
        }
        return matrix;
    }

    @Test
    public void modeMessageIsRepairedOrNotFound() {
        AztecCode code = encode("Mode message", -1);
        // One damaged mode-message word is repaired, and the sampled bits still equal the drawn
        // matrix, flip included. Three damaged words make the detector give up with
        // NotFoundException rather than a Reed-Solomon error.
        assertRead(code, withModeWordsFlipped(code, 1), 6, 0);
        assertThrows(NotFoundException.class, () -> detect(withModeWordsFlipped(code, 3), 6, 0));
    }

    /**
     * Where no scan line stands out, each grid point stays where its neighbour puts it, 16 modules
     * on.
     */
    @Test
    public void gridPointsStayInPlaceOnUniformImage() {
        // The image is all zeros, so every sample is black and no scan line stands out. 16 modules
        // span 16 pixels, with module (0, 0) at pixel (100, 100).
        TransformedGrayImage timg = new TransformedGrayImage(new GrayImage(200, 200), MathUtils.buildTransformation(
                new Point[] { new Point(100, 100), new Point(116, 100), new Point(116, 116), new Point(100, 116) },
                new Point[] { new Point(0, 0), new Point(16, 0), new Point(16, 16), new Point(0, 16) }));

        Point[][] grid = ReferenceGridDetector.detectGrid(timg, null, 65, false);

        for (int y = -2; y <= 2; y++) {
            for (int x = -2; x <= 2; x++) {
                // grid[3][3] is the origin; for example, grid[1][5] (x = 2, y = -2) is expected at
                // (132, 68).
                assertEquals(100 + 16 * x, grid[3 + y][3 + x].getX(), 0.01f);
                assertEquals(100 + 16 * y, grid[3 + y][3 + x].getY(), 0.01f);
            }
        }
    }
}
