/*
 * Opens a full-page copy of the focused hub detail's grid layout. buildFingerprintPage deep-clones
 * both the layout model and the hub detail model, so the page settings it changes leave the
 * originals untouched. It then builds an error assembly with id hubSchemaId plus "-FP" and opens
 * it as a click-through. Recycler view use depends on whether the focused hub has behaviours.
 */
package com.belbemex.core.controllers.containers.gridlayout

import com.rits.cloning.Cloner
import com.belbemex.core.helpers.HubAssemblyRegistry
import unnamed.HubDetailController

object HubPageBuilder {

    /**
     * Returns true when the focus is not a HubDetailController, and otherwise only when its
     * behaviours are null or empty.
     */
    private fun isRecyclerViewAllowed(parentController: GridLayoutModelController): Boolean {

        val controller = parentController.manager.focus
        if (controller !is HubDetailController){
            return true
        }
        val model = controller.model
        val behaviours = model.behaviours
        return (null == behaviours || behaviours.isEmpty())
    }

    fun buildFingerprintPage(parentController: GridLayoutModelController) {
        val layoutModel = parentController.model

        // The focus must be a HubDetailController here, or the cast throws.
        val parent = parentController.manager.focus as HubDetailController

        val parentHubId = parent.hubSchemaId
        // For example, a hub schema id "sales" gives the assembly id "sales-FP".
        val assemblyId = parentHubId + "-FP"
        val hubName = parent.hubName
        val hubData = parent.hubData
        val errors = parent.feedErrors
        val registry = parent.manager.rootContainer
        val cloner = Cloner.standard()
        val pageLayoutModel = cloner.deepClone(layoutModel)
        val hubDetail = cloner.deepClone(parent.model)
        hubDetail.gridLayoutModel = pageLayoutModel

        pageLayoutModel.setUseRecyclerView( isRecyclerViewAllowed(parentController) )

        val gridBodyModel = pageLayoutModel.gridBodyModel
        gridBodyModel.isUseFullPageView = true
        gridBodyModel.isPrependParentGridViewPath = false
        // bodyController must be non-null. Its path replaces the body's path, and parent-path
        // prepending is off so the path is used as it stands.
        val path = parentController.bodyController!!.path
        gridBodyModel.path = path
        // The header starts expanded on the full page.
        pageLayoutModel.gridHeaderModel.setIsCollapsedByDefault(false)

        val hub = HubAssemblyRegistry.createErrorAssembly(assemblyId, hubName, hubDetail, hubData, errors, registry)
        parentController.activity.appSettings.openClickThrough(parentController.activity, hub)
    }
}
