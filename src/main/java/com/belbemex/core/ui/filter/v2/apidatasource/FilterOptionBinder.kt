/*
 * Binds one row of a filter-options list to a FilterOption: a check box toggles whether the option
 * applies, and an EditText built for the option's dataType holds its value. bind fills the label
 * and chooses the editor (plain text, date, date and time, or multi-select). It then sets the
 * check box from the option's effective value and runs onCheckedChanged to enable or hide the
 * editor. showEditor stores a reader in getValueFunction, which selectedValue calls while the box
 * is checked. Date editors convert between the shared display formats and the DateUtils stored
 * form in both directions.
 */
package com.belbemex.core.ui.filter.v2.apidatasource

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.PatternStrippingFilter
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.hub.apidatasource.FilterOption
import com.belbemex.core.ui.CoreBaseActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern
import unnamed.DatePickerDialogFragment
import unnamed.DatePickerDialogFragment.DatePickerCallback
import unnamed.FilterOptionRowBinding

class FilterOptionBinder(
    val activity: CoreBaseActivity,
    private val binding: FilterOptionRowBinding,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Assigned only by showEditor, so selectedValue may be read while checked only after bind has
     * handled a dataType from 0 to 3.
     */
    private lateinit var getValueFunction: () -> String

    /**
     * Null when unchecked; otherwise the editor text, which date editors turn back into the stored
     * form.
     */
    val selectedValue: String?
        get() {
            if (isChecked) {
                return getValueFunction()
            }
            return null
        }

    /**
     * The option's own value wins; defaultFilterValue is used only when value is null and
     * disableDefaultValue is false. An empty value is not null, so it does not fall back.
     */
    private val FilterOption.filterValue: String?
        get() {
            var value = this.value
            if (value == null && !disableDefaultValue) {
                value = defaultFilterValue
            }
            return value
        }
    val isChecked: Boolean
        get() = binding.checkBox.isChecked

    /**
     * A disabled row is shown at half opacity with a grayscale layer and a visible divider, and
     * every view under flowLayout is disabled.
     */
    private fun setEditorEnabled(value: Boolean) {
        if (value) {
            binding.linearLayout.alpha = 1f
            ViewUtils.setGrayscaleLayer(binding.linearLayout, false)
            binding.divider.visibility = View.GONE
            ViewUtils.setEnabledRecursive(binding.flowLayout, true)
        } else {
            binding.linearLayout.alpha = .5f
            ViewUtils.setGrayscaleLayer(binding.linearLayout, true)
            binding.divider.visibility = View.VISIBLE
            ViewUtils.setEnabledRecursive(binding.flowLayout, false)
        }
    }

    private fun bindDateOption(option: FilterOption) {
        bindDateInput(option, false)
    }

    private fun bindDateInput(option: FilterOption, dateTime: Boolean) {
        // An empty field falls back to the option's value. It is parsed with the display format
        // first, then with DateUtils for the stored form.
        val clickEvent: (EditText) -> Boolean = { text: EditText ->
            var value: String? = text.text.toString()
            if (value?.isEmpty() == true) {
                // Empty text becomes null so the option's filter value seeds the picker.
                value = null
            }
            value = value ?: option.filterValue

            var date: Date?
            try {
                // Text confirmed in the picker is in the display format, so this parse succeeds; a
                // stored value fails it, and any exception falls through to DateUtils.parseDate.
                date = if (dateTime) {
                    dateTimeFormat
                } else {
                    dateFormat
                }.parse(value)
            } catch (e: Exception) {
                date = DateUtils.parseDate(value)
            }

            DatePickerDialogFragment.newInstanceWithActivity(
                activity,
                date,
                dateTime,
                null,
                null,
                null,
                object : DatePickerCallback {
                    // Cancelling clears the field, which selectedValue then reports as an empty
                    // string, because textGetter fails to parse it and returns it unchanged.
                    override fun onCancel() {
                        text.setText(null)
                    }

                    override fun onDateSelected(year: Int, month: Int, day: Int, hour: Int, minute: Int) = Unit

                    override fun onDismiss() = Unit

                    override fun onReset() = Unit

                    // The picked fields go straight into GregorianCalendar, and the result is
                    // written in the display format, so the next tap parses it in the first
                    // branch.
                    override fun onConfirm(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
                        val date = GregorianCalendar(year, month, day, hour, minute).time
                        text.setText((if (dateTime) dateTimeFormat else dateFormat).format(date))
                    }
                },
            )

            true
        }

        // Turns the stored value into display text on bind; a value DateUtils cannot parse is
        // shown as it is.
        val textSetter: (String?) -> CharSequence? = { value: String? ->
            try {
                (if (dateTime) dateTimeFormat else dateFormat).format(DateUtils.parseDate(value))
            } catch (e: Exception) {
                value
            }
        }

        // Turns display text back into the stored form via DateUtils.formatIso. Unparsable text
        // is returned unchanged.
        val textGetter: (CharSequence?) -> String? = { value: CharSequence? ->
            try {
                DateUtils.formatIso((if (dateTime) dateTimeFormat else dateFormat).parse(value?.toString()))
            } catch (e: Exception) {
                value?.toString()
            }
        }

        showEditor(option, null, clickEvent, textSetter, textGetter)
    }

    private fun bindMultiSelect(option: FilterOption) {
        showEditor(option, arrayOf(MULTI_SELECT))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showEditor(
        option: FilterOption,
        inputFilters: Array<PatternStrippingFilter>? = null,
        clickEvent: ((EditText) -> Boolean)? = null,
        textSetter: ((String?) -> CharSequence?)? = null,
        textGetter: ((CharSequence?) -> String?)? = null,
    ) {
        binding.labelText.text = "Only show items that match "
        // The spinner is hidden for every editor type, and a new EditText is added to flowLayout
        // on each call.
        binding.spinner.visibility = View.GONE

        val editText = FilterViewFactory.createFilterEditText(activity)
        if (inputFilters != null) {
            editText.filters = inputFilters
        }
        binding.flowLayout.addView(editText)

        // Reads the live text at call time; without a textGetter, or when it yields null, the raw
        // text is returned.
        getValueFunction = { textGetter?.invoke(editText.text) ?: editText.text.toString() }

        // Seeded from the effective filter value, passed through textSetter when one is given.
        editText.setText(
            option.filterValue.let { value: String? ->
                textSetter?.invoke(value) ?: value
            },
        )

        if (clickEvent != null) {
            // On ACTION_DOWN the click event runs and returns true, consuming the press so the
            // EditText's own handling of it does not run; other actions return false and pass
            // through.
            editText.setOnTouchListener(View.OnTouchListener { _: View?, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    clickEvent(editText)
                } else {
                    false
                }
            },
            )
        }
    }

    fun bind(position: Int, filterOption: FilterOption) {
        // Only even positions set a white background here.
        if (position % 2 == 0) {
            binding.root.setBackgroundColor(Color.WHITE)
        }

        binding.valueText.text = filterOption.name
        // dataType 0 is plain text, 1 a date, 2 a date and time and 3 multi-select; any other
        // value adds no editor.
        when (filterOption.dataType) {
            0 -> showEditor(filterOption)
            1 -> bindDateOption(filterOption)
            2 -> bindDateInput(filterOption, true)
            3 -> bindMultiSelect(filterOption)
            else -> Unit
        }

        // The listener is attached before isChecked is set, so a changed state fires
        // onCheckedChanged; the explicit call after it covers the case where the state did not
        // change and no callback fires.
        binding.checkBox.setOnCheckedChangeListener(this)

        // canFilter is nullable, and only true enables the check box. In both branches the box
        // starts checked when the effective value is non-blank.
        if (filterOption.canFilter == true) {
            binding.checkBox.isEnabled = true
            val value = filterOption.filterValue
            binding.checkBox.isChecked = value != null && value.isNotBlank()
            onCheckedChanged(binding.checkBox, binding.checkBox.isChecked)
        } else {
            binding.checkBox.isEnabled = false
            val value = filterOption.filterValue
            binding.checkBox.isChecked = value != null && value.isNotBlank()
            onCheckedChanged(binding.checkBox, binding.checkBox.isChecked)
            // Runs after onCheckedChanged, so a non-filterable row keeps its editor greyed and
            // disabled even when it is checked and visible.
            setEditorEnabled(false)
        }
    }

    /**
     * Unchecking hides the editor and moves focus to the row root, taking it off the EditText.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
        setEditorEnabled(checked)
        if (checked) {
            binding.flowLayout.visibility = View.VISIBLE
        } else {
            binding.flowLayout.visibility = View.GONE
            binding.root.requestFocus()
        }
    }

    companion object {
        /**
         * Shared with the banner's date formatting. Locale.UK fixes month names and the AM/PM
         * marker regardless of device locale, and hh is a 12-hour clock.
         */
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.UK)
        val dateTimeFormat = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.UK)
        /**
         * The pattern matches any character other than digits, '.', '-', ',', space and newline.
         */
        private val MULTI_SELECT = PatternStrippingFilter(Pattern.compile("[^\\d.\\-, \\n]"))
    }
}
