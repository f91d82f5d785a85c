/*
 * Binds one filter row's views to a FilterOption and writes edits back into it. setFilterOption
 * must run first: it fills the title, value field and sort icon, enables or greys the controls
 * from canSort and canFilter, and by dataType hides the edit button, restricts input to numeric
 * characters or builds an edit dialog. That dialog splits the value field's date code into month,
 * week, day, hour and minute inputs when shown, and on confirm joins them back into the field.
 * getFilterOption copies the sort state and value text into the same FilterOption.
 */
package com.belbemex.core.ui.filter


import com.belbemex.core.R
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import com.belbemex.core.ResourceIds
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.PatternStrippingFilter
import com.belbemex.core.helpers.editableform.DateExpressionParser
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.hub.apidatasource.FilterOption
import com.belbemex.core.ui.CoreBaseActivity
import java.util.regex.Matcher
import java.util.regex.Pattern

@Deprecated("Since RAP-669: replaced by new UI")
class FilterOptionEditor(private val view: View) : View.OnClickListener {

    companion object {
        /**
         * The pattern matches every character other than digits, dot, minus, comma, space and
         * newline; it is installed as an input filter on numeric rows only.
         */
        private val numericFilter = PatternStrippingFilter(Pattern.compile("[^\\d.\\-, \\n]"))

        /**
         * Runs from the dialog's positive button only, so cancelling leaves the value field
         * untouched.
         */
        private fun updateFilterText(
            months: EditText,
            weeks: EditText,
            days: EditText,
            hours: EditText,
            minutes: EditText,
            signToggle: ToggleButton,
            filterEditor: FilterOptionEditor,
            dialogInterface: DialogInterface,
            i: Int
        ) {
            var filter = ""

            // Blank and zero parts are left out of the date code
            months.text.toString().takeIf { it.isNotBlank() && it != "0" }?.also { filter += "${it}M" }
            weeks.text.toString().takeIf { it.isNotBlank() && it != "0" }?.also { filter += "${it}w" }
            days.text.toString().takeIf { it.isNotBlank() && it != "0" }?.also { filter += "${it}d" }
            hours.text.toString().takeIf { it.isNotBlank() && it != "0" }?.also { filter += "${it}h" }
            minutes.text.toString().takeIf { it.isNotBlank() && it != "0" }?.also { filter += "${it}m" }

            // Example: months "2", days "0", hours "5" with the toggle checked gives "2M5h", then
            // "+2M5h"; when every input is blank or "0" the field is set to empty text with no
            // sign.
            if (filter.isNotBlank()) {
                filter = (if (signToggle.isChecked) "+" else "-") + filter
            }

            filterEditor.valueField.setText(filter)
        }

        /**
         * Reverses updateFilterText: reads the value field's date code, fills the inputs and sets
         * the toggle; it runs on every show, so inputs left from a cancelled edit are replaced by
         * the current value.
         */
        private fun parseFilterValue(
            filterEditor: FilterOptionEditor,
            months: EditText,
            weeks: EditText,
            days: EditText,
            hours: EditText,
            minutes: EditText,
            signToggle: ToggleButton,
            alert: AlertDialog,
            dialogInterface: DialogInterface
        ) {
            var m = 0
            var w = 0
            var d = 0
            var h = 0
            var min = 0
            var plus = true
            try {
                val dateExpression = filterEditor.valueField.text.toString()
                val matcher: Matcher = DateExpressionParser.datePartMatcher(dateExpression)
                // A non-empty sign in any match overrides the earlier one, so the last signed part
                // decides; a later match of the same unit overwrites an earlier one, and matches
                // with group 4 set are skipped.
                while (matcher.find()) {
                    val sign = matcher.group(1)
                    val number = matcher.group(2)
                    val unit = matcher.group(3)
                    val hasPart = matcher.group(4)

                    if (sign != null && sign.isNotEmpty()) {
                        plus = sign != "-"
                    }
                    if (hasPart == null) {
                        // toInt throws on a number it cannot parse; the catch then skips every
                        // setText below, leaving the inputs as they were.
                        val value = number.toInt()
                        when (unit) {
                            "M" -> m = value
                            "w" -> w = value
                            "d" -> d = value
                            "h" -> h = value
                            "m" -> min = value
                        }
                    }
                }
                // Zero clears the input rather than showing "0", matching how updateFilterText
                // drops zero parts.
                months.setText(if (m == 0) null else m.toString())
                weeks.setText(if (w == 0) null else w.toString())
                days.setText(if (d == 0) null else d.toString())
                hours.setText(if (h == 0) null else h.toString())
                minutes.setText(if (min == 0) null else min.toString())
                // With no part above zero the toggle keeps whatever state it had.
                if (m + w + d + h + min > 0) {
                    signToggle.isChecked = plus
                }
            } catch (ignored: Exception) {
                LogUtil.warn(alert, "invalid date code, it is ignored")
            }
        }
    }

