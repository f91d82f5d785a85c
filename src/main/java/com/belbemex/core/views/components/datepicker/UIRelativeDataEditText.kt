/*
 * Lets a date field also take dates relative to now, such as "+3d" or "-1y 2w", besides the
 * parent's absolute input. RelativeDateInputFilter picks the mode from text inserted at position
 * 0. Once relativeMode is set, getDate parses the signed offsets, onDraw shows the resolved date
 * while unfocused, and onTextChanged skips the parent's handling. setDateMask decides
 * includesTime, which picks the regex, whether 'm' means minutes, and whether the result is cut to
 * midnight.
 */
package com.belbemex.core.views.components.datepicker

import android.content.Context
import android.graphics.Canvas
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import com.belbemex.corex.helpers.logException
import java.util.Date
import java.util.GregorianCalendar

class UIRelativeDataEditText(context: Context) : UITruncatableDateEditText(context) {
    /**
     * Set by the input filter on each insertion at position 0; while false, every override hands
     * work back to the parent.
     */
    private var relativeMode = false
    /**
     * Derived from the mask in setDateMask and false until a mask is set.
     */
    private var includesTime = false
    /**
     * Example with a date-only mask: "-1y 2d" gives dir -1, remainder "1y 2d" and two matches, so
     * one year and two days are subtracted from now and the time is set to midnight.
     */
    override fun getDate(): Date? {
        if (!relativeMode) return super.getDate()

        val text: String? = text?.toString()

        if (text == null || text.isBlank()) {
            error = getInvalidDateErrorMessage()
            return null
        }
        var dir = 0
        if (text.startsWith("+")) dir = 1
        else if (text.startsWith("-")) dir = -1
        else {
            error = getInvalidDateErrorMessage()
            return null
        }
        // replaceFirst removes the leading sign, because the text was just checked to start with
        // it.
        val str = text.replaceFirst(if (dir < 0) "-" else "+", "").trim();

        // Removing every match must leave nothing, so any stray character is rejected, as is a
        // unit outside the pattern, such as "3h" under a date-only mask.
        if (inputPattern.replace(str, "").isNotEmpty()) {
            error = getInvalidDateErrorMessage()
            return null
        }

        // The lazy +? makes each match a single number-unit pair, so groups 1 and 2 always hold
        // that pair.
        val matches = inputPattern.findAll(str).toList()
        if (matches.isEmpty()) {
            error = getInvalidDateErrorMessage()
            return null
        }

        val cal = GregorianCalendar()
        cal.isLenient = false
        try {
            for (res in matches) {
                // A digit run too long for Int makes toInt throw NumberFormatException, which goes
                // on to the caller instead of being logged.
                val value = res.groups[1]!!.value.toInt() * dir;
                val type = res.groups[2]!!.value;
                when (type) {
                    "Y", "y" -> cal.add(GregorianCalendar.YEAR, value)
                    "M" -> cal.add(GregorianCalendar.MONTH, value)
                    // Lower-case 'm' means minutes only when the mask carries a time part
                    "m" -> cal.add(if (includesTime) GregorianCalendar.MINUTE else GregorianCalendar.MONTH, value)
                    "W", "w" -> cal.add(GregorianCalendar.WEEK_OF_YEAR, value)
                    "D", "d" -> cal.add(GregorianCalendar.DAY_OF_YEAR, value)
                    "H", "h" -> cal.add(GregorianCalendar.HOUR_OF_DAY, value)
                    "S", "s" -> cal.add(GregorianCalendar.SECOND, value)
                }
            }
            // Without a time part the result is the start of the resolved day.
            if (!includesTime) {
                cal.set(GregorianCalendar.HOUR_OF_DAY, 0)
                cal.set(GregorianCalendar.MINUTE, 0)
                cal.set(GregorianCalendar.SECOND, 0)
                cal.set(GregorianCalendar.MILLISECOND, 0)
            }
        }
        catch (n: NumberFormatException) {
            throw n
        }
        catch (ex: Exception) {
            this.logException(ex)
            return null
        }
        return cal.time
    }

