/*
 * Presents a date or date-and-time field that is filled through a picker dialog. Touches on the
 * text box are consumed and fed to a lazily built gesture detector, and a single tap opens the
 * picker with the current value preselected. The picker's confirm event writes the display text
 * and its negative event empties it. The display text is the only stored state: getInputValues
 * parses it back to a Date and re-emits it with formatDefault, while setInputValues reads with
 * parseDate and writes the display format, so the stored and displayed formats differ.
 */
package com.belbemex.core.medwayordering.ui.sdi


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.belbemex.core.medwayordering.model.SupplementaryItemRow
import com.belbemex.corex.helpers.formatDefault
import com.belbemex.corex.helpers.parseDate
import unnamed.DateTimePickerHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@SuppressLint("ViewConstructor")
class DateInput(context: Context, model: SupplementaryItemRow, private val fragment: Fragment) :
    InputBase(
        context, R.layout.sdi_date_input, model
    ) {

    /**
     * Built on the first touch rather than during construction; the factory holds this view so the
     * tap listener can reach it.
     */
    private val clickDetectorLazy = lazy(ClickDetectorFactory(context, this))

    init {
        findViewCached<EditText>(R.id.etSdiDate)!!.setOnTouchListener { v, event ->
            onTouch(this, v, event)
        }
    }

    /**
     * Handlers take the instance explicitly as self; the two formats here are shared by every
     * DateInput.
     */
    companion object {

        /**
         * Returning true consumes every touch, so the EditText's own touch handling such as focus
         * and cursor placement does not run, while the detector still sees the full event stream
         * it needs to recognise a tap.
         */
        private fun onTouch(self: DateInput, v: View, event: MotionEvent): Boolean {

            self.clickDetectorLazy.value.onTouchEvent(event)

            return true
        }

        private fun handleTap(self: DateInput) {
            self.showDatePicker()
        }

        /**
         * Runs on the picker's negative event: it empties the field, so getInputValues then
         * returns null, and it flags the error if the concept is mandatory.
         */
        private fun onClear(self: DateInput, @Suppress("UNUSED_PARAMETER") v: Void?) {
            self.findViewCached<EditText>(R.id.etSdiDate)!!.setText(null as String?)
            if (self.model.conceptMandatory == true) {
                self.setError("This field is mandatory")
            }
        }

        /**
         * A null calendar is ignored and leaves the text and error unchanged; otherwise the text
         * is written in the current mode's format and any error is cleared.
         */
        private fun onDateSelected(self: DateInput, calendar: Calendar?) {
            if (calendar == null) return

            val format = if (self.isDateTime) dateTimeFormat else dateFormat
            self.findViewCached<EditText>(R.id.etSdiDate)!!.setText(format.format(calendar.time))

            self.setError(null)
        }

        /**
         * Two-digit day and month with a four-digit year, used for date-only concepts and also
         * expected back by inputDate when parsing.
         */
        private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.UK)

        /**
         * dateFormat plus 24-hour hours and minutes; it is public and matches the pattern string
         * passed to the picker.
         */
        val dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK)
    }

    /**
     * Compares conceptType case-insensitively, so "Date/Time" also matches; a null conceptType
     * throws.
     */
    private val isDateTime: Boolean
        get() = model.conceptType!!.lowercase() == "date/time"

    /**
     * Parses the shown text with the current mode's format, and blank text gives null. Text not in
     * that format makes SimpleDateFormat.parse throw ParseException, so anything written to the
     * field must use dateFormat or dateTimeFormat.
     */
    private val inputDate: Date?
        get() {
            if (findViewCached<EditText>(R.id.etSdiDate)!!.text.isNullOrBlank()) return null

            return if (isDateTime) {
                dateTimeFormat.parse(findViewCached<EditText>(R.id.etSdiDate)!!.text.toString())
            } else {
                dateFormat.parse(findViewCached<EditText>(R.id.etSdiDate)!!.text.toString())
            }
        }

    /**
     * Each call builds a new picker on the parent fragment's manager, seeded with the current
     * value so reopening shows the last choice.
     */
    private fun showDatePicker() {
        val initialSelection = inputDate

        val picker = DateTimePickerHelper.showDateTimePicker(
            fragment.parentFragmentManager,
            isDateTime,
            initialSelection,
            dateTimeFormat = "dd/MM/yyyy HH:mm"
        )

        // Observers follow the picker's lifecycle, so they go with it. Each tap opens a new picker
        // with its own observers.
        picker.negativeEvent.observe(picker) { onClear(this, it) }
        picker.confirmedLiveData.observe(picker) { onDateSelected(this, it) }
    }

    /**
     * Gives a one-element list with the date in formatDefault form, or null when the field is
     * empty or formatting gives null.
     */
    override fun getInputValues(): List<String>? {
        val value = inputDate
        if (value != null) {
            val result = value.formatDefault()
            if (result != null) {
                return listOf(result)
            }
        }

        return null
    }

    /**
     * Only the first value is used: it is parsed with parseDate and shown in the mode's display
     * format, while an empty list or an unparsable value clears the field.
     */
    override fun setInputValues(values: List<String>?) {
        findViewCached<EditText>(R.id.etSdiDate)!!.setText(
            (if (values.isNullOrEmpty()) {
                null
            } else {
                values.first().parseDate().let {
                    if (it == null) {
                        null
                    } else {
                        if (isDateTime) dateTimeFormat.format(it) else dateFormat.format(it)
                    }
                }
            })
        )
    }

    /**
     * Acts as the lazy initialiser, a function object that creates a GestureDetector reporting
     * single taps to handleTap.
     */
    private class ClickDetectorFactory(
        private val context: Context,
        private val self: DateInput
    ) : () -> GestureDetector {
        override fun invoke(): GestureDetector {
            return GestureDetector(context, DateTapListener(self))
        }

        private class DateTapListener(private val self: DateInput) :
            GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                handleTap(self)
                return true
            }
        }
    }
}
