/*
 * Lets for loops walk a SparseIntArray's values by index, in ascending key order, without exposing
 * the keys.
 */
package unnamed

import android.util.SparseIntArray
import kotlin.collections.IntIterator

fun SparseIntArray.iterator() = object : IntIterator() {
    private var index = 0
    override fun hasNext(): Boolean {
        return index < size()
    }

    override fun nextInt(): Int {
        return valueAt(index++)
    }
}
