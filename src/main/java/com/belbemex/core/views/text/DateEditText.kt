/*
 * A date entry field that stores only the digits typed and draws them through a mask such as "dd /
 * MM / yyyy", with the unfilled part of the mask shown as a hint. setDateMask builds the mask, the
 * digits-only pattern and the input filters, and DateInputFilter checks each digit against the
 * pattern position it lands on. onDraw paints the masked text, hint, underline and a cursor that a
 * coroutine started on focus makes blink. validate parses the digits, checks minDate and maxDate,
 * and sets the error text; it runs on blur and when the last digit is typed.
 */
package com.belbemex.core.views.text


import com.belbemex.core.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.toPixelsInt

open class DateEditText : AppCompatEditText {
    /**
     * Display format with its separators; min and max error messages format dates with it.
     */
    lateinit var maskPattern: SimpleDateFormat
        protected set
    /**
     * Only the pattern letters, e.g. "ddMMyyyy"; its length is the digit count of a full date, and
     * index i is the field that raw digit i belongs to.
     */
    private lateinit var pureMask: String
    private lateinit var pureMaskPattern: SimpleDateFormat
    /**
     * Upper-cased copy of the format, used for drawing and for spotting placeholders.
     */
    private lateinit var mask: String

    /**
     * Blink loop started on focus; cancelled on blur and on detach.
     */
    private var blinkJob: Job? = null

    var minDate: Date? = null
    var maxDate: Date? = null

    /**
     * Colour of the unfilled mask tail drawn after the typed text.
     */
    var hintColour: Int = Color.GRAY

