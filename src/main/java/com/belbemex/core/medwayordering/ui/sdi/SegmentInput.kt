/*
 * Shows a concept's options as a horizontal row of checkable segment buttons in multi-select or
 * single-select mode. Construction inflates one button per option, puts a spacer between
 * neighbours and records which option each button stands for. Single-select exclusivity is kept by
 * hand in onCheckedChanged, which also refreshes the mandatory error after every change; values
 * are the texts of the checked options.
 */
package com.belbemex.core.medwayordering.ui.sdi


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Space
import com.belbemex.core.medwayordering.model.SupplementaryItemRow
import unnamed.toPixelsInt

@SuppressLint("ViewConstructor")
class SegmentInput(
    context: Context, model: SupplementaryItemRow, private var singleSelect: Boolean
) : InputBase(
    context, R.layout.sdi_segment_input, model
), CompoundButton.OnCheckedChangeListener {

    /**
     * Maps each button to its option; getInputValues relies on every CompoundButton in the group
     * being in here.
     */
    private val optionButtons = HashMap<CompoundButton, SupplementaryItemRow.ConceptOption>()

    /**
     * The one checked button in single-select mode; it stays null in multi-select mode.
     */
    private var checkedButton: CompoundButton? = null

    init {
        if (model.conceptOptions != null) {
            model.conceptOptions.forEachIndexed { i, it ->
                addOptionButton(it)

                // Horizontal spacers of width 8 through toPixelsInt go only between buttons, so 2
                // options give button, space, button.
                if (i < model.conceptOptions.size - 1) {
                    findViewCached<LinearLayout>(R.id.cSdiRadioGroup)!!.addView(
                        Space(context), RadioGroup.LayoutParams(
                            8.toPixelsInt(), 0
                        )
                    )
                }
            }
        }
    }

    private fun addOptionButton(option: SupplementaryItemRow.ConceptOption) {
        val button = inflater.inflate(
            R.layout.sdi_segment_option, findViewCached<LinearLayout>(R.id.cSdiRadioGroup)!!, false
        ) as CompoundButton
        button.setOnCheckedChangeListener(this)
        button.text = option.optionText
        findViewCached<LinearLayout>(R.id.cSdiRadioGroup)!!.addView(button)
        optionButtons[button] = option
    }

    /**
     * Walks the group in layout order and skips spacers; nothing checked gives an empty list
     * rather than null.
     */
    override fun getInputValues(): List<String>? {
        val result = ArrayList<String>()

        val group = findViewCached<ViewGroup>(R.id.cSdiRadioGroup)!!
        for (i in 0 until group.childCount) {
            val view = group.getChildAt(i)
            if (view is CompoundButton) {
                if (view.isChecked) {
                    val option = optionButtons[view]!!
                    result.add(option.optionText!!)
                }
            }
        }

        return result
    }

    /**
     * Checking a second button unchecks the first, which re-enters here with false and clears
     * checkedButton before it is set to the new button; unchecking the current one clears it.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (singleSelect && isChecked) {
            checkedButton?.isChecked = false
            checkedButton = buttonView
        } else if (checkedButton == buttonView) {
            checkedButton = null
        }

        if (model.conceptMandatory == true && getInputValues().isNullOrEmpty()) {
            setError("This field is mandatory")
        } else {
            setError(null)
        }
    }

    /**
     * Matches by option text, and each change fires onCheckedChanged, so exclusivity and the
     * mandatory error update while values are applied.
     */
    override fun setInputValues(values: List<String>?) {
        for ((button, option) in optionButtons) {
            button.isChecked = values?.contains(option.optionText) == true
        }
    }
}
