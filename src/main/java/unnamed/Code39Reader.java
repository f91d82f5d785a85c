package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Decodes Code 39 barcodes.</p>
 *
 */
public final class Code39Reader extends OneDReader {

  /**
   * These represent the encodings of characters, as patterns of wide and narrow bars.
   * The 9 least-significant bits of each int correspond to the pattern of wide and narrow,
   * with 1s representing "wide" and 0s representing narrow.
   */
  static final int[] codePatterns = {
      0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, // 0-9
      0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, // A-J
      0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016, // K-T
      0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x094, // U-*
      0x0A8, 0x0A2, 0x08A, 0x02A // $-%
  };
  /**
   * Entry 39 is '*', the start and stop character, used to find the start guard.
   */
  static final int starPattern = codePatterns[39];

  private final boolean usingCheckDigit;
  private final boolean extendedMode;
  private final StringBuilder decodedBuilder;
  /**
   * One width per element of a Code 39 character: five bars and four spaces. It is shared by every
   * call on this instance, so calls must not overlap.
   */
  private final int[] counters;

  /**
   * Creates a reader that assumes all encoded data is data, and does not treat the final
   * character as a check digit. It will not decoded "extended Code 39" sequences.
   */
  public Code39Reader() {
    this(false);
  }

  /**
   * Creates a reader that can be configured to check the last character as a check digit.
   * It will not decoded "extended Code 39" sequences.
   *
   * @param usingCheckDigit if true, treat the last data character as a check digit, not
   * data, and verify that the checksum passes.
   */
  public Code39Reader(boolean usingCheckDigit) {
    this(usingCheckDigit, false);
  }

  /**
   * Creates a reader that can be configured to check the last character as a check digit,
   * or optionally attempt to decode "extended Code 39" sequences that are used to encode
   * the full ASCII character set.
   *
   * @param usingCheckDigit if true, treat the last data character as a check digit, not
   * data, and verify that the checksum passes.
   * @param extendedMode if true, will attempt to decode extended Code 39 sequences in the
   * text.
   */
  public Code39Reader(boolean usingCheckDigit, boolean extendedMode) {
    this.usingCheckDigit = usingCheckDigit;
    this.extendedMode = extendedMode;
    decodedBuilder = new StringBuilder(20);
    counters = new int[9];
  }

