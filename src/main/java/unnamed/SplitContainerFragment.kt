/*
 * Shows the rows of a data source as a paged RecyclerView list and lets the user select one row to
 * open in the detail side. Pages are requested through the row adapter, which calls
 * loadWithPrompt; for a synced source this first asks the source to refresh its count, and
 * applyDataSet then resizes the adapter's DataRow list to the source's key count and marks the
 * page's rows as loaded. Each item inflates one text line per matcher in rowMatchers, and bind
 * fills each line by replacing <property> placeholders with the row's field values. Selection
 * colours, styling and the measured row height are fragment fields shared by every view holder.
 */
package unnamed


import com.belbemex.core.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.components.containers.SelectionKeyRow
import com.belbemex.core.models.components.containers.SplitContainerModel
import com.belbemex.core.models.components.containers.SplitContainerStyling
import com.belbemex.core.security.AuthSession
import com.belbemex.core.ui.CorePortalBaseActivity
import com.belbemex.core.ui.filter.FilterColours
import com.belbemex.core.ui.filter.HasFilterView
import com.belbemex.core.views.CheckableLinearLayout
import com.belbemex.core.views.containers.splitcontainer.UISplitContainer
import com.belbemex.corex.helpers.parseColorOrNull
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.max

/**
 * An [BaseSplitController] subclass, that allows to display a list of table rows (or similar data).
 */
class SplitContainerFragment : BaseSplitController<SplitContainerModel, UISplitContainer>() {

    /**
     * Uses the source named by sortFilterSource when that name is set and found; otherwise it
     * looks the source up by this container's path. The result can be null, and every use below
     * handles that case.
     */
    private val dataSource by lazy {
        model.sortFilterSource?.let { manager.rootContainer.findByDataSourceName(it) }
                ?: (manager.rootContainer.findSourceWithFallback(getPath(), false, false, null))
    }

    private var selectedBackgroundColour = 0
    private var selectedTextColour = 0

    /**
     * Debug builds give each item the full screen width; other builds use the
     * splitContainerItemWidth dimension. Being lazy, this is first read while a view holder is
     * created, so the view must exist by then.
     */
    private val defaultItemWidth by lazy{
        if (activity.isDebugBuild) {
            return@lazy ViewUtils.getScreenSize(activity).x
        } else {
            return@lazy this.view.resources.getDimensionPixelSize(R.dimen.splitContainerItemWidth)
        }
    }

    /**
     * A [RecyclerView.Adapter] instance
     */
    val rowAdapter: RowAdapter by lazy {
        // The adapter's maximum item count is the index the source reports for this path, used
        // only when the source holds a value for the path, the app is not in offline mode and that
        // index is above zero; in every other case it is 25.
        RowAdapter((dataSource?.takeIf { it.hasValue(getPath()) && !activity.isOfflineMode })
                ?.findIndex(getPath())?.takeIf { it > 0 } ?: 25, recyclerView)
    }

    private var sortFilterView: HasFilterView? = null

    private val rowMatchers by lazy {
        val regExList = ArrayList<Matcher?>()

        // One matcher is built per text line. Without key rows there is a single line from
        // selectionKeys, as there is while key rows are disabled.
        // The list size sets how many text views each item inflates and binds.
        if (model.selectionKeyRows == null || !model.selectionKeyRowsEnabled) {
            // With a null or empty selectionKeys the list holds a single null matcher, so one
            // empty text line is still inflated.
            regExList.add(getMatcherFor(model.selectionKeys))
        } else {
            for (row in model.selectionKeyRows!!) {
                regExList.add(getMatcherFor(row.rowSelectionKeys))
            }
        }

        return@lazy regExList
    }

    /**
     * Colours in the model are strings; any that do not parse are kept as null, which the binding
     * code reads as "leave the default".
     */
    private val containerStyling by lazy {
        SplitContainerStyling(model.textColour.parseColorOrNull(), model.backgroundColour.parseColorOrNull(),
                model.sizeOfFont, model.fontWeightValue, model.isItalic, model.sortFilterHighlightColour.parseColorOrNull())
    }

    /**
     * Set once the first row has been laid out; until then bind waits for a layout pass to learn
     * the real row height.
     */
    private var layoutMeasured = false

    /**
     * Loading rows get this as their minimum height; it starts at 60 dp and only grows to the
     * tallest row height seen.
     */
    private var minItemHeight = 60.toPixelsInt()

