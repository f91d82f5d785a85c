/*
 * Reads PDF417 barcodes through the zxing pipeline. The detector finds symbols and a point set for
 * each one, and each symbol is decoded with column-width bounds taken from those points. Each
 * decoded symbol becomes a Result carrying its error-correction level and any extra PDF417
 * metadata. The class has no fields, and both decode methods go through decodeMultiple.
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
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.Map;

public final class Pdf417MultiReader implements Reader {
    private static Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        ArrayList results = new ArrayList();
        // multiple is handed to the detector, which returns one point array per symbol found.
        PDF417DetectorResult detection = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detection.getPoints()) {
            // Points 4 to 7 go to the scanning decoder along with the width bounds. An exception
            // from any symbol ends the whole call, dropping symbols already decoded.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detection.getBits(), points[4], points[5], points[6], points[7], minSpacing(points), maxSpacing(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // Extra metadata is attached only when the decoder supplied some.
            PDF417ResultMetadata metadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
            }
            results.add(result);
        }
        return (Result[]) results.toArray(new Result[results.size()]);
    }

    private static int maxSpacing(ResultPoint[] points) {
        // Largest horizontal distance among four point pairs, with the 6–2 and 7–3 pairs scaled by
        // 17/18: a distance of 36 becomes 612 / 18 = 34. A missing point makes its pair 0.
        return Math.max(Math.max(calculateDifference(points[0], points[4]), (calculateDifference(points[6], points[2]) * 17) / 18), Math.max(calculateDifference(points[1], points[5]), (calculateDifference(points[7], points[3]) * 17) / 18));
    }

    private static int calculateDifference(ResultPoint first, ResultPoint second) {
        if (first == null || second == null) {
            return 0;
        }
        // The float distance is truncated toward zero, so 12.9 becomes 12.
        return (int) Math.abs(first.getX() - second.getX());
    }

    private static int minSpacing(ResultPoint[] points) {
        // Same four pairs and scaling as maxSpacing, but taking the smallest, and a missing point
        // gives Integer.MAX_VALUE instead of 0.
        return Math.min(Math.min(pointDistance(points[0], points[4]), (pointDistance(points[6], points[2]) * 17) / 18), Math.min(pointDistance(points[1], points[5]), (pointDistance(points[7], points[3]) * 17) / 18));
    }

    private static int pointDistance(ResultPoint first, ResultPoint second) {
        if (first == null || second == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(first.getX() - second.getX());
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
        // Decodes with multiple set to false and returns only the first result. No result throws
        // NotFoundException.getNotFoundInstance().
        Result[] decodeMultiple = decodeMultiple(image, hints, false);
        if (decodeMultiple != null && decodeMultiple.length != 0 && decodeMultiple[0] != null) {
            return decodeMultiple[0];
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        // Decoding without hints passes null through to the detector.
        return decode(image, null);
    }

    @Override
    public void reset() {
    }
}
