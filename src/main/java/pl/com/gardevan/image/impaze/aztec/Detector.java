/*
 * Finds an Aztec symbol in a grayscale image and samples its modules into a BitMatrix. detect
 * locates the bull's-eye center, then walks outward ring by ring, alternating colors. The ring
 * count decides compact (5) versus full (7). The mode message around the bull's-eye is sampled
 * through a perspective transformation into unit coordinates, and it is Reed-Solomon decoded to
 * get the layer count, the data block count and the rotation. Finally, ReferenceGridDetector
 * supplies grid points, and each module is sampled cell by cell. The fields carry state between
 * these steps, and transformation must be set before sampleLineBits runs.
 */
package pl.com.gardevan.image.impaze.aztec;

import lombok.SneakyThrows;
import pl.com.gardevan.image.impaze.NotFoundException;
import pl.com.gardevan.image.impaze.aztec.detector.DetectorResult;
import pl.com.gardevan.image.impaze.aztec.detector.DummyBullsEyeDetector;
import pl.com.gardevan.image.impaze.aztec.detector.ReferenceGridDetector;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.BitMatrix;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.image.impaze.core.TransformedGrayImage;
import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;
import pl.com.gardevan.image.impaze.math.PointEditable;
import pl.com.gardevan.image.impaze.reedsolomon.GenericGF;
import pl.com.gardevan.image.impaze.reedsolomon.ReedSolomonDecoder;
import pl.com.gardevan.image.impaze.reedsolomon.ReedSolomonException;

public class Detector {

    /**
     * Four 12-bit orientation patterns, one per rotation; a sampled pattern matches when at most 2
     * bits differ.
     */
    private final static int[] cornerPatterns = {3808, 476, 2107, 1799};

    private GrayImage image;
    private int layers;
    private int dataBlocks;
    private boolean compact;
    private int rotation;
    /**
     * Number of the ring at which outward growth stopped; 5 means compact, 7 means full, and any
     * other value is rejected.
     */
    private int ringIndex;
    /**
     * Cached by findMatrixCenter, so the bull's-eye detector runs at most once per instance.
     */
    private Point matrixCenter;
    /**
     * sampleLineBits feeds it unit bull's-eye coordinates and reads the image at the point it
     * returns.
     */
    private PerspectiveTransformation transformation;
    private Point[][] gridPoints;
    private DummyBullsEyeDetector bullsEyeDetector;
    /**
     * Reused as the output of every transformInto call, so no point is allocated per sample.
     */
    private final PointEditable scratchPoint;

    public Detector(GrayImage image) {
        this.image = image;
        this.bullsEyeDetector = new DummyBullsEyeDetector(image);
        this.scratchPoint = new PointEditable();
    }

    /**
     * Splits modeData into 4-bit words, then corrects them in place with Reed-Solomon. Compact
     * uses 7 words (2 data, 5 check); full uses 10 words (4 data, 6 check). It returns the data
     * words joined into an 8- or 16-bit number. An uncorrectable message becomes
     * NotFoundException.
     */
    private static int decodeModeMessage(long modeData, boolean isCompact) throws NotFoundException {
        int messageSizeInWords;
        int messageNumberSizeInWords;
        if (isCompact) {
            messageSizeInWords = 7;
            messageNumberSizeInWords = 2;
        } else {
            messageSizeInWords = 10;
            messageNumberSizeInWords = 4;
        }
        int errorCorrectionLengthInWords = messageSizeInWords - messageNumberSizeInWords;
        int[] messageWords = new int[messageSizeInWords];

        // Fills from the end, so the highest nibble of modeData lands in word 0.
        for (int i = messageSizeInWords - 1; i >= 0; i--) {
            messageWords[i] = (int) (modeData & 0xF);
            modeData >>= 4;
        }

        try {
            ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.MODE_MESSAGE_FIELD);
            decoder.decode(messageWords, errorCorrectionLengthInWords);
        } catch (ReedSolomonException ignored) {
            throw new NotFoundException();
        }

