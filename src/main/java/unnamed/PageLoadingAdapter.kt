/*
 * Loads a paged list lazily. Binding a row whose item is not online triggers a single request for
 * that row's page. Subclasses fetch the page in requestPage and report back through
 * notifyPageRequestFinished. loadedPages marks each page as absent (not requested), false (in
 * flight) or true (loaded). A failed request removes the entry so that a later bind retries it.
 * Pages are numbered from 1 and also serve as the sticky header ids.
 */
package unnamed


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.controllers.containers.gridlayout.StickyHeaderAdapter

abstract class PageLoadingAdapter<M : NetworkMonitor, V : BaseViewHolder<M>>(
    val pageSize: Int,
    private val recyclerView: RecyclerView
) : BaseRecyclerAdapter<M, V>(),
    StickyHeaderAdapter<HeaderViewHolder> {
    interface PageChangeListener {
        fun onPageChanged(page: Int?)
    }

    /**
     * The listener hears only real changes, including the reset to null in reload.
     */
    var totalCount: Int? = null
        set(value) {
            if (value != totalCount) {
                field = value
                listener?.onPageChanged(value)
            }
        }
    var listener: PageChangeListener? = null

    override fun getHeaderId(position: Int): Long {
        return getPageForPosition(position).toLong()
    }

    private val loadedPages = HashMap<Int, Boolean>()
    private val context: Context = recyclerView.context
    override fun onBindViewHolder(holder: V, position: Int) {
        super.onBindViewHolder(holder, position)
        if (items[position].isOnline()) return
        val page = getPageForPosition(position)
        synchronized(loadedPages) {
            when (loadedPages[page]) {
                null -> {
                    loadedPages[page] = false
                    // Posting moves the request out of the bind pass. The false entry stops later
                    // binds of the same page from requesting it again.
                    recyclerView.post { requestPage(page, false) }
                }
                false -> {/* requested, still loading */
                }
                true -> {/*we loaded it.*/
                }
            }
        }
    }

    abstract fun requestPage(page: Int, force: Boolean, callback: (() -> Unit)? = null)

    fun getVisibleRange(page: Int): Pair<Int, Int> {
        val listCount = totalCount ?: return 0 to 0
        return computeRange(listCount, page)
    }

    /**
     * Returns inclusive, 0-based bounds clamped to listCount. With pageSize 20 and listCount 45,
     * page 3 gives 40 to 44. Page 4 clamps end to 44 and then start to 44. With listCount 0, both
     * bounds become -1, which notifyPageRequestFinished skips.
     */
    fun computeRange(listCount: Int, page: Int): Pair<Int, Int> {
        var start = (page - 1) * pageSize
        var end = start + pageSize - 1
        if (end >= listCount) end = listCount - 1
        if (start > end) start = end
        return start to end
    }

    fun getPageForPosition(position: Int): Int {
        // With pageSize 20, positions 0 to 19 are page 1 and position 45 is page 3.
        return position / pageSize + 1
    }

    fun notifyPageRequestFinished(page: Int, success: Boolean, numberOfItems: Int? = null) {
        synchronized(loadedPages) {
            if (!success) {
                // Forgetting the page lets its next bind request it again; no rows are notified.
                loadedPages.remove(page)
                return
            } else {
                loadedPages[page] = true
            }
        }
        // A changed item count rebinds everything, otherwise only that page's rows.
        if (totalCount != numberOfItems) {
            totalCount = numberOfItems
            notifyDataSetChanged()
        } else {
            val range = getVisibleRange(page)
            if (range.first >= 0) {
                notifyItemRangeChanged(range.first, range.second - range.first + 1)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, position: Int) {
        val page = getHeaderId(position).toInt()
        viewHolder.headerView.text = "Page $page"
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup?): HeaderViewHolder {
        val headerView = LayoutInflater.from(context).inflate(R.layout.page_header, viewGroup, false) as TextView
        return HeaderViewHolder(headerView)
    }

    fun reload(callback: (() -> Unit)?) {
        items.clear()
        totalCount = null
        loadedPages.clear()
        notifyDataSetChanged()
        requestPage(1, true, callback)
    }

}
