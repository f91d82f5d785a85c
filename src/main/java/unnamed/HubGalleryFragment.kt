/*
 * Shows a paged gallery of hub tiles in a split view. loadPage sends a GetLocalHubLayoutCollection
 * request built by createRequest and, on success, resizes the adapter's placeholder HubItem list
 * to the server's total before filling the returned range with assemblies. HubAdapter asks for
 * later pages through requestPage, and every outcome is reported back with
 * notifyPageRequestFinished. HubViewHolder binds a layout controller per item, borders the
 * selected tile and sends taps and controller navigation to one click handler.
 */
package unnamed


import com.belbemex.core.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.hubdata.GetLocalHubLayoutCollection
import com.belbemex.core.controllers.containers.HubLayoutController
import com.belbemex.core.controllers.containers.HubResultsMapper
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.ValueParser
import com.belbemex.core.helpers.ui.BorderDrawable
import com.belbemex.core.helpers.ui.BorderSpec
import com.belbemex.core.helpers.ui.DensityScaler
import com.belbemex.core.helpers.ui.HubLayoutHelper
import com.belbemex.core.helpers.ui.ViewUtils
import com.belbemex.core.models.components.containers.GallerySplitViewModel
import com.belbemex.core.models.hub.HubAssembly
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.hub.HubCollectionSearchItem
import com.belbemex.core.models.patient.PatientContexts
import com.belbemex.core.views.containers.splitcontainer.UIGallerySplitView
import kotlin.properties.Delegates

class HubGalleryFragment : BaseSplitController<GallerySplitViewModel, UIGallerySplitView>() {

    companion object FACTORY {
        /**
         * Each linked hub schema becomes one search item sized to the model's tile width and
         * height; the model's ordering, the page size and the given page number complete the
         * request, so one call fetches one page across all linked hubs.
         */
        fun createRequest(model: GallerySplitViewModel, patientContexts: PatientContexts?, pageNumber: Int): GetLocalHubLayoutCollection {
            val hubCollectionSearchItemList = model.linkedHubSchemas
                .map { hubSchema ->
                    HubCollectionSearchItem().apply {
                        hubId = hubSchema.hubSchemaId
                        width = model.tileWidth
                        height = model.tileHeight
                    }
                }

            return GetLocalHubLayoutCollection(
                hubCollectionSearchItemList,
                model.orderBy,
                model.orderByOperation,
                patientContexts
            ).apply {
                parameter.apply {
                    resultsPerPage = model.numberPerPage
                    currentPage = pageNumber
                }
            }
        }
    }

    /**
     * The cast accepts only HubItem models, and an item whose assembly has not loaded yet yields
     * null.
     */
    override fun getHubSchemaIdOf(model: NetworkMonitor): String? {
        return (model as HubItem).hubAssembly?.firstHubData?.id
    }

    override fun getDataIdOf(model: NetworkMonitor): String? {
        return (model as HubItem).hubAssembly?.hubSchemaId
    }

    override fun onRender(savedInstance: Bundle?, isFullyRendered: Boolean) {
        super.onRender(savedInstance, isFullyRendered)
        // Panel width is the tile width in pixels capped at 70% of screen width: on a 1080 px
        // screen the cap is 756, so a 900 px tile gives 756.
        eventManager.setPanelWidth(
            HubLayoutHelper.toPixels(model.tileWidth).coerceAtMost(ViewUtils.getScreenSize(activity).x * 7 / 10))

        // The first page loads without caching, and initialSelection runs once a success response
        // arrives, even a null or empty one, but not after an error.
        loadPage(1, refreshRequest = false, callback = ::initialSelection)
    }

    override fun createAdapter(): PageLoadingAdapter<*, *> {
        return hubAdapter
    }

    override fun onPanelStateChanged(expanded: Boolean) {
        //do nothing
    }

    override fun initialSelection() {
        super.initialSelection()
        if (model.leftSideCollapsed) {
            if (eventManager.isOpen) eventManager.isOpen = false
        }
    }

