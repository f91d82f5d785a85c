/*
 * Decodes a BitVector into text by reading fields most-significant bit first and switching between
 * three modes: numeric, alphanumeric, and a mixed mode with lower-case letters and punctuation.
 * decode repeatedly calls decodeStep, which clears the shared text buffer and positions the shared
 * BitReader. decodeSegments then runs the segment decoder for the reader's current mode until one
 * finishes or stops advancing. Segment decoders change mode on latch patterns: 000 moves alpha or
 * mixed to numeric, 00100 swaps alpha and mixed, and 0000 moves numeric to alpha. A digit left
 * over from a numeric pair is carried into the next step as prefix text.
 */
package unnamed;

final class BitStreamDecoder {
   private final BitReader reader = new BitReader();
   private final StringBuilder text = new StringBuilder();

   private final BitVector bits;

   BitStreamDecoder(final BitVector bits) {
      this.bits = bits;
   }

   private DecodedChar decodeAlphaChar(final int start) {
      int oneValue = readField(start, 5);
      // Five-bit codes 5 to 14 become '0' to '9' by adding 43 (5 + 43 = 48, which is '0'), and 15
      // gives '$'. Any other value is reread as six bits.
      if (oneValue == 15) {
         return new DecodedChar(start + 5, '$');
      }
      if (oneValue >= 5 && oneValue < 15) {
         oneValue += 43;
         return new DecodedChar(start + 5, (char) oneValue);
      }
      int twoValue = readField(start, 6);

      // Six-bit codes 32 to 57 map to 'A' to 'Z' (32 + 33 = 65), and 58 to 62 map to punctuation.
      // Anything else throws IllegalStateException.
      if (twoValue >= 32 && twoValue < 58) {
         return new DecodedChar(start + 6, (char) (twoValue + 33));
      }

      switch (twoValue) {
         case 58:
            return new DecodedChar(start + 6, '*');
         case 59:
            return new DecodedChar(start + 6, ',');
         case 60:
            return new DecodedChar(start + 6, '-');
         case 61:
            return new DecodedChar(start + 6, '.');
         case 62:
            return new DecodedChar(start + 6, '/');
      }
      throw new IllegalStateException("Decoding invalid alphanumeric value: " + twoValue);
   }

   private DecodedChar decodeMixedChar(final int start) throws DecodeException {
      //Character 5  Char
      //5 - 14       0 - 9
      //15           $
      int oneValue = readField(start, 5);

      if (oneValue == 15) {
         return new DecodedChar(start + 5, '$');
      }
      if (oneValue >= 5 && oneValue < 15) {
         oneValue += 43;
         return new DecodedChar(start + 5, (char) oneValue);
      }

      //Character 7 Char Range
      //64 - 89     A-Z
      //90 - 115    a - z
      int twoValue = readField(start, 7);

      // Seven-bit codes 64 to 89 plus 1 give 'A' to 'Z', and 90 to 115 plus 7 give 'a' to 'z' (90
      // + 7 = 97).
      if (twoValue >= 64 && twoValue < 90) {
         return new DecodedChar(start + 7, (char) (twoValue + 1));
      }
      if (twoValue >= 90 && twoValue < 116) {
         return new DecodedChar(start + 7, (char) (twoValue + 7));
      }

      int threeValue = readField(start, 8);
      //Char 8 Char
      //232          !
      //233          "
      //234          %
      //235          &
      //236          '
      //237          (
      //238          )
      //239          *
      //240          +
      //241          ,
      //242          -
      //243          .
      //244          /
      //245          :
      //246          ;
      //247          <
      //248          =
      //249          >
      //250          ?
      //251          _
      //252          (space)
      switch (threeValue) {
         case 232:
            return new DecodedChar(start + 8, '!');
         case 233:
            return new DecodedChar(start + 8, '\"');
         case 234:
            return new DecodedChar(start + 8, '%');
         case 235:
            return new DecodedChar(start + 8, '&');
         case 236:
            return new DecodedChar(start + 8, '\'');
         case 237:
            return new DecodedChar(start + 8, '(');
         case 238:
            return new DecodedChar(start + 8, ')');
         case 239:
            return new DecodedChar(start + 8, '*');
         case 240:
            return new DecodedChar(start + 8, '+');
         case 241:
            return new DecodedChar(start + 8, ',');
         case 242:
            return new DecodedChar(start + 8, '-');
         case 243:
            return new DecodedChar(start + 8, '.');
         case 244:
            return new DecodedChar(start + 8, '/');
         case 245:
            return new DecodedChar(start + 8, ':');
         case 246:
            return new DecodedChar(start + 8, ';');
         case 247:
            return new DecodedChar(start + 8, '<');
         case 248:
            return new DecodedChar(start + 8, '=');
         case 249:
            return new DecodedChar(start + 8, '>');
         case 250:
            return new DecodedChar(start + 8, '?');
         case 251:
            return new DecodedChar(start + 8, '_');
         case 252:
            return new DecodedChar(start + 8, ' ');
         default:
            throw DecodeException.getInstance();
      }
   }

