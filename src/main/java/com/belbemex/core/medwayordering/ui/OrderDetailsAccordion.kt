/*
 * Runs one accordion step where the user sets an order's priority in a spinner, a due date through
 * a date-time picker, an infection risk through radio buttons built at run time, and a note. View
 * model observers push each selected value into a summary text view and back into its edit
 * control, and show or hide the warning and validation panels. onSecondaryAction reads the
 * controls and hands the values to saveOrderDetails, while onPrimaryAction refreshes the step
 * state and reapplies the view model's selections to the controls. infectionRiskItemsById links
 * generated radio button ids to their items, so reading a checked button only works after the risk
 * list has built the buttons.
 */
package com.belbemex.core.medwayordering.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.belbemex.core.R
import com.belbemex.core.helpers.ui.DecrementingIdGenerator
import com.belbemex.core.medwayordering.model.InfectionRiskItem
import com.belbemex.core.medwayordering.model.OrderPriority
import com.belbemex.core.views.base.FlowLayout
import com.belbemex.corex.helpers.formatWith
import com.belbemex.corex.helpers.observe

import unnamed.DateTimePickerHelper

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap

class OrderDetailsAccordion : BaseAccordionFragment() {

    /**
     * Keys are radio button ids made in onInfectionRiskListChanged; onInfectionRiskChanged and
     * onSecondaryAction look items up here, and an id with no entry (such as -1 when nothing is
     * checked) yields null.
     */
    private val infectionRiskItemsById = HashMap<Int, InfectionRiskItem>()

    override val stepCount: Int = 1
    override val titleText: String = "Order Details"
    /**
     * Looked up on every access, so it throws if read while the fragment has no view.
     */
    override val contentView: View
        get() = requireView().findViewById<LinearLayout>(R.id.llAccordionEditContent)!!
    override val summaryView: View
        get() = requireView().findViewById<FlowLayout>(R.id.cAccordionBase)!!

