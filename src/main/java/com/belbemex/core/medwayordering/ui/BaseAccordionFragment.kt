/*
 * Drives one collapsible step of a stepped ordering flow. Subclasses supply the step number,
 * title, content and summary views and the two button actions. The base class observes the view
 * model's current and furthest steps, and each change runs updateNavigation, which expands or
 * collapses the step. Views are looked up through a per-view cache, which is cleared along with
 * the expansion state when the view is destroyed.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belbemex.core.views.CheckableLinearLayout
import com.belbemex.corex.helpers.observe
import unnamed.toPixelsInt

abstract class BaseAccordionFragment : MedwayOrderingBaseFragment() {

    abstract val stepCount: Int

    abstract fun onPrimaryAction()

    abstract fun onSecondaryAction()

    abstract val titleText: String

    abstract val contentView: View

    abstract val summaryView: View

    /**
     * The cast requires the root view to be a CheckableLinearLayout, and its checked state mirrors
     * expansion.
     */
    private val accordionLayout: CheckableLinearLayout get() = view as CheckableLinearLayout

    private val sideMargin: Int by lazy { resources.getDimension(R.dimen.accordion_side_margin).toInt() }

    private val verticalMargin: Int by lazy { 8.toPixelsInt() }

    /**
     * Null means nothing has been applied yet, so the first expand or collapse on a new view
     * always runs. True or false makes a repeated call return early.
     */
    private var expandedState: Boolean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findCachedView<TextView>(R.id.tvAccordionTitle)!!.text = titleText
        findCachedView<Button>(R.id.btnAccordionChange)!!.setOnClickListener { onPrimaryAction() }
        view.findViewById<Button>(R.id.btnAccordionNext)!!.setOnClickListener { onSecondaryAction() }
        viewModel::currentStep.observe(this) { updateNavigation() }
        viewModel::furthestStep.observe(this) { updateNavigation() }
    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Caches views by id. If there is no view or no match, it returns null without caching, so a
     * later call tries again. The cast to T throws if the cached view is another type.
     */
    inline fun <reified T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        } as T
    }

    open fun collapse(isButtonVisible: Boolean) {
        if (expandedState == false) return
        expandedState = false

        summaryView.visibility = (if (isButtonVisible) View.VISIBLE else View.GONE)
        findCachedView<Button>(R.id.btnAccordionChange)!!.visibility = (if (isButtonVisible) View.VISIBLE else View.GONE)
        contentView.visibility = View.GONE
        findCachedView<LinearLayout>(R.id.llAccordionFooterBase)!!.visibility = View.GONE

        accordionLayout.isChecked = false

        // Margins change only when the basket panel is absent: a collapsed step sits flush and an
        // expanded one gets vertical and side margins.
        if (!mainFragment.isBasketEnabled) {
            val params = accordionLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            params.bottomMargin = 0
            params.leftMargin = 0
            params.rightMargin = 0
            accordionLayout.layoutParams = params
        }
    }

    open fun expand() {
        if (expandedState == true) return
        expandedState = true

        summaryView.visibility = View.GONE
        findCachedView<Button>(R.id.btnAccordionChange)!!.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        findCachedView<LinearLayout>(R.id.llAccordionFooterBase)!!.visibility = View.VISIBLE

        accordionLayout.isChecked = true

        if (!mainFragment.isBasketEnabled) {
            val params = accordionLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = verticalMargin
            params.bottomMargin = verticalMargin
            params.leftMargin = sideMargin
            params.rightMargin = sideMargin
            accordionLayout.layoutParams = params
        }
    }

    private fun updateNavigation() {
        val currentStep = viewModel.currentStep

        val isCurrentStep = currentStep == stepCount
        val havePassedStep = viewModel.furthestStep >= stepCount

        // This is set on every update, even when collapse then returns early because the step is
        // already collapsed.
        findCachedView<Button>(R.id.btnAccordionChange)!!.visibility = if(havePassedStep && !isCurrentStep) View.VISIBLE else View.GONE
        findCachedView<TextView>(R.id.tvAccordionTitle)!!.isEnabled = havePassedStep

        // Example with stepCount 2: current 2 expands. Current 3 with furthest 3 collapses and
        // shows the summary and change button. Current 1 with furthest 1 collapses and hides both.
        if (isCurrentStep) {
            expand()
        } else {
            collapse(havePassedStep)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
        // Resetting to null lets the next view start from the unapplied state.
        expandedState = null
    }
}
