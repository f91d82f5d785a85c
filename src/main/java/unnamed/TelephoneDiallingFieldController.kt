/*
 * Controls a phone number field. When nested, the field gets a phone keyboard and a filter that
 * strips anything but digits, hyphens, plus signs and spaces. Otherwise setDisplayValue picks one
 * of three displays: a red #INVALID link that pops up the raw value, a tappable number that opens
 * a call dialog when the device has telephony, or plain text. The filter and the display check
 * share one pattern, so both agree on which characters are allowed.
 */
package unnamed

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import com.belbemex.core.helpers.PatternStrippingFilter
import com.belbemex.core.helpers.ValueParser
import com.belbemex.core.helpers.setLinkTextBox
import com.belbemex.core.helpers.showCallDialog
import com.belbemex.core.helpers.ui.PopupHelper
import com.belbemex.core.models.components.TelephoneDiallingComponentModel
import com.belbemex.core.views.components.UITelephoneDiallingComponent
import java.util.regex.Pattern

class TelephoneDiallingFieldController :
    MultiLineTextBoxEditor<TelephoneDiallingComponentModel, UITelephoneDiallingComponent>() {

    companion object {
        // Matches any character that is not allowed in a phone number
        private val INVALID_CHARS_PATTERN = Pattern.compile("[^\\d\\-+ ]")

        private val INPUT_FILTER = PatternStrippingFilter(INVALID_CHARS_PATTERN)
    }

    /**
     * Lazy, so the package manager is queried once, on the first non-nested display, and activity
     * must be available by then.
     */
    private val hasTelephony by lazy { activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) }

    private fun displayText(text: String) {
        PopupHelper.showText(view.textView, text)
    }

    override fun onRender(savedInstanceState: Bundle?, isRecycled: Boolean) {
        super.onRender(savedInstanceState, isRecycled)
        // Only nested fields get the filter and phone keyboard, while non-nested fields are
        // handled in setDisplayValue.
        if (isNested) {
            view.setFilters(arrayOf(INPUT_FILTER))
            view.setInputType(InputType.TYPE_CLASS_PHONE)
        }
    }

    override fun setDisplayValue(value: String?) {
        // Nested fields and null values go to the base editor. For example, "+44 20-1234" has no
        // invalid character and becomes a call link or plain text, while "020 x1" shows #INVALID.
        if (!isNested && value != null) {
            if (INVALID_CHARS_PATTERN.matcher(value).find()) {
                // Invalid number: show a marker that reveals the raw value when tapped
                view.setLinkTextBox(
                    "#INVALID",
                    Color.RED
                ) {
                    // Shows the unfiltered value, including the characters that made it invalid.
                    displayText(value)
                }
            } else if (hasTelephony) {
                // Device can place calls: tapping the number offers to dial it
                view.setLinkTextBox(
                    value,
                    ValueParser.parseColorOrNull(model.textColour)
                ) {
                    this.activity.showCallDialog(value)
                }
            } else {
                view.setTextValue(value)
            }
        } else {
            super.setDisplayValue(value)
        }
    }
}
