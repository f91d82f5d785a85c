/*
 * Decodes the two-digit extension in a barcode row, checks its parity, and returns a Result with
 * the digits as an issue number and two points spanning it. The counters and builder are reused
 * between calls, so an instance handles one row at a time.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

final class UpcEanExtensionReader {
    private final int[] counts = new int[4]; // counters reused while decoding each digit
    private final StringBuilder builder = new StringBuilder();

    /**
     * Decodes the EXT digits and appends to the given StringBuilder
     *
     * @return row offset after decoding digits
     * @throws NotFoundException decode can fail if the extension symbols can't be found
     */
    private int decodeExtension(BitVector row, int[] pos, StringBuilder builder) throws NotFoundException {
        int[] counters = this.counts;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int rowSize = row.getSize();
        int currentPos = pos[1];
        int parityBits = 0;

        // Starts at pos[1], the end of the start range. If the row runs out, the loop ends early
        // and the length check rejects the result.
        for (int i = 0; i < 2 && currentPos < rowSize; ++i) {
            int decodedDigit = UpcEanReader.decodeDigit(row, counters, currentPos, UpcEanReader.L_AND_G_PATTERNS);
            builder.append((char) ('0' + decodedDigit % 10));
            for (int count : counters) {
                currentPos += count;
            }

            // Values of 10 or more are G-pattern digits: the first digit's G sets bit 1, the
            // second's bit 0.
            if (decodedDigit >= 10) {
                parityBits |= 1 << (1 - i);
            }
            if (i != 1) {
                // Skips the next run of bars, the separator, to reach where the second digit
                // begins.
                currentPos = row.nextClearBit(row.nextSetBit(currentPos));
            }
        }

        if (builder.length() != 2) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The two-digit value mod 4 must equal the parity bits; "34" gives 2, so only the first
        // digit may use a G pattern.
        if (Integer.parseInt(builder.toString()) % 4 != parityBits) {
            throw NotFoundException.getNotFoundInstance();
        }

        return currentPos;
    }

    private static Map<ResultMetadataType, Object> buildMetadata(String extension) {
        if (extension.length() != 2) {
            return null;
        }
        Map<ResultMetadataType, Object> metadata = new EnumMap<>(ResultMetadataType.class);
        // Integer.valueOf drops a leading zero, so "05" becomes 5.
        metadata.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(extension));
        return metadata;
    }

    Result decodeRow(int rowNumber, BitVector row, int[] extensionStartRange) throws NotFoundException {
        StringBuilder result = this.builder;
        result.setLength(0);
        // Decode the two extension digits
        int end = this.decodeExtension(row, extensionStartRange, result);

        String resultString = result.toString();
        Map<ResultMetadataType, Object> extensionData = buildMetadata(resultString);

        // Left point is the middle of the start range; right point is the end of the second digit.
        FinderPatternOrderer left = new FinderPatternOrderer((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, rowNumber);
        FinderPatternOrderer right = new FinderPatternOrderer(end, rowNumber);

        Result extensionResult = new Result(resultString, null, new FinderPatternOrderer[]{left, right},
                BarcodeFormat.UPC_EAN_EXTENSION);
        if (extensionData != null) {
            extensionResult.putAllMetadata(extensionData);
        }
        return extensionResult;
    }
}
