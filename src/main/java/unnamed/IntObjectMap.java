/*
 * Maps int keys to objects using two parallel arrays, kept sorted by key so lookups can
 * binary-search. Slots holding the DELETED sentinel are treated as absent. When garbageNeeded is
 * set, compact() squeezes those slots out before any index-based access (keyAt, valueAt, size,
 * indexOfValue). put inserts in sorted order, shifting entries or reusing a DELETED slot. append
 * is a faster path for keys above the current last key. Both grow the arrays to
 * ArrayUtils.idealIntArraySize when they are full.
 */
package unnamed;

public class IntObjectMap<E> implements Cloneable {
    /**
     * Sentinel placed in values for a gone entry whose key slot is kept, so searches still see
     * sorted keys.
     */
    private static final Object DELETED = new Object();
    /**
     * When true, DELETED slots may be present among the first size entries.
     */
    private boolean garbageNeeded = false;
    /**
     * Sorted ascending over indices 0 to size-1 and parallel to values. Slots beyond size are
     * spare capacity.
     */
    private int[] keys;
    private int size;
    private Object[] values;

    public IntObjectMap() {
        this(10);
    }

    /**
     * Moves live entries down over DELETED slots and nulls the vacated value slots. For example,
     * keys [1,3,5] with values [a,DELETED,c] become [1,5] and [a,c], with size 2.
     */
    private void compact() {
        int n = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        this.garbageNeeded = false;
        this.size = o;
    }

    public void append(int key, E value) {
        int i = this.size;
        // A key that is not greater than the last key needs put's binary search to keep the array
        // sorted.
        if (i != 0 && key <= this.keys[i - 1]) {
            put(key, value);
            return;
        }
        // Compacting first may free enough room to avoid growing the arrays.
        if (this.garbageNeeded && this.size >= this.keys.length) {
            compact();
        }
        int pos = this.size;
        if (pos >= this.keys.length) {
            // Grows to ArrayUtils.idealIntArraySize(pos + 1) and copies the old contents across.
            int n = ArrayUtils.idealIntArraySize(pos + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            int[] oldKeys = this.keys;
            System.arraycopy(oldKeys, 0, nkeys, 0, oldKeys.length);
            Object[] oldValues = this.values;
            System.arraycopy(oldValues, 0, nvalues, 0, oldValues.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.size = pos + 1;
    }

    /**
     * Nulls the value references so they can be collected. The arrays keep their capacity.
     */
    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.size = 0;
        this.garbageNeeded = false;
    }

    /**
     * Both arrays are copied, so later changes to one map do not affect the other. The stored
     * values themselves are shared, because Object[].clone is shallow.
     */
    @Override
    public IntObjectMap<E> clone() {
        try {
            IntObjectMap<E> clone = (IntObjectMap<E>) super.clone();
            clone.keys = (int[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * No compaction is needed here, because DELETED slots keep their keys and the search still
     * works. A key that maps to DELETED returns the default.
     */
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    /**
     * Compares by identity (==), not equals. Returns -1 when no slot holds this exact object.
     */
    public int indexOfValue(E value) {
        if (this.garbageNeeded) {
            compact();
        }
        for (int i = 0; i < this.size; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The argument is a position from 0 to size()-1 after compaction. Only the array bound is
     * checked, not size.
     */
    public int keyAt(int external) {
        if (this.garbageNeeded) {
            compact();
        }
        return this.keys[external];
    }

    public void put(int key, E value) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        // i ^ -1 equals ~i, so a search result of -3 becomes insertion point 2.
        int i2 = i ^ -1;
        // Inserts by shifting unless the insertion point already holds a DELETED entry, which is
        // overwritten in place below.
        if (i2 >= this.size || this.values[i2] != DELETED) {
            if (!this.garbageNeeded || this.size < this.keys.length) {
                i = i2;
            } else {
                // Full and holding garbage: compact, then search again, because the indices have
                // moved.
                compact();
                i = ArrayUtils.binarySearch(this.keys, this.size, key) ^ -1;
            }
            if (this.size >= this.keys.length) {
                int n = ArrayUtils.idealIntArraySize(this.size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                int[] oldKeys = this.keys;
                System.arraycopy(oldKeys, 0, nkeys, 0, oldKeys.length);
                Object[] oldValues = this.values;
                System.arraycopy(oldValues, 0, nvalues, 0, oldValues.length);
                this.keys = nkeys;
                this.values = nvalues;
            }
            // Shifts the tail one slot to the right to open index i. For example, inserting 7 into
            // keys [2,5,9] at i = 2 moves 9 to index 3.
            if (this.size - i != 0) {
                int[] shiftedKeys = this.keys;
                System.arraycopy(shiftedKeys, i, shiftedKeys, i + 1, this.size - i);
                Object[] shiftedValues = this.values;
                System.arraycopy(shiftedValues, i, shiftedValues, i + 1, this.size - i);
            }
            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
            return;
        }
        // Reuse a slot marked as deleted
        this.keys[i2] = key;
        this.values[i2] = value;
    }

    public int size() {
        if (this.garbageNeeded) {
            compact();
        }
        return this.size;
    }

    public E valueAt(int external) {
        if (this.garbageNeeded) {
            compact();
        }
        return (E) this.values[external];
    }

    @Override
    public String toString() {
        // Calling size() compacts first, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }
        // Sizes the buffer at about 28 characters per entry. A value that is this map itself
        // prints as "(this Map)" to avoid endless recursion.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            E value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    public IntObjectMap(int initialCapacity) {
        // A capacity of 0 uses the shared empty arrays, and the first append or put grows them.
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
            return;
        }
        int capacity = ArrayUtils.idealIntArraySize(initialCapacity);
        this.keys = new int[capacity];
        this.values = new Object[capacity];
    }
}
