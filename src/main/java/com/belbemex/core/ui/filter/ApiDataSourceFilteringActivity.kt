/*
 * Lets the user edit a list of filter options received as JSON, then returns the edited list as
 * JSON. populateFilters creates one editor per option, in list order. applyFilters rebuilds the
 * list from the editors in the same order and passes it back under "filteredResult" with RESULT_OK
 * before finishing.
 */
package com.belbemex.core.ui.filter


import com.belbemex.core.R
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import com.belbemex.core.helpers.JsonUtils
import com.belbemex.core.models.hub.apidatasource.FilterOption
import com.belbemex.core.ui.CorePortalBaseActivity

@Deprecated("Since RAP-669: replaced by new UI")
class ApiDataSourceFilteringActivity : CorePortalBaseActivity() {

	private val filterOptions : ArrayList<FilterOption> by lazy {
		// A missing extra, or parsing that returns null, gives an empty list, so no editors are
		// shown.
		JsonUtils.fromJsonList(intent.getStringExtra("filterOptions"), FilterOption::class.java) ?: arrayListOf()
	}

	private val filterViews = ArrayList<FilterOptionEditor>()

	private fun applyFilters() {
		// The list is refilled from the editors, whose order matches the original options, so each
		// returned option keeps its position.
		filterOptions.clear()
		for (filterView in filterViews) {
			filterOptions.add(filterView.getFilterOption())
		}
		val filtersString = JsonUtils.toJson(filterOptions)
		val intent = Intent()
		intent.putExtra("filteredResult", filtersString)
		setResult(RESULT_OK, intent)
		finish()
	}

	private fun populateFilters() {
		// Clearing both the container and the editor list keeps views and editors paired one to
		// one if this runs again.
		findViewById<LinearLayout>(R.id.llFilterOptions).removeAllViews()
		filterViews.clear()
		for (filter in filterOptions) {
			val filterView = layoutInflater.inflate(R.layout.item_filter_option, null)
			findViewById<LinearLayout>(R.id.llFilterOptions).addView(filterView)
			val filterOptionEditor = FilterOptionEditor(filterView)

			filterOptionEditor.setFilterOption(filter)
			filterViews.add(filterOptionEditor)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		title = "Sorting and filtering"

		// The layout is inflated into the base activity's content frame, not set as the whole
		// content view.
		layoutInflater.inflate(R.layout.activity_api_data_source_filtering, contentFrame)
		disableAppBarScrolling()

		populateFilters()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_apply_filter, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Only the apply action is handled here, and other items go to the base class.
		return if (item.itemId == R.id.actionApplyFilters) {
			applyFilters()
			true
		} else super.onOptionsItemSelected(item)
	}

	companion object {
	}
}
