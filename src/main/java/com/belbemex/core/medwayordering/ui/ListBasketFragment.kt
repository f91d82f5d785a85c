/*
 * Shows the order basket as rows built at runtime and lets the user remove or restore items, add
 * more, change, confirm or go on. Observers set up in onViewCreated drive the screen: each new
 * basketItems list rebuilds every row, while the step, validation, edit-mode and error streams
 * toggle buttons and switch basketViewModel between edit and read-only mode. itemViews is the
 * state shared by rendering and the row buttons: it maps each BasketItem to its row, so the two
 * shared listeners can restyle that row in place after reading the item from the button tag.
 */
package com.belbemex.core.medwayordering.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.belbemex.core.R
import com.belbemex.core.medwayordering.viewmodel.BasketItem
import com.belbemex.corex.helpers.observe

internal class ListBasketFragment : MedwayOrderingBaseFragment() {

    /**
     * One lazily built listener serves every remove button; the button's tag tells it which item
     * was tapped.
     */
    private val deleteClickListener by lazy { View.OnClickListener(::handleDelete) }

    private val undoClickListener by lazy { View.OnClickListener(::handleUndo) }

    /**
     * Keyed by BasketItem equality; if two listed items are equal, the later row replaces the
     * earlier entry and both rows' buttons reach that later row.
     */
    private val itemViews = HashMap<BasketItem, View>()

    // Marks the item as removed and swaps its remove button for an undo button.
    private fun handleDelete(view: View) {
        val bi = (view.tag) as BasketItem
        val v = itemViews[bi]
        // The row is restyled in place rather than rebuilt; its root is cast to Checkable, so the
        // item_basket root must implement it.
        basketViewModel.deleteItem(bi)
        (v as Checkable).isChecked = true
        v.findViewById<CheckedTextView>(R.id.tvTitle)!!.isChecked = true
        v.findViewById<CheckedTextView>(R.id.tvSubtitle)!!.isChecked = true
        // The group name is overwritten here; handleUndo puts it back from the item itself.
        v.findViewById<CheckedTextView>(R.id.tvSubtitle)!!.setText(R.string.item_removed)
        v.findViewById<ImageButton>(R.id.btnRemove)!!.isVisible = false
        v.findViewById<Button>(R.id.btnUndo)!!.isVisible = true
    }

    // Restores a removed item and brings back its remove button.
    private fun handleUndo(view: View) {
        val bi = (view.tag) as BasketItem
        val v = itemViews[bi]
        basketViewModel.undeleteItem(bi)
        (v as Checkable).isChecked = false
        v.findViewById<CheckedTextView>(R.id.tvTitle)!!.isChecked = false
        v.findViewById<CheckedTextView>(R.id.tvSubtitle)!!.isChecked = false
        // Restores the same subtitle that renderBasketItems first set.
        v.findViewById<CheckedTextView>(R.id.tvSubtitle)!!.text = bi.catalogueItemsDetails.catalogueItemGroupName
        v.findViewById<ImageButton>(R.id.btnRemove)!!.isVisible = true
        v.findViewById<Button>(R.id.btnUndo)!!.isVisible = false
    }

    @SuppressLint("SetTextI18n")
    private fun renderBasketItems(basketItems: List<BasketItem>) {
        // Plural unless exactly one: 1 gives "1 item in order", 0 or 3 give "0 items" or "3 items
        // in order".
        requireView().findViewById<TextView>(R.id.tvTitle)!!.text =
            "${basketItems.size} item${if (basketItems.size != 1) "s" else ""} in order"

        // Cleared before rebuilding so rows from the previous list leave neither map entries nor
        // views behind.
        itemViews.clear()
        requireView().findViewById<LinearLayout>(R.id.llItems)!!.removeAllViews()

        // Each row is inflated with attachToRoot false to get layout params from the list, then
        // added explicitly.
        basketItems.forEach { item ->
            val view =
                layoutInflater.inflate(
                    R.layout.item_basket,
                    requireView().findViewById<LinearLayout>(R.id.llItems)!!,
                    false
                )
            view.findViewById<CheckedTextView>(R.id.tvTitle)!!.text = item.catalogueItemsDetails.catalogueItemName
            view.findViewById<CheckedTextView>(R.id.tvSubtitle)!!.text = item.catalogueItemsDetails.catalogueItemGroupName
            // Both buttons carry the item as tag so the shared listeners can find the row through
            // itemViews.
            view.findViewById<ImageButton>(R.id.btnRemove)!!.tag = item
            view.findViewById<ImageButton>(R.id.btnRemove)!!.setOnClickListener(deleteClickListener)
            view.findViewById<Button>(R.id.btnUndo)!!.tag = item
            view.findViewById<Button>(R.id.btnUndo)!!.setOnClickListener(undoClickListener)
            requireView().findViewById<LinearLayout>(R.id.llItems)!!.addView(view)
            itemViews[item] = view
        }
    }

