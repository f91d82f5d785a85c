/*
 * Drives one sort row. bind fills the labels and a two-entry spinner according to the option's
 * dataType, then moveRow places the row in the selected or unselected container according to
 * sortType. The toggle button and the spinner change sortType, which the dialog reads on apply.
 * Each move restripes both containers and calls the change listener.
 */
package com.belbemex.core.ui.filter.v2.apidatasource


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.graphics.Color
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout

import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.hub.apidatasource.FilterOption

import unnamed.SortOptionRowBinding

/**
 * The two containers are shared by every row's controller, and this controller moves only its own
 * binding.root between them.
 */
class SortRowController constructor(
    private val binding: SortOptionRowBinding,
    private val selectedContainer: LinearLayout,
    private val unselectedContainer: LinearLayout
) : AdapterView.OnItemSelectedListener {

    private val context = binding.titleView.context

    private val normalTextColor = context.resources.getColor(R.color.filterText)
    private val stripeColor = context.resources.getColor(R.color.rowStripe)

    private var onChangeListener: (() -> Unit)? = null
    /**
     * Null means sorting is off; 0 or 1 is the chosen spinner position.
     */
    var sortType: Int? = null
        private set

    fun setOnChangeListener(listener: () -> Unit) {
        onChangeListener = listener
    }

    @SuppressLint("RestrictedApi")
    fun bind(option: FilterOption) {
        binding.titleView.text = option.name
        // dataType 1 gets date labels, 2 gets time labels, and any other value gets ascending and
        // descending; every case has spinner positions 0 and 1.
        when (option.dataType) {
            1 -> bindNumericSort(option)
            2 -> bindTimeSort(option)
            else -> bindAscendingSort(option)
        }

        sortType = option.sortType

        moveRow(option)
        // Turning the toggle off sets sortType to null; turning it on sets sortType to 0 and
        // selects the first spinner entry. For example, clicking an off row leaves it checked with
        // sortType 0, and moveRow moves it to the selected container.
        binding.toggleButton.setOnClickListener {
            binding.toggleButton.isChecked = !binding.toggleButton.isChecked
            sortType = if (!binding.toggleButton.isChecked) null else 0
            if (sortType == 0) binding.spinner.setSelection(0)
            moveRow(option)
        }
    }

    private fun bindAscendingSort(option: FilterOption) {
        binding.subtitleView.text = "Show in "
        binding.hintView.text = "order "
        binding.spinner.adapter = FilterViewFactory.createSpinnerAdapter(context).apply {
            add("ascending")
            add("descending")
        }

        // A null sortType selects the first entry.
        binding.spinner.setSelection(option.sortType ?: 0)
        binding.spinner.onItemSelectedListener = this
    }

    private fun bindNumericSort(option: FilterOption) {
        binding.subtitleView.text = "Show "
        binding.hintView.text = "first "
        binding.spinner.adapter = FilterViewFactory.createSpinnerAdapter(context).apply {
            add("earliest date")
            add("latest date")
        }

        binding.spinner.setSelection(option.sortType ?: 0)
        binding.spinner.onItemSelectedListener = this
    }

    private fun bindTimeSort(option: FilterOption) {
        binding.subtitleView.text = "Show "
        binding.hintView.text = "first "
        binding.spinner.adapter = FilterViewFactory.createSpinnerAdapter(context).apply {
            add("earliest time")
            add("latest time")
        }

        binding.spinner.setSelection(option.sortType ?: 0)
        binding.spinner.onItemSelectedListener = this
    }

    /**
     * index runs on across both containers, so with 2 selected and 3 unselected rows the colors
     * are white, stripe, white, stripe, white.
     */
    private fun restripeRows() {
        var index = 0
        for (i in 0 until selectedContainer.childCount) {
            selectedContainer.getChildAt(i).setBackgroundColor(if (index++ % 2 == 0) Color.WHITE else stripeColor)
        }

        for (i in 0 until unselectedContainer.childCount) {
            unselectedContainer.getChildAt(i).setBackgroundColor(if (index++ % 2 == 0) Color.WHITE else stripeColor)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun moveRow(option: FilterOption) {
        val from = binding.root.parent as? ViewGroup

        var to = unselectedContainer

        // Only 0 or 1 selects the row; null or any other value keeps it unselected. Both branches
        // set the text color, toggle, error view and controls, so the row's look matches its
        // container.
        if (sortType in setOf(0, 1)) {
            to = selectedContainer
            binding.titleView.setTextColor(Color.BLACK)
            binding.toggleButton.isChecked = true
            binding.errorView.visibility = View.GONE
            binding.containerLayout.visibility = View.VISIBLE
        } else {
            binding.titleView.setTextColor(normalTextColor)
            binding.toggleButton.isChecked = false
            binding.errorView.visibility = View.VISIBLE
            binding.containerLayout.visibility = View.GONE
        }

        // beginDelayedTransition runs before the remove and add, so ChangeBounds with reparenting
        // animates the row from its old parent to the new one over 500 ms.
        val transition = ChangeBounds().apply {
            addTarget(binding.root)
            setReparent(true)
            setDuration(500L)
        }
        TransitionManager.beginDelayedTransition(to, transition)

        // from is null on the first bind because the row was inflated without a parent.
        from?.removeView(binding.root)
        to.addView(binding.root)

        // A canSort of false or null disables and grays the row on every move, and nothing here
        // enables it again.
        if (option.canSort != true) {
            ViewUtils.setEnabledRecursive(binding.root, false)
            ViewUtils.setGrayscaleLayer(binding.root, true)
            binding.root.alpha = 0.5f
        }

        restripeRows()

        // Lets the dialog relabel its apply button after the row has moved.
        onChangeListener?.invoke()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The spinner position is stored directly as sortType, for a row whose sort is switched
        // on (the spinner also reports its first selection when laid out).
        if (binding.toggleButton.isChecked) sortType = position
    }
}