    private val underlinePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = 1.toPixelsInt() * 1.5f
    }

    /**
     * The colour comes from the theme's cursorColor attribute, resolved when the paint is first
     * used.
     */
    private val cursorPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 2.toPixelsInt().toFloat()

            color = TypedValue().let { typedValue ->
                context.theme.resolveAttribute(R.attr.cursorColor, typedValue, true)
                typedValue.data
            }
        }
    }

    /**
     * Toggled by the blink loop; the cursor line is drawn only while it is true.
     */
    private var cursorOn = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setDateMask("dd / MM / yyyy")

        inputType = EditorInfo.TYPE_CLASS_NUMBER

        // The platform cursor is hidden because onDraw draws its own at the end of the formatted
        // text.
        isCursorVisible = false
        maxLines = 1
        setLines(1)
        // Keeping the caret at the end means each new digit is appended, so the filter's dstart is
        // the index of the digit being typed.
        super.setOnClickListener { setSelection(text?.length ?: 0) }

        customSelectionActionModeCallback = SelectionActionModeCallback()
    }

    /**
     * Returns the part of the mask past the formatted text, e.g. "03 / 12 / " (10 chars) against
     * "DD / MM / YYYY" gives "YYYY"; null once the text is as long as the mask.
     */
    private fun getMaskTail(sequence: CharSequence): CharSequence? {
        return if (sequence.length < mask.length) {
            mask.subSequence(sequence.length, mask.length)
        } else null
    }

    // Merges the typed digits into the mask; literal separators are kept only up to the first unfilled placeholder
    private fun getFormattedText(): String {
        // Example: digits "0312" give "03 / 12 / ", with the separators after the month kept
        // because no placeholder has been missed yet; empty text gives "".
        return text?.let { editText ->
            val editTextString = editText.toString()

            var i = 0

            var justStarted = true

            String(
                mask.map { c ->
                    if (i > editTextString.length - 1) {
                        if (isMaskPlaceholder(c)) {
                            justStarted = false
                            null
                        } else {
                            if (justStarted) c else null
                        }
                    } else {
                        if (isMaskPlaceholder(c)) {
                            editTextString[i].also { i++ }
                        } else {
                            c
                        }
                    }
                }.filterNotNull().toCharArray()
            )
        } ?: ""
    }

    private fun isMaskPlaceholder(c: Char): Boolean {
        // The mask is upper-cased, so minute letters also match here as 'M'.
        return c in setOf('D', 'M', 'Y', 'H')
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        blinkJob?.cancel()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // Every 500 ms on the main thread the cursor flag flips and the view redraws, until the
        // job is cancelled.
        if (focused) blinkJob = GlobalScope.launch(Dispatchers.Main) {
            while (isActive) {
                delay(500)
                cursorOn = !cursorOn
                invalidate()
            }
        } else {
            // Leaving the field validates it and redraws without the cursor.
            validate()
            blinkJob?.cancel()
            invalidate()
        }
    }

    fun drawUnderlineAndCursor(
        canvas: Canvas,
        text: String,
        left: Float,
        right: Float,
        top: Float,
        bottom: Float,
        baseline: Float
    ) {
        // The underline spans only the typed part, so nothing is drawn under an empty field.
        if (text.isNotEmpty()) {
            underlinePaint.color = currentTextColor
            val y = baseline + 2.toPixelsInt()
            canvas.drawLine(left, y, right, y, underlinePaint)
        }

        if (cursorOn) {
            // The cursor is a vertical line at the right edge of the typed text, before the hint
            // tail.
            canvas.drawLine(right, top, right, bottom, cursorPaint)
        }
    }

    /**
     * super.onDraw is not called, so the raw digits are only seen through the masked string drawn
     * here, offset by the padding.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

        paint.color = currentTextColor

        val formatted = getFormattedText()

        val l = layout
        val left = l.getLineLeft(0)
        val base = l.getLineBaseline(0).toFloat()
        val right = left + paint.measureText(formatted)
        val top = l.getLineTop(0).toFloat()
        val bot = l.getLineBottom(0).toFloat()

        canvas.drawText(formatted, 0, formatted.length, left, base, paint)

        // Inside a TextInputLayout (parent or grandparent) the tail shows only while focused or
        // once text exists; elsewhere it always shows.
        val isInputLayout = parent is TextInputLayout || parent?.parent is TextInputLayout
        val showHint = (isInputLayout && formatted.isNotEmpty()) || !isInputLayout
        if (isFocused || showHint) {
            val tail = getMaskTail(formatted)
            if (tail != null) {
                var off = left + paint.measureText(formatted)
                paint.color = hintColour
                canvas.drawText(tail, 0, tail.length, off, base, paint)
            }
        }

        if (isFocused) {
            drawUnderlineAndCursor(canvas, formatted, left, right, top, bot, base)
        }

        canvas.restore()
    }

    // Clicks are handled internally to keep the selection at the end; external listeners are ignored
    override fun setOnClickListener(l: OnClickListener?) {

    }

    override fun setGravity(gravity: Int) {
        // The gravity passed in is ignored; drawing always starts from the layout's first line at
        // top left.
        super.setGravity(Gravity.TOP or Gravity.LEFT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val mode = MeasureSpec.getMode(widthMeasureSpec)
        // Unless the width is exact, the view grows to fit the whole mask plus padding, capped at
        // the AT_MOST size; it never shrinks below what super measured.
        if (mode != MeasureSpec.EXACTLY) {
            var w: Int = paddingLeft + paddingRight + paint.measureText(mask).roundToInt()

            if (mode == MeasureSpec.AT_MOST) {
                val asize = MeasureSpec.getSize(widthMeasureSpec)
                if (w > asize) {
                    w = asize
                }
            }

            if (measuredWidth < w) {
                setMeasuredDimension(w, measuredHeight)
            }
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // This can run while the superclass constructor sets text, before init has set pureMask;
        // the attach check keeps that lateinit from being read.
        if (isAttachedToWindow) {
            // Validating as soon as the last digit is typed shows errors without waiting for blur.
            if ((text?.length ?: 0) == pureMask.length) {
                validate()
            }
        }
    }

    open fun getDate(): Date? {
        // The strict pattern rejects impossible dates, e.g. "31022024" fails to parse and yields
        // null; fewer digits than the pattern also yield null.
        return if ((text?.length ?: 0) >= pureMask.length) {
            try {
                pureMaskPattern.parse(text.toString())
            } catch (e: ParseException) {
                null
            }
        } else {
            null
        }
    }

    fun validate(): Boolean {
        // Empty input counts as valid and clears any error.
        if (text?.isEmpty() == true) {
            error = null
            return true
        }

        // The first failing rule sets the error: unparsable, then before minDate, then after
        // maxDate; a date equal to either bound passes.
        error = run {
            val date = getDate()

            if (date == null) {
                return@run getInvalidDateErrorMessage()
            }

            minDate?.let {
                if (it.after(date)) {
                    return@run "Date must be after ${maskPattern.format(it)}"
                }
            }

            maxDate?.let {
                if (it.before(date)) {
                    return@run "Date must be before ${maskPattern.format(it)}"
                }
            }

            null
        }

        return error == null
    }

    open fun setDateMask(dateFormat: String) {
        // "dd / MM / yyyy" gives mask "DD / MM / YYYY" and pureMask "ddMMyyyy".
        mask = dateFormat.uppercase(Locale.UK)
        maskPattern = SimpleDateFormat(dateFormat, Locale.UK)
        pureMask = dateFormat.replace(Regex("[^dMyHm]"), "")
        pureMaskPattern = SimpleDateFormat(pureMask, Locale.UK).apply {
            isLenient = false
        }
        // Must run after the fields above are set, since createInputFilters reads mask and the
        // filter reads pureMask.
        filters = createInputFilters()
    }

    open fun createInputFilters(): Array<InputFilter?> {
        var lengthFilter = 0
        // Counts placeholder characters, e.g. 8 for "DD / MM / YYYY", which caps the raw digit
        // count.
        for (c in mask.indices) {
            if (isMaskPlaceholder(mask[c])) lengthFilter++
        }
        return arrayOf<InputFilter?>(
            InputFilter.LengthFilter(lengthFilter),
            DateInputFilter()
        )
    }

    open fun getInvalidDateErrorMessage(): String = "Invalid Date"

    // The text is raw digits shown through the mask, so no selection toolbar (cut/copy/select all) is offered:
    // declining in onCreateActionMode cancels the action mode.
    private class SelectionActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

        override fun onDestroyActionMode(mode: ActionMode?) {}
    }

    // Keeps only digits and rejects values out of range for the field being typed into
    open inner class DateInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (source.isEmpty()) {
                return null
            }

            var sourceNumeric = source.subSequence(start, end).toString().replace(Regex("[^\\d]"), "")
            val dayPos = pureMask.indexOf('d')
            val monthPos = pureMask.indexOf('M')
            val hourPos = pureMask.indexOf('H')
            val minutePos = pureMask.indexOf('m')

            // Replacing a selection only strips non-digits; no range check is made.
            if (dstart != dend) return sourceNumeric
            // indexOf gives -1 for a field absent from the mask, so that field's +1 branch is also
            // kept at -1 and never matches; the order of these branches decides which rule applies.
            when (dstart) {
                // First day digit: 4-9 becomes "04"-"09" so the day is complete; 0-3 waits for a
                // second digit. The next branch checks that digit against the first: "3" then "1"
                // gives 31 and is kept, "3" then "2" gives 32 and is dropped.
                dayPos -> {
                    sourceNumeric.toIntOrNull()?.let { value ->
                        return if (sourceNumeric.length == 1) {
                            if (value > 3) {
                                if (value <= 9) {
                                    "0$sourceNumeric"
                                } else {
                                    ""
                                }
                            } else {
                                sourceNumeric
                            }
                        } else if (sourceNumeric.length < 2 || (value <= 31 && value > 0)) {
                            sourceNumeric
                        } else {
                            ""
                        }
                    }

                    return ""
                }

                (if (dayPos >= 0) dayPos + 1 else -1) -> {
                    "${dest[dayPos]}$sourceNumeric"
                        .toIntOrNull()
                        ?.let { return if (it <= 31 && it > 0) sourceNumeric else "" }
                    return ""
                }

                // Month works the same way: 2-9 is padded to "02"-"09", and a 0 or 1 needs a
                // second digit so that the pair is 1..12.
                monthPos -> {
                    sourceNumeric.toIntOrNull()?.let { value ->
                        return if (sourceNumeric.length == 1) {
                            if (value > 1) {
                                if (value < 10) {
                                    "0$sourceNumeric"
                                } else {
                                    ""
                                }
                            } else {
                                sourceNumeric
                            }
                        } else if (sourceNumeric.length < 2 || (value <= 12 && value > 0)) {
                            sourceNumeric
                        } else {
                            ""
                        }
                    }

                    return ""
                }

                (if (monthPos >= 0) monthPos + 1 else -1) -> {
                    "${dest[monthPos]}$sourceNumeric"
                        .toIntOrNull()
                        ?.let { return if (it <= 12 && it > 0) sourceNumeric else "" }
                    return ""
                }

                // Hour: 3-9 is padded, 0-2 waits; with the second digit the pair must be 0..23.
                hourPos -> {
                    sourceNumeric.toIntOrNull()?.let { value ->
                        return if (sourceNumeric.length == 1) {
                            if (value > 2) {
                                if (value < 10) {
                                    "0$sourceNumeric"
                                } else {
                                    ""
                                }
                            } else {
                                sourceNumeric
                            }
                        } else if (sourceNumeric.length < 2 || (value <= 23 && value > 0)) {
                            sourceNumeric
                        } else {
                            ""
                        }
                    }

                    return ""
                }

                (if (hourPos >= 0) hourPos + 1 else -1) -> {
                    "${dest[hourPos]}$sourceNumeric"
                        .toIntOrNull()
                        ?.let { return if (it <= 23 && it >= 0) sourceNumeric else "" }
                    return ""
                }

                // Minute: 6-9 is padded, 0-5 waits; with the second digit the pair must be 0..59.
                minutePos -> {
                    sourceNumeric.toIntOrNull()?.let { value ->
                        return if (sourceNumeric.length == 1) {
                            if (value > 5) {
                                if (value < 10) {
                                    "0$sourceNumeric"
                                } else {
                                    ""
                                }
                            } else {
                                sourceNumeric
                            }
                        } else if (sourceNumeric.length < 2 || (value <= 59 && value >= 0)) {
                            sourceNumeric
                        } else {
                            ""
                        }
                    }

                    return ""
                }

                (if (minutePos >= 0) minutePos + 1 else -1) -> {
                    "${dest[minutePos]}$sourceNumeric"
                        .toIntOrNull()
                        ?.let { return if (it <= 59 && it >= 0) sourceNumeric else "" }
                    return ""
                }
            }

            // Year digits and any other position pass with only non-digits removed.
            return sourceNumeric
        }
    }
}
