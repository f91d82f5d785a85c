/*
 * Shows a document's revision history as a list, newest first, with an optional lower date bound
 * picked from a date dialog. The companion's start passes the document id, hub name and optional
 * creation date as extras, and the creation date becomes the first filter. Each resume and each
 * confirmed pick calls loadRevisions. Its RevisionsCallback sorts and renumbers the returned
 * revisions, links each one to its predecessor's status, refills the shared adapter and rewrites
 * the filter label. Tapping a row fetches that revision's schema and data and opens
 * RevisionDocumentActivity; a failed load offers a retry or closes the activity.
 */
package com.belbemex.core.ui.editableform


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.communication.ApiErrorHandler
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.document.GetHubSchemaWithHubData
import com.belbemex.core.communication.api.document.GetRevisions
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.models.document.DocumentState
import com.belbemex.core.ui.CoreBaseActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.comparisons.compareValues
import unnamed.BaseRecyclerAdapter
import unnamed.BaseViewHolder
import unnamed.DatePickerDialogFragment
import unnamed.ItemRevisionBinding

/**
 * The activity is also the click listener for the filter label, so onClick compares the clicked
 * view against that label.
 */
class RevisionActivity : CoreBaseActivity(), View.OnClickListener {

    companion object Launcher {

        /**
         * Formats row timestamps as day, abbreviated month, four-digit year and 12-hour time with
         * an AM/PM marker, using UK month names.
         */
        private val DATE_FORMAT = SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.UK)

