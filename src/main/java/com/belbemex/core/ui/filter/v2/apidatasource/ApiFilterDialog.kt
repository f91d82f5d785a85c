/*
 * Lets the user edit a list of FilterOption values on two ViewPager tabs, one with a filter row
 * per option and one with sort rows, and returns the edited list through an activity-scoped
 * FilterViewModel. The companion's show stores deep clones of the current and default lists in the
 * ViewModel, registers a FilterResultObserver on filterOptions and then shows a new fragment. When
 * the content view reaches a window, the pager, the tabs and the button listeners are set up, and
 * one FilterOptionBinder and one SortRowController are built for each option, keyed by that
 * option. Apply or reset writes a new list into filterOptions, which the observer forwards only
 * while attachedState is true.
 */
package com.belbemex.core.ui.filter.v2.apidatasource


import com.belbemex.core.R
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.rits.cloning.Cloner
import com.belbemex.core.models.hub.apidatasource.FilterOption
import com.belbemex.core.ui.CoreBaseActivity

import unnamed.SortOptionRowBinding
import unnamed.FilterOptionRowBinding

/**
 * Serves as the click listener for the dialog buttons and as the attach listener for its own
 * content view, so all setup waits until that view is in a window.
 */
class ApiFilterDialog : androidx.fragment.app.DialogFragment(), View.OnAttachStateChangeListener, View.OnClickListener {

    /**
     * Resolved on first use, so it is only valid once the fragment is attached; a host that is not
     * a CoreBaseActivity throws ClassCastException here.
     */
    private val coreActivity by lazy { activity as CoreBaseActivity }

    /**
     * Scoped to the activity, so this is the same FilterViewModel instance that show filled before
     * the fragment existed.
     */
    private val viewModel by lazy { obtainViewModel(coreActivity) }

