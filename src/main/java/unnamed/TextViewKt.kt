package unnamed

import android.widget.TextView
import com.belbemex.core.helpers.ui.TypefaceCache

/**
 * Sets the Roboto typeface of the given weight (0 thin to 4 bold); italic takes the italic cut,
 * five indices on in TypefaceCache.
 */
fun TextView.applyFontStyle(weight: Int, italic: Boolean) {
    typeface = TypefaceCache.getTypeface(context, if (italic) weight + 5 else weight)
}
