/*
 * Renders a banner that summarises which filter values and sort orders apply to a list of
 * FilterOption, with names and values in bold highlight colour. setup builds a filter sentence and
 * a sort sentence, stores them as title and subtitle, then calls updateTexts. Whenever the title
 * view's width later changes, onLayoutChange runs updateTexts again. updateTexts measures both
 * texts against the current widths; if either needs more lines than allowed, it shows a generic
 * title and hides the subtitle. Date values are reformatted with the shared formats on
 * FilterOptionBinder.
 */
package com.belbemex.core.ui.filter.v2.apidatasource


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belbemex.core.ResourceIds
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.models.hub.apidatasource.FilterOption
import com.belbemex.core.ui.filter.FilterColours
import com.belbemex.core.ui.filter.HasFilterView

@SuppressLint("ViewConstructor")
class ApiDataSourceFilterBanner(
    context: Context,
    colours: FilterColours?,
) : FrameLayout(context), HasFilterView, View.OnLayoutChangeListener {
    /**
     * Each colour falls back when colours is null or yields null: the highlight uses a resource
     * colour, text uses black and the background uses white.
     */
    private val highlightColour = colours?.highlightColour ?: context.resources.getColor(R.color.filter_banner_highlight)
    private val textColor = colours?.textColour ?: Color.BLACK
    private val backgroundColor = colours?.backgroundColour ?: Color.WHITE

    /**
     * Kept after setup so updateTexts can re-measure the full texts whenever the width changes;
     * the generic overflow title is written only to the view, never here.
     */
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null

    /**
     * Parses the stored value with DateUtils and reformats it with the shared day-month-year
     * format; any exception leaves the raw value as the display text.
     */
    private fun formatDate(value: String): CharSequence {
        return try {
            val date = DateUtils.parseDate(value)
            FilterOptionBinder.dateFormat.format(date)
        } catch (e: Exception) {
            value
        }
    }

    /**
     * Same as formatDate, but uses the date-and-time format.
     */
    private fun formatDateTime(value: String): CharSequence {
        return try {
            val date = DateUtils.parseDate(value)
            FilterOptionBinder.dateTimeFormat.format(date)
        } catch (e: Exception) {
            value
        }
    }

    /**
     * Build a human readable summary of the provided `FilterOption`s.
     *
     * The result should be in a format similar to:
     * Filter results where <name> is <value> and <name> is <value> ...
     */
    private fun buildFilterSummary(filterOptions: List<FilterOption>): CharSequence? {
        // Options whose value is null or empty are dropped; if none remain the method returns
        // null, and setup treats the filter part as absent.
        val items = filterOptions.filter { fo -> !fo.value.isNullOrEmpty() }
        if (items.isEmpty()) {
            return null
        }

        val text = SpannableStringBuilder()

        // The start index is read before append runs, because Kotlin evaluates arguments left to
        // right, and append returns the builder whose new length is the span end; the same idiom
        // colours each connective below.
        text.setSpan(ForegroundColorSpan(textColor), text.length, text.append("Filter results where ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Example: Status=Open and Type=A give "Filter results where Status is Open and Type is
        // A", with names and values bold and highlighted.
        items.forEachIndexed { i, fo ->
            val nameStart = text.length
            text.append(fo.name)
            text.setSpan(StyleSpan(Typeface.BOLD), nameStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(highlightColour), nameStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            text.setSpan(ForegroundColorSpan(textColor), text.length, text.append(" is ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            val valueStart = text.length
            // A dataType outside 0 to 3 appends nothing, leaving an empty value after " is ". The
            // !! calls hold because null and empty values were filtered out above.
            when (fo.dataType) {
                0, 3 -> { // Text and multi-select values are shown as they are
                    text.append(fo.value)
                }
                1 -> text.append(formatDate(fo.value!!))
                2 -> text.append(formatDateTime(fo.value!!))
            }
            text.setSpan(StyleSpan(Typeface.BOLD), valueStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(highlightColour), valueStart, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // The last item appends an empty string, so no trailing " and " remains and its span
            // has zero length.
            text.setSpan(ForegroundColorSpan(textColor), text.length, text.append(if (i == items.size - 1) "" else " and ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return SpannedString(text)
    }

    /**
     * Build a summary of the sort order of the provided `FilterOption`s.
     *
     * The result should be in a format similar to:
     * Sorted by ascending <name> and descending <name> ...
     */
    private fun buildSortSummary(filterOptions: List<FilterOption>): CharSequence? {
        // Only sortType 0 (ascending) and 1 (descending) count; any other value, including null,
        // leaves the option out of the sort sentence.
        val fos = filterOptions.filter { fo -> fo.sortType == 0 || fo.sortType == 1 }
        if (fos.isEmpty()) {
            return null
        }

        val text = SpannableStringBuilder()
        text.setSpan(ForegroundColorSpan(textColor), text.length, text.append("Sorted by ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Example: Name ascending and Age descending give "Sorted by ascending Name and descending
        // Age", with each direction-and-name pair bold and highlighted.
        fos.forEachIndexed { i, fo ->
            val start = text.length
            when (fo.sortType) {
                0 -> text.append("ascending")
                1 -> text.append("descending")
            }
            text.append(" ").append(fo.name)
            text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(highlightColour), start, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            text.setSpan(ForegroundColorSpan(textColor), text.length, text.append(if (i == fos.size - 1) "" else " and ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return SpannedString(text)
    }

    /**
     * Lays the text out off-screen with the view's paint, padding and line spacing to count its
     * lines. Example: a width of 300 with 16 padding on each side wraps at 268 pixels. A null
     * view, blank text or a width not yet known (zero or less, as before first layout) all count
     * as fitting.
     */
    private fun exceedsLineLimit(text: CharSequence?, textView: TextView?, maxLines: Int): Boolean {
        if (textView == null || text.isNullOrBlank()) return false

        val availableWidth = textView.width - textView.paddingLeft - textView.paddingRight
        if (availableWidth <= 0) return false

        val staticLayout = StaticLayout(
            text,
            textView.paint,
            availableWidth,
            Layout.Alignment.ALIGN_NORMAL,
            textView.lineSpacingMultiplier,
            textView.lineSpacingExtra,
            textView.includeFontPadding,
        )

        return staticLayout.lineCount > maxLines
    }

    /**
     * Check whether either [title] or [subtitle] exceeds its respective line limit
     * (3 lines for [title], 2 lines for [subtitle]).
     *
     * @return `true` if *either* text would need more lines than its limit.
     */
    private fun isTextOverflowing(): Boolean {
        if (exceedsLineLimit(title, findViewById<TextView>(R.id.tvTitle), 3)) return true
        return exceedsLineLimit(subtitle, findViewById<TextView>(R.id.tvSubTitle), 2)
    }

    private fun updateTexts() {
        // On overflow the full texts stay in title and subtitle, so a later wider layout can
        // restore them through the else branch, which also makes the subtitle visible again when
        // one exists.
        if (isTextOverflowing()) {
            findViewById<TextView>(R.id.tvTitle).text = context.getString(ResourceIds.multiple_filter_title)
            val st = findViewById<TextView>(R.id.tvSubTitle)
            st.visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvTitle).text = title
            findViewById<TextView>(R.id.tvSubTitle).text = subtitle

            val st = findViewById<TextView>(R.id.tvSubTitle)
            st.visibility = if (subtitle != null) VISIBLE else GONE
        }
    }

    init {
        // Inflated with attachToRoot set to true, so the lookups by id below and in updateTexts
        // find children of this banner.
        LayoutInflater.from(context).inflate(R.layout.banner_api_data_source_filter, this, true)
        setBackgroundColor(backgroundColor)

        val icon = findViewById<ImageView>(R.id.ivIcon)
        // The icon is tinted with the text colour.
        icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)

        // The subtitle's width is not watched; re-measuring both texts is driven by the title's
        // width alone.
        findViewById<TextView>(R.id.tvTitle).addOnLayoutChangeListener(this)
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Only a change of the title's width triggers a re-check; height changes alone do not.
        if (right - left != oldRight - oldLeft) {
            updateTexts()
        }
    }

    /**
     * Chooses title and subtitle from the summaries that exist. Both summaries put the filter over
     * the sort. Only one puts it in the title with a resource string as subtitle. Neither gives a
     * resource title and no subtitle. It measures at once, which counts as fitting while the views
     * have no width, and the layout listener re-measures once the width changes.
     */
    fun setup(filterOptions: List<FilterOption>) {
        val filter = buildFilterSummary(filterOptions)
        val sort = buildSortSummary(filterOptions)

        if (filter != null && sort != null) {
            title = filter
            subtitle = sort
        } else if (filter != null) {
            title = filter
            subtitle = context.getString(ResourceIds.multiple_sort_options)
        } else if (sort != null) {
            title = sort
            subtitle = context.getString(ResourceIds.multiple_filter_options)
        } else {
            title = context.getString(ResourceIds.no_filter_options)
            subtitle = null
        }

        updateTexts()
    }

    /**
     * Exposes the banner itself as the filter view for HasFilterView.
     */
    override val view: View
        get() = this
}
