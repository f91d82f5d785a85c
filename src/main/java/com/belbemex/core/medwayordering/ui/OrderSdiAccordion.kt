/*
 * Provides the supplementary data (SDI) step of an order as an accordion fragment that edits
 * values in one container and summarises them in another. It observes three view-model properties:
 * available SDIs rebuild the inputs through updateEditState, selected SDIs redraw the summary
 * through renderDescription, and validation results set error text on the inputs. The addedInputs
 * map is the state these paths share: addSdiInputs fills it, applyValidationErrors reads it, and
 * onSecondaryAction turns it back into a selection through selectSdis. When sdisChanged is true,
 * both the editing and the summary are suppressed.
 */
package com.belbemex.core.medwayordering.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belbemex.core.R
import com.belbemex.core.medwayordering.model.SupplementaryItemRow
import com.belbemex.core.medwayordering.ui.sdi.DateInput
import com.belbemex.core.medwayordering.ui.sdi.InputBase
import com.belbemex.core.medwayordering.ui.sdi.PickListInput
import com.belbemex.core.medwayordering.ui.sdi.SegmentInput
import com.belbemex.core.medwayordering.ui.sdi.TextInput
import com.belbemex.core.medwayordering.viewmodel.ValidationResult
import com.belbemex.corex.helpers.logError
import com.belbemex.corex.helpers.observe
import com.belbemex.corex.helpers.parseDate
import unnamed.toPixelsInt

class OrderSdiAccordion : BaseAccordionFragment() {

    /**
     * Maps each SDI row to the input view built for it. It is cleared and refilled on every
     * updateEditState, and rows whose concept type has no input never appear in it.
     */
    private val addedInputs = HashMap<SupplementaryItemRow, InputBase>()


    @SuppressLint("SetTextI18n")
    private fun renderDescription() {
        // Clearing comes first, so every return path below leaves no stale rows; when sdisChanged
        // is true the summary stays empty.
        requireView().findViewById<LinearLayout>(R.id.llAccordionDesc)!!.removeAllViews()
        val localInflater = getThemedInflater(layoutInflater)

        if (viewModel.sdisChanged == true) {
            return
        }

        val sdis = viewModel.availableSimpleSdis

        val existingSdis = viewModel.pinnedSdiRows

        if (sdis.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llAccordionDesc)!!.run {
                val empty = TextView(requireContext())
                empty.text = "No SDIs for selected items"
                addView(empty)
            }
            return
        }

        // Keep the mandatory SDIs and those with a value, in the order of the available SDIs
        val selectedSdis = viewModel.selectedSdis
            ?.takeIf { it.isNotEmpty() }
            ?.filter { it.key.conceptMandatory == true || !it.value.isNullOrEmpty() }
            ?.toSortedMap { sdi1, sdi2 -> sdis.indexOf(sdi1) - sdis.indexOf(sdi2) }