    /**
     * The layout is inflated with attachToRoot false; the fragment framework attaches the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val themedInflater = getThemedInflater(inflater)
        return themedInflater.inflate(R.layout.medway_ordering_order_details_accordion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the appended " *" is coloured red, because start is taken after the header text: a
        // header of 8 characters gets a span from 8 to 10. SpannedString makes an immutable copy
        // of the built text.
        requireView().findViewById<TextView>(R.id.order_details_priority_header)!!.text = SpannableStringBuilder().apply {
            append(getString(R.string.order_details_priority_text))
            val start = length
            append(" *")
            setSpan(ForegroundColorSpan(Color.RED), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }

        requireView().findViewById<TextView>(R.id.order_details_duedate_header)!!.text = SpannableStringBuilder().apply {
            append(getString(R.string.order_details_due_date))
            val start = length
            append(" *")
            setSpan(ForegroundColorSpan(Color.RED), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }

        requireView().findViewById<TextView>(R.id.tvInfectionRiskLabel)!!.text = SpannableStringBuilder().apply {
            append(getString(R.string.order_details_infection_risk))
            val start = length
            append(" *")
            setSpan(ForegroundColorSpan(Color.RED), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }

        // Each observer is bound to this fragment, and each selection observer writes both its
        // summary text and, through the matching on...Changed call, its edit control.
        viewModel::availablePriorities.observe(this) { onPriorityListChanged(it) }
        viewModel::availableInfectionRisks.observe(this) { onInfectionRiskListChanged(it) }
        viewModel::selectedPriority.observe(this) {
            requireView().findViewById<TextView>(R.id.order_details_summary_priority_text)!!.text = it?.orderPriorityDesc
            onPrioritySelected()
        }
        viewModel::selectedDueDate.observe(this) {
            requireView().findViewById<TextView>(R.id.order_details_summary_due_date_text)!!.text = it?.let {
                it.formatWith(DateFormats.dateFormat)
            }
            onDueDateChanged()
        }
        viewModel::selectedNote.observe(this) {
            requireView().findViewById<TextView>(R.id.order_details_summary_note_text)!!.text = it
            onNoteChanged()
        }
        viewModel::selectedInfectionRiskItem.observe(this) {
            requireView().findViewById<TextView>(R.id.order_details_summary_infection_text)!!.text = it?.riskName
            onInfectionRiskChanged()
        }
        // The panel is visible only while a warning exists; a null warning also clears the text.
        viewModel::orderDetailWarning.observe(this) {
            requireView().findViewById<LinearLayout>(R.id.llOrderWarningPanel)!!.visibility = if (it != null) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.order_details_warning_text)!!.text = it
        }
        // The error panel shows only for a non-null result that is not correct; a correct result
        // hides the panel but still writes its message.
        viewModel::priorityValidationResult.observe(this) {
            requireView().findViewById<LinearLayout>(R.id.llPriorityErrorPanel)!!.visibility =
                if (it != null && !it.isCorrect) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.priority_validation_error_text)!!.text = it?.message
        }
        viewModel::infectionRiskValidationResult.observe(this) {
            requireView().findViewById<LinearLayout>(R.id.llInfectionRiskErrorPanel)!!.visibility =
                if (it != null && !it.isCorrect) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.infection_type_validation_error_text)!!.text = it?.message
        }
        viewModel::dueDateValidationResult.observe(this) {
            requireView().findViewById<LinearLayout>(R.id.llDueDateErrorPanel)!!.visibility =
                if (it != null && !it.isCorrect) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.duedate_validation_error_text)!!.text = it?.message
        }

        // Any change of the checked risk hides the error panel until a new failed result arrives.
        requireView().findViewById<RadioGroup>(R.id.cInfectionRisk)!!.setOnCheckedChangeListener { group, checkedId ->
            requireView().findViewById<LinearLayout>(R.id.llInfectionRiskErrorPanel)!!.visibility = View.GONE
        }
        // Both callbacks only hide the priority error panel; the selected value is not read until
        // onSecondaryAction.
        requireView().findViewById<Spinner>(R.id.spinnerPriority)!!.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                requireView().findViewById<LinearLayout>(R.id.llPriorityErrorPanel)!!.visibility = View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                requireView().findViewById<LinearLayout>(R.id.llPriorityErrorPanel)!!.visibility = View.GONE
            }
        }
        // Returning true for every event consumes all touches on the field, and the picker opens
        // only on ACTION_DOWN.
        requireView().findViewById<EditText>(R.id.order_details_due_date_picker)!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Tomorrow with hour and minute set to zero; seconds and milliseconds are kept, so
                // a touch at 15:42:30 gives 00:00:30 on the next day.
                val futureDate = GregorianCalendar().apply {
                    add(Calendar.DATE, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                }.let { it.time }
                // The typed text wins when it parses; otherwise the view model's due date is used,
                // which may be null.
                val fromDate = parseDueDateInput() ?: viewModel.selectedDueDate
                // fragmentManager!! throws if the fragment is not attached when the field is
                // touched.
                val picker = DateTimePickerHelper.showDateTimePicker(fragmentManager!!, true, fromDate, futureDate, dateTimeFormat = "dd/MM/yyyy HH:mm")
                // Cancelling clears the field and shows the mandatory message directly, without
                // going through the view model.
                picker.negativeEvent.observe(picker) {
                    requireView().findViewById<EditText>(R.id.order_details_due_date_picker)!!.setText(null)
                    requireView().findViewById<TextView>(R.id.duedate_validation_error_text)!!.text = "This field is mandatory"
                    requireView().findViewById<LinearLayout>(R.id.llDueDateErrorPanel)!!.visibility = View.VISIBLE
                }
                // Only the field text changes here; the view model gets the date when
                // onSecondaryAction parses that text back.
                picker.confirmedLiveData.observe(picker) { selected ->
                    if (selected != null) {
                        requireView().findViewById<EditText>(R.id.order_details_due_date_picker)!!.setText(DateFormats.dateFormat.format(selected.time))
                        requireView().findViewById<LinearLayout>(R.id.llDueDateErrorPanel)!!.visibility = View.GONE
                    }
                }
            }
            true
        }
    }

    /**
     * refreshStepState runs first, then the four calls overwrite the controls with the view
     * model's values, replacing any unsaved edits.
     */
    override fun onPrimaryAction() {
        viewModel.refreshStepState()
        onPrioritySelected()
        onDueDateChanged()
        onNoteChanged()
        onInfectionRiskChanged()
    }

    /**
     * The priority is matched by its description text, so the placeholder entry yields null and
     * duplicate descriptions resolve to the first match.
     */
    override fun onSecondaryAction() {
        val selectedOrderingPriority = requireView().findViewById<Spinner>(R.id.spinnerPriority)!!.selectedItem as String?
        val orderPriority = viewModel.availablePriorities?.firstOrNull { it.orderPriorityDesc == selectedOrderingPriority }
        // A field that is empty or does not parse gives a null due date.
        val dueDate = parseDueDateInput()
        val note = requireView().findViewById<EditText>(R.id.order_details_note_input)!!.text.toString()
        // With no radio button checked this is -1, which has no map entry, so the saved risk is
        // null.
        val radioButtonId = requireView().findViewById<RadioGroup>(R.id.cInfectionRisk)!!.checkedRadioButtonId
        val infectionRiskItem = infectionRiskItemsById[radioButtonId]
        viewModel.saveOrderDetails(orderPriority, dueDate, infectionRiskItem, note)
    }

