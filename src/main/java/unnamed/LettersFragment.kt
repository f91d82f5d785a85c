/*
 * Shows the letters list as a table with two header rows and one clickable row per letter, styled
 * from the LettersModel of an activity-scoped LetterViewModel. onCreateView builds a bare
 * RecyclerView. onViewCreated gives it a LettersAdapter, a HeaderTableLayoutManager and divider
 * and empty-state decorations, sets the activity title and starts observing the view model. The
 * adapter reads row counts, columns and cell values from the view model. Tapping a cell asks the
 * view model to load that row's letter, and the resulting document source or error message comes
 * back through the observed LiveData.
 */
package unnamed


import com.belbemex.core.R
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.ResourceIds
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.models.base.DataValue
import com.belbemex.core.models.components.letterscomponent.LettersColumn
import com.belbemex.core.models.components.letterscomponent.LettersModel
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.core.ui.CorePortalBaseActivity
import com.belbemex.core.views.table.ColumnSpacing
import com.belbemex.core.views.table.DataViewHolder
import com.belbemex.core.views.table.EmptyStateDecoration
import com.belbemex.core.views.table.GridDividerDecoration
import com.belbemex.core.views.table.HeaderTableLayoutManager
import com.belbemex.core.views.table.TableAdapter
import com.belbemex.corex.helpers.parseDate
import com.belbemex.corex.helpers.parseColorOrDefault
import java.text.SimpleDateFormat
import java.util.Locale

class LettersFragment : Fragment() {

    /**
     * Scoped to the host activity, so every fragment of that activity shares one instance;
     * activity!! throws if this is first read while detached, and the first read happens in
     * onViewCreated.
     */
    private val viewModel: LetterViewModel by lazy {
        ViewModelProviders.of(activity!!)
            .get(LetterViewModel::class.java)
    }

    /**
     * Cached on first access, so all styling uses the model object the view model held at that
     * moment.
     */
    private val lettersModel: LettersModel by lazy {
        viewModel.model
    }

    /**
     * The two kinds match the two header rows: getHeaderData builds the sortable kind for row 0
     * and the filterable kind for every other header row.
     */
    internal sealed class ColumnHeader(private val column: LettersColumn) {
        internal class SortableColumnHeader(column: LettersColumn) : ColumnHeader(column) {
            val identifier: String = column.columnIdentifier
            val isSortable: Boolean = column.isSortable
        }

        internal class FilterableColumnHeader(column: LettersColumn) : ColumnHeader(column) {
            val filterable: Boolean = column.isFilterable
            val dataType: String = column.dataType
        }
    }

    private lateinit var recyclerView: RecyclerView

    /**
     * linkedLetterIndex is the content row index, which the click handler passes to loadLetter.
     */
    internal class LettersCell(val value: DataValue?, var linkedLetterIndex: Int, val dataType: String)

    internal inner class CellViewHolder constructor(itemView: View) : DataViewHolder<LettersCell>(itemView) {

        init {
            itemView.setOnClickListener {
                onItemClick(it)
            }
        }

        private fun onItemClick(view: View) {
            val data = getData()
            if (data != null) {
                viewModel.loadLetter(data.linkedLetterIndex)
            }
        }

        override fun onBind(data: LettersCell, columnIndex: Int, rowIndex: Int) {
            // Date columns are parsed and shown as day, abbreviated month, year and 24-hour time;
            // if formatting yields null the raw string is shown, as it is for every other type.
            itemView.findViewById<TextView>(R.id.tvText).text = if (data.dataType == "date") {
                DateUtils.formatDate(
                    data.value?.value?.let { it.parseDate() },
                    "dd MMM yyyy HH:mm"
                ) ?: data.value?.value
            } else {
                data.value?.value
            }

            // Even rows (0, 2, 4) take tableBackgroundColour and odd rows take zebraColour, both
            // with white as the fallback.
            if (rowIndex % 2 == 0) {
                //normal colour
                itemView.setBackgroundColor(parseColorOrDefault(lettersModel.tableBackgroundColour, Color.WHITE))
            } else {
                //zebra colour
                itemView.setBackgroundColor(parseColorOrDefault(lettersModel.zebraColour, Color.WHITE))
            }
        }
    }