   private NumericResult decodeNumericBlock(final int start) throws DecodeException {
      // Each digit pair takes seven bits. When fewer than seven remain, isNumericMode has ensured
      // at least four do. A four-bit value of 0 yields 10 for both digits, and any other value v
      // yields v - 1 and 10; the position then jumps to the end of the stream.
      final int end = start + 7;

      if (end > bits.getSize()) {
         int backTrackField = readField(start, 4);
         if (backTrackField == 0) {
            return new NumericResult(bits.getSize(), 10, 10);
         }
         return new NumericResult(bits.getSize(), --backTrackField, 10);
      }
      final int oneRawValue = readField(start, 7);
      // The seven-bit value minus 8 packs two base-11 digits: raw 50 gives 42, so digits 3 and 9,
      // and raw 118 gives 110, so 10 and 0.
      final int oneValue = oneRawValue - 8;

      final int firstDigit = oneValue / 11;
      final int secondDigit = oneValue % 11;

      return new NumericResult(end, firstDigit, secondDigit);
   }

   static int readBits(final BitVector bits, int start, final int length) {
      // Bits are read most-significant first: bits 1,0,1 with length 3 set 1 << 2 and 1 << 0,
      // giving 5. The shift count is length - i - 1 because subtraction binds tighter than <<.
      int bitOffset = start, result = 0;
      for (int i = 0; i < length; i++) {
         final boolean bit = bits.get(bitOffset + i);
         if (bit) {
            result |= 1 << length - i - 1;
         }
      }
      return result;
   }

   private boolean isZeroPadding(int start) {
      // Padding is exactly three zero bits; if fewer than three remain, it is not padding.
      if (start + 3 > bits.getSize()) {
         return false;
      }
      for (int i = start; i < start + 3; i++) {
         if (bits.get(i)) { //There is a 1
            return false;
         }
      }
      return true;
   }

   private boolean isByteLatch(final int start) {

      if (start + 1 > bits.getSize()) {
         return false;
      }

      // Matches the pattern 00100 from start, but bits past the end are not checked. A truncated
      // prefix such as 0, 00 or 001 therefore still counts as a latch, as long as at least one bit
      // remains.
      for (int i = 0; i < 5; i++) {
         int offset = i + start;
         if (offset < bits.getSize()) {
            if (i == 2) {//3rd bit needs to be a 1
               if (!bits.get(start + 2)) {
                  return false;
               }
            } else if (bits.get(offset)) {
               return false;
            }
         } else {
            break;
         }
      }
      return true;
   }

