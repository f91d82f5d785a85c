/*
 * Lists the request types available for the patient context and loads the HTML content of the
 * chosen type into the view. onRender fetches the types, refills the adapter and then calls
 * initialSelection. Choosing an item goes through selectItemAt to loadDocumentAt, which calls
 * loadContent. Successful content expands the panel, and missing content opens a dialog whose
 * Retry calls loadContent again with the same type. The adapter's requestPage runs the same type
 * fetch, and every item reports itself as online, so no item is disabled.
 */
package com.belbemex.core.controllers.components


import com.belbemex.core.R
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.communication.api.mig.GetAvailableRequestTypes
import com.belbemex.core.communication.api.mig.GetContent
import com.belbemex.core.communication.api.mig.MigConnectionInformation
import com.belbemex.core.communication.api.mig.MigContentRequest
import com.belbemex.core.communication.api.mig.MigTypeRequest
import com.belbemex.core.communication.api.mig.convert
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.components.MigComponentModel
import com.belbemex.core.models.components.MigRequestType
import com.belbemex.core.models.patient.PatientContexts
import com.belbemex.core.views.components.UIMigComponent
import unnamed.BaseSplitController
import unnamed.BaseViewHolder
import unnamed.HubDetailControllerSelector
import unnamed.NetworkMonitor
import unnamed.PageLoadingAdapter
import unnamed.ServiceLocator
import unnamed.callAsync

class MigComponentController: BaseSplitController<MigComponentModel, UIMigComponent>() {
    /**
     * The site code is the first argument of both the type request and the content request.
     */
    private val title by lazy { activity.userApi.requestProperties.pureSiteCode }
    private val patientContexts: PatientContexts = ServiceLocator.getInstance().patientContexts!!
    /**
     * Built on first use from model.convert(), so the model must be set before the first request
     * is made.
     */
    private val connectionInfo: MigConnectionInformation by lazy {
        model.convert()
    }
    /**
     * A page size of Int.MAX_VALUE keeps every type on one page, which fits requestPage always
     * reloading the full list.
     */
    private val contentTypeAdapter: ContentTypeAdapter by lazy {
        ContentTypeAdapter(Int.MAX_VALUE, recyclerView)
    }

    private fun loadRequestTypes(callback: (() -> Unit)?) {
        val request = MigTypeRequest(title, connectionInfo, patientContexts, model.migRequestTypes)
        GetAvailableRequestTypes(request).callAsync(activity) {
            // The list is cleared before refilling. A null availableTypes therefore leaves it
            // empty with a count of 0.
            contentTypeAdapter.items.clear()
            it.availableTypes?.let {
                contentTypeAdapter.items.addAll(it.map { ContentTypeItem(it) })
            }
            // The item count is the adapter's range for selection (selectIndex) as well as the
            // refresh of the list.
            contentTypeAdapter.notifyPageRequestFinished(1, true, contentTypeAdapter.items.size)
            // Runs after the list is refreshed, so callers such as initialSelection see the loaded
            // items.
            callback?.invoke()
        }
    }

    private fun loadContent(type: MigRequestType) {
        val request = MigContentRequest(title, connectionInfo, patientContexts, type.urn)
        GetContent(request).callAsync(activity) {
            // Any content that is not null is shown, even empty text. Only a null htmlContent
            // leads to the error dialog.
            it.htmlContent?.also {
                view.loadHtml(it)
                eventManager.setExpanded(true)
            } ?: run {
                showErrorDialog(type)
            }
        }
    }

    private fun showErrorDialog(type: MigRequestType) {
        AlertDialog.Builder(activity).apply {
            setTitle("Error")
            setMessage("Unable to load the content")
            // Retry starts the same request again, and if that also fails, a new dialog opens.
            setPositiveButton("Retry") { _, _ ->
                loadContent(type)
            }
            setNegativeButton("Cancel", null)
            show()
        }
    }

    override fun onPanelStateChanged(isOpen: Boolean) {
    }

    override fun onRender(extraBundle: Bundle?, isRestored: Boolean) {
        super.onRender(extraBundle, isRestored)
        loadRequestTypes {
            initialSelection()
        }
    }

    override fun createAdapter() = contentTypeAdapter

    override fun loadDocumentAt(index: Int, callback: HubDetailControllerSelector) {
        // The index is taken as a position in items as they currently stand in the adapter.
        loadContent(contentTypeAdapter.items[index].requestType)
    }

    override fun getHubSchemaIdOf(model: NetworkMonitor): String? {
        return null
    }

    override fun getDataIdOf(model: NetworkMonitor): String? {
        return null
    }
    override fun useGridDecoration() = false

    /**
     * Wraps one MigRequestType. Its LiveData is created holding true and is never changed here.
     */
    class ContentTypeItem(val requestType: MigRequestType): NetworkMonitor {
        private val online: LiveData<Boolean> = MutableLiveData<Boolean>().apply { value = true }

        // We assume that content types are always available
        override fun isOnline() = true
        override fun observeOnline(): LiveData<Boolean> = online
    }

    inner class ContentTypeViewHolder(itemView: View): BaseViewHolder<ContentTypeItem>(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun bind() {
            val nameTextView = itemView.findViewById<CheckedTextView>(R.id.request_type_name)
            nameTextView.text = item.requestType.name
            // The item is checked only when selectedIndex is set, equals this position and the
            // build is not a debug build. For example, selectedIndex 2 at position 2 in a release
            // build is checked, and a null selectedIndex is unchecked.
            nameTextView.isChecked = selectedIndex?.let {
                adapterPosition == it && !activity.isDebugBuild
            } ?: false
        }

        override fun onClick(v: View) {
            if (item.isOnline()) {
                // ContentTypeItem does not override equals, so indexOf finds this exact instance.
                // If the list has been reloaded since binding, it returns -1.
                val index = contentTypeAdapter.items.indexOf(item)
                selectItemAt(index)
            }
        }
    }



    inner class ContentTypeAdapter(pageSize: Int, recyclerView: RecyclerView) : PageLoadingAdapter<ContentTypeItem, ContentTypeViewHolder>(pageSize, recyclerView) {
        /**
         * Computed once, when the first view holder is created. A debug build uses the full screen
         * width, and any other build uses the mig_request_type_width dimension.
         */
        private val itemWidth by lazy {
            if (activity.isDebugBuild) {
                ViewUtils.getScreenSize(activity).x
            } else {
                view.resources.getDimensionPixelSize(R.dimen.mig_request_type_width)
            }
        }
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ContentTypeViewHolder {
            return ContentTypeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_mig_request_type, viewGroup, false).apply {
                layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }

        override fun requestPage(page: Int, forced: Boolean, callback: (() -> Unit)?) {
            // The page number and forced flag are ignored, and the whole type list is fetched
            // again before the callback runs.
            loadRequestTypes {
                callback?.invoke()
            }
        }
    }
}