        int result = 0;
        // For example, data words [4, 5] give (4 << 4) + 5 = 69.
        for (int i = 0; i < messageNumberSizeInWords; i++) {
            result = (result << 4) + messageWords[i];
        }
        return result;
    }

    /**
     * Takes sampleCount samples from p1 toward p2 in steps of dist/sampleCount, so the last
     * sample stops one step short of p2. The first sample goes in the highest bit, and dark (below
     * 128) is 1. transformation must already be set.
     */
    private int sampleLineBits(Point p1, Point p2, int sampleCount) {
        int sample = 0;
        float dist = p1.distanceTo(p2);
        float stepSize = dist / sampleCount;
        float x0 = p1.getX();
        float y0 = p1.getY();
        // The unit direction is scaled to one step, so sample i sits i steps from p1.
        float deltaX = stepSize * (p2.getX() - p1.getX()) / dist;
        float deltaY = stepSize * (p2.getY() - p1.getY()) / dist;
        for (int i = 0; i < sampleCount; i++) {
            transformation.transformInto(x0 + i * deltaX, y0 + i * deltaY, scratchPoint);
            int x =  MathUtils.round(scratchPoint.getX());
            int y =  MathUtils.round(scratchPoint.getY());
            if (this.image.getPixelOrZero(x, y) < 128) {
                // Subtraction binds tighter than the shift; with sampleCount 10, sample 0 sets bit
                // 9 and sample 9 sets bit 0.
                sample |= 1 << sampleCount - i - 1;
            }
        }
        return sample;
    }

    private Point findMatrixCenter() {
        if (matrixCenter == null) {
            matrixCenter = bullsEyeDetector.detect();
        }
        return matrixCenter;
    }

    private void setTransformation(Point[] src, Point[] dst) {
        this.transformation = MathUtils.buildTransformation(src, dst);
    }

    /**
     * Fixed 25% tolerance on the module-size ratio.
     */
    private static boolean isSideRatioValid(Point[] points, Point[] points2, int ring, int startCorner, int endCorner) {
        return isSideRatioWithinTolerance(points, points2, ring, startCorner, endCorner, 0.25f);
    }

    private static boolean isSideRatioWithinTolerance(Point[] points, Point[] points2, int ring, int startCorner, int endCorner, float toleranceRatio) {
        float distPoints2 = points2[startCorner].distanceTo(points2[endCorner]);
        float distPoints = points[startCorner].distanceTo(points[endCorner]);   // distance between corners of the previous, smaller ring

        // A ring at index r spans 2r-1 modules per side, and the previous ring spans 2r-3. For
        // ring 3, sides of 50 and 30 pixels give 10 and 10 pixels per module, a ratio of 1.
        float square1 = distPoints2 / ((ring << 1) - 1);
        float square2 = distPoints / ((ring << 1) - 3);

        float ratio = square1 / square2;

        return ratio >= 1.0f - toleranceRatio && ratio <= 1.0f + toleranceRatio;
    }

    /**
     * Scales both diagonals (corners 0-2 and 1-3) about their midpoints by
     * targetCornerSize/initialCornerSize. The ratio is halved because dx spans the whole diagonal,
     * not half of it. For example, initial 7 and target 10 move each corner from half a diagonal
     * out to 10/7 of that distance.
     */
    private static Point[] expandCorners(Point[] initialFound, float initialCornerSize, float targetCornerSize) {
        float ratio = targetCornerSize / (2 * initialCornerSize);
        float dx = initialFound[0].getX() - initialFound[2].getX();
        float dy = initialFound[0].getY() - initialFound[2].getY();
        float centerX = (initialFound[0].getX() + initialFound[2].getX()) / 2.0f;
        float centerY = (initialFound[0].getY() + initialFound[2].getY()) / 2.0f;

        Point corner0 = new Point(centerX + ratio * dx, centerY + ratio * dy);
        Point corner2 = new Point(centerX - ratio * dx, centerY - ratio * dy);

        dx = initialFound[1].getX() - initialFound[3].getX();
        dy = initialFound[1].getY() - initialFound[3].getY();
        centerX = (initialFound[1].getX() + initialFound[3].getX()) / 2.0f;
        centerY = (initialFound[1].getY() + initialFound[3].getY()) / 2.0f;

        Point corner1 = new Point(centerX + ratio * dx, centerY + ratio * dy);
        Point corner3 = new Point(centerX - ratio * dx, centerY - ratio * dy);

        return new Point[]{corner0, corner1, corner2, corner3};
    }

    /**
     * Compact symbols are 4*layers+11 modules wide. Full symbols add 2 modules for every started
     * group of 8 layers above 4; for example, 4 layers give 31, and 5 layers give 20+2+15 = 37.
     */
    private int getMatrixSize() {
        int matrixSize;
        if (compact) {
            matrixSize = 4 * layers + 11;
        } else {
            if (layers <= 4) {
                matrixSize = 4 * layers + 15;
            } else {
                matrixSize = 4 * layers + 2 * ((layers - 4) / 8 + 1) + 15;
            }
        }
        return matrixSize;
    }

    /**
     * SneakyThrows lets NotFoundException escape even though the method does not declare it.
     */
    @SneakyThrows
    public final DetectorResult detect(DecodingCallbackWorker decodingCallbackWorker) {
        Point matrixCenter = findMatrixCenter();
        decodingCallbackWorker.reportStage("MatrixCenterDetected");
        // A negative coordinate from the bull's-eye detector is treated as no symbol found.
        if (matrixCenter.getX() < 0 || matrixCenter.getY() < 0) {
            throw new NotFoundException();
        }

        Point[] initialCorners = this.bullsEyeDetector.findExtremePoints(matrixCenter, matrixCenter, false);
        if (initialCorners == null) {
            throw new NotFoundException();
        }

        // Each pass looks just outside corner 3 of the last ring for the next ring, which has the
        // opposite color. Rings below 5 are checked on one side at 50% tolerance; later rings are
        // checked on all four sides at 25%. The loop stops at the first failure or at index 9.
        this.ringIndex = 2;
        boolean verticesWhite = true;
        while (ringIndex < 9) {
            float outerX = initialCorners[3].getX() - 1;
            float outerY = initialCorners[3].getY() - 1;

            Point candidateToLookFor = new Point(outerX, outerY);
            Point[] candidateVertices = this.bullsEyeDetector.findExtremePoints(matrixCenter, candidateToLookFor, verticesWhite);
            if (candidateVertices == null || candidateVertices[0] == null || candidateVertices[1] == null || candidateVertices[2] == null || candidateVertices[3] == null ||
                    (ringIndex < 5 && !isSideRatioWithinTolerance(initialCorners, candidateVertices, ringIndex, 0, 3, 0.5f)) ||
                    (ringIndex >= 5 && (!isSideRatioValid(initialCorners, candidateVertices, ringIndex, 0, 1) ||
                            !isSideRatioValid(initialCorners, candidateVertices, ringIndex, 1, 2) ||
                            !isSideRatioValid(initialCorners, candidateVertices, ringIndex, 2, 3) ||
                            !isSideRatioValid(initialCorners, candidateVertices, ringIndex, 3, 0)))) {
                break;
            }
            initialCorners = candidateVertices;
            verticesWhite = !verticesWhite;
            ringIndex++;
        }

        if (!(ringIndex == 5 || ringIndex == 7)) {
            throw new NotFoundException();
        }

        // Moves each corner half a pixel outward, in the direction of its unit corner below: 0
        // toward x+ and y-, 1 toward x+ and y+, and so on.
        Point[] bullsEyeCorners = new Point[]{
                new Point(initialCorners[0].getX() + 0.5f, initialCorners[0].getY() - 0.5f),
                new Point(initialCorners[1].getX() + 0.5f, initialCorners[1].getY() + 0.5f),
                new Point(initialCorners[2].getX() - 0.5f, initialCorners[2].getY() + 0.5f),
                new Point(initialCorners[3].getX() - 0.5f, initialCorners[3].getY() - 0.5f)
        };

        decodingCallbackWorker.reportStage("BullsEyeCornersDetected");
        decodingCallbackWorker.reportProgress(0);

        this.compact = this.ringIndex == 5;

        // The origin is the symbol center; ringIndex 5 puts the corners at ±3.5, and 7 puts them
        // at ±5.5.
        Point[] unitBullsEyeMatrixPoints = new Point[]{ // use it as reference 4 corners of bulls eye
                new Point(ringIndex - 1.5f, -(ringIndex - 1.5f)),
                new Point(ringIndex - 1.5f, ringIndex - 1.5f),
                new Point(-(ringIndex - 1.5f), ringIndex - 1.5f),
                new Point(-(ringIndex - 1.5f), -(ringIndex - 1.5f))
        };

        setTransformation(bullsEyeCorners, unitBullsEyeMatrixPoints);

        decodingCallbackWorker.reportProgress(40);

        // Grows the square from 2r-3 to 2r modules, onto the ring that holds the mode message; for
        // compact symbols, ±3.5 becomes ±5.
        Point[] rawModeCorners = expandCorners(unitBullsEyeMatrixPoints, this.ringIndex * 2 - 3, this.ringIndex * 2);

        // Compact symbols take 10 samples per side and full symbols take 14.
        int samplesPerSide = this.ringIndex * 2;
        int[] bits = {sampleLineBits(rawModeCorners[0], rawModeCorners[1], samplesPerSide),
                sampleLineBits(rawModeCorners[1], rawModeCorners[2], samplesPerSide),
                sampleLineBits(rawModeCorners[2], rawModeCorners[3], samplesPerSide),
                sampleLineBits(rawModeCorners[3], rawModeCorners[0], samplesPerSide)};

        int cornerBits = 0;
        for (int bit : bits) {
            // Each side contributes 3 bits: its first two samples (the top two bits) and its last
            // sample (bit 0). The four sides make 12 bits.
            cornerBits = (cornerBits << 3) + ((bit & 1) + (((bit >> (samplesPerSide - 2)) << 1)));
        }
        // Rotates the 12 bits right by one, moving bit 0 up to bit 11, so the bits line up with
        // cornerPatterns.
        cornerBits = (cornerBits >> 1) + ((cornerBits & 1) << 11);
        int rotation = -1;
        for (int i = 0; i < 4; i++) {
            if (Integer.bitCount(cornerPatterns[i] ^ cornerBits) <= 2) {
                rotation = i;
                break;
            }
        }
        if (rotation == -1) {
            throw new NotFoundException();
        }
        this.rotation = rotation;
        long modeBits = 0;
        for (int i = 0; i < 4; i++) {
            // The sides are read starting at the detected rotation, so the message is assembled in
            // the symbol's own order.
            int side = bits[(this.rotation + i) % 4];
            if (compact) {
                // Compact sides keep bits 1..7, dropping the orientation samples at both ends; 4
                // sides give 28 bits, or 7 nibbles.
                modeBits <<= 7;
                modeBits += (side >> 1) & 0x7F;
            } else {
                modeBits <<= 10;
                // Full sides keep bits 1..5 and 7..11, skipping the middle sample at bit 6 and the
                // ends; 4 sides give 40 bits, or 10 nibbles.
                modeBits += ((side >> 2) & (0x1f << 5)) + ((side >> 1) & 0x1F);
            }
        }
        int modeMessage = decodeModeMessage(modeBits, compact);

        if (compact) {
            // Compact messages carry layers-1 in the top 2 bits and dataBlocks-1 in the low 6
            // bits; 69 gives 2 layers and 6 blocks. Full messages use 5 bits and 11 bits.
            this.layers = (modeMessage >> 6) + 1;
            this.dataBlocks = (modeMessage & 0x3F) + 1;
        } else {
            this.layers = (modeMessage >> 11) + 1;
            this.dataBlocks = (modeMessage & 0x7FF) + 1;
        }

        // Reorders the image corners by the rotation, so the transformation below maps unit
        // coordinates in the symbol's own orientation.
        Point[] matrixReferenceCorners = {
                bullsEyeCorners[(this.rotation + 1) % 4],
                bullsEyeCorners[(this.rotation + 2) % 4],
                bullsEyeCorners[(this.rotation + 3) % 4],
                bullsEyeCorners[(this.rotation + 4) % 4]
        };

        setTransformation(matrixReferenceCorners, unitBullsEyeMatrixPoints);

        Point[] bitGridCorners = expandCorners(unitBullsEyeMatrixPoints, this.ringIndex * 2 - 3, this.ringIndex * 2);

        decodingCallbackWorker.reportProgress(60);

        gridPoints = ReferenceGridDetector.detectGrid(new TransformedGrayImage(image, this.transformation), findMatrixCenter(), getMatrixSize(), compact);
        decodingCallbackWorker.reportStage("GridDetected");

        int matrixDim = getMatrixSize();
        // Each span between adjacent grid points covers 16 modules; 3 grid points give 2*16+1 =
        // 33.
        int gridDim = (gridPoints.length - 1) << 4;
        gridDim += 1;

        // Half the number of spans, so the loops run over cells centered on the middle grid point.
        int longRange = (gridPoints.length - 1) / 2;

        // Centers the matrix inside the grid; with a 33-wide grid and a 27-wide matrix, 3 modules
        // are cut from each edge.
        int paddingAroundMatrix = (gridDim - matrixDim) / 2;
        BitMatrix newMatrix = new BitMatrix(matrixDim);

        for (int y = -longRange; y < longRange; y++) {
            int cellOffsetY = (longRange + y) << 4;
            for (int x = -longRange; x < longRange; x++) {
                Point[] matrixCellCorners = {
                        gridPoints[longRange + y][longRange + x],
                        gridPoints[longRange + y][longRange + x + 1],
                        gridPoints[longRange + y + 1][longRange + x + 1],
                        gridPoints[longRange + y + 1][longRange + x],
                };
                Point[] matrixCellUnitCorners = {
                        new Point(0.0f, 0.0f),
                        new Point(16.0f, 0.0f),
                        new Point(16.0f, 16.0f),
                        new Point(0.0f, 16.0f)
                };

                // Maps module coordinates 0..16 inside this cell to its four grid corners, so each
                // module is sampled locally and not through one global mapping.
                PerspectiveTransformation matrixCellTransformation = MathUtils.buildTransformation(matrixCellCorners, matrixCellUnitCorners);
                int cellOffsetX = (longRange + x) << 4;
                for (int yCell = 0; yCell < 16; yCell++) {
                    for (int xCell = 0; xCell < 16; xCell++) {
                        int xNewMatrix = cellOffsetX + xCell - paddingAroundMatrix;
                        int yNewMatrix = cellOffsetY + yCell - paddingAroundMatrix;
                        // Modules in the padding around the matrix are skipped.
                        if (yNewMatrix < 0 || yNewMatrix >= matrixDim || xNewMatrix < 0 || xNewMatrix >= matrixDim) {
                            continue;
                        }

                        float centerX = xCell;
                        float centerY = yCell;
                        int aroundTotal = 0;
                        int aroundWhite = 0;
                        // The nine samples lie 0.1 module apart around the module position, which
                        // evens out noise from a single pixel.
                        float maxStepSize = 0.1f;
                        // 3x3 samples around the cell center
                        for (int yAround = -1; yAround <= 1; yAround++) {
                            for (int xAround = -1; xAround <= 1; xAround++) {
                                matrixCellTransformation.transformInto(xAround * maxStepSize + centerX, yAround * maxStepSize + centerY, scratchPoint);
                                int sampleX = MathUtils.round(scratchPoint.getX());
                                int sampleY = MathUtils.round(scratchPoint.getY());

                                // Samples that fall outside the image are not counted; if none is
                                // inside, aroundTotal stays 0 and the module is set.
                                if (sampleX >= 0 && sampleX < this.image.getWidth() && sampleY >= 0 && sampleY < this.image.getHeight()) {
                                    aroundTotal++;
                                    if (this.image.getPixel(sampleX, sampleY) >= 128) {
                                        aroundWhite++;
                                    }
                                }
                            }
                        }
                        // mostly light cells stay unset
                        if (aroundTotal != 0 && (float) aroundWhite / aroundTotal >= 0.5f) {
                            continue;
                        }

                        // A set bit marks a dark module.
                        newMatrix.set(xNewMatrix, yNewMatrix);
                    }
                }
            }
        }

        decodingCallbackWorker.reportStage("BitsRead");

        this.transformation.transformPoints(bitGridCorners);
        // The result carries the sampled matrix along with the compact flag, data block count and
        // layer count decoded from the mode message.
        return new DetectorResult(newMatrix, compact, dataBlocks, layers);
    }
}
