/*
 * Encodes a text entry with an index and optional typeface code and color into one
 * marker-delimited string, and decodes concatenations of such strings back into styled text.
 * buildCodedText writes the markers in a fixed order; toSpannable splits at each index marker,
 * reads the value, typeface and color sections of each piece with the private text helpers, and
 * appends the styled pieces into one builder.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.belbemex.core.helpers.TypefaceMetricSpan
import com.belbemex.core.helpers.ui.TypefaceCache
import java.util.regex.Pattern

class SpanCodec
{
    companion object
    {
        // Null text gives an empty string whatever the other arguments; index 2, text "Hi",
        // typeface 3 and no color give
        // INDEX_CODE_MAP=2TFV_CODE_START=3=TFV_CODE_ENDVALUE_CODE_START=Hi=VALUE_CODE_END.
        fun buildCodedText(index: Int, text: String?, tfvCode: Int?, colorCode: String?): String
        {
            if (text != null)
            {
                var textRet = "INDEX_CODE_MAP=$index"
                if (tfvCode != null)
                {
                    textRet += "TFV_CODE_START=$tfvCode=TFV_CODE_END"
                }
                if (colorCode != null)
                {
                    textRet += "COLOR_CODE_START=$colorCode=COLOR_CODE_END"
                }
                textRet += "VALUE_CODE_START=$text=VALUE_CODE_END"
                return textRet
            }
            return ""
        }

        fun toSpannable(context: Context, text: String?): SpannableStringBuilder?
        {
            if (text != null)
            {
                // Each entry starts at an index marker; the lookahead keeps the marker in the entry
                val lines = Pattern.compile("(?=INDEX_CODE_MAP=)").split(text)
                val sbResult = SpannableStringBuilder()
                for (line in lines)
                {
                    // The number after the index marker is never read; the marker only serves as
                    // the split point.
                    val codeVal = line.textBetween("VALUE_CODE_START=", "=VALUE_CODE_END")
                    val afterValue = line.textAfter("=VALUE_CODE_END")
                    val tfvCode = line.textBetween("TFV_CODE_START=", "=TFV_CODE_END")
                    var colorCode = line.textBetween("COLOR_CODE_START=", "=COLOR_CODE_END")
                    // A piece lacking the value markers, such as text before the first index
                    // marker, is appended unchanged, markers included.
                    if (codeVal != null)
                    {
                        val sbItem = SpannableStringBuilder(codeVal)
                        if (tfvCode != null)
                        {
                            // A typeface code that is not an integer is skipped silently.
                            val tfvCodeInt = tfvCode.toIntOrNull()
                            if(tfvCodeInt != null)
                            {
                                val fontStyleTypeface = TypefaceCache.getTypeface(context, tfvCodeInt)
                                // Spans cover only this item and are exclusive at both ends, so
                                // text appended after it stays unstyled.
                                sbItem.setSpan(
                                    TypefaceMetricSpan(fontStyleTypeface),
                                    0,
                                    codeVal.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                        if (colorCode != null)
                        {
                            // A missing "#" is added, turning FF0000 into #FF0000;
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse, and that escapes toSpannable.
                            if(!colorCode.contains("#"))colorCode = "#$colorCode"
                            val colorVal = Color.parseColor(colorCode)
                            sbItem.setSpan(
                                ForegroundColorSpan(colorVal),
                                0,
                                codeVal.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        sbResult.append(sbItem)
                        // Text following the value end marker inside the same piece is kept as
                        // plain text.
                        if (afterValue != null && afterValue.isNotEmpty())
                        {
                            sbResult.append(afterValue)
                        }
                    }
                    else
                    {
                        sbResult.append(line)
                    }
                }
                return sbResult
            }
            return null
        }
    }
}

/** The text between the first [start] and the next [end] after it; null when either is missing. */
private fun String.textBetween(start: String, end: String): String?
{
    // The end marker is searched only from after the start marker, so an earlier occurrence of it
    // is ignored.
    val from = indexOf(start).takeIf { it >= 0 }?.plus(start.length) ?: return null
    val to = indexOf(end, from).takeIf { it >= 0 } ?: return null
    return substring(from, to)
}

/** The text after the first [marker]; null when it is missing. */
private fun String.textAfter(marker: String): String? =
    indexOf(marker).takeIf { it >= 0 }?.let { substring(it + marker.length) }