        fun start(from: Context, documentId: String, startDate: Date?, hubName: String) {
            val intent =  Intent(from, RevisionActivity::class.java)
            intent.putExtra("documentId", documentId)
            // The creation date is put as an extra only when present, which is why dateCreated
            // checks hasExtra instead of reading a default.
            startDate?.let { intent.putExtra("dateCreated", it.time) }
            intent.putExtra("hubName", hubName)
            from.startActivity(intent)
        }
    }

    private val documentId by lazy { intent.getStringExtra("documentId") }
    private var selectedDate: Date? = null
    /**
     * Null when the launcher got no start date; otherwise rebuilt from the epoch milliseconds
     * stored by start.
     */
    private val dateCreated by lazy {
        if (intent.hasExtra("dateCreated")) {
            Date(intent.getLongExtra("dateCreated", 0))
        } else null
    }
    private val hubName by lazy { intent.getStringExtra("hubName") }

    private val adapter by lazy { RevisionAdapter() }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tvRevisionsFilter)) {
            // Opens the picker with the document's creation date and the current time passed in;
            // only the confirm callback acts, and the other callbacks are empty.
            DatePickerDialogFragment.newInstanceWithActivity(this, dateCreated, false, null, Date(),null, object: DatePickerDialogFragment.DatePickerCallback {
                override fun onDateSelected(year: Int, monthOfYear: Int, dayOfMonth: Int,
                                            hour: Int, minute: Int) {
                }

                override fun onConfirm(year: Int, monthOfYear: Int, dayOfMonth: Int,
                                       hour: Int, minute: Int) {
                    // The picked fields become a local-time Date that replaces the filter and
                    // triggers a reload; keeping it in selectedDate lets later resumes reuse it.
                    selectedDate = GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute).time
                    loadRevisions(selectedDate)
                }

                override fun onReset() {
                }

                override fun onCancel() {
                }

                override fun onDismiss() {
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activityRevision)

        findViewById<TextView>(R.id.tvRevisionsFilter).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rvRevisions).apply {
            layoutManager = LinearLayoutManager(this@RevisionActivity)
            addItemDecoration(DividerItemDecoration(this@RevisionActivity, DividerItemDecoration.VERTICAL))
            adapter = this@RevisionActivity.adapter
        }

        // Seeds the filter with the creation date; the first load comes from onResume, which runs
        // after onCreate.
        selectedDate = dateCreated
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a revision detail screen reloads the list with
        // the current filter.
        loadRevisions(selectedDate)
    }

    override fun initAppBar() {
        super.initAppBar()
        title = hubName
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the options menu from being shown on this screen.
        return false
    }

    inner class RevisionViewHolder(itemView: View) : BaseViewHolder<GetRevisions.DocumentRevision>(itemView), View.OnClickListener  {

        private val binding = DataBindingUtil.bind<ItemRevisionBinding>(itemView)!!

        init {
            itemView.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        override fun bind() {
            // A null version, or one equal to "Current" in any case, shows as "0"; after
            // RevisionsCallback renumbers the list, the current revision normally carries a number
            // instead.
            binding.tvVersion.text = item.version?.takeUnless { it.equals("Current", true) } ?: "0"
            binding.tvUpdatedDate.text = DATE_FORMAT.format(item.updatedDate)
            binding.tvUpdatedBy.text = "Updated by ${item.updatedBy}"

            // The state-change row appears only when both states are known and differ, such as
            // DRAFT to PUBLISHED; the oldest revision has no previous status, so it never shows
            // this row.
            if ((item.previousStatus == null) || (item.status == null) ||
                (item.status == item.previousStatus)
            ) {
                binding.layoutStateChange.visibility = View.GONE
            } else {
                binding.layoutStateChange.visibility = View.VISIBLE
                applyStateStyle(binding.tvDocStateFrom, item.previousStatus)
                applyStateStyle(binding.tvDocStateTo, item.status)
            }

            if (item.updateReason.isNullOrBlank()) {
                binding.layoutUpdateReason.visibility = View.GONE
            } else {
                binding.tvUpdateReason.text = item.updateReason
                binding.layoutUpdateReason.visibility = View.VISIBLE
            }

            // A schema version of -1 turns on the no-schema-version marker.
            if (item.hubSchemaVersion == -1) {
                binding.viewNoSchemaVersion.visibility = View.VISIBLE
            } else {
                binding.viewNoSchemaVersion.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            val criteria = GetHubSchemaWithHubData.HubDetailCriteria()
            // These non-null assertions throw if the revision lacks a schema id, an id or a schema
            // version.
            criteria.hubSchemaId = item.hubSchemaId!!
            criteria.hubDataId = item.id!!
            criteria.hubSchemaVersion = item.hubSchemaVersion!!

            val activity = this@RevisionActivity

            GetHubSchemaWithHubData(criteria).callAsync(activity, object: ApiTask.ResultCallback<GetHubSchemaWithHubData.HubDetailResult>() {
                override fun onSuccess(result: GetHubSchemaWithHubData.HubDetailResult) {
                    // The detail screen gets the tapped revision object itself, along with the
                    // fetched hub data and detail view.
                    RevisionDocumentActivity.start(activity, item, result.hubData, result.detailView, hubName)
                }
            })
        }

        @SuppressLint("SetTextI18n")
        private fun applyStateStyle(view: TextView, state: DocumentState?) {
            // The else branch covers null and every other state, showing "Unknown" on the same
            // background as REDACTED.
            when (state) {
                DocumentState.DRAFT -> {
                    view.text = "Draft"
                    view.setTextColor(textColor)
                    view.background = draftBackground
                }
                DocumentState.PUBLISHED -> {
                    view.text = "Published"
                    view.setTextColor(Color.WHITE)
                    view.background = publishedBackground
                }
                DocumentState.FINALISED -> {
                    view.text = "Final"
                    view.setTextColor(Color.WHITE)
                    view.background = finalBackground
                }
                DocumentState.REDACTED -> {
                    view.text = "Redacted"
                    view.setTextColor(Color.WHITE)
                    view.background = redactedBackground
                }
                else -> {
                    view.text = "Unknown"
                    view.setTextColor(Color.WHITE)
                    view.background = redactedBackground
                }
            }
        }

        /**
         * The color and drawables are resolved once per view holder on first use and then reused
         * by each later bind.
         */
        private val textColor by lazy { itemView.context.resources.getColor(R.color.accent) }
        private val draftBackground by lazy { itemView.context.resources.getDrawable(R.drawable.bgDocStateDraft) }
        private val publishedBackground by lazy { itemView.context.resources.getDrawable(R.drawable.bgDocStatePublished) }
        private val finalBackground by lazy { itemView.context.resources.getDrawable(R.drawable.bgDocStateFinal) }
        private val redactedBackground by lazy { itemView.context.resources.getDrawable(R.drawable.bgDocStateOther) }
    }

    /**
     * Adds only view holder creation; the items come from getItems, which RevisionsCallback fills.
     */
    inner class RevisionAdapter: BaseRecyclerAdapter<GetRevisions.DocumentRevision, RevisionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RevisionViewHolder {
            return RevisionViewHolder(layoutInflater.inflate(R.layout.itemRevision, parent, false))
        }
    }

    /**
     * Keeps the requested date for the label and the request object so that Retry can reissue the
     * same request with this callback.
     */
    private inner class RevisionsCallback(private val requestedDate: Date?,
                                          private val revisions: GetRevisions) : ApiTask.ResultCallback<MutableList<GetRevisions.DocumentRevision?>>() {

        override fun handleError(code: Int, errorText: String?, e: Exception?): Boolean {
            val view = ApiErrorHandler.createErrorView(this@RevisionActivity, code, errorText, e)

            // Errors show in a dialog whose Retry and Cancel buttons both go to onDialogButton.
            AlertDialog.Builder(this@RevisionActivity).setTitle("Error")
                .setView(view)
                .setPositiveButton("Retry", ::onDialogButton)
                .setNegativeButton("Cancel", ::onDialogButton)
                .show()

            return true
        }

        /**
         * Null entries are dropped first. For versions "2", "Current" and "1": Current becomes
         * "2147483647", sorting gives 1, 2, 2147483647, and the previous statuses become null, the
         * status of 1 and the status of 2. The last revision is renumbered to "3", and reversal
         * gives 3, 2, 1 for display. These changes are made on the revision objects themselves.
         */
        override fun onSuccess(revisionList: MutableList<GetRevisions.DocumentRevision?>) {
            val result = revisionList.filterNotNull()

            // The current revision sorts last; it is renumbered after sorting
            result.forEach {
                if ("current".equals(it.version, true)) {
                    // Putting the current revision at Int.MAX_VALUE lets the numeric sort place it
                    // after every numbered revision.
                    it.version = "${Int.MAX_VALUE}"
                }
            }

            // Sort by version ascending
            val revisions = result.sortedWith(Comparator { o1, o2 ->
                val v1 = o1.version?.toInt()
                val v2 = o2.version?.toInt()

                // compareValues puts null versions before all numbered ones, and toInt above
                // throws NumberFormatException for any other non-numeric version. The sorted list
                // shadows the revisions request property until onSuccess ends.
                compareValues(v1, v2)
            })

            // Assign old state
            revisions.forEachIndexed { idx, revision ->
                val nextObj = if (idx > 0) revisions[idx-1] else null

                // Because the list is ascending, the entry at idx-1 is the next older revision, so
                // previousStatus is the status this revision changed from.
                revision.previousStatus = nextObj?.status

                if ((revision.version != null) && Integer.parseInt(revision.version!!) == Int.MAX_VALUE) {
                    // The current revision gets one more than the version before it; with no
                    // earlier revision, or a null earlier version, it becomes "0".
                    revision.version = nextObj?.version?.toInt()?.let { (it+1).toString() } ?: "0"
                }
            }

            // Reversed so the list shows newest first, leaving the oldest revision last.
            val sortedRevisions = revisions.reversed()

            // The adapter's own list is cleared and refilled in place, then redrawn in full.
            val destList = adapter.getItems()
            destList.clear()
            destList.addAll(sortedRevisions)
            adapter.notifyDataSetChanged()

            val view = findViewById<TextView>(R.id.tvRevisionsFilter)

            // With no requested date, the oldest revision's date is shown. With no revisions in
            // the result, no date is shown.
            var date = this.requestedDate ?: sortedRevisions.lastOrNull()?.updatedDate

            val builder = SpannableStringBuilder()

            if (date != null) {
                builder.append("All revisions since ")

                val boldSpan = StyleSpan(Typeface.BOLD)
                val start = builder.length

                val colorSpan = ForegroundColorSpan(resources.getColor(R.color.accent))
                // Both spans start at start, so they cover exactly the appended date text.

                builder.append(DateUtils.DATE_FORMAT.format(date))

                builder.setSpan(colorSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(boldSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                builder.append("All revisions")
            }

            // Copying into a SpannedString gives the label immutable text that keeps the spans.
            view.text = SpannedString(builder)
        }

        private fun onDialogButton(di: DialogInterface, i: Int) {
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Retry reissues the stored request with this same callback, so another
                    // failure shows another dialog.
                    revisions.callAsync(this@RevisionActivity, this)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    // Cancel closes the whole activity instead of leaving an empty list.
                    finish()
                }
            }
        }
    }

    private fun loadRevisions(date: Date?) {
        GetRevisions(documentId, date).let {
            // Passing the request itself into the callback lets Retry repeat it without rebuilding
            // it.
            it.callAsync(this, RevisionsCallback(date, it))
        }
    }
}