    /**
     * A vertical column that receives one filterOptionRow per option; page 0 of the pager wraps it
     * in a ScrollView.
     */
    private val filterContainer by lazy { LinearLayout(coreActivity).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    } }

    /**
     * Inflated without a parent because page 1 of the pager adds it directly.
     */
    private val sortUi by lazy {
        layoutInflater.inflate(R.layout.sortOptions, null, false)
    }

    /**
     * Sort rows move between these two containers, and onSortValueChanged reads the child count of
     * the selected one.
     */
    private val selectedSortContainer by lazy { sortUi.findViewById<LinearLayout>(R.id.llSortSelected) }
    private val unselectedSortContainer by lazy { sortUi.findViewById<LinearLayout>(R.id.llSortNotSelected) }


    /**
     * Both maps use the same FilterOption objects as keys and are filled in the same loop. Apply
     * iterates the keys in insertion order, so the result keeps the order in which the options
     * were bound.
     */
    private val filterControllers = mutableMapOf<FilterOption, FilterOptionBinder>()
    private val sortControllers = mutableMapOf<FilterOption, SortRowController>()

    /**
     * Fills the screen with a white background on phones, while tablets keep the default dialog
     * window size.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(coreActivity).apply {
        setContentView(R.layout.filterDialog)
        val dialogWindow = window
        if (!coreActivity.isTablet() && dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            val layoutParams = dialogWindow.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            dialogWindow.attributes = layoutParams
        }
    }

    /**
     * Marks the ViewModel as attached so FilterResultObserver will pass on results; onDetach
     * resets the flag.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        viewModel.attachedState.value = true
    }

    /**
     * Apply rebuilds the list from the row controllers, reset restores the defaults and close only
     * dismisses.
     */
    override fun onClick(v: View) {
        // Edits are written to deep copies, so the FilterOption objects used as map keys and held
        // by the caller are left unchanged.
        val cloner = Cloner
                .standard()

        when (v) {
            findCachedView(R.id.applyButton) -> {
                // For options A and B this yields [A', B'], where each copy takes its binder's
                // selectedValue, sets disableDefaultValue to the inverse of the binder's checked
                // state and takes its sort controller's sortType (null when that row's sort is
                // off).
                viewModel.filterOptions.value = filterControllers.keys.toList()
                    .map { option ->
                        val clone = cloner.deepClone(option)
                        // The !! holds because bindFilterOptions adds an entry to both maps for
                        // every option.
                        val controller = filterControllers[option]!!
                        clone.value = controller.selectedValue
                        clone.disableDefaultValue = !controller.isChecked
                        val sortController = sortControllers[option]!!
                        clone.sortType = sortController.sortType
                        clone
                    }
            }
            findCachedView(R.id.resetButton) -> {
                // Ignores the state of the UI and sets each default copy's value to its own
                // defaultFilterValue; if the defaults are null, filterOptions becomes null and the
                // observer skips it.
                viewModel.filterOptions.value = viewModel.defaultFilterOptions.value?.map {
                    val clone = cloner.deepClone(it)
                    clone.value = clone.defaultFilterValue
                    clone
                }
            }
            findCachedView(R.id.closeButton) -> dismiss()
        }
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering the attach listener defers pager and row setup to onViewAttachedToWindow.
        val view = inflater.inflate(R.layout.filterDialog, container, false)
        view.addOnAttachStateChangeListener(this)
        return view
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.attachedState.value = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removes every observer that the activity owns on filterOptions, including a
        // FilterResultObserver that has not fired yet.
        viewModel.filterOptions.removeObservers(coreActivity)
    }

    override fun onViewAttachedToWindow(view: View) {
        val viewPager = findCachedView(R.id.viewPager) as ViewPager
        viewPager.adapter = object : PagerAdapter() {
            // Page 0 gets a new ScrollView around filterContainer on each call, while page 1
            // always reuses sortUi.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = if (position == 0) {
                    ScrollView(coreActivity).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        isFillViewport = true
                        addView(filterContainer)
                    }
                } else sortUi
                container.addView(view)
                return view!!
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // instantiateItem returns the page view itself as its key, so a view matches its
                // key by equality.
                return view == obj
            }

            override fun getCount() = 2

            override fun getPageTitle(position: Int) = if (position == 0) "Filtering" else "Sorting"
        }

        val tabLayout = findCachedView(R.id.tabLayout) as TabLayout
        // The tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        // The close button is optional here through the safe call, but the apply and reset casts
        // require those views to exist.
        findCachedView(R.id.closeButton)?.setOnClickListener(this)

        (findCachedView(R.id.applyButton) as Button).setOnClickListener(this)
        (findCachedView(R.id.resetButton) as Button).setOnClickListener(this)

        // Binds the current list once; a null or empty list leaves both pages without rows.
        bindFilterOptions(viewModel.filterOptions.value)
    }

    override fun onViewDetachedFromWindow(view: View) {
    }

    /**
     * Called by every SortRowController after a row moves, so the button label follows whether any
     * sort is switched on.
     */
    private fun onSortValueChanged() {
        if (selectedSortContainer.childCount > 0) {
            (findCachedView(R.id.applyButton) as Button).text = "Apply Sorting and Filtering"
        } else {
            (findCachedView(R.id.applyButton) as Button).text = "Apply Filter"
        }
    }

    private fun bindFilterOptions(options: List<FilterOption>?) {
        if (options.isNullOrEmpty()) return

        for ((index, option) in options.withIndex()) {
            val filterBinding = DataBindingUtil.inflate<FilterOptionRowBinding>(layoutInflater, R.layout.filterOptionRow, filterContainer, true)
            val filterBinder = FilterOptionBinder(
                coreActivity,
                filterBinding
            )
            filterBinder.bind(index, option)
            filterControllers[option] = filterBinder

            // Not attached here because SortRowController.bind adds the row to whichever container
            // matches its sortType.
            val sortBinding = DataBindingUtil.inflate<SortOptionRowBinding>(layoutInflater, R.layout.sortOptionRow, unselectedSortContainer, false)
            val sortingController = SortRowController(sortBinding, selectedSortContainer, unselectedSortContainer)
            // Set before bind so the first placement of the row already updates the apply button
            // label.
            sortingController.setOnChangeListener {
                onSortValueChanged()
            }
            sortingController.bind(option)
            sortControllers[option] = sortingController
        }
    }

    /**
     * Carries state between the companion's show and the fragment instance; both obtain it with
     * the activity as scope.
     */
    class FilterViewModel : ViewModel() {
        /**
         * True between onAttach and onDetach.
         */
        val attachedState = MutableLiveData<Boolean>()

        /**
         * Holds the input list going into the dialog and the edited result coming out of it.
         */
        val filterOptions = MutableLiveData<List<FilterOption>?>()
        val defaultFilterOptions = MutableLiveData<List<FilterOption>?>()
    }

    // Delivers the chosen options once while the dialog is attached, then unregisters itself
    private class FilterResultObserver(
        private val viewModel: FilterViewModel,
        private val resultCallback: (List<FilterOption>) -> Unit
    ) : Observer<List<FilterOption>?> {
        override fun onChanged(options: List<FilterOption>?) {
            // The initial value set by show arrives when the observer is registered, while
            // attachedState is not yet true, so it is not returned as a result.
            if (viewModel.attachedState.value != true) return
            if (options == null) return
            // Removed before the callback runs, so each show delivers at most one result.
            viewModel.filterOptions.removeObserver(this)
            resultCallback(options)
        }
    }

    /**
     * Cleared in onDestroyView so cached views from a destroyed hierarchy are not reused.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * A missed lookup is not cached, so a later call tries findViewById again.
     */
    protected fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }

        return view
    }

    protected fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        //region static
        private fun obtainViewModel(activity: CoreBaseActivity): FilterViewModel = createViewModel(activity)

        /**
         * Repeated calls with the same activity return the same instance; obtainViewModel simply
         * delegates here.
         */
        private fun createViewModel(activity: CoreBaseActivity): FilterViewModel = ViewModelProviders
            .of(activity)
            .get(FilterViewModel::class.java)

        fun show(
            activity: CoreBaseActivity,
            filter: List<FilterOption>,
            defaultFilter: List<FilterOption>,
            resultCallback: (List<FilterOption>) -> Unit
        ) {
            val viewModel = createViewModel(activity)
            val cloner = Cloner
                .standard()

            // Deep copies keep the dialog's lists apart from the caller's lists.
            viewModel.defaultFilterOptions.value = cloner.deepClone(defaultFilter)
            viewModel.filterOptions.value = cloner.deepClone(filter)
            // Uses the activity as lifecycle owner, matching the removeObservers call in
            // onDismiss.
            viewModel.filterOptions.observe(activity, FilterResultObserver(viewModel, resultCallback))

            ApiFilterDialog().show(activity.supportFragmentManager, ApiFilterDialog::class.java.simpleName)
        }
        //endregion
    }
}