    /**
     * The unused view parameter lets this and the other click handlers be passed as
     * OnClickListener references.
     */
    private fun onNextClicked(view: View) {
        mainFragment.nextStep()
    }

    private fun onChangeClicked(view: View) {
        // The selection step is reset first, then the basket enters edit mode.
        viewModel.resetSelectionStep()
        basketViewModel.startEditMode()
    }

    private fun onAddItemsClicked(view: View) {
        // The view model is told first, then the catalogue screen opens.
        basketViewModel.onAddItemClicked()
        mainFragment.openCatalogue()
    }

    private fun onConfirmClicked(view: View) {
        // The validation outcome for these items comes back through the orderItemValidationResult
        // observer.
        val items = basketViewModel.confirmSelection()
        viewModel.selectOrderItems(items)
    }

    private fun updateNextButtonVisibility() {
        // Shown only when canNext holds and the basket has items; called from both the basketItems
        // and canNext observers, since either can change.
        requireView().findViewById<Button>(R.id.btnNext)!!.visibility = if (basketViewModel.canNext && basketViewModel.basketItems.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getThemedInflater(inflater).inflate(R.layout.fragment_list_basket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnNext)!!.setOnClickListener(::onNextClicked)
        requireView().findViewById<Button>(R.id.btnChange)!!.setOnClickListener(::onChangeClicked)
        requireView().findViewById<Button>(R.id.btnAddItems)!!.setOnClickListener(::onAddItemsClicked)
        requireView().findViewById<Button>(R.id.btnConfirm)!!.setOnClickListener(::onConfirmClicked)
        // Step 0 means editing; any other step makes the basket read-only.
        viewModel::currentStep.observe(this) { step ->
            if (step != 0) basketViewModel.setReadOnlyMode()
            else basketViewModel.startEditMode()
        }
        viewModel::orderItemValidationResult.observe(this) { validationResult ->
            if (validationResult != null && !validationResult.isCorrect) {
                basketViewModel.errorMessage = validationResult.message
            } else {
                basketViewModel.setReadOnlyMode()
            }
        }
        basketViewModel::basketItems.observe(this) { items ->
            renderBasketItems(items)
            updateNextButtonVisibility()
        }
        basketViewModel::canNext.observe(this) {
            updateNextButtonVisibility()
        }
        basketViewModel::canChange.observe(this) { canChange ->
            requireView().findViewById<Button>(R.id.btnChange)!!.visibility = if (canChange) View.VISIBLE else View.GONE
        }
        basketViewModel::editMode.observe(this) { editMode ->
            requireView().findViewById<Button>(R.id.btnAddItems)!!.visibility = if (editMode) View.VISIBLE else View.GONE
            view.findViewById<LinearLayout>(R.id.llAccordionFooterBase)!!.visibility = if (editMode) View.VISIBLE else View.GONE
            val list = requireView().findViewById<LinearLayout>(R.id.llItems)!!
            (0 until list.childCount).forEach {
                val item = list.getChildAt(it)
                item.findViewById<ImageButton>(R.id.btnRemove)!!.visibility = if (editMode) View.VISIBLE else View.GONE
            }
        }
        basketViewModel::errorMessage.observe(this) { message ->
            requireView().findViewById<TextView>(R.id.tvError)!!.visibility =
                if (!message.isNullOrEmpty()) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tvError)!!.text = message
        }
    }
}