    override fun createActionTask(leaveReason: NavigationAction): Runnable {
        return Runnable {
            // Cached rows of an offline source are dropped on leaving, except when the page is
            // left to sort, so a sort pass keeps the cache.
            dataSource?.let {
                if (it.isOffline() && leaveReason != NavigationAction.SORT) {
                    it.clearCache()
                }
            }

            clearNewDocumentForms()
        }
    }

    override fun createAdapter(): PageLoadingAdapter<*, *> {
        return rowAdapter
    }

    override fun onRender(savedInstanceState: Bundle?, hasActiveDetails: Boolean) {
        super.onRender(savedInstanceState, hasActiveDetails)

        // Each chain takes the first colour that parses; the selected background falls back to the
        // first key row's text colour, then the container text colour, then black.
        selectedBackgroundColour = model.selectedStateBackgroundColour.parseColorOrNull()
                ?: model.selectionKeyRows?.firstOrNull()?.textColour.parseColorOrNull()
                ?: model.textColour.parseColorOrNull() ?: Color.BLACK
        // The selected text colour falls back to the card colour, then the list background, so
        // selected text takes the colour of the unselected background.
        selectedTextColour = model.selectedStateTextColour.parseColorOrNull()
                ?: model.cardColour.parseColorOrNull() ?: model.backgroundColour.parseColorOrNull()
                ?: activity.resources.getColor(android.R.color.secondary_text_light)

        // Page 1 is loaded as a refresh, and the initial selection is made only after its load or
        // refusal completes.
        loadWithPrompt(1, true) {
            initialSelection()
        }

        view.setAddNewDocStyle(containerStyling)
        view.setListBackground(model.backgroundColour.parseColorOrNull())
        view.setNavigationStyle(containerStyling)

        setupSortFilter()

        // Pattern 2 draws a selection line through an item decoration; the items leave room for it
        // in onCreateViewHolder.
        if (model.displayPattern == 2) {
            // Adds the selection line as an item decoration.
            recyclerView.addItemDecoration(SelectionLineDecoration(model.textColour?.parseColorOrNull()
                    ?: model.backgroundColour?.parseColorOrNull()?.xor(0xFFFFFF)
                    ?: Color.BLACK, !activity.isDebugBuild, selectedBackgroundColour))
        }
    }

    override fun getHubSchemaIdOf(model: NetworkMonitor): String? {
        return resolveFieldValue("\$DocumentId", (model as DataRow).index)
    }

    override fun getDataIdOf(model: NetworkMonitor): String? {
        return resolveFieldValue("\$SchemaId", (model as DataRow).index)
    }

    /**
     * Both the divider and the grid decoration are used only with display pattern 0.
     */
    override fun shouldShowDivider(): Boolean {
        return this.model.displayPattern == 0
    }

    override fun invalidateListData(loadSelection: Boolean, itemIndex: Int?) {
        // Without a data source the list cannot reload itself, so a focused HubDetailController is
        // asked to refresh from the server.
        if (dataSource != null) {
            super.invalidateListData(loadSelection, itemIndex)
        } else {
            (manager.focus as? HubDetailController)?.refreshFromServer()
        }
    }

    override fun useGridDecoration(): Boolean {
        return this.model.displayPattern == 0
    }

    override fun onPanelStateChanged(open: Boolean) {
        if (open && model.enableSortFilter) {
            // The filter action is offered only for an offline source while the app itself is not
            // in offline mode.
            if (dataSource?.isOffline() != true || activity.isOfflineMode) {
                return
            }
            (activity as? CorePortalBaseActivity)?.setFilterAction(true, Runnable { showFilterMenu() })
        } else if (activity.isDebugBuild) {
            (activity as? CorePortalBaseActivity)?.setFilterAction(false, null)
        }
    }

    /**
     * Every path ends by calling completion exactly once, directly or through onPromptResult or
     * applyDataSet, so callers such as the initial selection always run.
     */
    private fun loadWithPrompt(basePage: Int, isRefresh: Boolean, completion: (() -> Unit)?) {
        val source = dataSource
        if(source == null) {
            // Without a data source, just show the empty list message.
            setEmptyMessageVisible(true)
            completion?.invoke()
            return
        }
        if(source.isSynced()) {
            // For page 1 the last two flags are both true, and for any later page both false.
            dataSource?.refreshCount(activity, getPath(), basePage, rowAdapter.pageSize, isRefresh,
                    basePage == 1, basePage == 1) { granted -> onPromptResult(basePage,completion,granted) }
        } else {
            applyDataSet(basePage,completion)
        }
    }

