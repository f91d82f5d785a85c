/*
 * Converts numbers between dp and pixels through DensityScaler, truncating each value to Int
 * first.
 */
package unnamed

import com.belbemex.core.helpers.ui.DensityScaler

fun Number.toPixelsInt() = DensityScaler.dpToPx(this.toInt())
fun Number.toPixelsFloat() = DensityScaler.dpToPx(this.toInt()).toFloat()
fun Number.toDpInt() = DensityScaler.pxToDp(this.toInt())