    /**
     * Any exception thrown while parsing, for example on empty text, is turned into null.
     */
    private fun parseDueDateInput(): Date? {
        return try {
            DateFormats.dateFormat.parse(requireView().findViewById<EditText>(R.id.order_details_due_date_picker)!!.text.toString())
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * A null list disables the spinner but leaves it visible, and an empty list hides it;
     * otherwise the adapter gets the placeholder at index 0 followed by the descriptions in list
     * order.
     */
    private fun onPriorityListChanged(properties: List<OrderPriority>?) {
        if (properties == null) {
            requireView().findViewById<Spinner>(R.id.spinnerPriority)!!.isEnabled = false
            return
        }

        if (properties.isEmpty()) {
            requireView().findViewById<Spinner>(R.id.spinnerPriority)!!.visibility = View.GONE
            return
        }

        with(requireView().findViewById<Spinner>(R.id.spinnerPriority)!!) {
            isEnabled = true
            visibility = View.VISIBLE
            adapter = PriorityAdapter(arrayListOf("Please select the priority...").apply { addAll(properties.map { it.orderPriorityDesc }) }, this@OrderDetailsAccordion.context!!)
        }
        // Reapplied because the new adapter resets which entry is shown.
        onPrioritySelected()
    }

    /**
     * A null or empty list hides only the label; the radio group keeps its earlier buttons and map
     * entries.
     */
    private fun onInfectionRiskListChanged(properties: List<InfectionRiskItem>?) {
        if (properties.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvInfectionRiskLabel)!!.visibility = View.GONE
            return
        }

        requireView().findViewById<TextView>(R.id.tvInfectionRiskLabel)!!.visibility = View.VISIBLE
        requireView().findViewById<RadioGroup>(R.id.cInfectionRisk)!!.run {
            // Buttons and map entries are cleared together so the map only holds ids of buttons
            // that are currently in the group.
            removeAllViews()
            infectionRiskItemsById.clear()

            for (property in properties) {
                addView(RadioButton(this@OrderDetailsAccordion.context).apply {
                    // Each new button's id is taken from the generator and recorded with its item
                    // before the button is added.
                    id = DecrementingIdGenerator.getInstance().nextId()
                    infectionRiskItemsById[id] = property
                    text = property.riskName
                    textSize = 16f
                })
            }
        }

        // Applies the current or default selection to the newly built buttons.
        onInfectionRiskChanged()
    }

    private fun onPrioritySelected() {
        // Until the priority list has supplied an adapter there is nothing to select.
        if (requireView().findViewById<Spinner>(R.id.spinnerPriority)!!.adapter == null)
            return

        // Position 0 of the spinner holds the placeholder entry
        val selectedIndex = viewModel.selectedPriority?.let { selectedPriority ->
            (viewModel.availablePriorities?.indexOfFirst { it.orderPriorityId == selectedPriority.orderPriorityId } ?: -1) + 1
        } ?: 0

        // The list index is shifted by one to skip the placeholder: a priority at index 2 selects
        // position 3, and an unmatched id gives -1 + 1 = 0, the placeholder, as does a null list
        // or no selection.
        requireView().findViewById<Spinner>(R.id.spinnerPriority)!!.setSelection(selectedIndex)
    }

    private fun onDueDateChanged() {
        // A null due date clears the field.
        requireView().findViewById<EditText>(R.id.order_details_due_date_picker)!!.setText(viewModel.selectedDueDate?.let {
            it.formatWith(DateFormats.dateFormat)
        })
    }

    /**
     * A selected item is found by riskId; without one, the first entry flagged riskDefault is
     * used. The entries come from a HashMap, so if several items are defaults, list order does not
     * decide which one is checked. With no match the group is cleared.
     */
    private fun onInfectionRiskChanged() {
        val selectedItem = viewModel.selectedInfectionRiskItem
        val selectedItemId = if (selectedItem != null) {
            infectionRiskItemsById.entries.firstOrNull { property -> property.value.riskId == selectedItem.riskId }?.key
        } else {
            infectionRiskItemsById.entries.firstOrNull { property -> property.value.riskDefault }?.key
        }

        if (selectedItemId != null) {
            requireView().findViewById<RadioGroup>(R.id.cInfectionRisk)!!.check(selectedItemId)
        } else {
            requireView().findViewById<RadioGroup>(R.id.cInfectionRisk)!!.clearCheck()
        }
    }

    private fun onNoteChanged() {
        // A null note empties the field.
        requireView().findViewById<EditText>(R.id.order_details_note_input)!!.setText(viewModel.selectedNote)
    }
}
