/*
 * Fetches a child view, throwing IndexOutOfBoundsException instead of returning null.
 */
package unnamed

import android.view.ViewGroup

fun ViewGroup.getChildOrThrow(index:Int) = getChildAt(index)?:throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