   private boolean isNumericTerminator(final int start) {
      if (start + 1 > bits.getSize()) {
         return false;
      }

      // Accepts up to four zero bits; when the stream ends sooner, the zeros that are present are
      // enough.
      for (int i = 0; i < 4; i++) {
         final int offset = i + start;
         //if 0000 then fine

         if (offset < bits.getSize()) {
            if (bits.get(offset)) {
               return false;
            }
         } else {
            break;
         }
      }
      return true;
   }

   private boolean isAlphaMode(final int start) {

      if (start + 5 > bits.getSize()) {
         return false;
      }

      //Digits and terminator
      int oneValue = readField(start, 5);
      // The five-bit test also admits 15, which decodes as '$'. Six-bit values 16 to 31 never
      // reach the second test, since their five-bit prefix (8 to 15) already matched.
      if (oneValue >= 5 && oneValue < 16) {
         return true;
      }

      if (start + 6 > bits.getSize()) {
         return false;
      }

      oneValue = readField(start, 6);
      return (oneValue >= 16 && oneValue < 63);
   }

   private boolean isMixedMode(final int start) {

      if (start + 5 > bits.getSize()) {
         return false;
      }

      //Digits and terminator
      int oneValue = readField(start, 5);
      if (oneValue >= 5 && oneValue < 16) {
         return true;
      }

      if (start + 7 > bits.getSize()) {
         return false;
      }

      oneValue = readField(start, 7);

      if (oneValue >= 64 && oneValue < 116) {
         return true;
      }

      if (start + 8 > bits.getSize()) {
         return false;
      }

      oneValue = readField(start, 8);

      return (oneValue >= 232 && oneValue < 253);
   }

   private boolean isNumericMode(final int start) {

      // Near the end, four bits are enough for the short final block that decodeNumericBlock
      // handles. Otherwise the block counts as numeric unless its first four bits are all zero,
      // which is the numeric terminator.
      if (start + 7 > bits.getSize()) {
         if (start + 4 <= bits.getSize()) {
            return true;
         } else {
            return false;
         }
      }

      for (int i = start; i < start + 3; i++) {
         //If set then continue to check bits, otherwise we may be finished
         if (bits.get(i)) {
            return true;
         }
      }
      //If bits 0-2 then check 3 as well
      return bits.get(start + 3);
   }

   private SegmentResult decodeAlphaSegment() {
      while (isAlphaMode(reader.getPosition())) {
         final DecodedChar next = decodeAlphaChar(reader.getPosition());
         reader.setPosition(next.getNextPosition());
         if (next.isTerminator()) {
            final DecodeResult result = new DecodeResult(reader.getPosition(), text.toString());
            return new SegmentResult(result, true);
         }
         text.append(next.getValue());
      }

      if (isZeroPadding(reader.getPosition())) {
         reader.incrementPosition(3);
         reader.setNumeric();
      } else if (isByteLatch(reader.getPosition())) {
         // A latch normally takes five bits, but a truncated latch at the end moves the reader to
         // the end of the stream rather than past it.
         if (reader.getPosition() + 5 < bits.getSize()) {
            reader.incrementPosition(5);
         } else {
            reader.setPosition(bits.getSize());
         }
         reader.setMixed();
      }

      return new SegmentResult(false);
   }

   private DecodeResult decodeSegments() throws DecodeException {
      SegmentResult last;
      boolean done;
      int position;
      do {
         // Remembering the position lets the loop stop when a segment consumes no bits, such as
         // when no character or latch matches. Without that check, the loop would never end.
         position = reader.getPosition();
         //Decide what is next
         if (reader.isAlpha()) {
            last = decodeAlphaSegment();
            done = last.isFinished();
         } else if (reader.isMixed()) {
            last = decodeMixedSegment();
            done = last.isFinished();
         } else {
            last = decodeNumericSegment();
            done = last.isFinished();
         }

         //continue only while a segment made progress and nothing is finished yet
      } while (position != reader.getPosition() && !done);

      // When no segment finished, this is the SegmentResult(false) of the last pass, which is why
      // decodeStep guards against a null result.
      return last.getResult();
   }