        // This branch is also taken when every selected SDI is optional and has no value, because
        // the filter above then leaves an empty map. With available SDIs [A, B, C] and selected
        // {C, A}, the comparator orders the rows as A, then C.
        if (selectedSdis.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llAccordionDesc)!!.run {
                val empty = TextView(requireContext())
                empty.hint = "No SDI selected"
                addView(empty)
            }
        } else selectedSdis.forEach {
            // Inflating with attachToRoot false gives the row its layout params; the row is added
            // explicitly further down.
            val view = localInflater.inflate(
                R.layout.order_sdi_summary_item,
                requireView().findViewById(R.id.llAccordionDesc),
                false
            )

            // For date/time concepts, each stored string is parsed and reformatted with
            // DateInput.dateTimeFormat. For other types the safe call short-circuits, parseDate is
            // never called, and the raw string is kept; for example ["a", "b"] becomes "a, b".
            val dateFormat =
                if (it.key.conceptType.lowercase() == "date/time") DateInput.dateTimeFormat else null
            val inputsString = it.value
                ?.takeIf { it.isNotEmpty() }
                ?.map { dateFormat?.format(it.parseDate()) ?: it }
                ?.joinToString(", ")

            // Only a mandatory row can reach this point without values, because the filter drops
            // optional rows that have none. Such a row shows its term alone in red, with no colon.
            if (it.key.conceptMandatory == true && inputsString == null) {
                view.findViewById<TextView>(R.id.tvSdiSummary)!!.text = SpannableStringBuilder().apply {
                    val style = ForegroundColorSpan(Color.RED)
                    // idx marks where the term starts, so the span covers only the appended term.
                    // SpannedString then freezes the builder into an immutable text.
                    val idx = length
                    append(it.key.conceptTerm)
                    setSpan(style, idx, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }.let { SpannedString(it) }
            } else view.findViewById<TextView>(R.id.tvSdiSummary)!!.text = """${it.key.conceptTerm}: $inputsString"""

            requireView().findViewById<LinearLayout>(R.id.llAccordionDesc)!!.run {
                addView(view)
            }
        }

    }


    /**
     * Rebuilds the SDI inputs and the complex item warning.
     */
    private fun updateEditState() {
        // The container and the map are cleared together, so addedInputs always matches the inputs
        // on screen.
        requireView().findViewById<LinearLayout>(R.id.llAccordionEditContent)!!.removeAllViews()
        addedInputs.clear()

        val inputs: List<SupplementaryItemRow>? = viewModel.availableSimpleSdis

        // A detected SDI change takes precedence over the other cases: no inputs are built, so
        // addedInputs stays empty and onSecondaryAction would submit an empty map.
        if (viewModel.sdisChanged == true) {
            // Disable the button and show the message about the change
            requireView().findViewById<Button>(R.id.btnAccordionChange)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSdiComplexWarning)!!.run {
                visibility = View.VISIBLE
                text = resources.getString(R.string.order_supplies_detected_sdi_change)
            }
        } else if (inputs.isNullOrEmpty()) {
            //No inputs so hide buttons and just display text.
            requireView().findViewById<Button>(R.id.btnAccordionChange)!!.visibility = View.GONE
            // With no available SDIs, renderDescription shows the "No SDIs for selected items"
            // text.
            renderDescription()
            requireView().findViewById<TextView>(R.id.tvSdiComplexWarning)!!.visibility = View.GONE
        } else {
            // Unpinned rows come first and pinned rows follow a separator. With available [A, B,
            // C] and pinned [B], the order is A, C, separator, B. Every pinned row is passed on,
            // even one missing from the available list.
            val unpinnedSdis = inputs.filter { !viewModel.pinnedSdiRows.contains(it) }

            requireView().findViewById<Button>(R.id.btnAccordionChange)!!.visibility = View.VISIBLE

            this.addSdiInputs(unpinnedSdis, viewModel.pinnedSdiRows)

            val complexItems = viewModel.selectedOrderItems
                ?.filter { it.isComplex == true }
                ?.map { it.catalogueItemName } ?: emptyList()
            // The singular or plural alert is chosen by count, and the names are joined with ", ",
            // so two complex items show as "X, Y".
            if (complexItems.isNotEmpty()) {
                //We need to let the user know about complex supply lists
                requireView().findViewById<TextView>(R.id.tvSdiComplexWarning)!!.run {
                    visibility = View.VISIBLE
                    text = String.format(
                        resources.getString(if (complexItems.size == 1)
                            R.string.order_supplies_complex_item_alert
                        else R.string.order_supplies_complex_items_alert), complexItems.joinToString(
                            ", "
                        )
                    )
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvSdiComplexWarning)!!.visibility = View.GONE
            }

        }
    }

    /**
     * Results for rows without an input are ignored. A correct result passes null, which clears
     * any earlier error.
     */
    private fun applyValidationErrors(errors: Map<SupplementaryItemRow, ValidationResult>?) {
        errors?.forEach {
            addedInputs[it.key]?.setError(if (it.value.isCorrect) null else it.value.message)
        }
    }

    private fun addSdiInputs(
        inputs: List<SupplementaryItemRow>,
        pinnedInputs: ArrayList<SupplementaryItemRow>
    ) {
        fun addInput(sdi: SupplementaryItemRow) {
            // A null multi-select flag counts as multi-select; only an explicit false gives single
            // selection.
            val singleSelect = sdi.conceptMultiSelect == false

            val input: InputBase? = when (sdi.conceptType.lowercase()) {
                "free text" -> TextInput(requireContext(), sdi, 4096)

                "text" -> TextInput(requireContext(), sdi, 80)

                "picklist" -> if (sdi.conceptOptions?.size ?: 0 <= 4)
                    SegmentInput(requireContext(), sdi, singleSelect)
                else PickListInput(requireContext(), sdi, singleSelect)

                "date/time" -> DateInput(requireContext(), sdi, this)

                "radio button" -> PickListInput(requireContext(), sdi, true)

                else -> null
            }
            // Unknown types are logged and skipped, so they get no view and no entry in
            // addedInputs.
            if (input == null) logError("Unknown simple SDI found:" + sdi.conceptType)
            else {
                // The input is prefilled from the current selection before it is shown.
                viewModel.selectedSdis?.get(sdi)?.let { input.setInputValues(it) }

                addedInputs[sdi] = input
                requireView().findViewById<LinearLayout>(R.id.llAccordionEditContent)!!.run {
                    addView(
                        input, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = 12.toPixelsInt()
                        }
                    )
                }
            }
        }

        inputs.forEach { addInput(it) }

        // The separator is inflated with attachToRoot true, so it lands directly between the two
        // groups. It is added only when there are pinned rows.
        if (pinnedInputs.isNotEmpty()) {
            //Drop in separator here
            LayoutInflater.from(requireContext())
                .inflate(
                    R.layout.order_supply_item_sdi_pinned_separator,
                    requireView().findViewById(R.id.llAccordionEditContent),
                    true
                )

            pinnedInputs.forEach { addInput(it) }
        }
    }

    override fun collapse(animate: Boolean) {
        super.collapse(animate)
        // After the base collapse, the change button is hidden again under the same conditions
        // that hide it in updateEditState.
        if (viewModel.sdisChanged == true || viewModel.availableSimpleSdis.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.btnAccordionChange)!!.visibility = View.GONE
        }
    }

    override fun expand() {
        // When there is nothing to edit, the accordion does not open; instead the SDI selection is
        // set to an empty map.
        if (viewModel.availableSimpleSdis.isNullOrEmpty() || viewModel.sdisChanged == true) {
            // Nothing to edit, so reset the SDI selection instead of expanding
            viewModel.selectSdis(emptyMap())
        } else super.expand()
    }

    override val contentView: View get() = requireView().findViewById<LinearLayout>(R.id.llAccordionEditContent)!!

    override val summaryView: View get() = requireView().findViewById<LinearLayout>(R.id.llAccordionDesc)!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getThemedInflater(inflater).inflate(R.layout.fragment_order_sdi_accordion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each observer redraws only its own area: available SDIs drive the edit content, selected
        // SDIs drive the summary, and validation results set field errors.
        viewModel::availableSimpleSdis.observe(this) {
            updateEditState()
        }

        viewModel::selectedSdis.observe(this) {
            renderDescription()
        }

        viewModel::sdiValidationResults.observe(this) { results ->
            applyValidationErrors(results)
        }
    }

    override val titleText: String
        get() = "Supplementary Data (SDI)"
    override val stepCount: Int
        get() = 2

    override fun onPrimaryAction() {
        viewModel.advanceToSdiStep()
    }

    override fun onSecondaryAction() {
        // Every displayed input contributes an entry keyed by its model, and a null value becomes
        // an empty list rather than being left out.
        viewModel.selectSdis(addedInputs.map { it.value.model to (it.value.getInputValues() ?: emptyList()) }
            .toMap())
    }
}
