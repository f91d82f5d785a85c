/*
 * Holds a sequence of size bits packed 32 to an int, with bit i in words[i / 32] at position i &
 * 31, lowest bit first. Every reader and writer works directly on the one words array. get, set
 * and setWord address single positions; nextSetBit, nextClearBit and isRangeSet scan whole words
 * with masks; reverse rebuilds the array in reverse bit order. Indexes given to get, set and
 * setWord are not checked against size.
 */
package unnamed;

import java.util.Arrays;

public final class BitVector implements Cloneable {
    /**
     * Logical length in bits; the word array may hold more bits than this.
     */
    private int size;
    private int[] words;

    public BitVector() {
        this.size = 0;
        this.words = new int[1];
    }

    /**
     * Adopts the given array as is, without copying, so the caller and the vector share it.
     */
    BitVector(int[] words, int size) {
        this.words = words;
        this.size = size;
    }

    public BitVector(int size) {
        this.size = size;
        this.words = newWordArray(size);
    }

    private static int[] newWordArray(int size) {
        // Rounds up to whole words: size 33 gives 2 words, and size 32 gives 1.
        return new int[(size + 31) / 32];
    }

    /**
     * Zeroes every word but keeps size.
     */
    public void clear() {
        int length = this.words.length;
        for (int i = 0; i < length; i++) {
            this.words[i] = 0;
        }
    }

    /**
     * The word array is cloned, so changes to the copy do not reach this vector.
     */
    @Override
    public BitVector clone() {
        return new BitVector((int[]) this.words.clone(), this.size);
    }

    /**
     * Equal only when both size and every word match; hashCode uses the same two inputs.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitVector)) {
            return false;
        }
        BitVector other = (BitVector) o;
        return this.size == other.size && Arrays.equals(this.words, other.words);
    }

    public boolean get(int i) {
        return ((1 << (i & 31)) & this.words[i / 32]) != 0;
    }

    /**
     * Returns the live array, so writes through it change this vector.
     */
    public int[] getWords() {
        return this.words;
    }

    /**
     * Returns size when no set bit lies at or after from.
     */
    public int nextSetBit(int from) {
        if (from >= this.size) {
            return this.size;
        }
        // Masks off the bits below from in its word: for from = 37 the word is 1, and bits 0 to 4
        // are cleared.
        int bits = this.words[from / 32] & (~((1 << (from & 31)) - 1));
        int word = from / 32;
        while (bits == 0) {
            word++;
            if (word == this.words.length) {
                return this.size;
            }
            bits = this.words[word];
        }
        // Word number times 32 plus the bit's position: bit 9 of word 1 gives 41.
        int index = Integer.numberOfTrailingZeros(bits) + (word << 5);
        if (index <= this.size) {
            return index;
        }
        return this.size;
    }

    public int nextClearBit(int from) {
        if (from >= this.size) {
            return this.size;
        }
        // Same search on the inverted word, so clear bits look like set ones.
        int bits = (~this.words[from / 32]) & (~((1 << (from & 31)) - 1));
        int word = from / 32;
        while (bits == 0) {
            word++;
            if (word == this.words.length) {
                return this.size;
            }
            bits = ~this.words[word];
        }
        int index = Integer.numberOfTrailingZeros(bits) + (word << 5);
        if (index <= this.size) {
            return index;
        }
        return this.size;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * An empty range is true, and a range outside 0..size throws IllegalArgumentException.
     */
    public boolean isRangeSet(int start, int end, boolean value) {
        if (end < start || start < 0 || end > this.size) {
            throw new IllegalArgumentException();
        } else if (end == start) {
            return true;
        } else {
            int last = end - 1;
            int firstWord = start / 32;
            int lastWord = last / 32;
            for (int word = firstWord; word <= lastWord; word++) {
                int lastBit = 31;
                int firstBit = word > firstWord ? 0 : start & 31;
                if (word >= lastWord) {
                    lastBit = last & 31;
                }
                // Mask covering firstBit through lastBit: firstBit 3 and lastBit 7 give 256 - 8 =
                // 248. When lastBit is 31, 2 << 31 is 0 in int arithmetic, and 0 - (1 << firstBit)
                // still sets every bit from firstBit upward.
                int mask = (2 << lastBit) - (1 << firstBit);
                int masked = this.words[word] & mask;
                // When checking for clear bits, the masked part must be zero, so the target
                // becomes 0.
                if (!value) {
                    mask = 0;
                }
                if (masked != mask) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        return (this.size * 31) + Arrays.hashCode(this.words);
    }

    // Reverses the bit order of every used word, then shifts the result so it starts at bit 0.
    public void reverse() {
        // The reversed bits of word w go to reversed[lastWord - w]. Each step swaps neighbouring
        // groups of 1, 2, 4, 8 and then 16 bits.
        int[] reversed = new int[this.words.length];
        int lastWord = (this.size - 1) / 32;
        int wordCount = lastWord + 1;
        for (int w = 0; w < wordCount; w++) {
            long v = (long) this.words[w];
            long pairs = ((v >> 1) & 1431655765) | ((1431655765 & v) << 1);
            long quads = ((pairs >> 2) & 858993459) | ((858993459 & pairs) << 2);
            long nibbles = ((quads >> 4) & 252645135) | ((252645135 & quads) << 4);
            long bytes = ((nibbles >> 8) & 16711935) | ((16711935 & nibbles) << 8);
            reversed[lastWord - w] = (int) (((bytes >> 16) & 65535) | ((65535 & bytes) << 16));
        }
        int currentSize = this.size;
        int bitCount = wordCount << 5;
        if (currentSize != bitCount) {
            // shift is the unused bit count, between 1 and 31 here. For size 40, two words hold 64
            // bits and shift is 24.
            int shift = bitCount - currentSize;
            int carry = reversed[0] >>> shift;
            for (int w = 1; w < wordCount; w++) {
                int next = reversed[w];
                // Each word takes its low part from the carry and its high part from the next
                // word's low bits moved up.
                reversed[w - 1] = (next << (32 - shift)) | carry;
                carry = next >>> shift;
            }
            reversed[wordCount - 1] = carry;
        }
        this.words = reversed;
    }

    public void set(int i) {
        int[] words = this.words;
        int word = i / 32;
        words[word] = words[word] | (1 << (i & 31));
    }

    /**
     * i is a bit index, not a word index: setWord(64, v) replaces word 2 whole.
     */
    public void setWord(int i, int value) {
        this.words[i / 32] = value;
    }

    @Override
    public String toString() {
        // A space opens each group of 8 bits, then X marks a set bit and '.' a clear one. Size 10
        // with bits 0 and 9 set gives " X....... .X".
        StringBuilder sb = new StringBuilder(this.size);
        for (int i = 0; i < this.size; i++) {
            if ((i & 7) == 0) {
                sb.append(' ');
            }
            sb.append(get(i) ? 'X' : '.');
        }
        return sb.toString();
    }
}