    internal inner class HeaderViewHolder constructor(itemView: View) : DataViewHolder<ColumnHeader>(itemView) {

        override fun onBind(data: ColumnHeader, columnIndex: Int, rowIndex: Int) {
            // The first header row shows the column identifier with the search field hidden; the
            // second hides both views, so it shows only the header background.
            when (data) {
                is ColumnHeader.SortableColumnHeader -> {
                    itemView.findViewById<TextView>(R.id.tvHeaderTitle).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvHeaderTitle).text = data.identifier
                    data.isSortable
                    itemView.findViewById<EditText>(R.id.etSearch).visibility = View.GONE
                }
                is ColumnHeader.FilterableColumnHeader -> {
                    itemView.findViewById<TextView>(R.id.tvHeaderTitle).visibility = View.GONE
                    itemView.findViewById<EditText>(R.id.etSearch).visibility = View.GONE

                    data.dataType
                }
            }
        }
    }

    internal inner class LettersAdapter constructor(columnCount: Int) : TableAdapter<ColumnHeader, LettersCell>(columnCount) {
        /**
         * The number of rows in the body (non-header) of the table
         */
        override fun getContentRowCount(): Int {
            // One content row per page count reported by the view model; the title and the
            // measured spacing use the same number.
            return viewModel.pageCount
        }

        /**
         * Header rows display the column identifier in the first row, then a second header row.
         */
        override fun getHeaderRowCount(): Int {
            // Must agree with the header-row count of 2 passed to HeaderTableLayoutManager in
            // onViewCreated.
            return 2
        }

        /**
         * Data will be a cell holding the value of the column at the given index for the given row,
         * read from the ViewModel
         */
        override fun getContentData(columnIndex: Int, rowIndex: Int): LettersCell {
            // Indexes viewModel.columns, while columnCount comes from lettersModel.lettersColumns,
            // so the view model's list needs at least that many entries, each a LettersColumn, or
            // the cast throws.
            val column = viewModel.columns[columnIndex] as LettersColumn
            return LettersCell(viewModel.getValueForColumn(column, rowIndex), rowIndex, column.dataType)
        }

        /**
         * The columns from the ViewModel are cast to Letters columns
         */
        override fun getHeaderData(columnIndex: Int, rowIndex: Int): ColumnHeader {
            return if (rowIndex == 0) {
                ColumnHeader.SortableColumnHeader(viewModel.columns[columnIndex] as LettersColumn)
            } else {
                ColumnHeader.FilterableColumnHeader(viewModel.columns[columnIndex] as LettersColumn)
            }
        }

        override fun bindContentCell(holder: DataViewHolder<LettersCell>, columnIndex: Int, rowIndex: Int) {
            super.bindContentCell(holder, columnIndex, rowIndex)
        }

        override fun createContentHolder(parent: ViewGroup): DataViewHolder<LettersCell> {
            // Styling depends only on the model, so it is set once per inflated view rather than
            // in onBind: font weight falls back to 2, colour to black and size to 12.
            val itemView = layoutInflater.inflate(R.layout.letters_table_cell, parent, false)

            DataComponentView.applyTypeface(
                lettersModel.rowFontWeight ?: 2,
                itemView.findViewById(R.id.tvText)
            )

            itemView.findViewById<TextView>(R.id.tvText).setTextColor(
                parseColorOrDefault(
                    lettersModel.rowFontColour,
                    Color.BLACK
                )
            )

            itemView.findViewById<TextView>(R.id.tvText).setTextSize(
                lettersModel.rowFontSize?.toFloat() ?: 12f
            )

            return CellViewHolder(itemView)
        }

        override fun createHeaderHolder(parent: ViewGroup): DataViewHolder<ColumnHeader> {
            // Background, title and search colours, weights and sizes all come from the model's
            // header fields, with a white background, black text, weight 2 and size 12 as
            // fallbacks.
            val itemView = layoutInflater.inflate(R.layout.letters_table_header, parent, false)

            itemView.setBackgroundColor(
                parseColorOrDefault(
                    lettersModel.headerBackgroundColour,
                    Color.WHITE
                )
            )

            itemView.findViewById<TextView>(R.id.tvHeaderTitle).setTextColor(
                parseColorOrDefault(
                    lettersModel.headerFontColour,
                    Color.BLACK
                )
            )

            itemView.findViewById<EditText>(R.id.etSearch).setTextColor(
                parseColorOrDefault(
                    lettersModel.headerFontColour,
                    Color.BLACK
                )
            )

            itemView.findViewById<EditText>(R.id.etSearch).setHintTextColor(
                parseColorOrDefault(
                    lettersModel.headerFontColour,
                    Color.BLACK
                )
            )

            DataComponentView.applyTypeface(
                lettersModel.headerFontWeight ?: 2,
                itemView.findViewById(R.id.tvHeaderTitle)
            )
            DataComponentView.applyTypeface(
                lettersModel.headerFontWeight ?: 2,
                itemView.findViewById(R.id.etSearch)
            )

            itemView.findViewById<TextView>(R.id.tvHeaderTitle).setTextSize(
                lettersModel.headerFontSize?.toFloat() ?: 12f
            )
            itemView.findViewById<EditText>(R.id.etSearch).setTextSize(
                lettersModel.headerFontSize?.toFloat() ?: 12f
            )

            return HeaderViewHolder(itemView)
        }
    }

    /**
     * The view is built in code instead of inflated and kept for onViewCreated; context!! throws
     * if the fragment is not attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = this.context!!
        recyclerView = RecyclerView(context)
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val columnCount = lettersModel.lettersColumns.size
        // True only when primaryColumn is non-null and non-empty; it feeds measured spacing and
        // the layout manager's clipping, which also needs isClipPrimaryColumn.
        val clipRight = lettersModel.primaryColumn?.isNotEmpty() == true

        // Only the exact value Even gives equal widths; any other value, null included, measures
        // widths from up to pageCount content rows.
        val spacing = if (lettersModel.columnSpacing == "Even") {
            ColumnSpacing.EqualColumns
        } else {
            ColumnSpacing.MeasuredColumns(clipRight, maxMeasuredContentRows = viewModel.pageCount)
        }

        recyclerView.run {
            adapter = LettersAdapter(columnCount)
            // The 2 is the header-row count and must match getHeaderRowCount.
            layoutManager = HeaderTableLayoutManager(columnCount, spacing, 2, true, clipRight && lettersModel.isClipPrimaryColumn)
            addItemDecoration(GridDividerDecoration(columnCount, lettersModel.isColumnDivider, false))
            addItemDecoration(EmptyStateDecoration(columnCount, view.context.resources.getString(ResourceIds.no_letters_found)))
        }

        // Uses the list title, or componentName when that is null, followed by the row count, so a
        // title of Letters with 3 pages reads Letters (3).
        activity?.run {
            title = "${lettersModel.lettersListTitle
                    ?: lettersModel.componentName} (${viewModel.pageCount})"
        }

        ((activity as? CorePortalBaseActivity)?.refreshToolbar())

        // Both observers are bound to the view lifecycle, so they stop with the view and are
        // registered again for the next one.
        viewModel.letterContent.observe(viewLifecycleOwner) {
            handleEvent(it)
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            showError(it)
        }
    }

    /**
     * A file path opens as a web page, HTML content opens in the browser, and null does nothing.
     */
    private fun handleEvent(source: DocumentSource?) {
        when (source) {
            is DocumentSource.FilePathSource -> CoreApplication.getInstance().activityNavigator.openWebPage(
                context,
                source.filePath
            )
            is DocumentSource.HtmlDocumentSource -> CoreApplication.getInstance().activityNavigator.openBrowser(
                context,
                source.html
            )
            null -> Unit
        }
    }

    /**
     * Null messages are skipped, and nothing is shown when the host activity is not a
     * CoreBaseActivity.
     */
    private fun showError(s: String?) {
        if (s != null) {
            (activity as? CoreBaseActivity)?.showErrorDialog("Error", s)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //region - Format Information
    companion object {

        private val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK)
    }
    // endregion
}