   private SegmentResult decodeMixedSegment() throws DecodeException {
      while (isMixedMode(reader.getPosition())) {

         final DecodedChar next = decodeMixedChar(reader.getPosition());
         reader.setPosition(next.getNextPosition());
         if (next.isTerminator()) {
            final DecodeResult result = new DecodeResult(reader.getPosition(), text.toString());
            return new SegmentResult(result, true);
         }
         text.append(next.getValue());
      }

      if (isZeroPadding(reader.getPosition())) {
         reader.incrementPosition(3);
         reader.setNumeric();
      } else if (isByteLatch(reader.getPosition())) {
         if (reader.getPosition() + 5 < bits.getSize()) {
            reader.incrementPosition(5);
         } else {
            reader.setPosition(bits.getSize());
         }
         reader.setAlpha();
      }

      return new SegmentResult(false);
   }

   private SegmentResult decodeNumericSegment() throws DecodeException {

      NumericResult result;
      //While we have information left
      while (isNumericMode(reader.getPosition())) {
         result = decodeNumericBlock(reader.getPosition());
         reader.setPosition(result.getNextPosition());
         // A terminator as the first digit ends decoding. If the second digit is a real digit, it
         // is returned as the remaining digit rather than appended, and decode prefixes it to the
         // next step's text.
         if (result.isFirstDigitTerminator()) {
            final DecodeResult decodeResult;
            if (result.isSecondDigitTerminator()) {
               decodeResult = new DecodeResult(reader.getPosition(), text.toString());
            } else {
               decodeResult = new DecodeResult(reader.getPosition(), text.toString(), result.getSecondDigit());
            }
            return new SegmentResult(decodeResult, true);
         }
         text.append(result.getFirstDigit());
         if (result.isSecondDigitTerminator()) {
            final DecodeResult decodeResult = new DecodeResult(reader.getPosition(), text.toString());
            return new SegmentResult(decodeResult, true);
         }
         text.append(result.getSecondDigit());

      }

      //If we have the correct string of terminating 0's
      if (isNumericTerminator(reader.getPosition())) {
         // Without these zeros the mode stays numeric, and decodeSegments stops once a later pass
         // consumes nothing.
         reader.setAlpha();
         reader.incrementPosition(4);
      }
      return new SegmentResult(false);
   }

   String decode(final StringBuilder stringBuilder, int start)
         throws DecodeException, NotFoundException {
      DecodeResult result;
      String modePlaceValue = null;
      do {

         result = decodeStep(start, modePlaceValue);
         // TextMapper.map may return null; then nothing is appended for this step, but the carried
         // digit and position are still updated.
         final String next = TextMapper.map(result.getText());
         if (next != null) {
            stringBuilder.append(next);
         }
         if (result.hasRemainingDigit()) { //Add 1 char to append for next segment
            modePlaceValue = String.valueOf(result.getRemainingDigit());
         } else {
            modePlaceValue = null;
         }
         // The step's mapped text has already been appended before this check, so a step that
         // consumes no bits still contributes its output.
         if (start == result.getNextPosition()) { //Stop once no further progress is made.
            break;
         }
         start = result.getNextPosition();
      } while (true);

      return stringBuilder.toString();
   }

   DecodeResult decodeStep(final int start, final String preface) throws DecodeException {
      // The buffer and reader are shared with every segment decoder, so each step clears the text
      // and repositions the reader. The reader's mode is not reset and carries over from the
      // previous step.
      text.setLength(0);
      if (preface != null) {
         text.append(preface);
      }
      reader.setPosition(start);

      final DecodeResult last = decodeSegments();

      if (last != null && last.hasRemainingDigit()) {
         return new DecodeResult(reader.getPosition(), text.toString(), last.getRemainingDigit());
      }

      return new DecodeResult(reader.getPosition(), text.toString());
   }

   int readField(final int offset, final int length) {
      return readBits(bits, offset, length);
   }
}
