/*
 * Holds one free-text value capped at maxLenght characters and shows the mandatory error whenever
 * the text of a mandatory concept becomes empty.
 */
package com.belbemex.core.medwayordering.ui.sdi


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import com.belbemex.core.medwayordering.model.SupplementaryItemRow

@SuppressLint("ViewConstructor")
class TextInput(context: Context, model: SupplementaryItemRow, maxLenght: Int) :
    InputBase(context, R.layout.sdi_text_input, model) {

    init {
        findViewCached<EditText>(R.id.etSdiText)!!.addTextChangedListener(
            MandatoryTextWatcher(
                model, this
            )
        )
        // Assigning the array replaces any filters set by the layout; the cap applies to typed
        // text and to setText alike.
        findViewCached<EditText>(R.id.etSdiText)!!.filters = arrayOf(InputFilter.LengthFilter(maxLenght))
    }

    /**
     * Empty text gives null rather than an empty list; whitespace-only text is returned as a
     * value.
     */
    override fun getInputValues(): List<String>? {
        val text = findViewCached<EditText>(R.id.etSdiText)!!.text.toString()

        return if (text.isEmpty()) {
            null
        } else {
            listOf(text)
        }
    }

    /**
     * Only the first value is shown; the watcher also runs on this setText, so clearing a
     * mandatory row shows the error.
     */
    override fun setInputValues(values: List<String>?) {
        findViewCached<EditText>(R.id.etSdiText)!!.setText(
            (if (values.isNullOrEmpty()) {
                null
            } else {
                values.first()
            })
        )
    }

    /**
     * Only afterTextChanged acts, and its check uses isNullOrEmpty, so text of only spaces counts
     * as filled.
     */
    private class MandatoryTextWatcher(
        private val row: SupplementaryItemRow, private val input: TextInput
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (row.conceptMandatory == true && s.isNullOrEmpty()) {
                input.setError("This field is mandatory")
            } else {
                input.setError(null)
            }
        }
    }
}
