/*
 * Decodes a QR code from a binarized image into a Result. With the PURE_BARCODE hint, it samples
 * the grid straight from the axis-aligned bounding box of dark pixels. Otherwise a Detector finds
 * the code and supplies its corner points. The bit grid goes to a shared Decoder, and text, raw
 * bytes, byte segments, error-correction level and structured-append data are copied onto the
 * Result when present.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can decode QR Codes.
 *
 */
public class QrCodeReader implements Reader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    /**
     * Reads one bit per module from the dark-pixel bounding box. A box from 0 to 83 with module
     * size 4 gives round(84 / 4) = 21 modules each way, and after a nudge of 2 the samples fall at
     * 2, 6, ..., 82.
     */
    private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
        int[] topLeftOnBit = image.getTopLeftOnBit();
        int[] bottomRightOnBit = image.getBottomRightOnBit();
        if (topLeftOnBit == null || bottomRightOnBit == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float moduleSize = computeModuleSize(topLeftOnBit, image);

        int top = topLeftOnBit[1];
        int bottom = bottomRightOnBit[1];
        int left = topLeftOnBit[0];
        int right = bottomRightOnBit[0];
        if (left >= right || top >= bottom) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The box is made square by setting its width to its height, and the new right edge must
        // still lie inside the image.
        if (bottom - top != right - left) {
            // Special case for squat, probably malformed images
            right = left + (bottom - top);
            if (right >= image.getWidth()) {
                // Abort if that would not fit in
                throw NotFoundException.getNotFoundInstance();
            }
        }

        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Rounding can give different counts for the two sides, and only square grids are sampled.
        if (matrixHeight != matrixWidth) {
            // Only handle square matrices for now
            throw NotFoundException.getNotFoundInstance();
        }

        // Half a module moves each sample from a module's edge to its centre.
        int nudge = (int) (moduleSize / 2.0f);
        top += nudge;
        left += nudge;

        // but careful that we stay in bounds when we do this later. Just because we reduced the estimated bottom right
        // doesn't mean that we now end up with fewer pixels overall; we may have now extended off the edge.
        int nudgedBottomRightX = left + (int) (moduleSize * (matrixWidth - 1)) - right;
        // With left 2, module size 4 and 21 modules, the last column is 2 + 80 = 82, inside right
        // edge 83, so no shift is needed.
        if (nudgedBottomRightX > 0) {
            if (nudgedBottomRightX > nudge) {
                throw NotFoundException.getNotFoundInstance();
            }
            left -= nudgedBottomRightX;
        }
        int nudgedBottomRightY = top + (int) (moduleSize * (matrixHeight - 1)) - bottom;
        if (nudgedBottomRightY > 0) {
            if (nudgedBottomRightY > nudge) {
                throw NotFoundException.getNotFoundInstance();
            }
            top -= nudgedBottomRightY;
        }

        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);

        for (int y = 0; y < matrixHeight; y++) {
            int yOffset = top + (int) (y * moduleSize);
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + (int) (x * moduleSize), yOffset)) {
                    bits.set(x, y);
                }
            }
        }

        return bits;
    }

    /**
     * Walks the diagonal from the top-left dark pixel through the finder pattern's 1:1:3:1:1
     * bands. The fifth colour change comes 7 modules in, so that distance divided by 7 is the
     * module size. Reaching the image edge first fails the decode.
     */
    private static float computeModuleSize(int[] topLeftOnBit, BitMatrix image) throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();

        int x = topLeftOnBit[0];
        int y = topLeftOnBit[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.get(x, y)) {
                if (++transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        if (x == width || y == height) {
            throw NotFoundException.getNotFoundInstance();
        }
        return (x - topLeftOnBit[0]) / 7.0f;
    }

    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = sampleGrid(image.getBlackMatrix());
            decoderResult = decoder.decode(bits, hints);
            // Pure reads have no detected corners, so an empty point array is reported.
            points = NO_POINTS;
        } else {
            DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
            decoderResult = decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }
        // When the decoder attaches a PointFlipper, the points pass through its flipPoints before
        // being stored.
        if (decoderResult.getOther() instanceof PointFlipper) {
            ((PointFlipper) decoderResult.getOther()).flipPoints(points);
        }
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        if (decoderResult.hasStructuredAppend()) {
            // Structured append
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                    decoderResult.getStructuredAppendSequenceNumber());
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                    decoderResult.getStructuredAppendParity());
        }
        return result;
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        // Null hints always take the Detector path.
        return decode(image, null);
    }

    @Override
    public void reset() {
        // do nothing
    }
}