  @Override
  public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType,?> hints)
      throws ChecksumException, FormatException, NotFoundException {

    // The buffers are reused between rows and must be cleared before each decode.
    int[] theCounters = counters;
    Arrays.fill(theCounters, 0);
    StringBuilder result = decodedBuilder;
    result.setLength(0);

    // Holds the begin and end offsets of the leading '*'.
    int[] start = findStartGuard(row, theCounters);
    int nextStart = start[1];
    int end = row.getSize();

    // Read off white space
    nextStart = row.getNextSet(nextStart);

    char decodedChar;
    int lastStart;
    // Reads one nine-element character at a time until the '*' stop character is decoded.
    do {
      recordPattern(row, nextStart, theCounters);
      int pattern = toPatternBits(theCounters);
      // -1 means the widths do not give exactly three wide elements.
      if (pattern < 0) {
        throw NotFoundException.getNotFoundInstance();
      }
      decodedChar = patternToChar(pattern);
      result.append(decodedChar);
      lastStart = nextStart;
      for (int counter : theCounters) {
        nextStart += counter;
      }
      // Read off white space
      nextStart = row.getNextSet(nextStart);
    } while (decodedChar != '*');
    // The stop '*' was appended like data, so it is dropped here.
    result.setLength(result.length() - 1); // remove asterisk

    // Look for whitespace after pattern:
    int lastPatternSize = 0;
    for (int counter : theCounters) {
      lastPatternSize += counter;
    }
    // Gap between the end of the stop character and the next character start. For example, with a
    // 40-wide stop pattern, at least 20 must follow.
    int whiteSpaceAfterEnd = nextStart - lastStart - lastPatternSize;
    // If 50% of last pattern size, following last pattern, is not whitespace, fail
    // (but if it's whitespace to the very end of the image, that's OK)
    if (nextStart != end && (whiteSpaceAfterEnd << 1) < lastPatternSize) {
      throw NotFoundException.getNotFoundInstance();
    }

    if (usingCheckDigit) {
      // The last character is the check character. Its index in the 43-character alphabet must
      // equal the sum of the data indexes mod 43. For example, "AB" gives 10 + 11 = 21, so the
      // check character is 'L'.
      int max = result.length() - 1;
      int total = 0;
      for (int i = 0; i < max; i++) {
        total += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(decodedBuilder.charAt(i));
      }
      if (result.charAt(max) != "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".charAt(total % 43)) {
        // A failed checksum throws ChecksumException, not NotFoundException like the other rejections.
        throw ChecksumException.getChecksumInstance();
      }
      result.setLength(max);
    }

    // Reached when only start, stop and perhaps a check character were read.
    if (result.length() == 0) {
      // false positive
      throw NotFoundException.getNotFoundInstance();
    }

    String resultString;
    if (extendedMode) {
      resultString = decodeFullAscii(result);
    } else {
      resultString = result.toString();
    }

    // Both points are pattern midpoints: the start guard's middle, and the stop character's start
    // plus half its width.
    float left = (start[1] + start[0]) / 2.0f;
    float right = lastStart + lastPatternSize / 2.0f;

    return new Result(
        resultString,
        null,
        new ResultPoint[] { new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber), },
        BarcodeFormat.CODE_39);
  }

  private static String decodeFullAscii(CharSequence encoded)
      throws FormatException {
    int length = encoded.length();
    StringBuilder decoded = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      char c = encoded.charAt(i);
      if (c == '+' || c == '$' || c == '%' || c == '/') {
        // A shift character consumes the following character as its pair.
        if (i + 1 >= length) {
          throw FormatException.getFormatInstance();
        }
        char next = encoded.charAt(i + 1);
          char decodedChar = '\0';
        switch (c) {
          case '+':
            // +A to +Z map to a to z
            if (next < 'A' || next > 'Z') {
              throw FormatException.getFormatInstance();
            }
            // For example, +A gives 65 + 32 = 97, 'a'.
            decodedChar = (char)(next + 32);
            break;
          case '$':
            // $A to $Z map to control codes SH to SB
            if (next < 'A' || next > 'Z') {
              throw FormatException.getFormatInstance();
            }
            // For example, $A gives 65 - 64 = 1.
            decodedChar = (char)(next - 64);
            break;
          case '%':
            // %A to %E map to control codes ESC to US
            if (next >= 'A' && next <= 'E') {
              // For example, %A gives 65 - 38 = 27.
              decodedChar = (char)(next - 38);
            } else if (next >= 'F' && next <= 'W') {
              // %F to %W are shifted down by 11
              decodedChar = (char)(next - 11);
            } else {
              throw FormatException.getFormatInstance();
            }
            break;
          case '/':
            // /A to /O map to ! to , and /Z maps to :
            if (next < 'A' || next > 'O') {
              if (next == 'Z') {
                decodedChar = ':';
              } else {
                throw FormatException.getFormatInstance();
              }
            }
            else
              decodedChar = (char)(next - 32);
            break;
        }
        decoded.append(decodedChar);
        // bump up i again since we read two characters
        i++;
      } else {
        decoded.append(c);
      }
    }
    return decoded.toString();
  }

  private static int[] findStartGuard(BitArray row, int[] theCounters) throws NotFoundException {
    int width = row.getSize();
    int rowOffset = row.getNextSet(0);

    int counterPosition = 0;
    int patternStart = rowOffset;
    boolean isWhite = false;
    int patternLength = theCounters.length;
    
    // Counts run lengths in a sliding window of nine runs that starts on a bar.
    for (; rowOffset < width; rowOffset++) {
      // True while the pixel continues the current run's colour.
      if (row.get(rowOffset) ^ isWhite) {
        theCounters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          int pattern = toPatternBits(theCounters);
          // The start pattern must be preceded by white space of at least half its width
          if (pattern == starPattern && row.isRange(Math.max(0, patternStart - (rowOffset - patternStart) / 2), patternStart, false)) {
            return new int[] { patternStart, rowOffset };
          }          
          // Slide the window by one bar-space pair so it still starts on a bar.
          patternStart += theCounters[0] + theCounters[1];
          System.arraycopy(theCounters, 2, theCounters, 0, patternLength - 2);
          theCounters[patternLength - 2] = 0;
          theCounters[patternLength - 1] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        theCounters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  private static char patternToChar(int pattern) throws NotFoundException {
    for (int i = 0; i < codePatterns.length; i++) {
      if (codePatterns[i] == pattern) {
        return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%".charAt(i);
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  /**
   * Returns the nine widths as bits, with the first element as bit 8 and 1 meaning wide. Returns
   * -1 unless exactly three are wide.
   */
  private static int toPatternBits(int[] counters) {
    int numWideBars = 0;
    int wideBarWidth = 0;
    int narrowBarTotalWidth = 0;
    int previousMaxWidth = 0;

    int i, e;
    do {
      // The threshold is the smallest width greater than the previous threshold. Elements wider
      // than it count as wide.
      for (i = 0, e = counters.length, wideBarWidth = Integer.MAX_VALUE; i < e; i++) {
        if (counters[i] < wideBarWidth && counters[i] > previousMaxWidth) {
          wideBarWidth = counters[i];
        }
      }

      numWideBars = 0;
      narrowBarTotalWidth = 0;
    
      int pattern = 0;
      for (i = 0, e = counters.length; i < e; i++) {
        if (counters[i] > wideBarWidth) {
          pattern |= 1 << e - 1 - i;
          numWideBars++;
          // Despite its name, this sums the wide widths.
          narrowBarTotalWidth += counters[i];
        }
      }

      if (numWideBars == 3) {
        for (int j = 0; j < e && numWideBars > 0; j++) {
          if (counters[j] > wideBarWidth) {
            numWideBars--;
            // Rejects if one wide element is at least half the total wide width. For example, 4,
            // 4, 4 passes, since 8 < 12.
            if ((counters[j] << 1) >= narrowBarTotalWidth) {
              // too many wide bars on one side
              return -1;
            }
          }
        }
        return pattern;
      }
      
      // More than three wide means the threshold was too low. Retry with the next larger width.
      // Fewer than three ends the loop with -1.
      previousMaxWidth = wideBarWidth;
    } while (numWideBars > 3);
    
    return -1;
  }
}
