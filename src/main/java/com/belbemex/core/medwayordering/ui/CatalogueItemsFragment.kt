/*
 * Shows a grouped, searchable catalogue list in a RecyclerView, where the user can expand groups,
 * toggle items in and out of the basket and open per-item info. Data arrives through the observers
 * set up in onViewCreated. showItems passes the full list to the adapter, which works out the
 * visible rows from each item's expended, isGroupHeader and searchVisible flags. The searchMode
 * property is the shared switch: every assignment refreshes the adapter, and the adapter, the item
 * decoration and the view holders all read it to choose between the grouped layout and the flat
 * search layout. The search bar slides up as the list scrolls down, and its elevation follows the
 * scroll offset.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belbemex.core.communication.ApiErrorHandler
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.medwayordering.model.CatalogueItemsDetails
import com.belbemex.core.views.CheckableImageButton
import com.belbemex.core.views.CheckableLinearLayout
import com.belbemex.corex.helpers.observe

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

import unnamed.BaseViewHolder
import androidx.core.view.ViewCompat
import unnamed.getChildOrThrow
import unnamed.toPixelsInt

class CatalogueItemsFragment : MedwayOrderingBaseFragment() {

    /**
     * Created once per fragment instance and kept when the view is recreated; onViewCreated
     * attaches it only to a RecyclerView that has no adapter yet.
     */
    private val adapter by lazy { CatalogueItemsAdapter() }
    /**
     * Used as left and right padding on the header of an expanded group when the layout is not
     * flat.
     */
    private val horizontalPadding by lazy { resources.getDimension(R.dimen.catalogue_header_padding).toInt() }
    /**
     * The full list grouped by item details, rebuilt in every showItems call; it stays null until
     * the first list arrives, and notifyInfoChanged reads it to find every row sharing the same
     * details.
     */
    private var groupedItems: Map<CatalogueItemsDetails, List<CatalogueItemViewModel>>? = null

    /**
     * Each assignment, even of an unchanged value, runs SearchModeProperty.afterChange, which
     * toggles the clear button and recomputes the visible rows.
     */
    private var searchMode by SearchModeProperty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Inflates through getThemedInflater so the layout picks up that inflater's theme; the
     * adapter's rows are inflated the same way.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            getThemedInflater(inflater)
                    .inflate(R.layout.fragment_catalogue_items, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.catalogue_items, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Re-checked each time the menu is prepared, so the action follows mainFragment's current
        // hidden state.
        menu.findItem(R.id.menuCatalogueAction).isVisible = !mainFragment.isMenuActionHidden()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuCatalogueAction -> {
                mainFragment.onMenuActionSelected()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (viewModel::catalogueItemsViewModels).observe(viewLifecycleOwner) { list ->
            list?.let { showItems(it) }
        }

        (viewModel::loadCatalogueItemsErrorEvent).observe(viewLifecycleOwner) { result ->
            result?.let { showError(it.responseCode, it.errorMessage, it.exception) }
        }

        (viewModel::lastInfoLoadedItem).observe(viewLifecycleOwner) { item ->
            item?.let { adapter.setInfoExpanded(it, it.infoExpended) }
        }

        (basketViewModel::lastChangedItem).observe(viewLifecycleOwner) { changed ->
            changed?.let { adapter.notifyInfoChanged(it.first) }
        }

        // Assigning false runs afterChange, which puts the adapter back into grouped mode before
        // new data is requested.
        searchMode = false

        // The text is cleared while searchMode is false, so afterTextChanged would not filter on
        // this change even if a watcher were already attached.
        findViewById<EditText>(R.id.etSearch).text = null

        // Listeners and the decoration are set up only on a RecyclerView without an adapter, so a
        // view that already has one does not get a second scroll listener, decoration or text
        // watcher.
        if (findViewById<RecyclerView>(R.id.rvCatalogItems).adapter == null) {
            findViewById<RecyclerView>(R.id.rvCatalogItems).apply {
                layoutManager = LinearLayoutManager(this@CatalogueItemsFragment.context)
                addItemDecoration(CatalogueItemDecoration())
                adapter = this@CatalogueItemsFragment.adapter

                addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        this@CatalogueItemsFragment.findViewById<View>(R.id.vSearchBar).apply {
                            val params = layoutParams as ViewGroup.MarginLayoutParams
                            // Downward scrolls move the bar up by dy pixels, and the shifts add up
                            // into a negative top margin. Any upward or zero scroll snaps it back
                            // to 0. Example: two scrolls of 30 give -60, then a scroll of -5 gives
                            // 0.
                            if (dy > 0) {
                                params.topMargin -= dy
                            } else {
                                params.topMargin = 0
                            }
                            setLayoutParams(params)
                        }

                        // Re-evaluated after every margin change because the elevation threshold
                        // depends on topMargin.
                        updateSearchBarElevation()
                    }
                })
            }

            findViewById<ImageButton>(R.id.ibtnSearchClear).setOnClickListener(::onClearSearchClicked)
            findViewById<EditText>(R.id.etSearch).setOnClickListener(::onSearchFieldClicked)
            findViewById<EditText>(R.id.etSearch).setOnFocusChangeListener(::onSearchFocusChanged)
            findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    // Filters only in search mode; resetting the margin keeps the whole bar in
                    // view while the rows change beneath it.
                    if (searchMode) {
                        adapter.filterItems(findViewById<EditText>(R.id.etSearch).text.toString())
                        findViewById<View>(R.id.vSearchBar).apply {
                            val params = layoutParams as ViewGroup.MarginLayoutParams
                            params.topMargin = 0
                            updateSearchBarElevation()
                            setLayoutParams(params)
                        }
                    }
                }
            })
            findViewById<LinearLayout>(R.id.llError).setOnClickListener(::onRefreshClicked)
        }

        viewModel.loadCatalogueItems()
    }

    /**
     * Compares the list's vertical scroll offset with 5 minus the bar's top margin. With topMargin
     * -20, the threshold is 25: above it the bar gets an elevation of 8 converted with
     * toPixelsInt, otherwise 0 in flat layout or 2. The CardView is used when present, else the
     * bar view itself.
     */
    private fun updateSearchBarElevation() {
        val scrollY = this.view!!.findViewById<RecyclerView>(R.id.rvCatalogItems)!!.computeVerticalScrollOffset()
        val layoutParams = this.view!!.findViewById<View>(R.id.vSearchBar)!!.layoutParams as ViewGroup.MarginLayoutParams

        if (scrollY > 5 - layoutParams.topMargin) {
            val el = this.view!!.findViewById<CardView>(R.id.cvSearchBar) ?: this.view!!.findViewById<View>(R.id.vSearchBar)!!
            ViewCompat.setElevation(el, 8.toPixelsInt().toFloat())
        } else {
            val el = this.view!!.findViewById<CardView>(R.id.cvSearchBar) ?: this.view!!.findViewById<View>(R.id.vSearchBar)!!
            ViewCompat.setElevation(el, if (mainFragment.isFlatLayout()) 0F else 2F)
        }
    }

    /**
     * Shows the list and search bar and hides the error panel, then regroups by details before
     * setItems so notifyInfoChanged works on the new list.
     */
    private fun showItems(items: List<CatalogueItemViewModel>) {
        findViewById<View>(R.id.vSearchBar).isVisible = true
        findViewById<RecyclerView>(R.id.rvCatalogItems).isVisible = true
        findViewById<LinearLayout>(R.id.llError).isVisible = false
        this.groupedItems = items.groupBy { it.details }
        adapter.setItems(items)
    }

    /**
     * Logs the built message and swaps the list and search bar for the error panel; tvNoItem is
     * hidden so it never shows alongside the error.
     */
    private fun showError(code: Int, errorMsg: String?, e: Exception?): Boolean {
        LogUtil.error(this, ApiErrorHandler.buildErrorMessage(code, errorMsg, e))
        findViewById<View>(R.id.vSearchBar).isVisible = false
        findViewById<RecyclerView>(R.id.rvCatalogItems).isVisible = false
        findViewById<LinearLayout>(R.id.llError).isVisible = true
        findViewById<TextView>(R.id.tvNoItem).isVisible = false

        return true
    }

    /**
     * Clearing the text while still in search mode filters with an empty query. Setting searchMode
     * to false then restores the grouped rows, and if the field had focus, clearFocus reaches
     * onSearchFocusChanged, which assigns false again.
     */
    private fun onClearSearchClicked(v: View) {
        findViewById<EditText>(R.id.etSearch).setText(null)
        searchMode = false
        findViewById<EditText>(R.id.etSearch).clearFocus()
    }

    private fun onSearchFieldClicked(v: View) {
        searchMode = true
    }

    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        // Focus entering or leaving the search field also switches search mode, so both clicks and
        // focus changes drive it.
        searchMode = hasFocus
    }

    private fun onRefreshClicked(v: View) {
        // Reloads through the same call as onViewCreated; the result reaches showItems or
        // showError through the observers.
        viewModel.loadCatalogueItems()
    }

    /**
     * Called from every rebuildVisibleItems. It swaps the list for tvNoItem when no row is
     * visible, which in search mode means nothing matched.
     */
    private fun updateEmptyState() {
        if (adapter.itemCount == 0) {
            findViewById<TextView>(R.id.tvNoItem).isVisible = true
            findViewById<RecyclerView>(R.id.rvCatalogItems).isVisible = false
        } else {
            findViewById<TextView>(R.id.tvNoItem).isVisible = false
            findViewById<RecyclerView>(R.id.rvCatalogItems).isVisible = true
        }
    }

    /**
     * Uses requireView, so it throws when the fragment has no view; the !! also throws if the id
     * is not in the layout.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById<T>(id)!!

    /**
     * Both drawables are shared by every divider draw; setBounds is called right before each draw,
     * so stale bounds are never painted.
     */
    private val greyDivider = ColorDrawable(Color.parseColor("#DDDDDD"))
    private val whiteDivider = ColorDrawable(Color.WHITE)
    /**
     * dividerHeight, inset and topOffset are lazy because they need resources, which are only
     * available once the fragment is attached.
     */
    private val dividerHeight by lazy { 1.toPixelsInt() }
    private val inset by lazy { resources.getDimension(R.dimen.catalogue_divider_inset).toInt() }
    private val topOffset by lazy { resources.getDimension(R.dimen.catalogue_list_top_offset).toInt() }

    /**
     * Adds topOffset above adapter position 0 only. After the children are drawn, it paints
     * dividers over them, choosing the style from searchMode.
     */
    inner class CatalogueItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = topOffset
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            if (searchMode) drawItemDividers(c, parent)
            else drawGroupDividers(c, parent)
        }

        /**
         * Draws a line just above each on-screen child, from the left padding plus inset to the
         * right padding edge. The line is white when both that row and the row before it are in
         * the basket, grey when neither is, and skipped when only one is. Children without an
         * adapter position get no divider.
         */
        private fun drawItemDividers(canvas: Canvas, parent: RecyclerView) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                // The first on-screen child has no on-screen row above it, so it never gets a
                // divider.
                if (i == 0) continue

                val listPaddingLeft = parent.paddingLeft
                val listWidth = parent.width - parent.paddingRight
                val dividerColor = run {
                    val position = parent.getChildAdapterPosition(child)
                    if (position >= 0) {
                        val isChecked = basketViewModel.isItemSelected(adapter.getItem(position).details)

                        val prevPosition = parent.getChildAdapterPosition(parent.getChildOrThrow(i - 1))
                        if (prevPosition >= 0) {
                            val isPrevChecked = basketViewModel.isItemSelected(adapter.getItem(prevPosition).details)

                            if (isChecked && isPrevChecked) {
                                whiteDivider
                            } else if (!(isChecked || isPrevChecked)) {
                                greyDivider
                            } else null
                        } else null
                    } else null
                }

                dividerColor?.let {
                    val dividerLeft = listPaddingLeft + inset
                    val dividerRight = listWidth
                    val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                    // The divider fills the dividerHeight pixels directly above the child's top
                    // margin.
                    val dividerTop = child.top - layoutParams.topMargin - dividerHeight
                    val dividerBottom = dividerTop + dividerHeight
                    it.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                    it.draw(canvas)
                }
            }
        }

        /**
         * Draws a full-width grey line above a group header row only when both it and the previous
         * entry in visibleItems are collapsed. The previous entry is found by adapter position,
         * not by child index.
         */
        private fun drawGroupDividers(canvas: Canvas, parent: RecyclerView) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                if (i == 0) continue

                val leftDivider = parent.paddingLeft
                val rightDivider = parent.width - parent.paddingRight

                val position = parent.getChildAdapterPosition(child)
                if (position >= 0) {
                    val item = adapter.getItem(position)
                    val prevPosition = position - 1
                    if (item.isGroupHeader && prevPosition >= 0) {
                        val isPrevExpanded = adapter.getItem(prevPosition).expended

                        // divider only between two collapsed groups
                        if (!item.expended && !isPrevExpanded) {
                            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                            val topDivider = child.top - layoutParams.topMargin - dividerHeight
                            val bottomDivider = topDivider + dividerHeight

                            greyDivider.setBounds(leftDivider, topDivider, rightDivider, bottomDivider)
                            greyDivider.draw(canvas)
                        }
                    }
                }
            }
        }
    }

    /**
     * allItems holds the full list and visibleItems the filtered subset the RecyclerView sees;
     * every position the adapter reports indexes visibleItems. After any flag change,
     * rebuildVisibleItems must run before notifying, so the notified positions match the new list.
     */
    inner class CatalogueItemsAdapter : RecyclerView.Adapter<CatalogueItemViewHolder>() {
        private var allItems = listOf<CatalogueItemViewModel>()
        private var visibleItems = listOf<CatalogueItemViewModel>()

        private fun rebuildVisibleItems() {
            // In search mode a row is shown when its searchVisible flag is set. Otherwise headers
            // are always shown, and other items only while their group is expended.
            visibleItems = allItems.filter { if (searchMode) it.searchVisible else it.isGroupHeader || it.expended }
            updateEmptyState()
        }

        override fun getItemCount(): Int = visibleItems.size

        /**
         * The position indexes visibleItems, so it throws for positions outside the current
         * visible list.
         */
        fun getItem(position: Int): CatalogueItemViewModel =
                visibleItems[position]

        fun refreshSearchVisibility() {
            if (searchMode) {
                // Entering search mode makes every non-favourite row that matches the current
                // query visible. On leaving, the flags stay set but the rebuild ignores them.
                val query = findViewById<EditText>(R.id.etSearch).text.toString()
                allItems.forEach {
                    it.searchVisible = !it.isFavouriteGroup && (query.isEmpty()
                            || (it.details.catalogueItemName?.contains(query, true) ?: false)
                            || (it.details.catalogueItemGroupName?.contains(query, true) ?: false))
                }
            }
            rebuildVisibleItems()
            // A full refresh, because switching modes can change the visibility and layout of
            // almost every row.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: CatalogueItemViewHolder, position: Int) {
            holder.bind(visibleItems[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogueItemViewHolder {
            val inflater = LayoutInflater.from(this@CatalogueItemsFragment.context)
            val view = getThemedInflater(inflater).inflate(R.layout.item_catalogue, parent, false)
            return CatalogueItemViewHolder(view)
        }

        fun setItems(items: List<CatalogueItemViewModel>) {
            allItems = items
            rebuildVisibleItems()
            notifyDataSetChanged()
        }

        /**
         * Sets the flag on every member and rebuilds, then relies on group.first() being the
         * group's header row in visibleItems. It refreshes that row and inserts or removes the
         * group.size - 1 rows right after it. Example: a group of 4 whose header sits at 5 changes
         * row 5 and inserts or removes rows 6 to 8.
         */
        fun setGroupExpanded(group: List<CatalogueItemViewModel>, expanded: Boolean) {
            group.forEach { it.expended = expanded }
            rebuildVisibleItems()

            val startIndex = visibleItems.indexOf(group.first())
            notifyItemChanged(startIndex)
            val startItemIndex = startIndex + 1
            val itemsCount = group.size - 1
            if (expanded) {
                notifyItemRangeInserted(startItemIndex, itemsCount)
            } else {
                notifyItemRangeRemoved(startItemIndex, itemsCount)
            }
        }

        fun setInfoExpanded(item: CatalogueItemViewModel, expanded: Boolean) {
            // Rebinding the row shows or hides tvInfo according to the new flag.
            item.infoExpended = expanded
            notifyItemChanged(visibleItems.indexOf(item))
        }

        /**
         * Updates search visibility one item at a time in allItems order, rebuilding visibleItems
         * after each flip so every notification uses positions valid at that moment. A row that
         * appears is notified at its new index; a row that disappears is notified at the index it
         * held before the rebuild. Rows that stay visible are refreshed so their bold matches
         * follow the new query.
         */
        fun filterItems(query: String) {
            allItems.forEach {
                val matchesQuery = query.isEmpty()
                        || (it.details.catalogueItemName?.contains(query, true) ?: false)
                        || (it.details.catalogueItemGroupName?.contains(query, true) ?: false)
                val wasVisible = it.searchVisible

                // Favourite group rows never show in search results, the same rule
                // refreshSearchVisibility applies.
                it.searchVisible = matchesQuery && !it.isFavouriteGroup

                if (wasVisible != it.searchVisible) {
                    if (it.searchVisible) {
                        rebuildVisibleItems()
                        notifyItemInserted(visibleItems.indexOf(it))
                    } else {
                        val index = visibleItems.indexOf(it)
                        rebuildVisibleItems()
                        notifyItemRemoved(index)
                    }
                } else if (it.searchVisible) {
                    notifyItemChanged(visibleItems.indexOf(it))
                }
            }
        }

        /**
         * Refreshes every row grouped under the changed item's details, so all rows for the same
         * details re-read their basket selection.
         */
        fun notifyInfoChanged(data: CatalogueItemViewModel) {
            groupedItems?.let { groups ->
                groups[data.details]?.forEach {
                    notifyItemChanged(visibleItems.indexOf(it))
                }
            }
        }

    }

    /**
     * Each row has a header part (llHeader) and an item part (llContent). A group's first item is
     * its header row, which shows the header and, when expanded, its own content below it. Clicks
     * on the four controls all go to onClick.
     */
    inner class CatalogueItemViewHolder(itemView: View) : BaseViewHolder<CatalogueItemViewModel>(itemView), View.OnClickListener {
        init {
            itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.setOnClickListener(this)
            itemView.findViewById<CheckableImageButton>(R.id.ibtnExpand)!!.setOnClickListener(this)
            itemView.findViewById<CheckableLinearLayout>(R.id.llContent)!!.setOnClickListener(this)
            itemView.findViewById<CheckableImageButton>(R.id.ibtnInfo)!!.setOnClickListener(this)
        }

        /**
         * Wraps the text, using an empty string for null, and bolds each case-insensitive match of
         * the current query. It scans left to right without overlaps: the query "aa" in "aaaa"
         * bolds 0 to 2 and 2 to 4.
         */
        private fun String?.highlightMatches(): SpannableString {
            return SpannableString(this ?: "").apply {
                val query = findViewById<EditText>(R.id.etSearch).text.toString()
                if (query.isNotEmpty()) {
                    var startIndex = 0
                    while (true) {
                        startIndex = indexOf(query, startIndex, true)
                        if (startIndex >= 0) {
                            setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + query.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            startIndex += query.length
                        } else {
                            break
                        }
                    }
                }
            }
        }

        override fun bind() {
            val itemSelected = basketViewModel.isItemSelected(item.details)

            // In search mode every row is a flat item with its group name as subtitle. Header and
            // spacers are hidden, and rows that are favourites or not matched keep only a hidden
            // container and stop binding early.
            if (searchMode) {
                itemView.findViewById<CheckedTextView>(R.id.tvSubTitle)!!.isVisible = true

                // hide group header controls
                itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.isVisible = false

                // show/hide group item container
                itemView.findViewById<CheckableLinearLayout>(R.id.llContent)!!.apply {
                    isVisible = !(item.isFavouriteGroup || !item.searchVisible)
                }

                // group expanded spaces/borders
                itemView.findViewById<Space>(R.id.spaceTop)!!.isVisible = false
                itemView.findViewById<View>(R.id.spaceBottom)!!.isVisible = false

                if (itemView.findViewById<CheckableLinearLayout>(R.id.llContent)!!.visibility != View.VISIBLE) {
                    // A hidden row needs no text or selection state, so binding ends here.
                    return
                }

                // all rest
                itemView.findViewById<CheckableLinearLayout>(R.id.llContent)!!.isChecked = itemSelected
                itemView.findViewById<CheckedTextView>(R.id.tvTitle)!!.isChecked = itemSelected
                itemView.findViewById<CheckedTextView>(R.id.tvSubTitle)!!.isChecked = itemSelected
                itemView.findViewById<ImageView>(R.id.ivSelected)!!.visibility = if (itemSelected) View.VISIBLE else View.INVISIBLE

                // hide group item controls
                itemView.findViewById<CheckableImageButton>(R.id.ibtnInfo)!!.isVisible = false
                itemView.findViewById<CheckedTextView>(R.id.tvInfo)!!.isVisible = false

                // build item name
                itemView.findViewById<CheckedTextView>(R.id.tvTitle)!!.text = item.details.catalogueItemName.highlightMatches()

                // highlight group name
                itemView.findViewById<CheckedTextView>(R.id.tvSubTitle)!!.text = item.details.catalogueItemGroupName?.uppercase().highlightMatches()

                return
            }

            itemView.findViewById<CheckedTextView>(R.id.tvSubTitle)!!.isVisible = false

            // decide whether to show group header controls
            itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.apply {
                isVisible = item.isGroupHeader
            }

            // pad the header of an expanded group
            if (item.isGroupHeader && !mainFragment.isFlatLayout()) {
                if (item.expended)
                    itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                else
                    itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.setPadding(0, 0, 0, 0)
            }

            // spaces above an expanded group header and below its last item
            itemView.findViewById<Space>(R.id.spaceTop)!!.apply {
                // These spacers frame an expanded group: above its header row and below its last
                // item.
                isVisible = item.expended && item.isGroupHeader
            }
            itemView.findViewById<View>(R.id.spaceBottom)!!.apply {
                isVisible = item.expended && item.isGroupLastItem
            }

            itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.isChecked = item.expended
            itemView.findViewById<CheckedTextView>(R.id.tvHeaderTitle)!!.isChecked = item.expended
            itemView.findViewById<CheckableImageButton>(R.id.ibtnExpand)!!.isChecked = item.expended

            // show group items only if group is expanded
            itemView.findViewById<CheckableLinearLayout>(R.id.llContent)!!.apply {
                // In grouped mode an item's content shows only while its group is expanded,
                // including the header row's own content.
                isVisible = item.expended
            }

            // group item properties
            itemView.findViewById<CheckableLinearLayout>(R.id.llContent)!!.apply {
                if (visibility == View.VISIBLE) {
                    isChecked = itemSelected
                    itemView.findViewById<CheckedTextView>(R.id.tvTitle)!!.isChecked = itemSelected
                    itemView.findViewById<CheckableImageButton>(R.id.ibtnInfo)!!.isChecked = itemSelected
                    itemView.findViewById<CheckedTextView>(R.id.tvInfo)!!.isChecked = itemSelected
                    itemView.findViewById<ImageView>(R.id.ivSelected)!!.visibility = if (itemSelected) View.VISIBLE else View.INVISIBLE

                    // info button only if the item has a non-blank info link
                    val containsInfoData = item.details.hasInfoLink != null && !item.details.hasInfoLink!!.trim().isEmpty()
                    itemView.findViewById<CheckableImageButton>(R.id.ibtnInfo)!!.visibility = if (containsInfoData) View.VISIBLE else View.INVISIBLE

                    // show loaded data about this item
                    itemView.findViewById<CheckedTextView>(R.id.tvInfo)!!.apply {
                        // Info text shows only when viewModel already holds a response for these
                        // details and the user has opened it; the text itself is filled in below.
                        isVisible = viewModel.getInfoResponse(item.details) != null && item.infoExpended
                    }

                    // build item name
                    itemView.findViewById<CheckedTextView>(R.id.tvTitle)!!.text = item.details.catalogueItemName
                }
            }

            if (itemView.findViewById<CheckedTextView>(R.id.tvInfo)!!.visibility == View.VISIBLE) {
                itemView.findViewById<CheckedTextView>(R.id.tvInfo)!!.text = viewModel.getInfoResponse(item.details)?.infoContent
            }

            if (itemView.findViewById<CheckableLinearLayout>(R.id.llHeader)!!.visibility == View.VISIBLE) {
                // The favourite group's header gets a fixed label instead of a group name.
                val groupName = if (item.isFavouriteGroup) "Favourite" else item.details.catalogueItemGroupName
                itemView.findViewById<CheckedTextView>(R.id.tvHeaderTitle)!!.text = groupName
            }
        }

        override fun onClick(v: View) {
            // Compares the clicked view with this holder's controls; the header and the expand
            // button both toggle the whole group through the adapter.
            when(v) {
                itemView.findViewById<CheckableLinearLayout>(R.id.llHeader),
                itemView.findViewById<CheckableImageButton>(R.id.ibtnExpand) -> {
                    adapter.setGroupExpanded(item.group, !item.expended)
                }
                itemView.findViewById<CheckableLinearLayout>(R.id.llContent) -> {
                    basketViewModel.onToggleSelection(item)
                }
                itemView.findViewById<CheckableImageButton>(R.id.ibtnInfo) -> {
                    if (item.details.hasInfoLink != null) {
                        // Opens or closes the info. It is loaded only when opened with nothing
                        // cached, and the lastInfoLoadedItem observer then rebinds the row through
                        // setInfoExpanded.
                        adapter.setInfoExpanded(item, !item.infoExpended)
                        if (item.infoExpended && viewModel.getInfoResponse(item.details) == null) {
                            viewModel.loadItemInfo(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after every assignment of searchMode and does nothing while the fragment is being
     * removed. Otherwise it shows the clear button only in search mode and recomputes the rows
     * through refreshSearchVisibility.
     */
    inner class SearchModeProperty : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (isRemoving) return
            findViewById<ImageButton>(R.id.ibtnSearchClear).apply {
                isVisible = newValue
            }
            adapter.refreshSearchVisibility()
        }
    }
}