    override fun onDraw(canvas: Canvas) {

        // When focused, the raw typed text is drawn. When unfocused, the text is resolved and
        // drawn in the mask's format, or only the underlay is drawn if it does not parse.
        if (relativeMode) {
            if (isFocused) {
                drawUnderlay(canvas)
                canvas.save()
                canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
                val text = text?.toString() ?: ""
                drawEnteredText(canvas, text, layout.getLineLeft(0), layout.getLineRight(0), layout.getLineTop(0), layout.getLineBottom(0),  layout.getLineBaseline(0));
                canvas.restore()
            }
            else {
                val date:Date? = try {
                    getDate()
                } catch (ex:Exception) {
                    this.logException(ex)
                    null
                }
                if (date == null) drawUnderlay(canvas)
                else {
                    canvas.save()
                    canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
                    this.paint.color = this.currentTextColor
                    val txt = getMaskPattern().format(date)
                    canvas.drawText(txt, 0, txt.length, layout.getLineLeft(0), layout.getLineBaseline(0).toFloat(), this.paint)
                    canvas.restore()
                }
            }
        }
        else super.onDraw(canvas)

    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // In relative mode, only non-empty text triggers onTextEntered.
        if (!relativeMode) super.onTextChanged(text, start, lengthBefore, lengthAfter)
        else if (text != null && text.isNotEmpty()) {
            onTextEntered()
        }
    }

    inner class RelativeDateInputFilter : UITruncatableDateEditText.DateInputFilter() {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            if (source.isEmpty()) return null
            // Input that does not start with a number switches the field to relative dates
            if (dstart == 0) {
                val txt = source.subSequence(start, end)
                // Typed one key at a time, a leading "+" or "-" switches to relative mode and a
                // leading digit keeps absolute mode.
                relativeMode = txt.toString().toDoubleOrNull() == null
            }
            // Null accepts the source unchanged, so relative text bypasses the parent's date
            // filter.
            return if (relativeMode) null else super.filter(source, start, end, dest, dstart, dend)
        }
    }

    /**
     * The date-only pattern has no h or s units, so those are accepted only when the mask includes
     * a time.
     */
    private val inputPattern get() = if (includesTime) RELATIVE_DATE_TIME_PATTERN else RELATIVE_DATE_PATTERN;

    override fun getInvalidDateErrorMessage(): String {
        return "Please enter a date or a relative date, e.g. +3d, -1y"
    }

    override fun setDateMask(dateFormat: String) {
        // "dd/MM/yyyy" has only upper-case M, so this is false; "dd/MM/yyyy HH:mm" makes it true.
        includesTime = dateFormat.contains('H', true)
                || dateFormat.contains('m')
                || dateFormat.contains('s', true)
        super.setDateMask(dateFormat)
    }

    override fun getInputFilters(): Array<InputFilter?> {
        // Replaces the parent's filters with this one, which still defers to the parent's filter
        // in absolute mode.
        return arrayOf(RelativeDateInputFilter())
    }

    fun setDefaultDateMask(withTime: Boolean) {
        setDateMask(if (withTime) "dd/MM/yyyy HH:mm"
        else "dd/MM/yyyy")
    }



    companion object {
        private val RELATIVE_DATE_PATTERN: Regex = """(?:(\d+)([yYmMwWdD]) *)+?""".toRegex()
        private val RELATIVE_DATE_TIME_PATTERN: Regex = """(?:(\d+)([yYMwWdDhHmsS]) *)+?""".toRegex()
        fun create(context: Context, withTime: Boolean): UIRelativeDataEditText =
            UIRelativeDataEditText(context)
                .apply {
                    setDefaultDateMask(withTime)
                }
    }

    init {
        // A text keyboard is needed to type signs and unit letters. The no-suggestions and
        // visible-password flags keep suggestions from altering entries such as "+3d".
        setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
    }
}