    /**
     * Keeps references to the dialog's inputs so the positive button can rebuild the date code
     * from them.
     */
    private class OnConfirmListener(
        private val months: EditText,
        private val weeks: EditText,
        private val days: EditText,
        private val hours: EditText,
        private val minutes: EditText,
        private val signToggle: ToggleButton,
        private val filterEditor: FilterOptionEditor
    ) : android.content.DialogInterface.OnClickListener {

        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            updateFilterText(
                months,
                weeks,
                days,
                hours,
                minutes,
                signToggle,
                filterEditor,
                dialogInterface,
                i
            )
        }
    }

    /**
     * Per updateSortIcon, 0 is ascending, 1 descending and any other value none; getFilterOption
     * stores 2 as a null sortType.
     */
    private var sortState: Int = 0
    /**
     * Built only for dataType 1 or 2; for other types it stays null and openEditDialog logs an
     * error instead.
     */
    private var editDialog: AlertDialog? = null
    /**
     * Assigned only in setFilterOption; reading it earlier, as getFilterOption does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterOption: FilterOption

    private val sortButton: ImageButton by lazy { view.findViewById(R.id.sortButton) }
    private val titleView: TextView by lazy { view.findViewById(R.id.filterName) }
    private val valueField: EditText by lazy { view.findViewById(R.id.filterValue) }
    private val editButton: ImageButton by lazy { view.findViewById(R.id.editButton) }
    /**
     * Resolved on first use in setFilterOption; CurrentActivityProvider throws
     * NullPointerException when no current activity is available.
     */
    private val activity: CoreBaseActivity by lazy(CurrentActivityProvider)

    /**
     * Creates the dialog without showing it; openEditDialog shows it later. datePart decides
     * whether the box holding the date inputs is visible.
     */
    private fun showEditDialog(datePart: Boolean) {
        val dialogView =
            LayoutInflater.from(view.context).inflate(R.layout.filterEditDialog, null)
        val signToggle = dialogView.findViewById<ToggleButton>(R.id.signToggle)
        val months = dialogView.findViewById<EditText>(R.id.monthsInput)
        val weeks = dialogView.findViewById<EditText>(R.id.weeksInput)
        val days = dialogView.findViewById<EditText>(R.id.daysInput)
        val hours = dialogView.findViewById<EditText>(R.id.hoursInput)
        val minutes = dialogView.findViewById<EditText>(R.id.minutesInput)
        val dateBox = dialogView.findViewById<LinearLayout>(R.id.dateBox)
        if (datePart) {
            dateBox.visibility = View.VISIBLE
        } else {
            dateBox.visibility = View.GONE
        }

        val builder = AlertDialog.Builder(view.context)
        val alert = builder.setTitle(filterOption.name)
            .setView(dialogView)
            .setPositiveButton(
                ResourceIds.dialogConfirm,
                OnConfirmListener(months, weeks, days, hours, minutes, signToggle, this)
            )
            .setNegativeButton(ResourceIds.dialogCancel, null)
            .create()
        // Parsing on show instead of at build time picks up any value typed into the field after
        // the dialog was created.
        alert.setOnShowListener {
            parseFilterValue(
                this,
                months,
                weeks,
                days,
                hours,
                minutes,
                signToggle,
                alert,
                it
            )
        }
        editDialog = alert
    }

    private fun updateSortIcon() {
        sortButton.setImageResource(
            when(sortState) {
                0 -> R.drawable.sortAscending
                1 -> R.drawable.sortDescending
                else -> R.drawable.sortNone
            }
        )
    }

    /**
     * Returns the same instance it was given, mutated: sort state 2 becomes a null sortType and
     * the value becomes the field's current text.
     */
    fun getFilterOption(): FilterOption = this.filterOption.also {
        val state = sortState
        it.sortType = if (state == 2) null else state
        it.value = valueField.text.toString()
    }

    fun setFilterOption(filterOption: FilterOption) {
        this.filterOption = filterOption
        titleView.text = filterOption.name
        // A null sortType maps to state 2, the unsorted icon; sortType 1 shows the descending
        // icon.
        sortState = filterOption.sortType ?: 2
        updateSortIcon()
        // Offline, the offline default is used even when a stored value exists.
        val value = if (activity.isOfflineMode()) {
            filterOption.offlineDefaultFilterValue
        } else {
            filterOption.value ?: filterOption.defaultFilterValue
        }
        valueField.setText(value)
        // A null canSort or canFilter counts as false; the 0.5 alpha and grayscale layer mark the
        // disabled button.
        if (filterOption.canSort == true) {
            sortButton.setEnabled(true)
            sortButton.setOnClickListener(this)
            sortButton.setAlpha(1.0f)
            ViewUtils.setGrayscaleLayer(sortButton, false)
        } else {
            sortButton.setEnabled(false)
            sortButton.setOnClickListener(null)
            sortButton.setAlpha(0.5f)
            ViewUtils.setGrayscaleLayer(sortButton, true)
        }
        if (filterOption.canFilter == true) {
            editButton.setEnabled(true)
            valueField.setEnabled(true)
            valueField.setHint(view.resources.getString(ResourceIds.filterHint))
        } else {
            editButton.setEnabled(false)
            valueField.setEnabled(false)
            valueField.setHint("Filtering is not supported")
        }
        // A dataType outside 0 to 3 leaves the edit button's visibility and listener as the layout
        // set them.
        when (filterOption.dataType) {
          0 -> hideEditButton()
          1 -> showSimpleEditor()
          2 -> showAdvancedEditor()
          3 -> restrictToNumeric()
        }
    }

    private fun showSimpleEditor() {
        editButton.visibility = View.VISIBLE
        editButton.setOnClickListener(this)
        showEditDialog(false)
    }

    private fun showAdvancedEditor() {
        editButton.visibility = View.VISIBLE
        editButton.setOnClickListener(this)
        showEditDialog(true)
    }

    private fun restrictToNumeric() {
        editButton.visibility = View.GONE
        // Replaces any input filters already on the field.
        valueField.filters = arrayOf(numericFilter)
    }

    private fun hideEditButton() {
        editButton.visibility = View.GONE
    }

    private fun openEditDialog() {
        editDialog?.show() ?: LogUtil.error(this, "editDialog is not created")
    }

    /**
     * Example: with sortState 2, (2 + 1) % 3 gives 0, so the icon returns to ascending.
     */
    override fun onClick(v: View) {
        if (v == sortButton) {
            sortState = (sortState + 1) % 3
            updateSortIcon()
        } else if (v == editButton) {
            openEditDialog()
        }
    }
}
