/*
 * Shows a concept's options as a vertical list of checkable buttons in multi-select or
 * single-select mode. Construction inflates one button per option into the group, puts a spacer
 * between neighbours and records which option each button stands for. Single-select exclusivity is
 * kept by hand in onCheckedChanged, which also refreshes the mandatory error after every change.
 * Values are the option texts of the checked buttons.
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
class PickListInput(context: Context, model: SupplementaryItemRow, private var singleSelect: Boolean) :
    InputBase(context, R.layout.sdi_pick_list_input, model), CompoundButton.OnCheckedChangeListener {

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

                // Spacers go only between buttons: 3 options give button, space, button, space,
                // button.
                if (i < model.conceptOptions.size - 1) {
                    findViewCached<LinearLayout>(R.id.cSdiRadioGroup)!!.addView(
                        Space(context), RadioGroup.LayoutParams(
                            0, 8.toPixelsInt()
                        )
                    )
                }
            }
        }
    }

    private fun addOptionButton(option: SupplementaryItemRow.ConceptOption) {
        val button = inflater.inflate(
            R.layout.sdi_pick_list_option, findViewCached<LinearLayout>(R.id.cSdiRadioGroup)!!, false
        ) as CompoundButton
        // Single-select mode only changes the drawable here; the exclusive checking comes from
        // onCheckedChanged.
        if (singleSelect) {
            button.setButtonDrawable(R.drawable.single_select_button)
        }
        button.setOnCheckedChangeListener(this)
        button.text = option.optionText
        findViewCached<LinearLayout>(R.id.cSdiRadioGroup)!!.addView(button)
        optionButtons[button] = option
    }

    override fun getInputValues(): List<String>? {
        val result = ArrayList<String>()

        val group = findViewCached<ViewGroup>(R.id.cSdiRadioGroup)!!
        // Walks the group in layout order and skips spacers, so values come out in option order;
        // nothing checked gives an empty list, not null.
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
     * Checking B while A is checked unchecks A, which re-enters here with A false and clears
     * checkedButton; back here checkedButton becomes B. Unchecking the current button clears it.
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
     * mandatory error update as values are applied.
     */
    override fun setInputValues(values: List<String>?) {
        for ((button, option) in optionButtons) {
            button.isChecked = values?.contains(option.optionText) == true
        }
    }
}
