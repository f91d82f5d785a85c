/*
 * Converts a hub collection search response into per-tile HubAssembly objects and binds an
 * assembly to a tile's views. buildAssemblies splits the shared response into one single-item
 * collection per result item. bindLayoutController either shows the unavailable state or creates
 * and refreshes a layout controller for the tile.
 */
package com.belbemex.core.controllers.containers

import android.view.View
import com.rits.cloning.Cloner
import com.belbemex.core.helpers.ui.HubLayoutHelper
import com.belbemex.core.models.hub.Hub
import com.belbemex.core.models.hub.HubAssembly
import com.belbemex.core.models.hub.HubCollection
import com.belbemex.core.models.hub.HubCollectionResults
import unnamed.HubItemBinding

object HubResultsMapper {

    fun buildAssemblies(result: HubCollectionResults): ArrayList<HubAssembly> {
        val assemblies = arrayListOf<HubAssembly>()

        val items = result.result.items
        val summaryViews = result.result.summaryViews

        for ((idx, item) in items.withIndex()) {
            // When no summary view matches, the layout width and height stay unset and the item's
            // own name is used instead.
            val layoutDefinitionSummary = summaryViews[item.summaryViewId]

            val hubSummary = Hub()
            hubSummary.hubId = item.hubSchemaId
            if (layoutDefinitionSummary == null) {
                hubSummary.hubName = item.name
            } else {
                hubSummary.hubName = layoutDefinitionSummary.name
                hubSummary.layoutHeight = layoutDefinitionSummary.height
                hubSummary.layoutWidth = layoutDefinitionSummary.width
            }

            val collection = HubCollection()
            collection.summaryViews =
                hashMapOf(item.summaryViewId to layoutDefinitionSummary)

            // The item is deep cloned, so the filtered data source lists assigned below belong to
            // this assembly alone and leave the response item unchanged.
            val layoutItem = Cloner.standard().deepClone(item)
            // Only shared sources whose linkedViewReferences include this item's summary view are
            // attached; if the shared list is null, the field becomes null.
            layoutItem.dataSourceData =
                result.result?.sharedDataSourceData?.filter { f -> f.linkedViewReferences.contains(layoutItem.summaryViewId) }
            layoutItem.apiDataSourceData =
                result.result?.sharedAPIDataSourceData?.filter { f -> f.linkedViewReferences.contains(layoutItem.summaryViewId) }

            collection.items = listOf(layoutItem)

            // The id joins the summary view id with the absolute result position. For example,
            // index 2 with currentResultFrom 10 gives "<summaryViewId>__12", so repeated summary
            // views get distinct ids.
            val assemblyId = "${item.summaryViewId}__${idx + result.searchCriteria.currentResultFrom}"

            val assembly =
                HubLayoutHelper.createAssemblyWithId(assemblyId, hubSummary, collection)
            assemblies.add(assembly)
        }
        return assemblies
    }

    fun bindLayoutController(
        assembly: HubAssembly?,
        binding: HubItemBinding
    ): HubLayoutController? {
        // Both early returns clear any components already in the layout view; only the null case
        // hides the unavailable message, while an unavailable summary shows it.
        if (assembly == null) {
            binding.summaryUnavailableView.visibility = View.GONE
            binding.hubLayoutView.clearComponents()
            return null
        }

        if (assembly.isSummaryViewUnavailable) {
            binding.summaryUnavailableView.visibility = View.VISIBLE
            binding.hubLayoutView.clearComponents()
            return null
        }

        binding.summaryUnavailableView.visibility = View.GONE

        val layoutController = HubLayoutHelper.createLayoutController(assembly, binding.hubLayoutView, false)

        // The controller is refreshed before it is returned, so the caller gets a tile whose
        // content is already populated.
        layoutController.refresh()

        return layoutController
    }

}