    private val hubAdapter by lazy { HubAdapter(model.numberPerPage, recyclerView) }

    inner class HubAdapter(
        pageSize: Int,
        recyclerView: RecyclerView
    ) : PageLoadingAdapter<HubItem, HubViewHolder>(pageSize, recyclerView) {

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): HubViewHolder {
            val binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.gallerySplitViewItem, parent, false) as HubItemBinding
            // Every cell gets a fixed size: columnWidth wide and the tile height in pixels tall.
            binding.root.layoutParams = RecyclerView.LayoutParams(
                columnWidth,
                HubLayoutHelper.toPixels(model.tileHeight)
            )

            return HubViewHolder(binding)
        }

        override fun onViewRecycled(holder: HubViewHolder) {
            super.onViewRecycled(holder)
            // Releasing the controller here keeps a reused holder from holding the previous item's
            // layout tree; bind creates a fresh one.
            holder.controller?.resetTree(true)
            holder.controller = null
        }

        override fun requestPage(page: Int, isFirstPage: Boolean, triggerNextRequest: (() -> Unit)?) {
            // isFirstPage is passed as refreshRequest, so only first-page requests set
            // cacheResults.
            return loadPage(page, isFirstPage, triggerNextRequest)
        }
    }

    private val columnWidth: Int by lazy {
        // Debug builds use the full screen width per column and other builds use the tile width;
        // the value is computed once on first access.
        if (activity?.isDebugBuild() == true) {
            ViewUtils.getScreenSize(activity).x
        } else {
            HubLayoutHelper.toPixels(model.tileWidth)
        }
    }

    /**
     * Built once: the model's selected border colour on all sides with 3 dp padding, applied by
     * bind to the selected tile.
     */
    private val selectionBorder by lazy {
        BorderSpec().apply {
            setAllColours(ValueParser.parseColor(model.selectedItemBorderColour))
            setAllPaddings(DensityScaler.dpToPx(3))
        }
    }

    private fun loadPage(page: Int, refreshRequest: Boolean, callback: (() -> Unit)?) {
        createRequest(model, ServiceLocator.getInstance().getPatientContexts(), page).apply {
            apiControl.cacheResults = refreshRequest
            apiControl.allowOffline = false
        }.callAsync(activity, object : ApiTask.ResultCallback<HubCollectionResults>() {
            // An error marks the page as failed and defers to the base handling; the callback is
            // not run here.
            override fun handleError(errorCode: Int, errorMessage: String?, techDetails: Exception?): Boolean {
                hubAdapter.notifyPageRequestFinished(page, false)
                return super.handleError(errorCode, errorMessage, techDetails)
            }

            override fun onSuccess(value: HubCollectionResults?) {
                // A null result also marks the page failed, but still runs the callback.
                if (value == null) {
                    hubAdapter.notifyPageRequestFinished(page, false)
                    callback?.invoke()
                    return
                }

                val totalResults = value.searchCriteria.totalResults
                // With no results the empty message is shown, the listed items are dropped and the
                // page is marked loaded with a count of 0.
                if (totalResults == 0) {
                    setEmptyMessageVisible(true)
                    synchronized(hubAdapter.items) { hubAdapter.items.clear() }
                    hubAdapter.notifyPageRequestFinished(page, true, 0)
                    callback?.invoke()
                    return
                }

                setEmptyMessageVisible(false)

                val layoutAssemblies = HubResultsMapper.buildAssemblies(value)

                val items = hubAdapter.items
                // A null totalCount counts as 0.
                val oldSize = hubAdapter.totalCount ?: 0
                val newSize = totalResults
                // Grow or shrink the placeholder list to the size reported by the server
                if (oldSize != newSize) {
                    synchronized(items) {
                        if (oldSize > newSize) {
                            // Shrinking removes index newSize repeatedly: going from 10 to 7, i
                            // runs 10, 9 and 8, so three removals leave indices 0 to 6.
                            for (i in oldSize downTo newSize + 1) {
                                items.removeAt(newSize)
                            }
                        } else if (oldSize < newSize) {
                            // Growing appends empty placeholders: going from 7 to 10, i runs 8 to
                            // 10 and adds three HubItems.
                            for (i in oldSize + 1..newSize) {
                                items.add(HubItem())
                            }
                        }
                    }
                }

                synchronized(items) {
                    // The server range is 1-based: currentResultFrom 21 with 10 assemblies gives
                    // start 20 and end 29; if currentResultTo is not 30, only an error is logged
                    // and the fill still follows the assembly count.
                    val start = value.searchCriteria.currentResultFrom - 1
                    val end = start + layoutAssemblies.size - 1
                    if (end != value.searchCriteria.currentResultTo - 1) {
                        LogUtil.error(
                            this,
                            "GetLocalHubLayoutCollection returns inconsistent results size: expected ${value.searchCriteria.currentResultTo - start}, " +
                                    "but got ${layoutAssemblies.size}"
                        )
                    }

                    // Only slots in this page's range get assemblies, and the others keep earlier
                    // values or stay empty placeholders.
                    for (i in start..end) {
                        items[i].hubAssembly = layoutAssemblies[i - start]
                    }
                }
                hubAdapter.notifyPageRequestFinished(page, true, totalResults)
                callback?.invoke()
            }
        })
    }

    /**
     * Placeholder slot for one gallery position; it counts as online once its assembly is set.
     */
    class HubItem : NetworkMonitor {
        /**
         * Holds the loaded flag that observeOnline exposes; postValue can be called from any
         * thread and delivers on the main thread.
         */
        private val selectedState = MutableLiveData<Boolean>()

        /**
         * Each assignment posts whether the new value is non-null to selectedState.
         */
        var hubAssembly: HubAssembly? by Delegates.observable(null) { _, _, value ->
            selectedState.postValue(value != null)
        }

        override fun isOnline(): Boolean {
            return hubAssembly != null
        }

        override fun observeOnline(): MutableLiveData<Boolean> {
            return selectedState
        }
    }

    /**
     * Clicks on hubView and navigation requests from the layout controller both go to handleClick.
     */
    inner class HubViewHolder(private val binding: HubItemBinding)
        : BaseViewHolder<HubItem>(binding.root), View.OnClickListener, HubLayoutController.ClickInterceptor {

        init {
            binding.hubView.setOnClickListener(this)
        }

        var controller: HubLayoutController? = null
        override fun bind() {
            // A new controller is bound for the current assembly on every bind, and the background
            // is always either set or cleared, because recycled views keep their last one.
            controller = HubResultsMapper.bindLayoutController(item.hubAssembly, binding)
            controller?.setClickInterceptor(this)

            if (adapterPosition == selectedIndex && !activity.isDebugBuild()) {
                binding.hubView.background = BorderDrawable(selectionBorder)
            } else {
                binding.hubView.background = null
            }
        }

        private fun handleClick() {
            // Checks run in order: a disallowed click-through only logs, navigate-to-home shows
            // login, an available detail view selects this item's index, and everything else
            // clears and shows the empty state, including a placeholder with no assembly.
            when {
                item.hubAssembly?.layout?.isDisallowClickThrough == true -> LogUtil.warn(this, "onClicked: disallowed click through")

                item.hubAssembly?.layout?.isNavigateToHome == true -> activity.appSettings.showLogin(activity, false)

                item.hubAssembly?.isDetailViewUnavailable == false -> selectItemAt(hubAdapter.items.indexOf(item))

                else -> clearAndShowEmpty()
            }
        }

        override fun onClick(view: View?) {
            handleClick()
        }

        override fun canNavigate(controller: HubLayoutController?): Boolean {
            handleClick()
            return false
        }
    }
}
