/*
 * Collects dialog settings, checkbox options and error items, then builds and shows a
 * MultiSelectDialog from them. Setters and add methods only record state, and buildDialog applies
 * all of it in one pass when show runs, so changes made afterwards reach only a later build.
 * Assigning a non-null selectedOptions notifies selectionListener and also preselects those
 * entries in the next build.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import kotlin.properties.Delegates

class PickerDialogBuilder
{

    private data class Option(val text: String, val sizeOfFont: Double,
            val fontWeightValue: Int, val checked: Boolean, val textColour: Int)
    private data class Error(val error: CharSequence, val critical: Boolean)

    lateinit var context: Context

    var isCancelable: Boolean = false
    var isDismissOnTap: Boolean = false
    var isCritical: Boolean = false

    /**
     * String to display in between each selection, If not specified defaults to comma
     */
    var separator: String = ","

    var fontSize: Double = 12.0
    var fontWeight = 3
    var textColour = Color.BLACK

    var clickListener: MultiSelectDialog.ChangeListener? = null
    var selectionListener: MultiSelectDialog.SelectionListener? = null

    private val options = ArrayList<Option>()
    // Keyed by error text, so adding the same text again replaces its critical flag while keeping
    // its first position; insertion order sets the summary order.
    private val errors = LinkedHashMap<CharSequence, Error>()

    var dialog: MultiSelectDialog? = null

    // Fires on every non-null assignment, even of the same list, and passes the current dialog,
    // which may be null.
    var selectedOptions: ArrayList<String>? by Delegates.observable(null) { _, _, new ->
        if (new != null)
            selectionListener?.onConfirm(dialog, new)
    }

    private fun buildDialog(): MultiSelectDialog
    {
        val d = MultiSelectDialog(context, isCancelable)

        d.setRestoring(isDismissOnTap)
        d.setOtherShown(isCritical)
        d.setSeparator(separator)
        d.styleAll(fontSize, fontWeight, textColour)
        d.setChangeListener(clickListener)
        d.setConfirmListener(selectionListener)

        // Options keep the order they were added, and unlike errors, duplicate labels are all
        // kept.
        for ((text, sizeOfFont, fontWeightValue, checked, textColour) in options)
        {
            d.createCheckBox(text, sizeOfFont, fontWeightValue, checked, textColour)
        }

        for ((error, critical) in errors.values)
        {
            d.addSummaryItem(error, critical)
        }

        selectedOptions?.let {
            d.setSelection(it, true)
        }

        return d
    }

    fun addError(error: CharSequence, critical: Boolean)
    {
        errors[error] = Error(error, critical)
    }

    /**
     * Adds a Checkbox with the input String as its label.
     * @param text option text label
     * @param checked default checked state of this checkbox
     */
    fun addOption(text: String, sizeOfFont: Double, fontWeightValue: Int, checked: Boolean, textColour: Int)
    {
        options.add(Option(text, sizeOfFont, fontWeightValue, checked, textColour))
    }

    fun clearErrors()
    {
        errors.clear()
    }

    fun removeError(errorMsg: String)
    {
        // Only an entry whose key equals errorMsg is removed; unknown text does nothing.
        errors.remove(errorMsg)
    }

    fun show()
    {
        // A dialog already assigned is shown as is, without applying the builder's current
        // settings.
        val d = dialog ?: buildDialog()
        d.show()
    }
}
