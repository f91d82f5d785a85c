package unnamed

import androidx.fragment.app.FragmentManager
import java.util.Date

object DateTimePickerHelper {
    /**
     * Thin wrapper that reorders arguments for DatePickerDialogFragment.newInstanceWithManager.
     * Every optional limit defaults to null.
     */
    fun showDateTimePicker(
        fragmentManager: FragmentManager,
        allowUserTime: Boolean,
        current: Date? = null,
        minDate: Date? = null,
        maxDate: Date? = null,
        dateTimeFormat: String? = null
    ): DatePickerDialogFragment {
        return DatePickerDialogFragment.newInstanceWithManager(fragmentManager, current, allowUserTime, minDate, maxDate, dateTimeFormat)
    }
}