    private fun onPromptResult(basePage:Int, completion: (() -> Unit)? ,granted:Boolean) {
        // A refused refresh ends the page request as unsuccessful and leaves the current rows
        // unchanged.
        if (!granted) {
            rowAdapter.notifyPageRequestFinished(basePage, false)
            completion?.invoke()
        } else {
            applyDataSet(basePage,completion)
        }
    }

    private fun applyDataSet(basePage: Int, completion: (() -> Unit)?) {
        // The key count for this path is the row count; a missing source or value counts as zero
        // and shows the empty message.
        val dsCount = dataSource?.getKeyIndex(getPath()) ?: 0

        if (dsCount <= 0) {
            rowAdapter.notifyPageRequestFinished(basePage, true)

            setEmptyMessageVisible(true)

            completion?.invoke()
            return
        } else {
            setEmptyMessageVisible(false)
        }

        val dataSet = rowAdapter.items
        val itemsCount = rowAdapter.totalCount ?: 0

        // The row list is trimmed or extended to exactly dsCount entries; new DataRows start
        // unloaded.
        if (itemsCount != dsCount) {
            synchronized(dataSet) {
                if (itemsCount > dsCount) {
                    // Each pass removes the entry at dsCount, so with 10 items and 7 keys three
                    // passes remove indexes 7, 8 and 9.
                    for (index in dsCount + 1..itemsCount) {
                        dataSet.removeAt(dsCount)
                    }
                } else if (dsCount > itemsCount) {
                    for (index in itemsCount until dsCount) {
                        dataSet.add(DataRow(index, containerStyling))
                    }
                }
            }
        }

        synchronized(dataSet) {
            // Only the rows in the range the adapter computes for this page are marked loaded,
            // which switches their bind from the filler text to real values.
            val (start, end) = rowAdapter.computeRange(dsCount, basePage)

            for (index in start..end) {
                dataSet[index].observeOnline().value = true
            }
        }

        // The row count is passed so the adapter can update its total.
        rowAdapter.notifyPageRequestFinished(basePage, true, dsCount)

        completion?.invoke()
    }

    private fun showFilterMenu() {
        val source = dataSource
        if (source?.isOffline() == true) {
            source.runWithActivity(activity) { invalidateListData() }
        } else {
            LogUtil.error(this, "setFilterMenuVisible: non-data-source is not supported")
        }
    }

    private fun setupSortFilter() {
        // A filter banner is built only when sort/filter is enabled and the source allows editing;
        // otherwise the panel-state logic decides whether a filter action is shown.
        if (model.enableSortFilter && dataSource?.canEdit() == true) {
            val dataSource = this.dataSource!! // A "workaround" because the compiler cannot figure this out.
            sortFilterView = dataSource.createFilterView(
                    activity,
                    FilterColours(containerStyling.textColour, containerStyling.backgroundColour,
                            containerStyling.sortFilterHighlightColour), this::onFilterBannerClick)
            view.setFilterBanner(sortFilterView!!.view)
        } else {
            onPanelStateChanged(model.enableSortFilter)
        }
    }

    private fun onFilterBannerClick(view: View) {
        dataSource?.let { ds ->
            ds.runWithActivity(activity) { invalidateListData() }
        }
    }

    /**
     * Quotes are removed before parsing, but a value that fails to parse is returned as given,
     * quotes included. With neither flag set, a value the parser accepts is still reformatted as a
     * date.
     */
    private fun formatDateValue(value: String?, stripTime: Boolean, includeTime: Boolean): String? {
        if (value == null) {
            return null
        }

        val formate = value.replace("\"".toRegex(), "")
        val date = DateUtils.parseDateLogged(formate, stripTime || includeTime)

        return when {
            date == null -> value
            !includeTime -> DateUtils.formatDate(date, "dd-MMM-yyyy")
            else -> DateUtils.formatDate(date, "dd-MMM-yyyy HH:mm")
        }
    }

    /**
     * The matcher is shared by every row, so it is reset before each use; without the reset, find
     * would continue from the previous row's position.
     */
    private fun fillPlaceholders(index: Int, matcher: Matcher?): String {
        if (matcher == null) {
            return ""
        }

        // Replace each <property> placeholder with the row's value of that property.
        val sb = StringBuffer()
        matcher.reset()

        while (matcher.find()) {
            val property = matcher.group(1)
            val isDate = matcher.group(2) != null
            val isDateTime = matcher.group(3) != null
            val value = resolveFieldValue(property, index)
            // For example, with keys "<Name> <Due>{D}" group 1 is Name and then Due, and only the
            // second match has group 2 set, so only that value is shown as dd-MMM-yyyy.
            val formated = formatDateValue(value, isDate, isDateTime) ?: ""

            // quoteReplacement keeps any "$" or "\" in field values from being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(formated))
        }

        matcher.appendTail(sb)

        return sb.toString()
    }

