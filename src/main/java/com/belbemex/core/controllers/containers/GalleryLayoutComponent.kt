/*
 * Renders a gallery of hub layout tiles. On render it styles the container, builds a first-page
 * collection request from the model's linked hub schemas and sends it asynchronously. A successful
 * response is turned into HubAssembly objects by HubResultsMapper and stored in the assemblies
 * field. The tiles are then laid out: each is inflated from a binding, sized from its assembly,
 * coloured by position and wired to dispatch a navigation event on click. A zero-result response
 * shows the empty-collection message instead, and both the success and error paths end with
 * finishLoad.
 */
package com.belbemex.core.controllers.containers


import com.belbemex.core.R
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.hubdata.GetLocalHubLayoutCollection
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.ValueParser
import com.belbemex.core.helpers.ui.HubLayoutHelper
import com.belbemex.core.models.components.containers.GalleryLayoutContainerModel
import com.belbemex.core.models.hub.HubAssembly
import com.belbemex.core.models.hub.HubCollectionResults
import com.belbemex.core.models.hub.HubCollectionSearchItem
import com.belbemex.core.models.patient.PatientContexts
import com.belbemex.core.views.base.FlowLayout
import com.belbemex.core.views.base.ZIndexComponentLayout
import com.belbemex.core.views.containers.UIGalleryLayoutContainer
import unnamed.ComponentController
import unnamed.DataComponentView
import unnamed.HubItemBinding
import unnamed.ServiceLocator

class GalleryLayoutComponent : DataComponentView<GalleryLayoutContainerModel, UIGalleryLayoutContainer>() {

    /**
     * Holds the last loaded result, where null means nothing to show; renderAssemblyTiles reads
     * this field rather than a parameter, so setAssemblies must come first.
     */
    private var assemblies: List<HubAssembly>? = null

    companion object GalleryLayoutCompanion {

        /**
         * Each linked hub schema becomes one search item carrying its hub id and layout size.
         * Paging is fixed to page 1, with maxDocumentInstances as the page size, so at most that
         * many tiles are fetched.
         */
        fun buildCollectionRequest(
            model: GalleryLayoutContainerModel,
            patientContexts: PatientContexts?
        ): GetLocalHubLayoutCollection {

            val searchCriterias = model.linkedHubSchemas.map {
                return@map HubCollectionSearchItem().apply {
                    this.hubId = it.hubId
                    this.width = it.layoutWidth
                    this.height = it.layoutHeight
                }
            }

            val request = GetLocalHubLayoutCollection(
                searchCriterias,
                model.orderByProperty,
                model.orderByOperation,
                patientContexts
            )
            request.parameter.apply {
                resultsPerPage = model.maxDocumentInstances
                currentPage = 1
            }

            return request
        }
    }

    private fun loadHubCollection() {

        val patientContexts = ServiceLocator.getInstance().patientContexts

        val request = GalleryLayoutCompanion.buildCollectionRequest(model, patientContexts)
            .apply {
                // The request is configured, here with its progress display switched off, before
                // callAsync sends it.
                apiControl.showProgress = false
            }

        request.callAsync(activity, object : ApiTask.ResultCallback<HubCollectionResults?>() {

            override fun onSuccess(results: HubCollectionResults?) {

                // A null result is logged and the callback returns without changing the current
                // tiles.
                if (results == null) {
                    LogUtil.error(this, "result is null")
                    return
                }

                // A reported total of zero skips mapping entirely, and the resulting null list
                // makes renderAssemblyTiles show the empty message.
                val zeroResults = results.searchCriteria.totalResults == 0
                val hubAssemblies = if (zeroResults) {
                    null
                } else {
                    HubResultsMapper.buildAssemblies(results)
                }

                setAssemblies(hubAssemblies)
                renderAssemblyTiles()
                finishLoad()
            }

            // finishLoad runs first so the loading state also ends on errors; the parent's return
            // value decides whether the error counts as handled.
            override fun handleError(code: Int, message: String?, ex: Exception?): Boolean {
                finishLoad()
                return super.handleError(code, message, ex)
            }
        })
    }

    private fun renderAssemblyTiles() {
        val hubAssemblies = assemblies

        // Existing tiles are removed before anything else, so a repeated render replaces the
        // gallery rather than appending to it.
        view.clearItems()

        if (hubAssemblies == null || hubAssemblies.isEmpty()) {
            setEmptyMessageVisible(true)
            return
        }

        val galleryTileEvenColour = model.overriddenTileEvenBgColour
        val galleryTileOddColour = model.overriddenTileOddBgColour

        setEmptyMessageVisible(false)
        for ((index, assembly) in hubAssemblies.withIndex()) {

            val binding = DataBindingUtil.inflate<HubItemBinding>(
                LayoutInflater.from(activity),
                R.layout.hubItemSplitView,
                null, false
            )

            val width = HubLayoutHelper.toPixels(assembly.width)
            val height = HubLayoutHelper.toPixels(assembly.height)
            val layoutParams = FlowLayout.LayoutParams(width, height).apply {
                bottomMargin = model.rowMargin
            }

            val layoutController = HubResultsMapper.bindLayoutController(assembly, binding)
            // The controller is null when the assembly's summary view is unavailable; the click
            // still dispatches a navigation event, and the safe call skips onClicked.
            binding.hubView.setOnClickListener { v -> onTileClicked(layoutController, v) }

            // Colours alternate by zero-based index: tiles 0, 2 and 4 take the even colour, while
            // 1, 3 and 5 take the odd one. A null colour leaves those tiles with their own
            // background.
            if (galleryTileEvenColour != null && index % 2 == 0) {
                layoutController?.applyBackgroundColour(galleryTileEvenColour)
            } else if (galleryTileOddColour != null && index % 2 == 1) {
                layoutController?.applyBackgroundColour(galleryTileOddColour)
            }

            view.addItemView(binding, layoutParams)
        }
    }

    private fun onTileClicked(layoutController: HubLayoutController?, view: View) {
        dispatchEvent(ComponentController.NavigationAction.NAVIGATION) {
            layoutController?.onClicked()
        }
    }

    private fun setEmptyMessageVisible(visible: Boolean) {
        view.setEmptyCollectionMessageVisible(visible)
    }

    override fun createLayoutParams(): ZIndexComponentLayout.LayoutParams {
        val params = super.createLayoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT

        // Height wraps its content so the gallery grows with its tile rows; applyLayout then
        // zeroes the minimum height after the base layout runs.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT

        params.leftMargin = 0
        return params
    }

    override fun applyLayout() {
        super.applyLayout()

        view.minimumHeight = 0
    }

    override fun onRender(savedInstance: Bundle?, viewedBefore: Boolean) {
        super.onRender(savedInstance, viewedBefore)

        view.apply {
            setBackgroundColor(ValueParser.parseColorOrNull(model.backgroundColour) ?: Color.TRANSPARENT)
            setBorder(model.borderWeight, model.borderColour)
            // Every tile, including those in the last row, already adds rowMargin as its bottom
            // margin, so that amount is taken off the bottom padding. For example, bottomMargin 20
            // with rowMargin 8 gives padding 12, and the last row ends 20 from the edge.
            setContentPadding(model.topMargin, model.bottomMargin-model.rowMargin)
            setCentralisedHorizontal(model.centralise)
        }

        loadHubCollection()
    }

    override fun shouldSkipRender(): Boolean {
        return true
    }

    /**
     * Only stores the list; nothing is redrawn until renderAssemblyTiles is called.
     */
    fun setAssemblies(list: List<HubAssembly>?) {
        this.assemblies = list
    }

}