    /**
     * Resolves a field of the row at [index], falling back to the document meta fields.
     */
    private fun resolveFieldValue(key: String, index: Int): String? {
        val source = dataSource ?: return null
        // The first lookup uses the key exactly as given under the row's path.
        var value: DataValue? = source.getValue("${getPath()}[$index].$key")
        val metaFieldName = if (key.startsWith("$")) {
            key.substring(1)
        } else key

        // Only known document meta fields get a second lookup with the "$" prefix flipped:
        // "$Created" retries as "Created", and "CreatedBy" retries as "$CreatedBy".
        if (value == null && metaFieldName in documentMetaFields) value = if (key.startsWith("$")) {
            source.getValue("${getPath()}[$index].$metaFieldName")
        } else {
            source.getValue("${getPath()}[$index].$${metaFieldName}")
        }

        // Author fields have the user domain removed, so a "name@domain" value shows as "name".
        return value?.let{ meta->
            if(metaFieldName in authorMetaFields) stripDomain(meta.value) else meta.value
        }
    }

    private fun stripDomain(name: String): String {
        var outcome = name
        val provider = AuthSession.authenticationProvider
        // The auth provider's domain is preferred; without a provider the domain comes from the
        // stored base URL segment.
        val domain = if (provider != null) provider.defaultDomain else resolveDefaultDomain()
        if (domain != null) {
            // The domain is quoted so it matches literally, and every occurrence in the name is
            // removed.
            Pattern.quote(domain).toRegex().let {
                outcome = name.replace(it,"")
            }
        }
        return outcome
    }

    private fun resolveDefaultDomain(): String? {
        return AppPreferences(activity).baseUrlSegment?.let {
            // A segment without a leading "@" is trimmed and prefixed with one, so "corp " becomes
            // "@corp".
            if (!it.startsWith("@")) "@${it.trim { char -> char <= ' ' }}" else it
        }
    }

    /**
     * View holder showing a single data row.
     */
    inner class RowViewHolder(itemView: View) : BaseViewHolder<DataRow>(itemView), View.OnClickListener {

        init {

            itemView.setOnClickListener(this)

            // The checkable layout shows the selected background only while checked, and is
            // transparent otherwise.
            itemView.findViewById<CheckableLinearLayout>(R.id.checkableLayout)!!.run {
                val colorStateList = StateListDrawable()

                colorStateList.addState(intArrayOf(android.R.attr.state_checked), ColorDrawable(selectedBackgroundColour))
                colorStateList.addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))

                background = colorStateList
            }
        }

        /**
         * Rows whose data has not been loaded yet show a "Loading..." filler text.
         */
        override fun bind() {
            val position = adapterPosition
            val selectedPosition = selectedIndex

            // In debug builds no row is ever drawn as selected.
            val isSelected = (selectedPosition != null && position == selectedPosition) && !activity.isDebugBuild

            itemView.findViewById<CheckableLinearLayout>(R.id.checkableLayout)!!.isChecked = isSelected

            // Unloaded rows are held at the largest row height seen so far, so the list does not
            // jump when their data arrives.
            itemView.minimumHeight = if (item.isOnline()) 0 else minItemHeight

            rowMatchers.forEachIndexed { index, matcher ->
                val format = itemView.findViewById<LinearLayout>(R.id.llRowsBase)!!.getChildOrThrow(index)
                val textView: CheckedTextView = format.findViewById(R.id.rowText)!!

                textView.text = when {
                    item.isOnline() -> fillPlaceholders(item.index, matcher)
                    index == 0 -> "Loading..."
                    else -> ""
                }

                textView.isChecked = isSelected

                // Per-line styling from the matching key row wins over the container styling;
                // selected lines always use the selected text colour.
                val line: SelectionKeyRow? = model.selectionKeyRows?.getOrNull(index)

                val color: Int? = when {
                    textView.isChecked -> selectedTextColour
                    else -> line?.textColour.parseColorOrNull() ?: item.styling.textColour
                }

                val size: Float? = (line?.sizeOfFont ?: item.styling.sizeOfFont)?.toFloat()
                // A missing font weight falls back to 3.
                val weight: Int = line?.fontWeightValue ?: item.styling.fontWeightValue ?: 3

                // A key row's isItalic of 1 forces upright text and 2 forces italics; any other
                // value uses the container setting.
                val isItalics: Boolean = when (line?.isItalic) {
                    1 -> false
                    2 -> true
                    else -> item.styling.isItalic == true
                }

                color?.let {
                    textView.setTextColor(it)
                }

                size?.let {
                    textView.textSize = it
                }

                textView.applyFontStyle(weight, isItalics)
            }

            val height = itemView.height


            // A freshly bound view may not be laid out yet, so its height is read after the next
            // layout; later binds use the current height directly.
            if (!layoutMeasured && height <= 0) {
                // Remember the row height once it has been laid out.
                itemView.doOnNextLayout {
                    layoutMeasured = true
                    minItemHeight = max(minItemHeight, it.height)
                }
            } else {
                minItemHeight = max(minItemHeight, height)
            }
        }

        override fun onClick(v: View?) {
            // Clicks on rows that are still loading are ignored.
            if (item.isOnline()) {
                selectItemAt(rowAdapter.items.indexOf(item))
            }
        }
    }

    inner class RowAdapter(maxItemCount: Int, recyclerView: RecyclerView) : PageLoadingAdapter<DataRow, RowViewHolder>(maxItemCount, recyclerView), OptionalIntProvider {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
            val inflater = LayoutInflater.from(activity)

            // Pattern 1 uses a card layout tinted with the card colour when that colour parses;
            // other patterns use the plain list item.
            val root = if (model.displayPattern == 1) {
                inflater.inflate(R.layout.splitContainerCardItem, parent, false).apply {
                    val color = model.cardColour.parseColorOrNull()

                    if (color != null) {
                        findViewById<CardView>(R.id.cardView)!!.setCardBackgroundColor(color)
                    }
                }
            } else {
                inflater.inflate(R.layout.splitContainerListItem, parent, false)
            }

            val params = root.layoutParams as RecyclerView.LayoutParams

            // Sets the width of each item.
            params.width = defaultItemWidth

            root.layoutParams = params

            if (model.displayPattern == 2) {
                // Leaves room for the selection line.
                root.setPadding(SelectionLineDecoration.dotSize, root.paddingTop,
                        root.paddingRight, root.paddingBottom)
            }

            // One row layout is added per matcher, and bind relies on this count.
            rowMatchers.forEach {
                inflater.inflate(R.layout.splitContainerRow, root.findViewById<LinearLayout>(R.id.llRowsBase), true)
            }

            return RowViewHolder(root)
        }

        override fun getOptionalInt(): Int? {
            return selectedIndex
        }

        /**
         * Every page request the adapter makes goes through the same prompt-and-apply path as the
         * initial load.
         */
        override fun requestPage(basePage: Int, isRefresh: Boolean, completion: (() -> Unit)?) {
            loadWithPrompt(basePage, isRefresh, completion)
        }

    }

    /**
     * A placeholder for the row at index; its LiveData stays unset, so isOnline is false, until
     * applyDataSet sets it to true.
     */
    class DataRow(val index: Int, val styling: SplitContainerStyling) : NetworkMonitor {
        private val isOnlineLiveData = MutableLiveData<Boolean>()

        override fun isOnline(): Boolean {
            return isOnlineLiveData.value == true
        }

        override fun observeOnline(): MutableLiveData<Boolean> {
            return isOnlineLiveData
        }

    }

    companion object {
        /**
         * Group 1 is the property name, taken lazily up to the first ">"; an optional "{D}" sets
         * group 2 and "{DT}" sets group 3. DOTALL lets a name span the line breaks made from {LB}.
         */
        private val placeholderPattern = Pattern.compile("<(.+?)>(\\{D\\})?(\\{DT\\})?", Pattern.DOTALL)
        private val lineBreakRegex = Regex("\\{LB\\}")
        private val documentMetaFields = setOf("LastUpdated", "LastUpdatedBy", "Created", "CreatedBy", "Completed", "IsRedacted", "DocStatus")
        private val authorMetaFields = setOf("LastUpdatedBy","CreatedBy")

        /**
         * @return A new [Matcher] instance if `selectionKeys` is NOT null and NOT empty, otherwise null
         */
        fun getMatcherFor(selectionKeys: String?): Matcher? {
            // Each "{LB}" marker is turned into a newline before matching, so one selection key
            // string can produce several text lines.
            var strippedKeys = selectionKeys

            if (!strippedKeys.isNullOrEmpty()) {
                strippedKeys = strippedKeys.replace(lineBreakRegex, "\n")
            }

            return if (!strippedKeys.isNullOrEmpty()) placeholderPattern.matcher(strippedKeys) else null
        }
    }
}
